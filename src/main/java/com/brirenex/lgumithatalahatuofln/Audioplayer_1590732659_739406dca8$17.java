/*
 * Track-info callback for one audio item that fills the activity's track fields and then shows
 * dialog 2 after removing dialog 3. Title and location always come from the item. Artist, album
 * and genre come from the result, or are blanked when it is null; the comment is always blanked.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732659_739406dca8$17
	implements TrackInfoCallback
{

	Audioplayer_1590732659_739406dca8$17(
						Audioplayer_1590732659_739406dca8 activity,
						AudioItem audioItem)
	{
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		outer.removeDialog(3);
		Audioplayer_1590732659_739406dca8.access$5300(outer);
		outer.trackTitle = item.title;
		if(info != null) {
			outer.trackArtist = info.artist;
			outer.trackAlbum = info.album;
			outer.trackGenre = info.genre;
		}
		else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackComment = "";
		outer.trackLocation = item.url;
		Audioplayer_1590732659_739406dca8.access$5100(outer);
		outer.showingTrackInfo = true;
		Audioplayer_1590732659_739406dca8.access$5500(outer);
		outer.showDialog(2);
	}

	final AudioItem item;
	
	final Audioplayer_1590732659_739406dca8 outer;
}
