/*
 * Does the same setup as PlayerActivity$17 with no track info: title, artist, album and details
 * are blanked, url and name come from the item. Unlike there, access$5500 runs before the fields
 * are set.
 */
package com.brirenex.lgumithatalahatuofln;

/* package */ final class PlayerActivity$18 implements Runnable {

	final /* synthetic */ PlayerActivity outer;
	final /* synthetic */ AudioItem item;

	/* package */ PlayerActivity$18(final PlayerActivity outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		PlayerActivity.access$5300(outer);
		PlayerActivity.access$5500(outer);
		outer.currentUrl = item.url;
		outer.currentTitle = "";
		outer.currentArtist = "";
		outer.currentAlbum = "";
		outer.currentDetails = "";
		outer.currentName = item.name;
		PlayerActivity.access$5100(outer);
		outer.playerRequested = true;
		outer.showDialog(2);
	}

}
