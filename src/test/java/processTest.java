/*
 * Runs the process sketch in a child JVM on a generated film of three 24-frame scenes and checks
 * its outputs. run writes the film and the two input files into a fresh temporary directory,
 * starts the sketch there with stubs/bin first on PATH, and returns the directory once it exits
 * with 0.
 */
import static org.junit.Assert.*;

import com.lowagie.text.pdf.PdfReader;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.jcodec.api.FrameGrab;
import org.jcodec.api.awt.AWTSequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.scale.AWTUtil;
import org.junit.Test;

public class processTest {
  static final int[] SCENES = {0xa00000, 0xa0a000, 0xa000};

  File run(int mode) throws Exception {
    File dir = Files.createTempDirectory("process").toFile(), film = new File(dir, "film.mp4");
    AWTSequenceEncoder encoder = AWTSequenceEncoder.createSequenceEncoder(film, 24);
    BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
    var g = image.getGraphics();
    for (int scene : SCENES)
      for (int i = 0; i < 24; i++) {
        // Each scene's first frame is painted at half alpha, so it blends over the previous scene;
        // the remaining frames are opaque.
        g.setColor(new Color(scene | (i > 0 ? 255 : 128) << 24, true));
        g.fillRect(0, 0, 80, 60);
        g.clearRect(10 + 2 * i, 20, 16, 16);
        encoder.encodeImage(image);
      }
    encoder.finish();
    Files.writeString(dir.toPath().resolve("temp.txt"), "80\n60\n1\n" + mode);
    Files.writeString(dir.toPath().resolve("fileselect.txt"), film.getPath());
    ProcessBuilder builder = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "process");
    builder.directory(dir).inheritIO().environment().put("PATH", new File("stubs/bin").getAbsolutePath() + ":" + System.getenv("PATH"));
    Process sketch = builder.start();
    // A sketch still running after 60 seconds is killed, which makes the zero exit check below
    // fail.
    sketch.waitFor(60, TimeUnit.SECONDS);
    sketch.destroy();
    assertEquals(0, sketch.waitFor());
    return dir;
  }

  @Test public void mode1MakesAPagePerFrame() throws Exception {
    PdfReader pdf = new PdfReader(run(1) + "/film.pdf");
    // 73 is one more than the 72 frames written (3 scenes of 24).
    assertEquals(73, pdf.getNumberOfPages());
    assertEquals(80, pdf.getPageSize(1).getWidth(), 0);
    assertEquals(60, pdf.getPageSize(1).getHeight(), 0);
  }

  @Test(timeout = 90000) public void mode2KeepsAFramePerScene() throws Exception {
    FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(new File(run(2), "data/resultat.mov")));
    for (int scene : SCENES)
      assertEquals(scene & 0x808080, AWTUtil.toBufferedImage(grab.getNativeFrame()).getRGB(75, 55) & 0x808080);
    assertNull(grab.getNativeFrame());
  }
}
