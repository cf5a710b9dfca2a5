/*
 * Runnable that fills the owner's track-info fields from the AudioItem alone. It takes the title
 * and location from the item, blanks artist, album, genre and comment, marks the info as loaded,
 * and then replaces dialog 3 with dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731744_bdbd8093ec$18 implements Runnable {
	final Audioplayer_1590731744_bdbd8093ec owner;
	final AudioItem item;

	Audioplayer_1590731744_bdbd8093ec$18(Audioplayer_1590731744_bdbd8093ec owner,
			final AudioItem item) {
		this.owner = owner;
			this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.trackInfoLoaded = true;
		Audioplayer_1590731744_bdbd8093ec.access$5300(owner);
		Audioplayer_1590731744_bdbd8093ec.access$5500(owner);
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoGenre = "";
		owner.trackInfoComment = "";
		owner.trackInfoLocation = item.url;

		Audioplayer_1590731744_bdbd8093ec.access$5100(owner); 

		owner.showDialog(2);
	}
}
