/*
 * Runnable that opens the owner's track editor without fetched info. The edit fields get the
 * item's title and url and every other field is emptied; unlike the callback variant, dtrack runs
 * before these fields are set.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732525_3a49bcf41c$18 implements Runnable {

	Audioplayer_1590732525_3a49bcf41c$18(Audioplayer_1590732525_3a49bcf41c _owner, AudioItem _item) {
		owner = _owner;
		item = _item;

	}

	// Opens the track info editor without track information
	@Override
	public final void run() {

		owner.removeDialog(3);
		owner.updateTrackInfo();
		owner.editingTrackInfo = true;
		owner.dtrack();

		owner.editFileName = item.title;
		owner.editTitle = "";
		owner.editArtist = "";
		owner.editAlbum = "";
		owner.editComment = "";
		owner.editPath = item.url;

		owner.hideKeyboard();

		owner.showDialog(2);

	}

	private final Audioplayer_1590732525_3a49bcf41c owner;
	private final AudioItem item;

}
