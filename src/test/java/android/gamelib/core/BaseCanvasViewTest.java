/*
 * Drives a BaseCanvasView subclass through Robolectric's main looper. The test checks that each
 * FRAME_MS of looper time renders one frame and that the view draws frameBitmap stretched over its
 * whole size. It also checks that touches reach handleTouch and that window visibility pauses and
 * resumes the loop.
 */
package android.gamelib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The frame loop, the scaled frame, touches and pause/resume of the game's View. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseCanvasViewTest {
   /**
    * Counts the calls of each hook; its 8x4 frameBitmap is much smaller than the view, so the
    * pixels shown show whether the frame was scaled.
    */
   static class Probe extends BaseCanvasView {
      int frames;
      int touches;
      int pauses;
      int resumes;

      Probe(Context context) {
         super(context);
         frameBitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
      }

      @Override
      protected boolean handleTouch(MotionEvent event) {
         touches++;
         return true;
      }

      @Override
      protected void render() {
         frameBitmap.eraseColor(Color.BLUE);
         frames++;
      }

      @Override
      protected void onPauseGame() {
         pauses++;
      }

      @Override
      public void onResumeGame() {
         resumes++;
      }
   }

   @Test
   public void loopRendersEachFrameAndTheViewShowsItScaled() {
      ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
      Probe view = new Probe(controller.get());
      controller.get().setContentView(view);
      // The first idle attaches and starts the view: onResumeGame runs once and some frames may
      // already be drawn, so later frame counts are taken relative to first.
      shadowOf(Looper.getMainLooper()).idle();
      int first = view.frames;
      assertEquals(1, view.resumes);
      // Three frame periods of looper time must give exactly three more render calls.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * BaseCanvasView.FRAME_MS));
      assertEquals(first + 3, view.frames);
      // viewWidth, a static of BaseCanvasView, must equal the laid-out width, compared with a
      // delta of 0.
      assertEquals(view.getWidth(), BaseCanvasView.viewWidth, 0);
      assertTrue(BaseCanvasView.viewWidth > 8);

      Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
      view.draw(new Canvas(shown));
      // The view's bottom-right pixel lies far outside an 8x4 frame, so blue there shows the frame
      // was scaled up to the view.
      assertEquals(Color.BLUE, shown.getPixel(view.getWidth() - 1, view.getHeight() - 1));

      long now = SystemClock.uptimeMillis();
      view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
      assertEquals(1, view.touches);

      // What the system does when the Activity stops and starts again.
      view.dispatchWindowVisibilityChanged(View.GONE);
      // While the window is GONE, three frame periods pass with no render, and onPauseGame runs
      // once.
      int stopped = view.frames;
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * BaseCanvasView.FRAME_MS));
      assertEquals(1, view.pauses);
      assertEquals(stopped, view.frames);
      view.dispatchWindowVisibilityChanged(View.VISIBLE);
      // Becoming VISIBLE calls onResumeGame a second time and renders exactly one frame on the
      // next idle.
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(2, view.resumes);
      assertEquals(stopped + 1, view.frames);
   }
}
