/*
 * When track info arrives, removes dialog 3 and hides progress, then fills the outer player's
 * track fields from the item and from the info, using empty strings when the info is null. It then
 * refreshes the track display, marks the info ready before updating the controls, and shows dialog
 * 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731186_e225d34fa4$17 implements TrackInfoCallback {

	final Audioplayer_1590731186_e225d34fa4 outer;
	final AudioItem item;

	Audioplayer_1590731186_e225d34fa4$17(Audioplayer_1590731186_e225d34fa4 that, AudioItem item) {
		super();
		outer = that;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		outer.hideProgress();
		outer.trackTitle = item.title;
		if (info != null) {
			outer.trackArtist = info.artist;
			outer.trackAlbum = info.album;
			outer.trackGenre = info.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackComment = "";
		outer.trackPath = item.url;
		outer.updateTrackInfo();
		outer.trackInfoReady = true;
		outer.updateControls();
		outer.showDialog(2);
	}

}
