/*
 * Robolectric tests drive the file-choosing page of MainActivity. The first list row is a tile:
 * without the audio permission, tapping it only requests that permission; once the permission is
 * granted, it starts a multi-select open-document chooser. The chooser's result is delivered with
 * clip-data URIs, loaded on another thread, and added as rows only after the main looper runs;
 * swiping removes rows. The helpers chooser and pick are also used by SettingsFragmentTest, and
 * must be called in that order, because receiveResult pairs the result with the Intent that
 * chooser returns.
 */
package com.oblavan.audiocompressor.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblavan.audiocompressor.R;
import com.oblavan.audiocompressor.TestSupport;
import com.oblavan.audiocompressor.activity.MainActivity;
import com.oblavan.utils.Utils;
import com.oblavan.utils.view.WaitDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FileChooseFragmentTest {

    /**
     * A fresh folder for each test holds the generated audio files; JUnit deletes it after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void picksListsAndSwipesAwayFiles() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recAudioFiles);

        // No permission: it is asked for, and the request is the only activity started.
        list.getChildAt(0).findViewById(R.id.layChooseFiles).performClick();
        // No permission has been granted yet, so the first tap must end in a permission request
        // rather than the chooser.
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records a permission request as a started activity with this action; the
        // null that follows proves no chooser was started as well.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // This second tap happens after chooser grants the permission, so this time the started
        // activity is the document chooser.
        Intent chooser = chooser(activity);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getAction());
        assertTrue(chooser.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Both audio and video types are offered, so video files can be picked as sources too.
        assertArrayEquals(new String[]{"audio/*", "video/*"}, chooser.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        File a = TestSupport.audio(tmp.getRoot(), "a.mp3", 2);
        File b = TestSupport.audio(tmp.getRoot(), "b.wav", 1);
        // The host's part: Robolectric's retriever reads no media, so a's duration is seeded.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.fromFile(a)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // pick returns only once the bottom bar is visible, which happens after the loaded files
        // reach the list.
        pick(activity, chooser, Uri.fromFile(a), Uri.fromFile(b));

        // A wait dialog was created for the load, and it is already dismissed once the rows are
        // in.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WaitDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Row 0 is the tile, so the files follow it in pick order; the seeded 2000 ms shows as
        // "0:02", and the type comes from the extension (mp3 gives audio/mpeg).
        assertRow(list.getChildAt(1), "a", "mp3", "audio/mpeg", Utils.bytesToString(a.length(), false), "0:02");
        // Nothing was seeded for b, so its duration is unknown and shows as "-".
        assertRow(list.getChildAt(2), "b", "wav", "audio/x-wav", Utils.bytesToString(b.length(), false), "-");
        View bar = activity.findViewById(R.id.navigationLayout);
        assertTrue(activity.findViewById(R.id.layNext).isShown());

        // The tile stays when swiped; the files go, and with the last one the bar hides.
        swipe(list, 0);
        // Swiping the tile at position 0 removes nothing: the count stays at tile plus two files.
        assertEquals(3, list.getAdapter().getItemCount());
        swipe(list, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // One file is still listed, so the bar stays up.
        assertEquals(View.VISIBLE, bar.getVisibility());
        swipe(list, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        // With only the tile left, the bar is GONE rather than INVISIBLE.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void skipsAndLogsAFileThatCannotBeReadAndACancelLoadsNothing() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recAudioFiles);
        // A cancelled chooser loads nothing.
        shadowOf(activity).receiveResult(chooser(activity), Activity.RESULT_CANCELED, null);
        // A cancel does not even create the wait dialog, so there is no latest dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        // One item means only the tile is listed.
        assertEquals(1, list.getAdapter().getItemCount());

        File a = TestSupport.audio(tmp.getRoot(), "a.mp3", 1);
        File b = TestSupport.audio(tmp.getRoot(), "b.wav", 1);
        // The middle URI names a file that was never created, between two real ones.
        pick(activity, chooser(activity), Uri.fromFile(a), Uri.fromFile(new File(tmp.getRoot(), "gone.mp3")),
                Uri.fromFile(b));

        // The missing file is dropped without stopping the load: tile plus a and b gives three,
        // and a and b keep their order.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("a", text(list.getChildAt(1), R.id.txtFilename));
        assertEquals("b", text(list.getChildAt(2), R.id.txtFilename));
        // The skip is logged under the fragment's class name as tag, naming both the exception and
        // the file.
        assertTrue(ShadowLog.getLogsForTag(FileChooseFragment.class.getName()).stream()
                .anyMatch(l -> l.msg.contains("FileNotFoundException") && l.msg.contains("gone.mp3")));
    }

    @Test
    public void pickedFilesJoinTheListOnTheMainThreadAndADestroyedScreenIsLeftAlone() throws Exception {
        // A crash on a background thread would otherwise go unseen; collecting it here lets the
        // final assertion fail the test.
        List<Throwable> uncaught = new ArrayList<>();
        // The handler is process-wide, so it is reset at the end of the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recAudioFiles);
        Uri a = Uri.fromFile(TestSupport.audio(tmp.getRoot(), "a.mp3", 1));
        Intent data = new Intent();
        data.setClipData(ClipData.newRawUri("", a));
        // Only one URI is picked, so the count should go from the tile alone to two.
        shadowOf(activity).receiveResult(chooser(activity), Activity.RESULT_OK, data);
        // Until the main thread takes them, the adapter counts none of the loaded files.
        Thread.sleep(500);
        assertEquals(1, list.getAdapter().getItemCount());
        // Running the posted tasks on the main looper is what hands the loaded file to the
        // adapter.
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());

        // The activity is destroyed while the worker is held in its log line for a missing file.
        CountDownLatch release = new CountDownLatch(1);
        // This holds the first thread that logs for the fragment; it is the one that gets blocked.
        AtomicReference<Thread> worker = new AtomicReference<>();
        PrintStream log = ShadowLog.stream;
        // Robolectric writes log lines to this stream. The override prints nothing, and
        // compareAndSet makes only the first matching line block, so the thread that logs the
        // missing file is parked until release opens.
        ShadowLog.stream = new PrintStream(System.out) {
            @Override
            public void println(String line) {
                if (line.contains(FileChooseFragment.class.getName()) && worker.compareAndSet(null, Thread.currentThread())) {
                    try { release.await(); } catch (InterruptedException e) { throw new AssertionError(e); }
                }
            }
        };
        // The missing file comes first, so its log line stops the thread before it reaches a.
        data.setClipData(ClipData.newRawUri("", Uri.fromFile(new File(tmp.getRoot(), "gone.mp3"))));
        data.getClipData().addItem(new ClipData.Item(a));
        shadowOf(activity).receiveResult(chooser(activity), Activity.RESULT_OK, data);
        // The screen is torn down only after the thread is known to be parked.
        TestSupport.idleUntil(() -> worker.get() != null);
        controller.pause().stop().destroy();
        // Once released, the thread goes on to load a for a screen that no longer exists.
        release.countDown();
        // Joining ensures all of the thread's work, and any exception it throws, happens before
        // the checks.
        worker.get().join();
        // This runs whatever the thread posted to the main thread after the destroy.
        ShadowLooper.idleMainLooper();
        // The real log stream and the default handler are restored, so later tests are not
        // affected.
        ShadowLog.stream = log;
        Thread.setDefaultUncaughtExceptionHandler(null);
        // An empty list means neither the thread nor the posted work threw after the destroy.
        assertEquals(List.of(), uncaught);
    }

    /** Grants the audio permission and taps the tile; returns the chooser it starts. */
    static Intent chooser(MainActivity activity) {
        // The permission is granted at the application level, so the tap goes straight to the
        // chooser.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        ((RecyclerView) activity.findViewById(R.id.recAudioFiles)).getChildAt(0)
                .findViewById(R.id.layChooseFiles).performClick();
        // getNextStartedActivity consumes the entry, so calling chooser a second time returns the
        // newer chooser.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Delivers the chooser's result with the URIs in the clip data and waits for the bottom bar. */
    static void pick(MainActivity activity, Intent chooser, Uri... uris) throws InterruptedException {
        // At least one URI is needed, because the first one seeds the ClipData; the rest are added
        // in order.
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, data);
        // The bar becoming visible is the only signal used here that loading finished and rows
        // were added.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.navigationLayout).getVisibility() == View.VISIBLE);
    }

    /**
     * All five texts are compared as one array, so a failure shows the whole row at once.
     */
    private static void assertRow(View row, String name, String ext, String type, String size, String duration) {
        assertArrayEquals(new String[]{name, ext, type, size, duration}, new String[]{
                text(row, R.id.txtFilename), text(row, R.id.txtExt), text(row, R.id.txtFormat),
                text(row, R.id.txtSize), text(row, R.id.txtDuration)});
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger drags the row at the position across to the right; then the animations end. */
    private static void swipe(RecyclerView list, int position) {
        // The row must already be laid out at that adapter position to be found.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The touch goes down at the row's vertical middle and moves only horizontally.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Ten moves, 10 ms apart, each add a tenth of the width; with a width of 1000 they reach
        // 105, 205, up to 1005.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE,
                    5 + i * list.getWidth() / 10f, y, 0));
        }
        // The finger lifts at the right edge at 110 ms, so the drag is a full-width swipe to the
        // right.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // Two seconds of main-looper time let the swipe and removal animations end before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
