/*
 * Track-info callback for one AudioItem: it removes dialog 3, fills the player's info fields from
 * the item and the returned TrackInfo, refreshes them, then shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732591_ae64ff4c23$17
implements TrackInfoCallback {

	Audioplayer_1590732591_ae64ff4c23$17(Audioplayer_1590732591_ae64ff4c23 player, final AudioItem item) {
		this.outer = player;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.setCurrentItem();
		outer.infoTitle = item.title;
		// A null TrackInfo gives empty artist, album and genre, so no value from an earlier track
		// stays on screen.
		if (trackInfo != null) {
		  outer.infoArtist = trackInfo.artist;
		  outer.infoAlbum = trackInfo.album;
		  outer.infoGenre = trackInfo.genre;
		} else {
			outer.infoArtist="";
			outer.infoAlbum="";
			outer.infoGenre="";
		}
		// The comment is cleared in every case.
		outer.infoComment = "";
		outer.infoDescription = this.item.description;
		outer.updateTrackInfo();
		//show the track info for this track
		outer.showingTrackInfo=true;
		outer.setSleepDialogOnDismissListener();
		outer.showDialog(2);
	}

	final Audioplayer_1590732591_ae64ff4c23 outer;
	final AudioItem item;
}
