/*
 * Callback that copies a TrackInfo result into the owner's track-info fields, with the title and
 * location taken from the AudioItem. It then sets the loaded flag and shows dialog 2 after closing
 * dialog 3.
 */
package com.brirenex.lgumithatalahatuofln;

final class TrackInfoReceiver implements TrackInfoCallback {
	final Audioplayer_1590731744_bdbd8093ec owner;
	final AudioItem item;

	TrackInfoReceiver(Audioplayer_1590731744_bdbd8093ec owner,
			final AudioItem item) {
		this.owner = owner;
			this.item = item;
	}
				
	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		
		Audioplayer_1590731744_bdbd8093ec.access$5300(owner);
		owner.trackInfoTitle = item.title;

		// A null info still leads to the dialog: artist, album and genre become empty strings
		// instead of keeping earlier values.
		if (info != null) {
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoGenre = info.genre;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoGenre = "";
		}

		owner.trackInfoComment = "";
		owner.trackInfoLocation = item.url;

		Audioplayer_1590731744_bdbd8093ec.access$5100(owner); 
		
		owner.trackInfoLoaded = true;
		
		Audioplayer_1590731744_bdbd8093ec.access$5500(owner);
		owner.showDialog(2);
	}
}
