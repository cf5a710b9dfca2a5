/*
 * Ends a track lookup that produced no info: it dismisses dialog 3, fills the activity's track
 * fields with the item's title and URL and empty strings everywhere else, then refreshes them and
 * shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732940_071ef21a0d$18
	implements Runnable {
	final Audioplayer_1590732940_071ef21a0d activity;
	final AudioItem item;
	
	Audioplayer_1590732940_071ef21a0d$18(
		final Audioplayer_1590732940_071ef21a0d activity,
		final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void run() {
		this.activity.removeDialog(3);
		this.activity.finishTrackLookup();
		this.activity.trackInfoShown = true;
		this.activity.prepareTrackInfo();
		this.activity.trackTitle = this.item.title;
		this.activity.trackAlbum = "";
		this.activity.trackArtist = "";
		this.activity.trackYear = "";
		this.activity.trackComment = "";
		this.activity.trackPath = this.item.url;
		this.activity.updateTrackInfo();
		this.activity.showDialog(2);
	}
}
