import static org.junit.Assert.assertEquals;

import com.lowagie.text.pdf.PdfReader;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.jcodec.api.awt.AWTSequenceEncoder;
import org.junit.Test;

public class processTest {
  static final Color[] SCENES = {Color.RED, Color.GREEN, Color.BLUE};

  // The sketch started on a 24 fps movie of three scenes of 12 frames, a small square moving in each.
  File run(int mode) throws Exception {
    File dir = Files.createTempDirectory("process").toFile(), film = new File(dir, "film.mp4");
    AWTSequenceEncoder encoder = AWTSequenceEncoder.createSequenceEncoder(film, 24);
    for (Color scene : SCENES)
      for (int i = 0; i < 12; i++) {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(scene);
        g.fillRect(0, 0, 160, 120);
        g.clearRect(10 + 4 * i, 50, 16, 16);
        encoder.encodeImage(image);
      }
    encoder.finish();
    Files.writeString(dir.toPath().resolve("temp.txt"), "160\n120\n5\n" + mode);
    Files.writeString(dir.toPath().resolve("fileselect.txt"), film.getPath());
    ProcessBuilder builder = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "process");
    builder.directory(dir).inheritIO().environment().put("PATH", new File("stubs/bin").getAbsolutePath() + ":" + System.getenv("PATH"));
    Process sketch = builder.start();
    sketch.waitFor(60, TimeUnit.SECONDS);
    sketch.destroy();
    assertEquals(0, sketch.waitFor());
    return dir;
  }

  @Test public void mode1MakesAPagePerFrame() throws Exception {
    PdfReader pdf = new PdfReader(new File(run(1), "film.pdf").getPath());
    assertEquals(37, pdf.getNumberOfPages());
    assertEquals(160, pdf.getPageSize(1).getWidth(), 0);
    assertEquals(120, pdf.getPageSize(1).getHeight(), 0);
  }
}
