/*
 * Receives the result of a track info lookup for one item and shows it in the activity's track
 * info dialog, after closing the loading dialog.
 */
package com.brirenex.lgumithatalahatuofln;

final class TrackInfoDialogListener implements TrackInfoCallback {
	final AudioItem item;
	final AudioplayerActivity outer;
	TrackInfoDialogListener(AudioplayerActivity outer, AudioItem item) { 
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3); // loading info dialog
		AudioplayerActivity.clearTrackInfo(outer);
		outer.itemTitle = item.title;
		// A null result still opens the dialog, keeping the item's title and URL but leaving
		// title, artist and album blank.
		if (trackInfo != null) {
			outer.infoTitle = trackInfo.title;
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
		}
		else {
			outer.infoTitle = "";
			outer.infoArtist = "";
			outer.infoAlbum = "";
		}
		
		outer.infoExtra = "";
		outer.itemUrl = item.url;
		AudioplayerActivity.updateTrackViews(outer);
		outer.showInfo = true;
		AudioplayerActivity.prepareTrackInfoDialog(outer);
		outer.showDialog(2); // track info dialog
	}
}
