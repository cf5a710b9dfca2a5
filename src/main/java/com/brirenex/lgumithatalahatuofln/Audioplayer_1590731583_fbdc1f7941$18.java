/*
 * Opens dialog 2 with only the title and path taken from the item and every other new-track field
 * blank, after removing dialog 3 and closing the correction and lookup progress dialogs. The
 * fields are set before buildAddItemIntent is called, and addTrackPending is set before the dialog
 * is shown.
 */
package com.brirenex.lgumithatalahatuofln;

/**
 * opens the add track dialog with empty track info; run 
 * on the UI thread.
 * 
 */
final class Audioplayer_1590731583_fbdc1f7941$18 implements Runnable {
	
	final Audioplayer_1590731583_fbdc1f7941 owner;
	final AudioItem item;
	
	Audioplayer_1590731583_fbdc1f7941$18(Audioplayer_1590731583_fbdc1f7941 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.closeCorrectionDialog();
		owner.addTrackPending = true;
		owner.closeTrackLookupProgressDialog();
		
		owner.newTrackTitle = item.title;
		owner.newTrackArtist = "";
		owner.newTrackAlbum = "";
		owner.newTrackGenre = "";
		owner.newTrackComment = "";
		owner.newTrackPath = item.url;
		owner.buildAddItemIntent();
		owner.showDialog(2);
	}
}
