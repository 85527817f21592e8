/*
 * Hosts the game on an Android canvas view. The constructor creates a fixed 800x480 offscreen
 * image, and its graphics become GameState.graphics. Touch events are rescaled from view pixels
 * into that 800x480 space and passed to TouchController. Each render pass paints the game screen
 * and the touch controls into the image, then exposes its bitmap as the frame.
 */
package game;

import android.KJYS.Demo;
import android.content.Context;
import android.gamelib.core.BaseCanvasView;
import android.gamelib.core.OffscreenImage;
import android.view.MotionEvent;

public final class GameView extends BaseCanvasView {
   public static Context context;
   public static OffscreenImage scene;
   public static int touchX;
   public static int touchY;

   public GameView(Context ctx) {
      super(ctx);
      context = ctx;
      scene = OffscreenImage.create(800, 480);
      GameState.graphics = scene.getGraphics();
      this.setFocusable(true);
      GameScreen.screenWidth = 800;
      GameScreen.screenHeight = 480;
      // centre the fixed 800x480 frame on the screen
      GameScreen.offsetX = GameScreen.screenWidth - 800 >> 1;
      // Both screen sizes were just set to the frame size, so (800 - 800) >> 1 and (480 - 480) >>
      // 1 leave both offsets at 0.
      GameScreen.offsetY = GameScreen.screenHeight - 480 >> 1;
   }

   @Override
   protected final boolean handleTouch(MotionEvent touchEvent) {
      int ptrCount = touchEvent.getPointerCount();
      // pointer down/up (5/6) fold onto down/up (0/1)
      switch ((touchEvent.getAction() & 255) % 5) {
         // Cancel (3) and outside (4) match no case here and only reach onTouchEvent below.
         case MotionEvent.ACTION_DOWN:
        	 float touchX1a = touchEvent.getX();
        	 float touchY1a = touchEvent.getY();
        	 if (ptrCount > 1) {
               // Bits 8 to 15 of the action hold the index of the pointer that changed, so a
               // second finger's position is read; for a first-finger down this index is 0.
               int pointerIndex = (touchEvent.getAction() & '\uff00') >>> 8;
               touchX1a = touchEvent.getX(pointerIndex);
               touchY1a = touchEvent.getY(pointerIndex);
             }

            // Scales view pixels into the 800x480 frame, e.g. x 600 on a 1200-wide view gives 600
            // * 800 / 1200 = 400.
            int realX = (int)(touchX1a * 800.0F / viewWidth);
            int realY = (int)(touchY1a * 480.0F / viewHeight);
            touchX = realX;
            touchY = realY;
            TouchController.onPress(realX, realY);
            break;
         case MotionEvent.ACTION_UP:
            float touchX1 = touchEvent.getX();
            float touchY1 = touchEvent.getY();
            if (ptrCount > 1) {
               int pointerIndex = (touchEvent.getAction() & '\uff00') >>> 8;
               touchX1 = touchEvent.getX(pointerIndex);
               touchY1 = touchEvent.getY(pointerIndex);
            }

            float realXup = touchX1 * 800.0F / viewWidth;
            float realYup = touchY1 * 480.0F / viewHeight;
            // The stored touch point is cleared on release, while onRelease still receives the
            // scaled release position.
            touchX = 0;
            touchY = 0;
            TouchController.onRelease((int)realXup, (int)realYup);
            break;
         case MotionEvent.ACTION_MOVE:
            float touchX2 = touchEvent.getX();
            float touchY2 = touchEvent.getY();
            // With exactly two pointers the move follows the pointer at index 1; with any other
            // count it follows the first pointer.
            if (ptrCount == 2) {
               touchX2 = touchEvent.getX(1);
               touchY2 = touchEvent.getY(1);
            }

            float x = touchX2 * 800.0F / viewWidth;
            float y = touchY2 * 480.0F / viewHeight;
            TouchController.onDrag((int)x, (int)y);
      }

      TouchController.onTouchEvent(touchEvent);
      return true;
   }

   @Override
   protected final void onPauseGame() {
      GameScreen.pause();
   }

   @Override
   public final void onResumeGame() {
      GameScreen.resume();
   }

   @Override
   protected final void render() {
      // The game screen is painted first so the touch controls land on top; the finished offscreen
      // bitmap is then assigned to the inherited frameBitmap.
      Demo.gameScreen.paint(GameState.graphics);
      TouchController.drawControls(GameState.graphics);
      frameBitmap = scene.bitmap;
   }
}
