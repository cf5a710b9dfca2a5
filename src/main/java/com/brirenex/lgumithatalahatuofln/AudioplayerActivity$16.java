/*
 * Passes the Downloader's load result for one audio item back to the activity, and stores the
 * reported path on the activity when the status code is -3 or -1.
 */
package com.brirenex.lgumithatalahatuofln;

final class AudioplayerActivity$16 implements Downloader.LoadCallback {
	final AudioplayerActivity outer;
	final AudioItem item;

	AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioitem) {
		outer = activity;
		item = audioitem;

	}
	@Override
	public final void onLoaded(LoadResult loadResult) {
		AudioplayerActivity.access$3300(outer, item, loadResult);
	}
	@Override
	public final void onStatus(String path, int height) {
		if(height==-3 || height==-1) {
			outer.loadPath = path;
		}
	}
}
