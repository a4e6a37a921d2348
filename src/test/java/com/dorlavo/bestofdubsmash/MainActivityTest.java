/*
 * Drives MainActivity under Robolectric against a local GraphApi server that serves the videos
 * data file three per page. It checks the first page's rows, the footer that loads the next page,
 * loads that fail, pull-to-refresh, the favourite box and frame, sharing, opening PlayScreen and
 * the menu. One server serves the whole class: the failed-load test stops it and restarts it in a
 * finally block so that later tests still find it. The helpers find rows by adapter position and
 * read or write data.json through Transform, and PlayScreenTest reuses them. A test that saves
 * favourites does so before start(), so that the first load sees the file.
 */
package com.dorlavo.bestofdubsmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import graphapi.GraphApi;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String DATA = "stubs/graph/videos.json";
    /**
     * Static and reassigned, because the failed-load test replaces the server; GraphApi.start
     * stops any server still running before it starts the new one.
     */
    private static GraphApi api;

    private ActivityController<MainActivity> controller;
    private ListFragment fragment;

    @BeforeClass
    public static void startGraphApi() throws IOException {
        api = GraphApi.start(DATA);
    }

    /** Starts the app from its launcher and waits until the first page shows. */
    private void start() {
        // setup() takes the activity through create, start and resume; MainActivity adds the
        // fragment to R.id.container, so it is found by that id.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        fragment = (ListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        StartApp.waitUntil(() -> StartApp.shown(fragment));
    }

    private View row(int position) {
        // getChildAt counts only the children on screen, so the first visible position is
        // subtracted: with position 2 first on screen, position 3 is child 1. A row that is off
        // screen gives null.
        return fragment.listView.getChildAt(position - fragment.listView.getFirstVisiblePosition());
    }

    private CharSequence text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText();
    }

    private CheckBox box(int position) {
        return (CheckBox) row(position).findViewById(R.id.favorite);
    }

    static List<HashMap<String, String>> saved() {
        // Built with only a context, Transform reads the saved list back from data.json.
        return new Transform(RuntimeEnvironment.getApplication()).toObject();
    }

    static void save(List<HashMap<String, String>> favourites) {
        // Built with a list, Transform writes that list over data.json.
        new Transform(RuntimeEnvironment.getApplication(), favourites).toJSON();
    }

    /** Saves one favourite that holds only its id. */
    static void saveId(String id) {
        HashMap<String, String> video = new HashMap<>();
        video.put("id", id);
        save(List.of(video));
    }

    @Test
    public void listsTheFirstPageWithLengthsNamesThumbnailsAndSavedFavourites() {
        // The video saved here shows at position 1, so box 1 starts checked and box 0 does not.
        saveId("1002");
        start();
        // Three rows because the server sends three videos per page.
        assertEquals(3, fragment.adapter.getCount());
        assertEquals("Length 0:43", text(0, R.id.length));
        assertEquals("Length 1:00", text(1, R.id.length));
        assertEquals("Length 2:05", text(2, R.id.length));
        assertEquals("By Ann Lee", text(0, R.id.name));
        assertNotNull(((ImageView) row(0).findViewById(R.id.thumb)).getDrawable());
        assertFalse(box(0).isChecked());
        assertTrue(box(1).isChecked());
    }

    @Test
    public void footerAppendsTheNextPageAndGoesAfterTheLast() {
        start();
        // A footer shows while the server's page still carries a "next" link.
        assertEquals(1, fragment.listView.getFooterViewsCount());
        fragment.footerView.findViewById(R.id.button).performClick();
        StartApp.waitUntil(() -> fragment.adapter.getCount() == 5);
        assertEquals("1004", fragment.adapter.getItem(3).get("id"));
        // The selection stays on the earlier page's last row, position 2.
        assertEquals(2, fragment.listView.getSelectedItemPosition());
        // The second page is the last one, has no "next" link, and so the footer goes.
        assertEquals(0, fragment.listView.getFooterViewsCount());
    }

    @Test
    public void failedLoadsKeepTheRowsShown() throws IOException {
        try {
            // No network for the first page: the screen stays, with no rows.
            api.stop();
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            // Waits until the dialog shown during the load has closed, so that the failed load is
            // over.
            StartApp.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            // No page ever arrived, so the fragment never built an adapter.
            assertNull(((ListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container)).adapter);
            // The network goes while the next page loads: the rows shown stay, once each.
            api = GraphApi.start(DATA);
            start();
            api.stop();
            fragment.footerView.findViewById(R.id.button).performClick();
            // The refresh indicator stops once the failed load for the next page ends.
            StartApp.waitUntil(() -> !fragment.mSwipeRefreshLayout.isRefreshing());
            // Still three rows: not cleared, and not shown twice.
            assertEquals(3, fragment.adapter.getCount());
        } finally {
            // Runs even when an assertion fails, so the tests after this one still have a server.
            api = GraphApi.start(DATA);
        }
    }

    @Test
    public void pullToRefreshReplacesTheList() throws Exception {
        start();
        fragment.footerView.findViewById(R.id.button).performClick();
        StartApp.waitUntil(() -> fragment.adapter.getCount() == 5);
        // The list stands on the earlier page's last row: the user scrolls to the top, then pulls.
        fragment.listView.setSelection(0);
        // A pull starts a refresh only when the list cannot scroll further up.
        StartApp.waitUntil(() -> !fragment.listView.canScrollVertically(-1));
        View layout = fragment.getView();
        long now = SystemClock.uptimeMillis();
        // The finger moves from y 10 down to y 400 in 30 ms, far enough for the swipe layout to
        // count it as a pull.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 40, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 100, 400, 0));
        // The refresh starts when the spinner's animation ends. Robolectric runs the animation but,
        // drawing nothing, never tells the spinner view that it ended, as the screen would.
        Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        ViewGroup swipe = (ViewGroup) layout;
        // The spinner is whichever of the swipe layout's first two children is not the list.
        ended.invoke(swipe.getChildAt(swipe.getChildAt(0) == fragment.listView ? 1 : 0));
        // The refresh reloads only the first page, three rows, and brings the footer back.
        StartApp.waitUntil(() -> fragment.adapter.getCount() == 3);
        assertEquals(1, fragment.listView.getFooterViewsCount());
    }

    @Test
    public void rowBoxSavesAndFrameRemovesTheVideo() {
        // Saved with other fields than its row now has.
        saveId("1002");
        start();
        box(0).performClick();
        // The row's video is added after the id-only entry already saved, so it sits at index 1.
        assertEquals("1001", saved().get(1).get("id"));
        row(0).findViewById(R.id.l_favorite).performClick();
        assertFalse(box(0).isChecked());
        box(1).performClick();
        // Box 1 removes the id-only entry even though its fields differ from the row's, so entries
        // are matched by id.
        assertTrue(saved().isEmpty());
    }

    @Test
    public void rowSharesTheVideosLink() {
        start();
        row(2).findViewById(R.id.share).performClick();
        // The shared link is built from row 2's id, 1003.
        PlayScreenTest.assertShares(controller.get(), "1003");
    }

    @Test
    public void rowAndThumbnailOpenPlayScreenWithTheRowsMap() {
        start();
        // Both a tap on the whole row and a tap on its thumbnail must open PlayScreen.
        for (View tapped : new View[] {row(1), row(1).findViewById(R.id.thumb)}) {
            tapped.performClick();
            Intent intent = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(PlayScreen.class.getName(), intent.getComponent().getClassName());
            // The extra equals the adapter's map for that row.
            assertEquals(fragment.adapter.getItem(1), intent.getSerializableExtra("hashmap"));
        }
    }

    @Test
    public void boxesFollowDataJsonOnReturn() {
        start();
        box(0).performClick();
        box(1).performClick();
        List<HashMap<String, String>> favourites = saved();
        // Index 0 is the video that box 0 saved first.
        favourites.remove(0);
        save(favourites);
        // onResume rereads data.json, and box 0 unchecks once the list has been redrawn.
        controller.pause().resume();
        StartApp.waitUntil(() -> !box(0).isChecked());
        assertTrue(box(1).isChecked());
    }

    @Test
    public void menuOpensFavorites() {
        start();
        // The menu is filled by the activity itself, and the item is handed straight to
        // onOptionsItemSelected.
        Menu menu = PlayScreenTest.menu(controller.get());
        assertNotNull(menu.findItem(R.id.info));
        controller.get().onOptionsItemSelected(menu.findItem(R.id.favorite));
        assertEquals(Favorite.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
