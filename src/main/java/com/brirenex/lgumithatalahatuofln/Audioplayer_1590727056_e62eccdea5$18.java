/*
 * Runnable giving one AudioItem empty metadata and its title as track name, with the same dialog
 * and access$ calls as the $17 callback, but here infoReady is set and access$5500 runs before the
 * fields are filled.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590727056_e62eccdea5$18 implements Runnable {

	final Audioplayer_1590727056_e62eccdea5 this$0;
	final AudioItem audioItem;
	
	Audioplayer_1590727056_e62eccdea5$18(Audioplayer_1590727056_e62eccdea5 outer, AudioItem _audioItem) {
		this.this$0 = outer;
		this.audioItem = _audioItem;
	}

	@Override
	public void run() {
		this$0.removeDialog(3);
		Audioplayer_1590727056_e62eccdea5.access$5300(this$0);
		this$0.infoReady = true;
		Audioplayer_1590727056_e62eccdea5.access$5500(this$0);
	
		this$0.itemKey = audioItem.title;
		this$0.artist = "";
		this$0.album = "";
		this$0.genre = "";
		this$0.lyrics = "";
		this$0.trackName = audioItem.title;
		Audioplayer_1590727056_e62eccdea5.access$5100(this$0);
		this$0.showDialog(2);
	}
}
