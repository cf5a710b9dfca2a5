/*
 * Shows the same track dialog as the track-info callback but with no looked-up data. Artist,
 * album, genre and comment are blanked, while title and location come from the item. Unlike the
 * callback, it sets showingTrackInfo before filling the fields.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732659_739406dca8$18 implements Runnable {

	Audioplayer_1590732659_739406dca8$18(
						Audioplayer_1590732659_739406dca8 activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Audioplayer_1590732659_739406dca8.access$5300(outer);
		outer.showingTrackInfo = true;
		Audioplayer_1590732659_739406dca8.access$5500(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackLocation = item.url;
		Audioplayer_1590732659_739406dca8.access$5100(outer);
		outer.showDialog(2);
	}

	final AudioItem item;
	
	final Audioplayer_1590732659_739406dca8 outer;
}
