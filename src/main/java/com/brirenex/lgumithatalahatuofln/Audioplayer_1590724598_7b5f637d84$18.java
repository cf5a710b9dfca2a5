/*
 * A runnable that closes dialog 3 and shows dialog 2 using only the item's title and URL, with
 * artist, album, genre and comment left blank.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590724598_7b5f637d84$18
    implements Runnable
{

    Audioplayer_1590724598_7b5f637d84$18(Audioplayer_1590724598_7b5f637d84 audioplayer_1590724598_7b5f637d84, AudioItem audioitem)
    {
        player = audioplayer_1590724598_7b5f637d84;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audioplayer_1590724598_7b5f637d84.access$5300(player);
        // Unlike the TrackInfo callback, this marks the info loaded and calls access$5500 before
        // the info fields are filled in.
        player.infoLoaded = true;
        Audioplayer_1590724598_7b5f637d84.access$5500(player);
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoUrl = item.url;
        Audioplayer_1590724598_7b5f637d84.access$5100(player);
        player.showDialog(2);
    }

    final Audioplayer_1590724598_7b5f637d84 player;
    final AudioItem item;
}
