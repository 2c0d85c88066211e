// Stand-in for Processing's video Movie, decoding with jcodec.
package processing.video;

import java.awt.image.BufferedImage;
import java.io.File;
import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.AWTUtil;
import processing.core.PApplet;
import processing.core.PImage;

public class Movie extends PImage {
  PApplet parent;
  FrameGrab grab;
  BufferedImage frame;
  float rate;

  public Movie(PApplet parent, String filename) {
    this.parent = parent;
    try {
      grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(new File(parent.sketchPath(filename))));
      rate = grab.getVideoTrack().getMeta().getTotalFrames() / duration();
      frame = AWTUtil.toBufferedImage(grab.getNativeFrame());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    init(frame.getWidth(), frame.getHeight(), RGB);
  }

  public void play() {
    new Thread(() -> {
      try {
        long next = System.nanoTime();
        while (true) {
          // Unlike Processing's Movie, which skips events when the sketch has no movieEvent and
          // stops at the end, this throws without one and never stops.
          parent.getClass().getMethod("movieEvent", Movie.class).invoke(parent, this);
          Picture picture = grab.getNativeFrame();
          if (picture != null) frame = AWTUtil.toBufferedImage(picture);
          next += (long) (1e9 / rate);
          Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1000000));
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }).start();
  }

  public void frameRate(float rate) {
    this.rate = rate;
  }

  public void read() {
    frame.getRGB(0, 0, width, height, pixels, 0, width);
    updatePixels();
  }

  public float duration() {
    return (float) grab.getVideoTrack().getMeta().getTotalDuration();
  }
}
