/*
 * Routes one AudioLoader request for a fixed AudioItem back to its activity, where the load result
 * goes with the item to an activity accessor.
 */
package com.brirenex.lgumithatalahatuofln;

final class AudioplayerActivity$16 implements AudioLoader.LoadCallback {
    // $FF: synthetic field
    final AudioItem val$item;
    // $FF: synthetic field
    final AudioplayerActivity this$0;

    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        AudioplayerActivity.access$3300(this.this$0, this.val$item, result);
    }

    @Override
    public final void onMessage(String message, int code) {
        // Only codes -3 and -1 keep the message, as the activity's loaderMessage; every other code
        // is ignored.
        switch(code) {
            case -3:
            case -1:
                this.this$0.loaderMessage = message;
            case -4:
            case -2:
            default:
        }
    }
}
