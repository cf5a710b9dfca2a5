/*
 * Runnable bound to the outer activity and one AudioItem that shows the same info dialog as the
 * track info callback, but with only the item's title and description and with artist, album,
 * genre and comment empty.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590733081_99d9a4e5df$18
	implements Runnable
{

	final Audioplayer_1590733081_99d9a4e5df this$0;
	final AudioItem val$item;

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Audioplayer_1590733081_99d9a4e5df.access$5300(this$0);
		// Unlike the callback, controls are shown and access$5500 runs before the info fields are
		// filled.
		this$0.showControls = true;
		Audioplayer_1590733081_99d9a4e5df.access$5500(this$0);
		this$0.infoTitle = val$item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoDescription = val$item.description;
		Audioplayer_1590733081_99d9a4e5df.access$5100(this$0);
		this$0.showDialog(2);
	}

	Audioplayer_1590733081_99d9a4e5df$18(Audioplayer_1590733081_99d9a4e5df audioplayer,
			AudioItem item)
	{
		this$0 = audioplayer;
		val$item = item;
	}
}
