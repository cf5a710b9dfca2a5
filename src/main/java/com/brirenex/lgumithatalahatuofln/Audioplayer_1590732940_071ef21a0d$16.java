/*
 * Passes a download lookup result back to the activity for its item. On an error with status -3 or
 * -1 it stores the failed lookup value on the activity, and any other status is ignored.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732940_071ef21a0d$16
	implements Downloader.LoadCallback {
	final Audioplayer_1590732940_071ef21a0d activity;
	final AudioItem item;
	
	Audioplayer_1590732940_071ef21a0d$16(
		final Audioplayer_1590732940_071ef21a0d activity,
		final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onLoaded(
		final LoadResult result) {
		this.activity.handleLookupResult(this.item, result);
	}

	@Override
	public void onError(
		final String lookupVal, final int lookupStat) {
		switch (lookupStat) {
			case -3:
			case -1:
				this.activity.failedLookupValue = lookupVal;
			break;
		}
	}
}
