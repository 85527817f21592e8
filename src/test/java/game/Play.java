package game;

import android.KJYS.Demo;
import android.graphics.Bitmap;
import android.gamelib.core.BaseCanvasView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import app.game.InputState;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the game in its host, Robolectric: launches Demo, steps the game's own frame loop and plays a text
 * file of inputs, one per line: "FRAME down|move|up X Y" (the 800x480 frame), "FRAME key CODE" (an Android
 * key code, pressed for that frame), "FRAME shot NAME" (saves the frame to target/shots/NAME.png) or
 * "FRAME restart" (the Activity is closed and started again). The game's random numbers start from a
 * fixed seed, so a file plays the same way each time. Prints each frame's screen state.
 * Run: mvn -q test -Dtest=Play -Dplay=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play {
   static int frame;
   static Demo demo;
   private static ActivityController<Demo> controller;

   /** Launches the Activity; returns the game's view. */
   static View start() {
      controller = Robolectric.buildActivity(Demo.class).setup();
      demo = controller.get();
      return ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
   }

   /** Closes the Activity and launches it again in the same process; returns the new game's view. */
   static View restart() {
      controller.pause().stop().destroy();
      return start();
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
      Field random = InputState.class.getDeclaredField("random");
      random.setAccessible(true);
      ((Random) random.get(null)).setSeed(1);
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
            case "restart": view = restart(); break;
            case "shot": shot(in[2]); System.out.println("saved target/shots/" + in[2] + ".png"); break;
            default: throw new IllegalArgumentException("unknown input: " + line);
         }
      }
   }
}
