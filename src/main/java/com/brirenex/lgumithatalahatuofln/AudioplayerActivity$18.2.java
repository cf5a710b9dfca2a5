/*
 * Runnable that opens track-info dialog 2 for one AudioItem without any track info: it removes
 * dialog 3, blanks all four text fields, keeps the item's name and source, and sets trackInfoReady
 * just before showing the dialog.
 */
package com.brirenex.lgumithatalahatuofln;

final class AudioplayerActivity$18 implements Runnable {
    // $FF: synthetic field
    final AudioItem val$item;
    // $FF: synthetic field
    final AudioplayerActivity this$0;

    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this.this$0);
        AudioplayerActivity.access$5500(this.this$0);
        this.this$0.infoName = this.val$item.name;
        this.this$0.infoPrimaryText = "";
        this.this$0.infoSecondaryText = "";
        this.this$0.infoDetailText = "";
        this.this$0.infoExtraText = "";
        this.this$0.infoSource = this.val$item.source;
        AudioplayerActivity.access$5100(this.this$0);
        this.this$0.trackInfoReady = true;
        this.this$0.showDialog(2);
    }
}
