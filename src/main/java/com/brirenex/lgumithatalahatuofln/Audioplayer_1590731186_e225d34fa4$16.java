/*
 * Forwards a successful load of its item to the outer player's onItemLoaded. On an error it
 * records the path in the outer player's failedPath field only when totalBytesRead is -3 or -1,
 * and ignores every other value.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731186_e225d34fa4$16 implements Downloader.LoadCallback {

	final Audioplayer_1590731186_e225d34fa4 outer;
	final AudioItem item;

	Audioplayer_1590731186_e225d34fa4$16(Audioplayer_1590731186_e225d34fa4 that, AudioItem item) {
		super();
		outer = that;
		this.item = item;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		outer.onItemLoaded(item, result);
	}

	@Override
	public final void onError(String path, int totalBytesRead) {
		if (totalBytesRead == -3 || totalBytesRead == -1) {
			outer.failedPath = path;
		}
	}
}
