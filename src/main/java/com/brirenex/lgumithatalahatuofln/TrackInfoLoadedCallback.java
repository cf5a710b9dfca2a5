/*
 * Receives fetched track info, closes dialog 3, and fills the owner's fields: the title and path
 * come from the item, while artist, album and genre come from the result.
 */
package com.brirenex.lgumithatalahatuofln;

final class TrackInfoLoadedCallback implements TrackInfoCallback {

	final Audioplayer_1590727445_27d12cd579 owner;
	final AudioItem item;

	TrackInfoLoadedCallback(Audioplayer_1590727445_27d12cd579 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.stopProgress();
		owner.infoTitle = item.title;
		// A null result blanks artist, album and genre, giving the same display as
		// ShowTrackInfoRunnable.
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoGenre = trackInfo.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoPath = item.url;
		owner.applyTrackInfo();
		owner.showingTrackInfo = true;
		owner.updateControls();
		owner.showDialog(2);
	}

}
