/*
 * Opens the info dialog for one audio item when no track info is available. Title and description
 * come from the item, and artist, album, genre and comment are blank.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731651_10f3e4f09f$18 implements Runnable
{
	final Audioplayer_1590731651_10f3e4f09f alp;
    final AudioItem item;

    Audioplayer_1590731651_10f3e4f09f$18(Audioplayer_1590731651_10f3e4f09f alp,
								AudioItem item)
    {
		this.alp = alp;
        this.item = item;
    }

	@Override
	public final void run()
	{
		alp.removeDialog(3);
		alp.resetTrackInfoRequest();
		alp.showingInfo = true;
		alp.updateControls();
		alp.infoTitle = item.title;
		alp.infoArtist = "";
		alp.infoAlbum = "";
		alp.infoGenre = "";
		alp.infoComment = "";
		alp.infoDescription = item.description;
		// The fields above are set before the text is rebuilt and dialog 2 is shown, so the dialog
		// reflects this item.
		alp.updateInfoText();
		alp.showDialog(2);
	}
}
