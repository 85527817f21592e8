/*
 * Drives the game from its View. While the window is visible, a Runnable on the main thread calls
 * render(), invalidates, and posts itself again, so onDraw draws the newest frameBitmap. Each
 * visibility change first cancels any pending frame, then either resumes the game and restarts the
 * loop or pauses it. Subclasses supply rendering, touch handling and the pause and resume hooks.
 */
package android.gamelib.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * The game's View. While its window is visible a frame loop on the main thread calls render() every
 * FRAME_MS and shows frameBitmap scaled to the whole view; touches go to handleTouch.
 */
public abstract class BaseCanvasView extends View {
   public static final int FRAME_MS = 50;
   /** The view's size in pixels. */
   public static float viewWidth;
   public static float viewHeight;
   protected Bitmap frameBitmap;
   private final Handler handler = new Handler(Looper.getMainLooper());
   private final Paint scaling = new Paint(Paint.FILTER_BITMAP_FLAG);
   private final Runnable frame = new Runnable() {
      @Override
      public void run() {
         // render() must have set frameBitmap; until it does, onDraw draws nothing.
         render();
         invalidate();
         handler.postDelayed(this, FRAME_MS);
      }
   };

   public BaseCanvasView(Context context) {
      super(context);
   }

   protected abstract boolean handleTouch(MotionEvent event);

   protected abstract void render();

   protected abstract void onPauseGame();

   public abstract void onResumeGame();

   @Override
   protected void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
      // Removing before posting means repeated VISIBLE calls never start a second chain, which
      // would run frames twice as often.
      handler.removeCallbacks(frame);
      if (visibility == VISIBLE) {
         onResumeGame();
         handler.post(frame);
      } else {
         onPauseGame();
      }
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      // These are static, so every reader sees the size of the last view sized.
      viewWidth = w;
      viewHeight = h;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      if (frameBitmap != null) {
         // A null source rectangle takes the whole bitmap, and the filtering paint smooths the
         // stretch.
         canvas.drawBitmap(frameBitmap, null, new Rect(0, 0, getWidth(), getHeight()), scaling);
      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      return handleTouch(event);
   }
}
