/*
 * Handles track info for one item: it dismisses dialog 3, ends the lookup and fills the activity's
 * track fields from the item and the returned info, then refreshes them and shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732940_071ef21a0d$17
	implements TrackInfoCallback {
	final Audioplayer_1590732940_071ef21a0d activity;
	final AudioItem item;

	Audioplayer_1590732940_071ef21a0d$17(
		final Audioplayer_1590732940_071ef21a0d activity,
		final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo(
		final TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		this.activity.finishTrackLookup();
		this.activity.trackTitle = this.item.title;
		// Null info still shows the dialog, with a blank album, artist and year.
		if (trackInfo != null) {
			this.activity.trackAlbum = trackInfo.album;
			this.activity.trackArtist = trackInfo.artist;
			this.activity.trackYear = trackInfo.year;
		} else {
			this.activity.trackAlbum = "";
			this.activity.trackArtist = "";
			this.activity.trackYear = "";
		}
		this.activity.trackComment = "";
		this.activity.trackPath = this.item.url;
		this.activity.updateTrackInfo();
		this.activity.trackInfoShown = true;
		this.activity.prepareTrackInfo();
		this.activity.showDialog(2);
	}
}
