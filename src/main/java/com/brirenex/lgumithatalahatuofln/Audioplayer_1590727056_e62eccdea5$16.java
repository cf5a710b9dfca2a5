/*
 * Download callback for one AudioItem of the outer Audioplayer_1590727056_e62eccdea5: a loaded
 * result goes with the item to access$3300.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590727056_e62eccdea5$16 implements
		Downloader.LoadCallback {

	final Audioplayer_1590727056_e62eccdea5 this$0;
	final AudioItem audioItem;
	
	Audioplayer_1590727056_e62eccdea5$16(Audioplayer_1590727056_e62eccdea5 outer,
			AudioItem _audioItem) {
		this.this$0 = outer;
		this.audioItem = _audioItem;
	}

	@Override
	public void onError(String s, int errorCode) {
		// Only codes -3 and -1 set lookupError; other codes are ignored.
		if (errorCode == -3
				|| errorCode == -1) {
			this$0.lookupError = s;
		}
	}

	@Override
	public void onLoaded(LoadResult result) {
		Audioplayer_1590727056_e62eccdea5.access$3300(this$0, audioItem, result);
	}
}
