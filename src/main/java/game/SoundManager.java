/*
 * Loads the game's sound-effect files and maps numeric sound ids to music tracks or effect files.
 * preloadSounds loads a fixed list of .ogg effects into GameState.soundEffects. playSound chooses
 * by id between GameState.music and GameState.soundEffects. While GameState.soundOn is false,
 * every playSound call goes to stopSound instead of playing anything.
 */
package game;

import android.KJYS.R;

/** Sound ids of the game: music through GameState.music, effects through GameState.soundEffects. */
final class SoundManager {
	static void preloadSounds() {
		/* Battle/UI sound effects */
		GameState.soundEffects.loadSound("sound/worning.ogg");
		GameState.soundEffects.loadSound("sound/attacksuper.ogg");
		GameState.soundEffects.loadSound("sound/baoqi.ogg");
		GameState.soundEffects.loadSound("sound/button.ogg");
		GameState.soundEffects.loadSound("sound/ok.ogg");
		GameState.soundEffects.loadSound("sound/system.ogg");
		GameState.soundEffects.loadSound("sound/gamewin.ogg");
		GameState.soundEffects.loadSound("sound/Eat.ogg");
		GameState.soundEffects.loadSound("sound/changeweapon.ogg");
		/* Attack impact sounds 2-6 */
		for (int i = 2; i <= 6; ++i) {
			// i runs from 2 to 6 inclusive, so this loads attack2.ogg through attack6.ogg, five
			// files in all.
			GameState.soundEffects.loadSound("sound/attack" + i + ".ogg");
		}
	}

	/**
	 * With sound off, this also stops playback. IDs without a case are ignored. Cases 1, 2 and 14
	 * go through music; the rest through soundEffects.
	 */
	public static void playSound(int soundId) {
		// Turning sound off has no stop call of its own here: the next playSound of any id, even
		// one without a case, stops the music through stopSound(-1).
		if (!GameState.soundOn) {
			stopSound(-1);
			return;
		}
		// Ids 1, 2 and 14 start a raw music resource; each of the other listed ids plays one
		// effect file with false as its second argument; unlisted ids, such as 4, 5, 7 and 9, do
		// nothing.
		switch (soundId) {
		case 1:
			GameState.music.play(R.raw.menu);
			break;
		case 2:
			GameState.music.play(R.raw.gate);
			break;
		case 3:
			GameState.soundEffects.playSound("sound/attack1.ogg", false);
			break;
		case 6:
			GameState.soundEffects.playSound("sound/ok.ogg", false);
			break;
		case 8:
			GameState.soundEffects.playSound("sound/attack2.ogg", false);
			break;
		case 10:
			GameState.soundEffects.playSound("sound/worning.ogg", false);
			break;
		case 11:
			GameState.soundEffects.playSound("sound/gamewin.ogg", false);
			break;
		case 12:
			GameState.soundEffects.playSound("sound/baoqi.ogg", false);
			break;
		case 13:
			GameState.soundEffects.playSound("sound/button.ogg", false);
			break;
		case 14:
			GameState.music.play(R.raw.home);
			break;
		case 15:
			GameState.soundEffects.playSound("sound/attack3.ogg", false);
			break;
		case 16:
			GameState.soundEffects.playSound("sound/attack4.ogg", false);
			break;
		case 17:
			GameState.soundEffects.playSound("sound/attack5.ogg", false);
			break;
		case 18:
			GameState.soundEffects.playSound("sound/enemydie1.ogg", false);
			break;
		case 19:
			GameState.soundEffects.playSound("sound/enemydie2.ogg", false);
			break;
		case 20:
			GameState.soundEffects.playSound("sound/Eat.ogg", false);
			break;
		case 21:
			GameState.soundEffects.playSound("sound/attack6.ogg", false);
			break;
		case 22:
			GameState.soundEffects.playSound("sound/changeweapon.ogg", false);
			break;
		default:
			break;
		}
	}

	/**
	 * n is only written to the log; each call stops GameState.music and makes no call on
	 * soundEffects.
	 */
	public static void stopSound(int n) {
		Game.log("StopSound:" + n);
		GameState.music.stop();
	}
}
