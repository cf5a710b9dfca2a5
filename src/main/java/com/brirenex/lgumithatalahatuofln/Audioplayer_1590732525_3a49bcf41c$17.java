/*
 * Track-info callback that fills the owner's edit fields from the item and the received info,
 * using empty strings when the info is null. It then sets editingTrackInfo and swaps dialog 3 for
 * dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732525_3a49bcf41c$17 implements TrackInfoCallback {

	Audioplayer_1590732525_3a49bcf41c$17(Audioplayer_1590732525_3a49bcf41c _owner, AudioItem _item) {
		owner = _owner;
		item = _item;
	}

	// Calls back with the track information
	@Override
	public final void onTrackInfo(TrackInfo info) {

		owner.removeDialog(3);
		owner.updateTrackInfo();
		owner.editFileName = item.title;
		if(info != null) {
			owner.editTitle = info.title;
			owner.editArtist = info.artist;
			owner.editAlbum = info.album;
		} else {
			owner.editTitle = "";
			owner.editArtist = "";
			owner.editAlbum = "";
		}
		// The comment and the path never come from the info: the comment is always cleared and the
		// path is always the item's url.
		owner.editComment = "";
		owner.editPath = item.url;

		owner.hideKeyboard();
		owner.editingTrackInfo = true;
		owner.dtrack();
		owner.showDialog(2);

	}

	private final Audioplayer_1590732525_3a49bcf41c owner;
	private final AudioItem item;

}
