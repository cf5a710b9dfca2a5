package com.brirenex.lgumithatalahatuofln;

/**
 * callback that fills the add-track fields from the looked-up track info
 * and opens the add track dialog.
 * 
 */
final class Audioplayer_1590731583_fbdc1f7941$17 implements TrackInfoCallback {

	final AudioItem item;
		
	final Audioplayer_1590731583_fbdc1f7941 owner;
	
	Audioplayer_1590731583_fbdc1f7941$17(Audioplayer_1590731583_fbdc1f7941 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 and the correction dialog are closed before the fields are filled.
		owner.removeDialog(3);
		
		owner.closeCorrectionDialog();
		
		owner.newTrackTitle = item.title;
		// Null info gives empty strings, not null, for artist, album and genre.
		if (info != null) {
			owner.newTrackArtist = info.artist;
			owner.newTrackAlbum = info.album;
			owner.newTrackGenre = info.genre;
		} else {
			owner.newTrackArtist = "";
			owner.newTrackAlbum = "";
			owner.newTrackGenre = "";
		}
		owner.newTrackComment = "";
		owner.newTrackPath = item.url;
		// Every newTrack field is assigned before this call.
		owner.buildAddItemIntent();
		
		owner.addTrackPending = true;
		
		// close the track lookup progress dialog and open the add track
		// dialog, inserting the results of the track lookup.
		owner.closeTrackLookupProgressDialog();
		owner.showDialog(2);
	}
}
