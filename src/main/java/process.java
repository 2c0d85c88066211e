/*
 * Turns a movie into one of two outputs, chosen by the fourth line of temp.txt: 1 records each new
 * frame as a page of film.pdf, and 2 writes data/resultat.mov, keeping only frames that differ
 * enough from the last kept frame. The first two lines of temp.txt give the size, and
 * fileselect.txt gives the movie path. movieEvent raises nouvelle_image, and draw's process step
 * clears it. Once the frame count reaches duration times 24, the output is finished, a file is
 * opened and the sketch exits.
 */
import processing.core.PApplet;
import processing.core.PFont;
import processing.pdf.PGraphicsPDF;
import processing.video.Movie;
import processing.video.MovieMaker;

public class process extends PApplet 
{


  
  PGraphicsPDF pdf;

  Movie myMovie;
  Movie myMovie2;

  PFont font;

  float temps;
  float Frame;
  String progress;
  String [] v;
  int filmcharge=1;
  int[] tampon;
  /**
   * Starting at 230 makes the first title update come after 10 draws, then every 240.
   */
  int timer = 230;
  Movie movie;
  MovieMaker mm;
  int nombre_pixels;
  boolean nouvelle_image=false;
  float duration;
  int Frame2;
  int val_difference;
  String [] temp;
  int filmw;
  int filmh;
  int process;


  @Override public void setup() {
    temp = loadStrings(sketchPath("temp.txt"));
    process = PApplet.parseInt(temp[3]);

    v = loadStrings(sketchPath("fileselect.txt"));
    println(v);

    filmw=PApplet.parseInt(temp[0]);
    filmh=PApplet.parseInt(temp[1]);

    size(filmw, filmh);

    if (process==1) {

      frameRate(24);
      pdf = (PGraphicsPDF)beginRecord(PDF, "film.pdf");
      beginRecord(pdf);
      myMovie = new Movie(this, v[0]);
      myMovie.play();
      myMovie.frameRate(24);
      // Expected frame count at 24 fps, e.g. a 10 s movie gives 240.
      temps=myMovie.duration()*24 ;
      println("1");
    }

    if (process==2) { 

      frameRate(24);
      movie = new Movie(this, v[0]);

      nombre_pixels=filmw*filmh;

      movie.play();
      movie.frameRate(24);
      duration=movie.duration()*24;
      // Starts all black, so the first frame is compared against black.
      tampon=new int[nombre_pixels];

      for (int i=0; i<nombre_pixels; i++)
        tampon[i]=0;

      mm= new MovieMaker(this, width, height, "data/resultat.mov", 24, MovieMaker.ANIMATION, MovieMaker.HIGH);
      println("2");
    }
  }

  @Override public void draw() {
    if (process==1) {
      process1();
      println("en cours "+Frame);
      println(temps);
      timer++;
      if (timer>=240) {
        frame.setTitle(progress);
        timer=0;
      }
    }

    if (process==2) {
      process2();
      timer++;

      if (timer>=240) {
        frame.setTitle(progress);
        timer=0;
      }
    }
  }

  public void movieEvent(Movie movie) { 
    movie.read();
    nouvelle_image=true;

    if (process==2) {
      Frame++;
    }
  }

  @Override public void stop () {
    if (process==2) {
      mm.finish();
      super.stop();
    }
  }


  public void process1() {

    image(myMovie, 0, 0, filmw, filmh);

    if (nouvelle_image== true) {
      nouvelle_image=false;
      Frame++;
      pdf.nextPage();
    }

    // Percentage of expected frames, e.g. 120 of 240 gives 50%.
    progress="en cours   "+PApplet.parseInt(Frame*100/temps)+'%';

    if (Frame>=temps) {
      println("fini !");

      endRecord();

      open(sketchPath("film.pdf"));
     
      exit();
    }
  }

  public void process2() {

    int diff=0;
    // The third line of temp.txt counts thousands of pixels, e.g. 5 means more than 5000 pixels
    // must change.
    val_difference=PApplet.parseInt(temp[2])*1000;

    if (nouvelle_image==true) {

      Frame2++;
    }

    println(Frame2);

    if (nouvelle_image==false) {
      return;// si la prochaine image n'est pas disponible , alors ne rien faire;
    }

    nouvelle_image=false;

    for (int i=0; i<nombre_pixels; i++) {
      // calculate the color distance between the movies's pixel and the corresponding memory buffer's pixel
      int movPix =  movie.pixels[i]; 
      int memPix =  tampon[i];
      float diffC =  dist(red(movPix),green(movPix),  // compute the distance between the RGB of both pixels
                          blue(movPix),red(memPix), 
                          green(memPix),blue(memPix));

      // Euclidean RGB distance, which can reach about 441; above 100 counts as changed.
      if (diffC>100) {
        diff++;
        image(movie, 0, 0, filmw, filmh);
      }  
    }

    // The buffer is only replaced when a frame is kept, so each frame is compared with the last
    // kept frame rather than the previous one.
    if (diff>val_difference) {

      for (int i=0; i<nombre_pixels; i++) {
        tampon[i]=movie.pixels[i];
      }

      mm.addFrame();
    }


    progress="en cours   "+PApplet.parseInt(Frame2*100/duration)+'%';

    // Frame2 counts frames read in this mode, so output ends when it reaches the expected count.
    if (Frame2>=duration) { 

      mm.finish();
      open(sketchPath("data/processpdf.exe"));
      exit();
    }
  }
  static public void main(String[] passedArgs) {
    PApplet.main(new String[] { "process" });
  }
}
