/*
 * Fills the player's info fields for one audio item from fetched track info and then opens the
 * info dialog. It first removes dialog id 3 and resets the pending track-info request. Title and
 * description always come from the item, and the comment is always blank.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731651_10f3e4f09f$17 implements TrackInfoCallback
{
	final Audioplayer_1590731651_10f3e4f09f alp;
    final AudioItem item;

    Audioplayer_1590731651_10f3e4f09f$17(Audioplayer_1590731651_10f3e4f09f alp,
								AudioItem item)
    {
		this.alp = alp;
        this.item = item;
    }

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Perform the required changes to show the info dialog.
		alp.removeDialog(3);
		alp.resetTrackInfoRequest();
		alp.infoTitle = item.title;
		// A null trackInfo still shows the dialog, with artist, album and genre left as empty
		// strings.
		if (trackInfo != null)
		{
			alp.infoArtist = trackInfo.artist;
			alp.infoAlbum = trackInfo.album;
			alp.infoGenre = trackInfo.genre;
		}
		else
		{
			alp.infoArtist = "";
			alp.infoAlbum = "";
			alp.infoGenre = "";
		}
		alp.infoComment = "";
		alp.infoDescription = item.description;
		// The text is rebuilt from the fields just set before showDialog(2), so the dialog opens
		// with this item's details.
		alp.updateInfoText();
		alp.showingInfo = true;
		alp.updateControls();
		alp.showDialog(2);
    }
}
