package engine;

import android.content.Context;
import android.media.MediaPlayer;

/** Background music: one looping MediaPlayer over a res/raw sound. */
public final class SoundPlayer {
   private final Context context;
   private MediaPlayer player;

   public SoundPlayer(Context context) {
      this.context = context;
   }

   /** Stops the current music and loops rawResId from its start. */
   public void play(int rawResId) {
      stop();
      player = MediaPlayer.create(context, rawResId);
      if (player != null) {
         player.setLooping(true);
         player.start();
      }
   }

   public void stop() {
      if (player != null) {
         player.stop();
         player.release();
         player = null;
      }
   }
}
