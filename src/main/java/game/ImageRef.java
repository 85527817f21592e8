/*
 * Keeps a reference count for each loaded image, keyed by image kind and slot, in the shared
 * GameState.imageRefs list, so that unused images can be dropped. addRef either creates an entry
 * at count 1 or increments the existing one. release decrements a count but stops at zero.
 * releaseUnused then nulls the cached image for each entry with a valid id and a count of zero or
 * less, removes those entries and requests a garbage collection. addRef looks the pair up through
 * findEntry before creating an entry, so it never adds a second entry for the same pair.
 */
package game;

public final class ImageRef {
	/**
	 * Selects the cache that releaseUnused clears: 0 images, 1 buttonImages, 2 labelImages, 3
	 * actorImages, 4 highlightImages. Any other value clears no cache, but the entry is still
	 * removed.
	 */
	int imageType;
	int refCount;
	int imageId;

	public ImageRef() {
		this.imageType = -1;
		this.refCount = 0;
		this.imageId = -1;
	}

	static void releaseUnused() {
		int i = 0;
		// Matches are collected here and removed after the scan. Removing them from the Vector
		// while indexing it would shift later elements down and skip one.
		ImageRef[] removed = new ImageRef[GameState.imageRefs.size()];
		int removedCount = 0;
		for (int index = 0; index < GameState.imageRefs.size(); index++) {
			ImageRef imageRef = (ImageRef) GameState.imageRefs.elementAt(index);
			// Entries with a negative id are never released. A count can only reach zero here,
			// because release will not decrement below it.
			if (imageRef.imageId >= 0 && imageRef.refCount <= 0) {
				switch (imageRef.imageType) {
				case 0:
					Resources.images[imageRef.imageId] = null;
					break;
				case 1:
					Resources.buttonImages[imageRef.imageId][0] = null;
					Resources.buttonImages[imageRef.imageId][1] = null;
					break;
				case 2:
					Resources.labelImages[imageRef.imageId][0] = null;
					Resources.labelImages[imageRef.imageId][1] = null;
					break;
				case 3:
					GameState.actorImages[imageRef.imageId] = null;
					break;
				case 4:
					Resources.highlightImages[imageRef.imageId] = null;
					break;
				}
				int nextCount = removedCount + 1;
				removed[removedCount] = imageRef;
				removedCount = nextCount;
			}
		}
		while (true) {
			int current = i;
			if (current >= removedCount) {
				// Runs after every removal, so the nulled images are no longer referenced from
				// these entries.
				System.gc();
				return;
			} else {
				GameState.imageRefs.removeElement(removed[current]);
				i = current + 1;
			}
		}
	}

	static void addRef(int type, int id) {
		// Negative ids are ignored, matching the id >= 0 test in releaseUnused.
		if (id >= 0) {
			ImageRef entry = findEntry(type, id);
			if (entry == null) {
				ImageRef imageRef = new ImageRef();
				imageRef.imageType = type;
				imageRef.imageId = id;
				imageRef.refCount = 1;
				GameState.imageRefs.addElement(imageRef);
				return;
			}
			entry.refCount++;
		}
	}

	static void release(int type, int id) {
		if (id >= 0) {
			ImageRef entry = findEntry(type, id);
			// A release with no matching entry, or on a count already at zero, does nothing.
			if (entry != null && entry.refCount > 0) {
				entry.refCount--;
				String[] typeNames = { "Icon  ", "Button", "Item  ", "Actor ", "Button_Rect" };
				System.out.println("Release : " + typeNames[entry.imageType] + "  ImageID = " + entry.imageId + "  AutoCount = " + entry.refCount);
			}
		}
	}

	private static ImageRef findEntry(int type, int id) {
		for (int index = 0; index < GameState.imageRefs.size(); index++) {
			ImageRef imageRef = (ImageRef) GameState.imageRefs.elementAt(index);
			if (type == imageRef.imageType && id == imageRef.imageId) {
				return imageRef;
			}
		}
		return null;
	}
}
