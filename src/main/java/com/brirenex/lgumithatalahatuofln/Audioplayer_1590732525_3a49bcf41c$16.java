/*
 * Download callback bound to one owner and one item. A successful load is forwarded with that item
 * to the owner's onTrackDownloaded, while errors only record the file name for two codes.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732525_3a49bcf41c$16 implements Downloader.LoadCallback {

	Audioplayer_1590732525_3a49bcf41c$16(Audioplayer_1590732525_3a49bcf41c _owner, AudioItem _item) {
		owner = _owner;
		item = _item;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		owner.onTrackDownloaded(item, result);
	}

	// Keeps the file name for error codes -3 and -1
	@Override
	public final void onError(String fName, int errorCode) {
		if(errorCode == -3 || errorCode == -1)
			owner.lastDownloadFileName = fName;
	}

	private final Audioplayer_1590732525_3a49bcf41c owner;
	private final AudioItem item;

}
