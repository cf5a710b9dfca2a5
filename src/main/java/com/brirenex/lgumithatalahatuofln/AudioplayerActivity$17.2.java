/*
 * Fills the activity's track-info fields for one AudioItem once track info arrives, then removes
 * dialog 3 and shows dialog 2; trackInfoReady is set only after every field is written.
 */
package com.brirenex.lgumithatalahatuofln;

final class AudioplayerActivity$17 implements TrackInfoCallback {
    // $FF: synthetic field
    final AudioItem val$item;
    // $FF: synthetic field
    final AudioplayerActivity this$0;

    AudioplayerActivity$17(AudioplayerActivity activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this.this$0);
        this.this$0.infoName = this.val$item.name;
        // A null result still opens the dialog, with the three texts blanked so nothing from an
        // earlier track remains.
        if(trackInfo != null) {
            this.this$0.infoPrimaryText = trackInfo.primaryText;
            this.this$0.infoSecondaryText = trackInfo.secondaryText;
            this.this$0.infoDetailText = trackInfo.detailText;
        } else {
            this.this$0.infoPrimaryText = "";
            this.this$0.infoSecondaryText = "";
            this.this$0.infoDetailText = "";
        }

        // Extra text is cleared whatever the result.
        this.this$0.infoExtraText = "";
        this.this$0.infoSource = this.val$item.source;
        AudioplayerActivity.access$5100(this.this$0);
        this.this$0.trackInfoReady = true;
        AudioplayerActivity.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
