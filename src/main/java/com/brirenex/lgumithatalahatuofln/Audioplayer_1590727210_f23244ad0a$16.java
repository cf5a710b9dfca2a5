/*
 * Receives the result of a Downloader load for one AudioItem on behalf of its owner. A successful
 * result is passed, together with the item, to the owner's access$3300. An error message is kept
 * in lastLoadMessage only for codes -3 and -1, and other codes are ignored.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590727210_f23244ad0a$16
        implements Downloader.LoadCallback
{
    final AudioItem item;
    final Audioplayer_1590727210_f23244ad0a owner;

    Audioplayer_1590727210_f23244ad0a$16(Audioplayer_1590727210_f23244ad0a audioplayer1, AudioItem audioitem)
    {
        super();
        owner = audioplayer1;
        item = audioitem;
    }

    @Override
    public final void onLoaded(LoadResult loadresult)
    {
        Audioplayer_1590727210_f23244ad0a.access$3300(owner, item, loadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        if(i == -3 || i == -1)
            owner.lastLoadMessage = s;
    }
}
