/*
 * Download callback tied to one AudioItem: a successful load goes to the outer onTrackLoaded with
 * that item, error types -3 and -1 store their message in outer.lastErrorMessage, and other error
 * types are ignored.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590732864_e7aee46c45$16 implements Downloader.LoadCallback
{
	final Audioplayer_1590732864_e7aee46c45 outer;
	final AudioItem item;
	
	Audioplayer_1590732864_e7aee46c45$16(Audioplayer_1590732864_e7aee46c45 outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}
						
	@Override
	public final void onLoaded(LoadResult r)
	{
		outer.onTrackLoaded(item, r);
	}

	@Override
	public final void onError(String error, int errorType)
	{
		switch(errorType)
		{
			case -3 :
			case -1 :
			{
				outer.lastErrorMessage = error;
				break;
			}
		}
	}
};
