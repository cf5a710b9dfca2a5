/*
 * Runnable that shows dialog 2 in place of dialog 3 for one item, using only its title and source.
 * Artist, album, year and comment are set to empty strings.
 */
package com.brirenex.lgumithatalahatuofln;

final class AudioplayerActivity$18 implements Runnable {
	final AudioplayerActivity outer;
	final AudioItem item;

	AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioitem) {
		outer = activity;
		item = audioitem;

	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		AudioplayerActivity.access$5300(outer);
		AudioplayerActivity.access$5500(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackYear = "";
		outer.trackComment = "";
		outer.trackSource = item.source;
		AudioplayerActivity.access$5100(outer);
		outer.trackInfoShown = true;
		outer.showDialog(2);
	}
}
