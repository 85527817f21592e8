package android.KJYS;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import game.GameScreen;
import game.GameState;
import game.GameView;
import game.Resources;

/** The launcher Activity: the game's Context, its GameScreen and the GameView that shows it. */
public class Demo extends Activity {
   public static Demo instance;
   public static GameScreen gameScreen;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      instance = this;
      gameScreen = new GameScreen();
      GameView view = new GameView(this);
      setContentView(view);
      view.requestFocus();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The back key opens and closes the exit dialog; the other keys reach the game as key bits.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         GameState.toggleExitDialog();
      } else {
         GameState.keyPressed(keyCode);
      }
      return true;
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      GameState.keyReleased(keyCode);
      return true;
   }

   /** Opens the game's shop page as the play screen's Pause button does (the shopkeeper calls this). */
   public void openStore() {
      Resources.useButton(Resources.find("Pause"));
   }

   /** An event that a finished dialog reports to the host; the host only notes it. */
   public void sendEvent(int event) {
      Log.i("Demo", "event " + event);
   }

   /** Quits the game. */
   public void quit() {
      finish();
   }

   /** Stand-in for the outside "more games" link service, not rebuilt here: it only notes the request. */
   public static final class MoreGames {
      public static void open(String page) {
         Log.i("Demo", "more games: " + page);
      }
   }
}
