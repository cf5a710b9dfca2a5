package com.brirenex.lgumithatalahatuofln;

import android.widget.Toast;

// anonymous class implements the interface Runnable
final        class Audioplayer_1590733233_8319d55e62$19 implements Runnable {
    final Audioplayer_1590733233_8319d55e62 this$0;

    Audioplayer_1590733233_8319d55e62$19(Audioplayer_1590733233_8319d55e62 activity)
    {
        this.this$0 = activity;
    }
	// public because is part of an interface, and should be published
	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		// Dialog 3 is removed before the message appears. Duration 1 equals Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
