/*
 * Carries one audio item into a loader callback: a finished load is handed, with that item, to the
 * player's handleLoadResult, and only some error codes leave a trace on the player.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590731651_10f3e4f09f$16 implements Downloader.LoadCallback
{
	final Audioplayer_1590731651_10f3e4f09f alp;
    final AudioItem item;

    Audioplayer_1590731651_10f3e4f09f$16(Audioplayer_1590731651_10f3e4f09f alp,
								AudioItem item)
    {
		this.alp = alp;
        this.item = item;
    }

	@Override
	public final void onLoaded(LoadResult result)
	{
		alp.handleLoadResult(item, result);
	}

	// Remembers the message for the codes -3 and -1.
	@Override
	public final void onError(String message, int code) {
	// Any other code is dropped here, so lastMessage keeps its earlier value.
	if ((code == -3) || (code == -1)) {
		alp.lastMessage = message;
    }
  }
}
