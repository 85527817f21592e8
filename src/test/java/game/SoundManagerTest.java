/*
 * Checks how SoundManager.playSound routes ids. Music ids create a MediaPlayer on
 * engine.SoundPlayer and end the one already playing. Effect ids start a stream on
 * game.SoundPlayer. setUp turns sound on and adds the shadow of every MediaPlayer created to the
 * music list, so its size counts music starts. Effects show up in the effect player's private
 * streamIdsByName map, keyed by asset path.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.KJYS.R;
import android.content.Context;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** SoundManager: ids 1/2/14 loop as music on engine.SoundPlayer, the rest play on game.SoundPlayer. */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
   /**
    * Filled by the create listener in creation order; index 0 is the first music started in a
    * test.
    */
   private final ArrayList<ShadowMediaPlayer> music = new ArrayList<>();

   @Before
   public void setUp() {
      Context context = RuntimeEnvironment.getApplication();
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
      ShadowMediaPlayer.setCreateListener((player, shadow) -> music.add(shadow));
      GameState.music = new engine.SoundPlayer(context);
      GameState.soundEffects = new SoundPlayer(context);
      GameState.soundOn = true;
   }

   private Map<?, ?> effectsPlayed() {
      return ReflectionHelpers.getField(GameState.soundEffects, "streamIdsByName");
   }

   @Test
   public void musicReplacesMusicAndEffectsGoToTheEffectPlayer() {
      SoundManager.playSound(1);
      assertEquals(1, music.size());
      assertEquals(R.raw.menu, music.get(0).getSourceResId());
      assertTrue(music.get(0).isReallyPlaying());

      SoundManager.playSound(14);
      assertEquals(2, music.size());
      // Id 14 ends the player for id 1 and creates a second player for the home track.
      assertEquals(ShadowMediaPlayer.State.END, music.get(0).getState());
      assertEquals(R.raw.home, music.get(1).getSourceResId());
      assertTrue(music.get(1).isReallyPlaying());

      SoundManager.playSound(6);
      SoundManager.playSound(18);
      // Ids 6 and 18 create no new MediaPlayer and leave the music playing; they only add ok.ogg
      // and enemydie1.ogg to the effect map.
      assertEquals(2, music.size());
      assertTrue(effectsPlayed().containsKey("sound/ok.ogg"));
      assertTrue(effectsPlayed().containsKey("sound/enemydie1.ogg"));
      assertTrue(music.get(1).isReallyPlaying());
   }

   @Test
   public void soundOffPlaysNothingAndStopsTheMusic() {
      SoundManager.playSound(2);
      // Turning sound off makes the next call end the music from id 2; later ids start neither
      // music nor effects.
      GameState.soundOn = false;
      SoundManager.playSound(1);
      SoundManager.playSound(6);
      assertEquals(1, music.size());
      assertEquals(ShadowMediaPlayer.State.END, music.get(0).getState());
      assertTrue(effectsPlayed().isEmpty());
   }

   @Test
   public void theFirstPlayOfASoundReturnsTheStreamItStarted() {
      int stream = GameState.soundEffects.playSound("sound/ok.ogg", false);
      // The map keeps a list of stream ids per path; the first play adds exactly the id it
      // returned, and that id is not -1.
      assertEquals(Arrays.asList(stream), effectsPlayed().get("sound/ok.ogg"));
      assertTrue(stream != -1);
   }

   @Test
   public void idsWithoutASoundAreIgnored() {
      // Id 4 maps to no sound, so neither player is touched.
      SoundManager.playSound(4);
      assertEquals(0, music.size());
      assertTrue(effectsPlayed().isEmpty());
   }
}
