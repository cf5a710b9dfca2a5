/*
 * Shows the track info dialog for one item with only its title and URL filled in, after closing
 * the loading dialog.
 */
package com.brirenex.lgumithatalahatuofln;

final class TrackInfoDialogRunnable implements Runnable {
	final AudioItem item;
	final AudioplayerActivity outer;
	TrackInfoDialogRunnable(AudioplayerActivity outer, AudioItem item) { 
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void run() {
		outer.removeDialog(3); // loading info dialog
		AudioplayerActivity.clearTrackInfo(outer);
		AudioplayerActivity.prepareTrackInfoDialog(outer);
		outer.itemTitle = item.title;
		// The blanks overwrite any looked-up values left in the activity from an earlier item.
		outer.infoTitle = "";
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoExtra = "";
		outer.itemUrl = item.url;
		AudioplayerActivity.updateTrackViews(outer);
		outer.showInfo = true;
		outer.showDialog(2); // track info dialog
	}
}
