/*
 * Removes dialog 3 and hides progress, then marks the track info ready and refreshes the controls.
 * After that it fills the track fields from the item with empty artist, album, genre and comment,
 * refreshes the display and shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731186_e225d34fa4$18 implements Runnable {

	final Audioplayer_1590731186_e225d34fa4 outer;
	final AudioItem item;

	Audioplayer_1590731186_e225d34fa4$18(Audioplayer_1590731186_e225d34fa4 that, AudioItem item) {
		super();
		outer = that;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.hideProgress();
		outer.trackInfoReady = true;
		outer.updateControls();
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackPath = item.url;
		outer.updateTrackInfo();
		outer.showDialog(2);
	}

}
