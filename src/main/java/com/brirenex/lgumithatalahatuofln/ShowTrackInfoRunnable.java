/*
 * Shows track info from the item alone: closes dialog 3, stops progress, fills the owner's title
 * and path from the item, blanks the other fields, and opens dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class ShowTrackInfoRunnable implements Runnable {

	final Audioplayer_1590727445_27d12cd579 owner;
	final AudioItem item;

	ShowTrackInfoRunnable(Audioplayer_1590727445_27d12cd579 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.stopProgress();
		owner.updateControls();
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoPath = item.url;
		owner.applyTrackInfo();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}

}
