/*
 * A fallback Runnable for one audio item. It removes one dialog, fills only the title and URL,
 * leaves artist, album, genre and comment empty, marks the info as ready and shows the info
 * dialog. Unlike the callback, it sets trackInfoReady before filling the fields.
 */
package com.brirenex.lgumithatalahatuofln;

// anonymous class implements the interface Runnable
final        class Audioplayer_1590733233_8319d55e62$18 implements Runnable {
    final Audioplayer_1590733233_8319d55e62 this$0;
    final AudioItem    val$t;

    Audioplayer_1590733233_8319d55e62$18(Audioplayer_1590733233_8319d55e62 activity, AudioItem audioitem)
    {
        this.this$0 = activity;
        val$t = audioitem;
    }

	// public because is part of an interface, and should be published
	@Override
	public final void run() 
	{
		this$0.removeDialog(3);
		Audioplayer_1590733233_8319d55e62.access$5300(this$0);
		this$0.trackInfoReady = true;
		Audioplayer_1590733233_8319d55e62.access$5500(this$0);
		this$0.infoTitle = val$t.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoPath = val$t.url;
		Audioplayer_1590733233_8319d55e62.access$5100(this$0);
		this$0.showDialog(2);
	}
}
