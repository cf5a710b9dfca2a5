package com.brirenex.lgumithatalahatuofln;

// anonymous class implements the interface LookupListener
final        class Audioplayer_1590733233_8319d55e62$16 implements Downloader.LoadCallback {
    final Audioplayer_1590733233_8319d55e62 this$0;
    final AudioItem    val$t;

    Audioplayer_1590733233_8319d55e62$16(Audioplayer_1590733233_8319d55e62 activity, AudioItem audioitem)
    {
        this.this$0 = activity;
        val$t = audioitem;
    }

	// public because is part of an interface, and should be published
	@Override
	public final void onLoaded(LoadResult lookupResult) 
	{
		Audioplayer_1590733233_8319d55e62.access$3300(this$0, val$t, lookupResult);
	}

	// public because is part of an interface, and should be published
	@Override
	public final void onError(String s, int i) {
		// Only status codes -3 and -1 record the message. Any other code is dropped, and
		// lookupMessage keeps its earlier value.
		if (i == -3 || i == -1)
		{
			this$0.lookupMessage = s;
		}
	}
}
