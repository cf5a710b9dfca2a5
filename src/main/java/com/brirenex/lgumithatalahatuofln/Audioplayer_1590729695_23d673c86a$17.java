/*
 * Fills the activity's track fields from a TrackInfo lookup for one AudioItem, marks the info
 * ready, then removes dialog 3 and shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590729695_23d673c86a$17 implements TrackInfoCallback {
	final Audioplayer_1590729695_23d673c86a outer;
	final AudioItem item;
	Audioplayer_1590729695_23d673c86a$17(Audioplayer_1590729695_23d673c86a activity, AudioItem item) {
		outer = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Audioplayer_1590729695_23d673c86a.access$5300(outer);
		outer.trackTitle = item.title;
		// A null trackInfo blanks artist, album and year rather than keeping earlier values; the
		// title and file always come from the item.
		if (null != trackInfo) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackYear = trackInfo.year;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
		}
		// The comment is always cleared.
		outer.trackComment = "";
		outer.trackFile = this.item.url;
		Audioplayer_1590729695_23d673c86a.access$5100(outer);
		outer.trackInfoReady = true;
		Audioplayer_1590729695_23d673c86a.access$5500(outer);
		outer.showDialog(2);
	}
}
