/*
 * Download callback for a track: a successful load is passed to the owner with its item.
 */
package com.brirenex.lgumithatalahatuofln;

final class TrackLookupCallback implements Downloader.LoadCallback {

	final Audioplayer_1590727445_27d12cd579 owner;
	final AudioItem item;

	TrackLookupCallback(final Audioplayer_1590727445_27d12cd579 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onError(String cookies, int nStatus) {
		// Only statuses -3 and -1 store the returned cookies on the owner; any other error status
		// is ignored.
		if (nStatus == -3) {
			owner.cookies = cookies;
		} else if (nStatus == -1) {
			owner.cookies = cookies;
		}
	}

	@Override
	public final void onLoaded(LoadResult loadResult) {
		owner.handleLoadResult(item, loadResult);
	}

}
