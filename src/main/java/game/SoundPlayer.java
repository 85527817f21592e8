/*
 * Plays short sounds through a single SoundPool, loading each one by name on first use and caching
 * its pool id per name. Names starting with "/" are loaded from a file path, all others from the
 * app's assets. playSound records every stream id it starts in a list kept per name.
 */
package game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public final class SoundPlayer {


	public SoundPlayer(Context context) {
		this.context = context;
		this.streamIdsByName = new HashMap();
		this.soundIdsByName = new HashMap();
		// At most 5 sounds play at once.
		this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
		this.leftVolume = 0.5f;
		this.rightVolume = 0.5f;
	}

	/**
	 * Returns -1 when opening or loading throws; the error is logged.
	 */
	private int load(String name) {
		int id = -1;
		try {
			if (name.startsWith("/")) {
				id = this.soundPool.load(name, 0);
			} else {
				AssetFileDescriptor fd = this.context.getAssets().openFd(name);
				id = this.soundPool.load(fd,
						0);
				fd.close();
			}

		} catch (Exception e) {
			Log.e("Cocos2dxSound", "error: " + e.getMessage(), e);
		}
		return id;
	}

	public final int loadSound(String arg) {
		Integer soundId = (Integer) this.soundIdsByName.get(arg);

		// A failed load is cached as -1 too, so later calls return -1 without loading again.
		if (soundId == null) {
            int loadedId = this.load(arg);
			this.soundIdsByName.put(arg, Integer.valueOf(loadedId));
            return loadedId;
		}

		return soundId.intValue();
	}

	/**
	 * loop passes -1 as the loop count, which SoundPool repeats until stopped. Returns -1 when the
	 * first load of a name fails.
	 */
	public final int playSound(String name, boolean loop) {
		int streamID = -1;
		Integer soundid = (Integer) this.soundIdsByName
				.get(name);
		if (soundid != null) {
			streamID = this.soundPool.play(soundid.intValue(), this.leftVolume, this.rightVolume,
					1, loop ? -1 : 0, 1.0f);
			ArrayList streamIds = (ArrayList) this.streamIdsByName
					.get(name);
			if (streamIds == null) {
                streamIds = new ArrayList();
				this.streamIdsByName.put(name, streamIds);
			}

			streamIds.add(Integer.valueOf(streamID));
		} else {
			// not loaded yet: load it, then play it once loading succeeded
			if (this.loadSound(name) != -1) {
				// The id is cached by now, so this call takes the first branch.
				streamID = this.playSound(name, loop);
			}
		}
		return streamID;
	}

	private Context context;
	private HashMap streamIdsByName;
	private HashMap soundIdsByName;
	private float leftVolume;
	private float rightVolume;
	private SoundPool soundPool;
}
