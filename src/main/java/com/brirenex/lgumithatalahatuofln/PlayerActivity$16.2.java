/*
 * AudioLoader callback for one item: a finished load is handed with the item to
 * PlayerActivity.access$3300, and progress values -3 and -1 record the filename in
 * lastErrorFilename.
 */
package com.brirenex.lgumithatalahatuofln;

/* package */ final class PlayerActivity$16 implements AudioLoader.LoadCallback {

	final /* synthetic */ PlayerActivity outer;
	final /* synthetic */ AudioItem item;

	/* package */ PlayerActivity$16(final PlayerActivity outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onLoaded(final LoadResult result) {
		PlayerActivity.access$3300(outer, item, result);
	}

	@Override
	public final void onProgress(final String filename, final int progressPercent) {
		// Any other progress value leaves lastErrorFilename unchanged.
		if (progressPercent == -3 || progressPercent == -1) {
			outer.lastErrorFilename = filename;
		}
	}

}
