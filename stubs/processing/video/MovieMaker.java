// Stand-in for Processing 1's MovieMaker: writes H.264 with jcodec.
package processing.video;

import java.awt.image.BufferedImage;
import java.io.File;
import org.jcodec.api.awt.AWTSequenceEncoder;
import processing.core.PApplet;

public class MovieMaker {
  public static final int ANIMATION = 1919706400, HIGH = 768;
  PApplet parent;
  AWTSequenceEncoder encoder;

  /**
   * codecType, quality, width and height are ignored here, whereas Processing 1's MovieMaker
   * passed them to QuickTime.
   */
  public MovieMaker(PApplet parent, int width, int height, String filename, int fps, int codecType, int quality) {
    this.parent = parent;
    try {
      encoder = AWTSequenceEncoder.createSequenceEncoder(new File(parent.savePath(filename)), fps);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    parent.registerMethod("dispose", this);
  }

  public void addFrame() {
    try {
      encoder.encodeImage((BufferedImage) parent.get().getNative());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void finish() {
    if (encoder == null) return;
    try {
      encoder.finish();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    encoder = null;
  }

  public void dispose() {
    finish();
  }
}
