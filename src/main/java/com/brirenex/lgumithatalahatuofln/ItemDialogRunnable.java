/*
 * Fills the owner's track-info fields from the item alone: title and description come from it, and
 * artist, album, year and comment are cleared. It then removes dialog 3, ends the lookup progress
 * and timer, and shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class ItemDialogRunnable 
	implements Runnable
{
	final Audioplayer_1590727362_905e84ccea owner;
	final AudioItem item;

	ItemDialogRunnable(Audioplayer_1590727362_905e84ccea audioplayer, AudioItem item)
	{
		this.owner = audioplayer;
		this.item = item;
	}

	  @Override
	  public final void run()
	  {
	    owner.removeDialog(3);
	    owner.dismissLookupProgress();
	    owner.stopLookupTimer();
	    owner.trackInfoTitle = item.title;
	    owner.trackInfoArtist = "";
	    owner.trackInfoAlbum = "";
	    owner.trackInfoYear = "";
	    owner.trackInfoComment = "";
	    owner.trackInfoDescription = item.description;
	    owner.refreshTrackInfo();
	    owner.trackInfoShown = true;
	    owner.showDialog(2);
	  }

}
