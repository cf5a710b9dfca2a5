/*
 * Download callback bound to one outer Audioplayer_1590733081_99d9a4e5df activity and one
 * AudioItem. A successful load is passed with that item to the outer class's access$3300, and an
 * error message is kept on the activity only for codes -1 and -3.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590733081_99d9a4e5df$16
	implements Downloader.LoadCallback
{

	final Audioplayer_1590733081_99d9a4e5df this$0;
	final AudioItem val$item;

	@Override
	public final void onLoaded(LoadResult result)
	{
		Audioplayer_1590733081_99d9a4e5df.access$3300(this$0, val$item, result);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Other error codes are dropped without changing errorMessage.
		switch (i)
		{
		case -1: 
		case -3: 
			this$0.errorMessage = s;
			break;
		}
	}

	Audioplayer_1590733081_99d9a4e5df$16(Audioplayer_1590733081_99d9a4e5df audioplayer,
			AudioItem item)
	{
		this$0 = audioplayer;
		val$item = item;
	}
}
