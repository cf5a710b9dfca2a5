/*
 * Track info callback that fills the outer activity's info fields from one AudioItem and the
 * received TrackInfo, then swaps dialog 3 for dialog 2. A null info leaves artist, album and genre
 * empty, and the comment is always cleared.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590733081_99d9a4e5df$17
	implements TrackInfoCallback
{

	final Audioplayer_1590733081_99d9a4e5df this$0;
	final AudioItem val$item;

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		this$0.removeDialog(3);
		Audioplayer_1590733081_99d9a4e5df.access$5300(this$0);
		this$0.infoTitle = val$item.title;
		if (info != null)
		{
			this$0.infoArtist = info.artist;
			this$0.infoAlbum = info.album;
			this$0.infoGenre = info.genre;
		} else
		{
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoDescription = val$item.description;
		// access$5100 runs only after every info field is set, and showDialog(2) comes last, after
		// showControls is set.
		Audioplayer_1590733081_99d9a4e5df.access$5100(this$0);
		this$0.showControls = true;
		Audioplayer_1590733081_99d9a4e5df.access$5500(this$0);
		this$0.showDialog(2);
	}

	Audioplayer_1590733081_99d9a4e5df$17(Audioplayer_1590733081_99d9a4e5df audioplayer,
			AudioItem item)
	{
		this$0 = audioplayer;
		val$item = item;
	}
}
