/*
 * Fills the activity's track fields for one item when track info arrives and shows dialog 2 in
 * place of dialog 3. If the info is null, artist, album and year become empty strings. The comment
 * is always cleared.
 */
package com.brirenex.lgumithatalahatuofln;

final class AudioplayerActivity$17 implements TrackInfoCallback {
	final AudioplayerActivity outer;
	final AudioItem item;

	AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioitem) {
		outer = activity;
		item = audioitem;

	}
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		AudioplayerActivity.access$5300(outer);
		outer.trackTitle = item.title;
		if(trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackYear = trackInfo.year;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
		}
		outer.trackComment = "";
		outer.trackSource = item.source;
		AudioplayerActivity.access$5100(outer); 	
		outer.trackInfoShown = true;
		AudioplayerActivity.access$5500(outer);
		outer.showDialog(2);
	}
}
