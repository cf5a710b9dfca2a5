/*
 * Copies a track-info lookup result for one AudioItem into the player's info fields, taking the
 * title and path from the item and the artist, album and year from the result. It then marks the
 * info as available, releases the loader, closes dialog 3 and shows dialog 2.
 */
package com.brirenex.lgumithatalahatuofln;

final class PlayerTrackInfoListener
implements TrackInfoCallback
{


    final Audioplayer_1600906134_a5d1300157 player;
    final AudioItem item;


    PlayerTrackInfoListener (final Audioplayer_1600906134_a5d1300157 paramAudioplayer, final AudioItem paramAudioItem) {
        super();

        this.player   = paramAudioplayer;
        this.item 	= paramAudioItem;

        return;
    }


    @Override
    public final void onTrackInfo (final TrackInfo paramTrackInfo) {
        this.player.removeDialog(3);
        this.player.cancelTrackInfoTimeout();
        this.player.infoTitle = this.item.title;
        // A null result is treated like an empty one: artist, album and year become empty strings
        // rather than null.
        if (paramTrackInfo != null)
        {
            this.player.infoArtist = paramTrackInfo.artist;
            this.player.infoAlbum = paramTrackInfo.album;
            this.player.infoYear = paramTrackInfo.year;
        }
        else
        {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoYear = "";
        }
        this.player.infoComment = "";
        this.player.infoPath = this.item.url;
        this.player.updateTrackInfo();
        this.player.trackInfoAvailable = true;
        this.player.releaseTrackInfoLoader();
        this.player.showDialog(2);
    }
}
