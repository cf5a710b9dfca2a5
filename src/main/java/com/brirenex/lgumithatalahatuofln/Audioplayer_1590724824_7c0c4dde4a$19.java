package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

/**
 * Removes the track information progress dialog and reports that the track
 * information could not be retrieved.
 */
final class Audioplayer_1590724824_7c0c4dde4a$19 implements Runnable {
    @Override
    public final void run() {
        // Unlike $18, no track fields change and dialog 2 is not shown; the long toast is the only
        // feedback.
        outer.removeDialog(3);
        Toast.makeText(outer, 
            R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
    // member variable
    final Audioplayer_1590724824_7c0c4dde4a outer;
    
    // constructor
    Audioplayer_1590724824_7c0c4dde4a$19(Audioplayer_1590724824_7c0c4dde4a thisParameter) {
        outer = thisParameter;
    }
}
