/*
 * A loader callback created with the player and one AudioItem: a successful load is passed to the
 * player together with that item through access$3300, and for errors it stores only some messages
 * on the player.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590724598_7b5f637d84$16 implements Downloader.LoadCallback
{
    final Audioplayer_1590724598_7b5f637d84 player;

    final AudioItem m_item;

    Audioplayer_1590724598_7b5f637d84$16(Audioplayer_1590724598_7b5f637d84 player, AudioItem item)
    {
        this.player = player;
        m_item = item;
    }


    @Override
    public final void onLoaded(LoadResult result)
    {
        Audioplayer_1590724598_7b5f637d84.access$3300(player, m_item, result);
    }


    @Override
    public final void onError(String s, int i)
    {
        // Only the messages of error codes -3 and -1 are kept.
        if (i == -3 || i == -1) {
            // Any other code is dropped, leaving the previous message in lastLoadError.
            player.lastLoadError = s;
        }
    }

}
