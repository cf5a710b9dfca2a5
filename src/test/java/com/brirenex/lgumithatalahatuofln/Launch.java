package com.brirenex.lgumithatalahatuofln;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the launcher screen in its host, Robolectric, prints what it shows, then taps the first
 * track and prints its track info (or the toast when it can't be had):
 * mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Audioplayer screen = Robolectric.buildActivity(Audioplayer.class).setup().get();
        StartedServices.runAll();
        System.out.println("== " + screen.getTitle());
        RecyclerView list = screen.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i)).getText());
        }
        list.getChildAt(0).performClick();
        StartedServices.runAll();
        Dialog info = shadowOf(screen).getDialogById(PlayerScreenActivity.DIALOG_TRACK_INFO);
        System.out.println("== tapped " + screen.tracks.get(0).title);
        System.out.println(info != null ? shadowOf((AlertDialog) info).getMessage()
                : ShadowToast.getTextOfLatestToast());
    }
}
