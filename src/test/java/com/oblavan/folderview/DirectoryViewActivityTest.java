/*
 * Robolectric tests of DirectoryViewActivity on a temporary folder. Each test opens the folder
 * through DirectoryView.view, launches the intent recorded on the caller's shadow and waits for
 * the file list to show. Rows are read by binding the adapter into fresh holders, and actions go
 * through row dialogs, the rename prompt, back presses and the refresh listener.
 */
package com.oblavan.folderview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oblavan.audiocompressor.TestSupport;
import com.oblavan.filemanager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DirectoryViewActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A plain activity to start from: DirectoryView.view launches from it, and Robolectric records
     * the started intent in its shadow instead of running the target.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    /** Starts the activity and waits until its list is shown. */
    public static DirectoryViewActivity open(Intent intent) throws InterruptedException {
        // setup runs the activity through create, start and resume; the listing is only taken as
        // done once the list view is visible.
        DirectoryViewActivity activity = Robolectric.buildActivity(DirectoryViewActivity.class, intent).setup().get();
        waitForList(activity);
        return activity;
    }

    private static void waitForList(DirectoryViewActivity activity) throws InterruptedException {
        View list = activity.findViewById(R.id.recFiles);
        TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE);
    }

    public static int count(DirectoryViewActivity activity) {
        // Counts the adapter's items, not child views, so rows scrolled out of sight count too.
        return ((RecyclerView) activity.findViewById(R.id.recFiles)).getAdapter().getItemCount();
    }

    /** The row at a position, bound by the activity's adapter. */
    public static FileItemAdapter.ViewHolder row(DirectoryViewActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recFiles);
        FileItemAdapter adapter = (FileItemAdapter) list.getAdapter();
        // A holder made outside the RecyclerView and bound directly, so any position can be read
        // whatever the scroll; view type 0 is passed for every row.
        FileItemAdapter.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static FileItemAdapter.ViewHolder row(DirectoryViewActivity activity, String name) {
        // The loop has no bound of its own, so the name must be in the listing; the matching row
        // is bound twice, once to compare and once to return.
        for (int i = 0; ; i++) {
            if (row(activity, i).txtName.getText().toString().equals(name)) return row(activity, i);
        }
    }

    private DirectoryViewActivity view() throws Exception {
        DirectoryView.view(caller, Uri.fromFile(tmp.getRoot()));
        return open(shadowOf(caller).getNextStartedActivity());
    }

    private File text(File dir, String name) throws Exception {
        return Files.write(new File(dir, name).toPath(), name.getBytes()).toFile();
    }

    /** Taps the row, then a button of the dialog it opens. */
    private Intent tap(DirectoryViewActivity activity, String name, int button) {
        row(activity, name).itemView.performClick();
        // The button is looked up by its id in the dialog Robolectric saw last, the one the row
        // click just opened.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Types the name into the rename prompt and presses OK. */
    private void rename(String name) {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The test expects the prompt's EditText to be the first child of appcompat's custom panel
        // in the AlertDialog.
        ViewGroup custom = prompt.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(name);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fileDialogOpensSharesDeletesAndRenames() throws Exception {
        File a = text(tmp.getRoot(), "a.txt");
        File b = text(tmp.getRoot(), "b.txt");
        DirectoryViewActivity activity = view();

        // The started intent carries the real one under EXTRA_INTENT, as a chooser does, so the
        // action, data, type and flags are read from the inner intent.
        Intent open = tap(activity, "a.txt", R.id.btnOpenFile).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(a), open.getData());
        assertEquals("text/plain", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Intent share = tap(activity, "a.txt", R.id.btnShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(a), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete acts at once from the dialog; the relisted folder then holds only b.txt.
        tap(activity, "a.txt", R.id.btnDelete);
        waitForList(activity);
        assertFalse(a.exists());
        assertEquals(1, count(activity));

        tap(activity, "b.txt", R.id.btnRename);
        rename("c.txt");
        waitForList(activity);
        assertFalse(b.exists());
        // With a.txt gone and b.txt renamed, c.txt is the only row, at position 0.
        assertEquals("c.txt", row(activity, 0).txtName.getText().toString());
        assertTrue(new File(tmp.getRoot(), "c.txt").exists());
    }

    @Test
    public void renameWithAnEmptyNameIsRefused() throws Exception {
        text(tmp.getRoot(), "a.txt");
        DirectoryViewActivity activity = view();

        tap(activity, "a.txt", R.id.btnRename);
        // A name of only blanks is refused like an empty one: a toast appears and the folder still
        // holds a.txt alone.
        rename("   ");
        assertEquals("Invalid name", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"a.txt"}, tmp.getRoot().list());
    }

    @Test
    public void subFoldersOpenAndBackReturnsToTheParentAtItsScroll() throws Exception {
        // Enough folders for the list to scroll; each holds one file.
        for (int i = 0; i < 30; i++) text(tmp.newFolder("d" + i), "in.txt");
        text(tmp.getRoot(), "top.txt");
        DirectoryViewActivity activity = view();
        assertEquals(31, count(activity));
        assertEquals("DIR", row(activity, "d0").txtIcon.getText().toString());

        // The last folder of the listing, scrolled into view and tapped.
        String[] names = tmp.getRoot().list();
        // File.list gives 31 names; if the 31st is the plain file the 30th is taken, so last
        // always names a folder.
        String last = names[30].equals("top.txt") ? names[29] : names[30];
        RecyclerView list = activity.findViewById(R.id.recFiles);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        list.scrollToPosition(30);
        ShadowLooper.idleMainLooper();
        int scroll = layout.findLastCompletelyVisibleItemPosition();
        // A last fully visible position above 10 shows the list really scrolled, so the later
        // check of the restored scroll means something.
        assertTrue(scroll > 10);
        // Tapping a folder lists it in the same activity, here one file.
        row(activity, last).itemView.performClick();
        waitForList(activity);
        assertEquals(1, count(activity));
        assertEquals("in.txt", row(activity, 0).txtName.getText().toString());

        activity.onBackPressed();
        waitForList(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(31, count(activity));
        assertEquals(scroll, layout.findLastCompletelyVisibleItemPosition());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedListingEndsTheLoadingAndRefreshAndBackStillWork() throws Exception {
        // A plain file as the root: it can be read, but not listed.
        DirectoryView.view(caller, Uri.fromFile(tmp.newFile("plain.txt")));
        DirectoryViewActivity activity = open(shadowOf(caller).getNextStartedActivity());
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // The failure shows this toast and stops the refresh spinner, and the latest dialog,
        // expected to exist, is no longer showing.
        assertEquals("An error occurred", ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A pull to refresh lists the root again. Its spinner animation does not run here, so the
        // listener it ends in is called directly.
        ShadowToast.reset();
        // mListener is a private field of SwipeRefreshLayout, so this reflection depends on the
        // library's internal field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Toasts were reset, so a new toast while the spinner is off shows the refresh ran and
        // failed again.
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && !swipe.isRefreshing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewRefusesOtherSchemesAndNull() throws Exception {
        try {
            DirectoryView.view(caller, Uri.parse("http://example.com/dir"));
            fail();
        } catch (Exception e) {
            // The exception class is matched by its simple name only.
            assertEquals("InvalidSchemeException", e.getClass().getSimpleName());
        }
        try {
            DirectoryView.view(caller, null);
            fail();
        } catch (NullPointerException e) {
            // A null URI throws NullPointerException before any activity is started.
            assertNull(shadowOf(caller).getNextStartedActivity());
        }
    }
}
