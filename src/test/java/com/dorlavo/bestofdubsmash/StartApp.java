package com.dorlavo.bestofdubsmash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import graphapi.GraphApi;

/**
 * The start: runs the real MainActivity under Robolectric against the Graph API stand-in in
 * stubs/, and prints each row it shows. Run by mvn test -Dtest=StartApp; -Dgraph.data names
 * another data file.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startGraphApi() throws IOException {
        GraphApi.start(System.getProperty("graph.data", "stubs/graph/videos.json"));
    }

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitUntil(() -> shown(fragment));
        for (int i = 0; i < fragment.listView.getChildCount(); i++) {
            View row = fragment.listView.getChildAt(i);
            if (row != fragment.footerView) {
                System.out.println(((TextView) row.findViewById(R.id.length)).getText() + "  "
                        + ((TextView) row.findViewById(R.id.name)).getText());
            }
        }
    }

    /** True once the list is loaded and each of its rows shows, its thumbnail loaded. */
    static boolean shown(ListFragment fragment) {
        if (fragment.adapter == null || fragment.listView.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < fragment.listView.getChildCount(); i++) {
            if (fragment.listView.getChildAt(i).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper, as the device would, until done holds: loads happen on other threads. */
    static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertTrue(done.getAsBoolean());
    }
}
