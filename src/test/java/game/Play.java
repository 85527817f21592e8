package game;

import android.KJYS.Demo;
import android.graphics.Bitmap;
import android.gamelib.core.BaseCanvasView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the game in its host, Robolectric: launches Demo, steps the game's own frame loop and plays a text
 * file of inputs, one per line: "FRAME down|move|up X Y" (the 800x480 frame), "FRAME key CODE" (an Android
 * key code, pressed for that frame) or "FRAME shot NAME" (saves the frame to target/shots/NAME.png).
 * Prints each frame's screen state. Run: mvn -q test -Dtest=Play -Dplay=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play {
   static int frame;
   static Demo demo;

   /** Launches the Activity; returns the game's view. */
   static View start() {
      demo = Robolectric.buildActivity(Demo.class).setup().get();
      frame = 0;
      return ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
   }

   /** Runs one frame of the game's loop. */
   static void step() {
      ShadowLooper.idleMainLooper(BaseCanvasView.FRAME_MS, TimeUnit.MILLISECONDS);
      ++frame;
   }

   static void touch(View view, int action, int x, int y) {
      long now = SystemClock.uptimeMillis();
      MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
      view.dispatchTouchEvent(event);
      event.recycle();
   }

   static void shot(String name) throws Exception {
      new File("target/shots").mkdirs();
      try (FileOutputStream out = new FileOutputStream("target/shots/" + name + ".png")) {
         GameView.scene.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
   }

   @Test
   public void play() throws Exception {
      List<String> lines = Files.readAllLines(Paths.get(System.getProperty("play")));
      View view = start();
      for (String line : lines) {
         String[] in = line.trim().split("\\s+");
         if (in.length < 2 || in[0].startsWith("#")) {
            continue;
         }
         int at = Integer.parseInt(in[0]);
         while (frame < at) {
            step();
            System.out.println("frame " + frame + ": screen " + GameState.screenState);
         }
         switch (in[1]) {
            case "down": touch(view, MotionEvent.ACTION_DOWN, Integer.parseInt(in[2]), Integer.parseInt(in[3])); break;
            case "move": touch(view, MotionEvent.ACTION_MOVE, Integer.parseInt(in[2]), Integer.parseInt(in[3])); break;
            case "up": touch(view, MotionEvent.ACTION_UP, Integer.parseInt(in[2]), Integer.parseInt(in[3])); break;
            case "key":
               int code = Integer.parseInt(in[2]);
               demo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
               step();
               System.out.println("frame " + frame + ": screen " + GameState.screenState);
               demo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
               break;
            case "shot": shot(in[2]); System.out.println("saved target/shots/" + in[2] + ".png"); break;
            default: throw new IllegalArgumentException("unknown input: " + line);
         }
      }
   }
}
