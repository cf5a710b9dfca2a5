package com.brirenex.lgumithatalahatuofln;

/**
 * Shows the track info dialog for an item once its track info is available.
 */
final class Audioplayer_1590728667_149456bfd6$17 implements TrackInfoCallback {

	Audioplayer_1590728667_149456bfd6$17(final Audioplayer_1590728667_149456bfd6 this$0,
			final AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	private final Audioplayer_1590728667_149456bfd6 this$0;

	private final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// The track lookup is finished, so close its progress dialog
		this$0.removeDialog(3);

		// The fields below are filled before showDialog(2) so the dialog is built from this item's
		// details.
		Audioplayer_1590728667_149456bfd6.access$5300(this$0);
		this$0.infoTitle = item.title;
		// With no track info, artist, album and genre are set to empty strings rather than left
		// with earlier values.
		if (info != null) {
			this$0.infoArtist = info.artist;
			this$0.infoAlbum = info.album;
			this$0.infoGenre = info.genre;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoDescription = item.description;

		Audioplayer_1590728667_149456bfd6.access$5100(this$0);

		// Set before showDialog so the dialog code sees the info as ready.
		this$0.trackInfoReady = true;

		Audioplayer_1590728667_149456bfd6.access$5500(this$0);

		this$0.showDialog(2);
	}
}
