/*
 * Runnable used when no track info arrives: it closes dialog 3, stops the timeout and releases the
 * loader. It then clears title, author, description and comment, takes the URI and track type from
 * the item and shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732864_e7aee46c45$18 implements Runnable
{
	
	final Audioplayer_1590732864_e7aee46c45 outer;
	final AudioItem item;

	Audioplayer_1590732864_e7aee46c45$18(Audioplayer_1590732864_e7aee46c45 outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		outer.stopTrackInfoTimeout();
		outer.importFieldsSet = true;
		outer.releaseTrackInfoLoader();
		outer.importUri = item.url;
		outer.importTitle = "";
		outer.importAuthor = "";
		outer.importDescription = "";
		outer.importComment = "";
		outer.importTrackType = item.trackType;
		outer.updateImportDialog();
		outer.showDialog(2);
	}
};
