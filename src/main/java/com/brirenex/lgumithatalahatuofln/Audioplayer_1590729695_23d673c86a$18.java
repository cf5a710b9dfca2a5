/*
 * Runnable that fills the activity's track fields from the AudioItem alone, leaving artist, album,
 * year and comment blank, then shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590729695_23d673c86a$18 implements Runnable {
	final Audioplayer_1590729695_23d673c86a outer;
	final AudioItem item;
	Audioplayer_1590729695_23d673c86a$18(Audioplayer_1590729695_23d673c86a activity, AudioItem item) {
		outer = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1590729695_23d673c86a.access$5300(outer);
		// Here trackInfoReady is set before the track fields are filled, whereas the TrackInfo
		// callback sets it after them.
		outer.trackInfoReady = true;
		Audioplayer_1590729695_23d673c86a.access$5500(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackYear = "";
		outer.trackComment = "";
		outer.trackFile = this.item.url;
		Audioplayer_1590729695_23d673c86a.access$5100(outer);
		outer.showDialog(2);
	}
}
