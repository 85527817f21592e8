package game;

import android.KJYS.R;

/** Sound ids of the game: music through GameState.settings, effects through GameState.fontManager. */
final class SoundManager {
	static void preloadSounds() {
		/* Battle/UI sound effects */
		GameState.fontManager.loadSound("sound/worning.ogg");
		GameState.fontManager.loadSound("sound/attacksuper.ogg");
		GameState.fontManager.loadSound("sound/baoqi.ogg");
		GameState.fontManager.loadSound("sound/button.ogg");
		GameState.fontManager.loadSound("sound/ok.ogg");
		GameState.fontManager.loadSound("sound/system.ogg");
		GameState.fontManager.loadSound("sound/gamewin.ogg");
		GameState.fontManager.loadSound("sound/Eat.ogg");
		GameState.fontManager.loadSound("sound/changeweapon.ogg");
		/* Attack impact sounds 2-6 */
		for (int i = 2; i <= 6; ++i) {
			GameState.fontManager.loadSound("sound/attack" + i + ".ogg");
		}
	}

	/**
	 * With sound off, this also stops playback. IDs without a case are ignored. Cases 1, 2 and 14
	 * go through settings; the rest through fontManager.
	 */
	public static void playSound(int soundId) {
		if (!GameState.soundOn) {
			stopSound(-1);
			return;
		}
		switch (soundId) {
		case 1:
			GameState.settings.play(R.raw.menu);
			break;
		case 2:
			GameState.settings.play(R.raw.gate);
			break;
		case 3:
			GameState.fontManager.playSound("sound/attack1.ogg", false);
			break;
		case 6:
			GameState.fontManager.playSound("sound/ok.ogg", false);
			break;
		case 8:
			GameState.fontManager.playSound("sound/attack2.ogg", false);
			break;
		case 10:
			GameState.fontManager.playSound("sound/worning.ogg", false);
			break;
		case 11:
			GameState.fontManager.playSound("sound/gamewin.ogg", false);
			break;
		case 12:
			GameState.fontManager.playSound("sound/baoqi.ogg", false);
			break;
		case 13:
			GameState.fontManager.playSound("sound/button.ogg", false);
			break;
		case 14:
			GameState.settings.play(R.raw.home);
			break;
		case 15:
			GameState.fontManager.playSound("sound/attack3.ogg", false);
			break;
		case 16:
			GameState.fontManager.playSound("sound/attack4.ogg", false);
			break;
		case 17:
			GameState.fontManager.playSound("sound/attack5.ogg", false);
			break;
		case 18:
			GameState.fontManager.playSound("sound/enemydie1.ogg", false);
			break;
		case 19:
			GameState.fontManager.playSound("sound/enemydie2.ogg", false);
			break;
		case 20:
			GameState.fontManager.playSound("sound/Eat.ogg", false);
			break;
		case 21:
			GameState.fontManager.playSound("sound/attack6.ogg", false);
			break;
		case 22:
			GameState.fontManager.playSound("sound/changeweapon.ogg", false);
			break;
		default:
			break;
		}
	}

	public static void stopSound(int n) {
		Game.log("StopSound:" + n);
		GameState.settings.stop();
	}
}
