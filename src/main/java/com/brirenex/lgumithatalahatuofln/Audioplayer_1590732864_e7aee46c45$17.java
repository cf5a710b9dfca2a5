/*
 * Track-info callback for one item that fills the outer import fields and then shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732864_e7aee46c45$17 implements TrackInfoCallback
{
	
	final Audioplayer_1590732864_e7aee46c45 outer;
	final AudioItem item;

	Audioplayer_1590732864_e7aee46c45$17(Audioplayer_1590732864_e7aee46c45 outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		outer.removeDialog(3);
		outer.stopTrackInfoTimeout();
		outer.importUri = item.url;

		// With no track info, title, author and description become empty strings, while the URI
		// and track type still come from the item.
		if(trackInfo != null)
		{
			outer.importTitle = trackInfo.title;
			outer.importAuthor = trackInfo.artist;
			outer.importDescription = trackInfo.album;
		}
		else
		{
			outer.importTitle = "";
			outer.importAuthor = "";
			outer.importDescription = "";
		}

		// The fields are set before updateImportDialog so that it reads the new values; dialog 2
		// is shown only after the loader is released.
		outer.importComment = "";
		outer.importTrackType = item.trackType;
		outer.updateImportDialog();
		outer.importFieldsSet = true;
		outer.releaseTrackInfoLoader();
		outer.showDialog(2);
	}
};
