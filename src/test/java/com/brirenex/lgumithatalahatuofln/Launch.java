package com.brirenex.lgumithatalahatuofln;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the launcher screen in its host, Robolectric, and prints what it shows:
 * mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Audioplayer screen = Robolectric.buildActivity(Audioplayer.class).setup().get();
        StartedServices.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getTitle());
        RecyclerView list = screen.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i)).getText());
        }
    }
}
