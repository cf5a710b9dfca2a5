/*
 * A track-info callback that closes dialog 3, fills the player's info fields from the item and the
 * returned TrackInfo, marks the info as loaded and then shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class Audioplayer_1590724598_7b5f637d84$17 implements TrackInfoCallback
{
    Audioplayer_1590724598_7b5f637d84$17(Audioplayer_1590724598_7b5f637d84 player, AudioItem item)
    {
        this.player = player;
        m_item = item;
    }


    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        Audioplayer_1590724598_7b5f637d84.access$5300(player);
        player.infoTitle = m_item.title;
        // A null TrackInfo still shows the dialog, with blank artist, album and genre; title and
        // URL always come from the item.
        if (trackinfo != null) {
            player.infoArtist = trackinfo.artist;
            player.infoAlbum = trackinfo.album;
            player.infoGenre = trackinfo.genre;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }
        player.infoComment = "";
        player.infoUrl = m_item.url;
        Audioplayer_1590724598_7b5f637d84.access$5100(player);
        player.infoLoaded = true;
        Audioplayer_1590724598_7b5f637d84.access$5500(player);
        player.showDialog(2);
    }

    final Audioplayer_1590724598_7b5f637d84 player;
    final AudioItem m_item;
}
