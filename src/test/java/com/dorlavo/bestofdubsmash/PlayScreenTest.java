/*
 * Opens PlayScreen the way a row does, with an intent that carries the video's map under
 * "hashmap". It checks that the source plays, that the favourite box and frame change data.json,
 * the share chooser, the Favorite screen reached from the menu, and the info dialog. menu and
 * assertShares are shared with MainActivityTest. No server is started here: the source URL is only
 * compared as a string.
 */
package com.dorlavo.bestofdubsmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {

    private static final String SOURCE = "http://localhost/1001/source";

    /** Opens PlayScreen as a row does: the row's map under "hashmap". */
    private PlayScreen open() {
        // open(video) writes the fixed fields over any same keys in the map it gets, so other keys
        // such as "checked" are kept.
        return open(new HashMap<>());
    }

    private PlayScreen open(HashMap<String, String> video) {
        video.put("length", "42.6");
        video.put("name", "Ann Lee");
        video.put("source", SOURCE);
        video.put("id", "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayScreen.class).putExtra("hashmap", video);
        return Robolectric.buildActivity(PlayScreen.class, intent).setup().get();
    }

    /** The options menu as the activity fills it. */
    static Menu menu(Activity activity) {
        // RoboMenu holds items without needing an action bar.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Asserts that the last activity started is the share chooser for the video with this id. */
    static void assertShares(Activity activity, String id) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the send intent, which carries the video page link built from the id.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://www.facebook.com/video.php?v=" + id, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void playsTheRowsSource() {
        ShadowVideoView video = shadowOf((VideoView) open().findViewById(R.id.videoView2));
        assertEquals(SOURCE, video.getVideoURIString());
        // START means playback began while the screen was being created.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void boxSavesAndFrameRemovesTheVideo() throws IOException {
        // data.json cut short, as by a write that did not finish.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "data.json").toPath(), "[{\"id\":".getBytes());
        PlayScreen screen = open();
        screen.favorite.performClick();
        assertEquals("1001", MainActivityTest.saved().get(0).get("id"));
        screen.l_favorite.performClick();
        assertFalse(screen.favorite.isChecked());
        assertTrue(MainActivityTest.saved().isEmpty());
        // Saved with other fields than the row that opens the screen now has.
        MainActivityTest.saveId("1001");
        HashMap<String, String> video = new HashMap<>();
        // The screen opens with its box already checked, so the click unchecks it and removes the
        // id-only entry.
        video.put("checked", "true");
        screen = open(video);
        screen.favorite.performClick();
        assertTrue(MainActivityTest.saved().isEmpty());
    }

    @Test
    public void sharesTheVideosLink() {
        PlayScreen screen = open();
        screen.share.performClick();
        assertShares(screen, "1001");
    }

    @Test
    public void favoritesListsSavedVideosAndFollowsDataJson() {
        PlayScreen screen = open();
        screen.favorite.performClick();
        screen.onOptionsItemSelected(menu(screen).findItem(R.id.favorite));
        // Builds Favorite from the intent that the menu item started.
        ActivityController<Favorite> favorite = Robolectric.buildActivity(Favorite.class, shadowOf(screen).getNextStartedActivity()).setup();
        ListView list = (ListView) favorite.get().findViewById(R.id.listView);
        // One row, since only this video is saved.
        StartApp.waitUntil(() -> list.getChildCount() == 1);
        CheckBox box = (CheckBox) list.getChildAt(0).findViewById(R.id.favorite);
        assertTrue(box.isChecked());
        // Kept so it can be written back after the box empties the file.
        List<HashMap<String, String>> saved = MainActivityTest.saved();
        box.performClick();
        assertTrue(MainActivityTest.saved().isEmpty());
        // Saved again on another screen: back on Favorite, the box follows data.json.
        MainActivityTest.save(saved);
        // onResume rereads data.json, and the box checks again once the list has been redrawn.
        favorite.pause().resume();
        StartApp.waitUntil(box::isChecked);
    }

    @Test
    public void infoShowsTheAppInformationUntilClosed() {
        PlayScreen screen = open();
        screen.onOptionsItemSelected(menu(screen).findItem(R.id.info));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App Information", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismiss is posted to the main looper, so the looper runs before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
