package com.brirenex.lgumithatalahatuofln;

/**
 * Shows the track info dialog for an item with only the item's own details.
 */
final class Audioplayer_1590728667_149456bfd6$18 implements Runnable {

	Audioplayer_1590728667_149456bfd6$18(final Audioplayer_1590728667_149456bfd6 this$0,
			final AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	private final Audioplayer_1590728667_149456bfd6 this$0;

	private final AudioItem item;

	@Override
	public final void run() {
		// The track lookup is finished, so close its progress dialog
		this$0.removeDialog(3);

		Audioplayer_1590728667_149456bfd6.access$5300(this$0);
		// Set before showDialog so the dialog code sees the info as ready.
		this$0.trackInfoReady = true;
		Audioplayer_1590728667_149456bfd6.access$5500(this$0);
		// The same fields as the info callback, with artist, album and genre left blank since
		// there is no lookup data.
		this$0.infoTitle = item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoDescription = item.description;

		Audioplayer_1590728667_149456bfd6.access$5100(this$0);

		this$0.showDialog(2);
	}
}
