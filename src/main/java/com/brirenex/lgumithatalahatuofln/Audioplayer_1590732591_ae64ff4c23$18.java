/*
 * Shows dialog 2 for one item using only the item's title and description, clearing artist, album,
 * genre and comment so that values from an earlier track do not appear; it fills the same fields
 * as the track-info callback but does not use a TrackInfo.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732591_ae64ff4c23$18 implements Runnable {

	Audioplayer_1590732591_ae64ff4c23$18(Audioplayer_1590732591_ae64ff4c23 player, final AudioItem item) {
	this.outer = player;
	this.item = item;
}
	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.setCurrentItem();
		outer.showingTrackInfo=true;
	    outer.setSleepDialogOnDismissListener();
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = this.item.description;
		outer.updateTrackInfo();
		//show the track info for this track
		outer.showDialog(2);
	}

	final Audioplayer_1590732591_ae64ff4c23 outer;
	final AudioItem item;
}
