/*
 * Receives the track-info lookup result for one audio item. It removes one dialog, fills the
 * activity's info fields from the item's title and URL and from the returned artist, album and
 * genre, marks the info as ready and shows another dialog.
 */
package com.brirenex.lgumithatalahatuofln;

// anonymous class implements the interface TrackInfoCallback
final        class Audioplayer_1590733233_8319d55e62$17 implements TrackInfoCallback {
    final Audioplayer_1590733233_8319d55e62 this$0;
    final AudioItem    val$t;

    Audioplayer_1590733233_8319d55e62$17(Audioplayer_1590733233_8319d55e62 activity, AudioItem audioitem)
    {
        this.this$0 = activity;
        val$t = audioitem;
    }
	// public because is part of an interface, and should be published
	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		this$0.removeDialog(3);
		Audioplayer_1590733233_8319d55e62.access$5300(this$0);
		this$0.infoTitle = val$t.title;
		// With a null result, the fields are set to empty strings rather than left alone, so
		// values from an earlier track do not show.
		if (trackinfo != null)
		{
			this$0.infoArtist = trackinfo.artist;
			this$0.infoAlbum = trackinfo.album;
			this$0.infoGenre = trackinfo.genre;
		} else
		{
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoPath = val$t.url;
		Audioplayer_1590733233_8319d55e62.access$5100(this$0);
		this$0.trackInfoReady = true;
		Audioplayer_1590733233_8319d55e62.access$5500(this$0);
		this$0.showDialog(2);
	}
}
