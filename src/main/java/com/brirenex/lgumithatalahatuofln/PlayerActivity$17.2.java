/*
 * On receiving track info, removes dialog 3, calls access$5300, fills the outer activity's
 * current-track fields from the item and the info, calls access$5100, sets playerRequested, calls
 * access$5500 and shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

/* package */ final class PlayerActivity$17 implements TrackInfoCallback {

	final /* synthetic */ PlayerActivity outer;
	final /* synthetic */ AudioItem item;

	/* package */ PlayerActivity$17(final PlayerActivity outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		outer.removeDialog(3);
		PlayerActivity.access$5300(outer);
		outer.currentUrl = item.url;
		// A null trackInfo blanks title, artist and album to empty strings; currentDetails is
		// blanked in both cases.
		if (trackInfo != null) {
			outer.currentTitle = trackInfo.title;
			outer.currentArtist = trackInfo.artist;
			outer.currentAlbum  = trackInfo.album;
		} else {
			outer.currentTitle = "";
			outer.currentArtist = "";
			outer.currentAlbum = "";
		}
		outer.currentDetails = "";
		outer.currentName = item.name;
		PlayerActivity.access$5100(outer);
		outer.playerRequested = true;
		PlayerActivity.access$5500(outer);
		outer.showDialog(2);
	}

}
