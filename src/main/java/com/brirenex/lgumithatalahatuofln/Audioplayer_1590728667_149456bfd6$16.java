package com.brirenex.lgumithatalahatuofln;

/**
 * Receives the result of a track lookup for an item.
 */
final class Audioplayer_1590728667_149456bfd6$16 implements Downloader.LoadCallback {

	Audioplayer_1590728667_149456bfd6$16(final Audioplayer_1590728667_149456bfd6 this$0,
			final AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	private final Audioplayer_1590728667_149456bfd6 this$0;

	private final AudioItem item;

	@Override
	public final void onLoaded(final LoadResult result) {
		// The lookup result for this item is handled by the outer class.
		Audioplayer_1590728667_149456bfd6.access$3300(this$0, item, result);
	}

	@Override
	public final void onError(final String lookup, final int error_id) {

		// Remember the lookup for these error codes
		if (error_id == -3
		|| error_id == -1) {
			this$0.failedLookup = lookup;
		}
	}
}
