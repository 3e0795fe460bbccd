/*
 * These tests run the whole flow in MainActivity: pick one file, press Next, press Start, then
 * press Next again after encoding. A Robolectric-built EncodeService is bound to the app, and the
 * tests then check the summary page, start-over, the store links and the output-folder viewer. The
 * finishRun helper must run first in each run-based test, because it sets the in and out fields
 * the assertions read. Within it, the order matters: the output folder and permission come before
 * the activity is built, and the service binder is registered before Start is tapped.
 */
package com.oblavan.audiocompressor.fragment;

import static com.oblavan.utils.Utils.bytesToString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oblavan.audiocompressor.R;
import com.oblavan.audiocompressor.TestSupport;
import com.oblavan.audiocompressor.activity.MainActivity;
import com.oblavan.audiocompressor.data.OutputDirectory;
import com.oblavan.audiocompressor.data.Results;
import com.oblavan.audiocompressor.encode.EncodeService;
import com.oblavan.folderview.DirectoryViewActivity;
import com.oblavan.folderview.DirectoryViewActivityTest;
import com.oblavan.folderview.FileItemAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.DateFormat;

@RunWith(RobolectricTestRunner.class)
public class FinishedFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The application is shared for preferences, permissions and the bind/start records the shadow
     * keeps.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are set by finishRun and stay null in tests that do not call it.
     */
    private File in;
    private File out;

    /**
     * A real run: one file picked, Next, Start (the host creates and binds EncodeService and gives
     * it the start command), then Next once it shows.
     */
    private MainActivity finishRun() throws Exception {
        in = TestSupport.audio(tmp.getRoot(), "tone.wav", 1);
        // The summary later shows this folder's name, "Compressed".
        out = tmp.newFolder("Compressed");
        // The output folder is stored before the activity exists, so this run writes into out.
        new OutputDirectory(app).setDirUri(Uri.fromFile(out));
        // Granting the permission up front lets the tile tap start the chooser instead of a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        ((RecyclerView) activity.findViewById(R.id.recAudioFiles)).getChildAt(0)
                .findViewById(R.id.layChooseFiles).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // A single pick comes back in the Intent's data, not in clip data.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(in)));
        // A size of 2 is the tile plus the picked file.
        TestSupport.idleUntil(() -> activity.fileChooseFragment.getAudioFiles().size() == 2);
        click(activity, R.id.layNext);

        // The service is only created here; its binder is handed to the shadow, so the activity's
        // bindService connects to this same instance.
        ServiceController<EncodeService> service = Robolectric.buildService(EncodeService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EncodeService.class), service.get().onBind(null));
        // As on a device, the start command arrives before the bound connection runs.
        activity.findViewById(R.id.layStart).performClick();
        Intent start;
        // Other started services are skipped until one carries the start command extra.
        do start = shadowOf(app).getNextStartedService(); while (!start.hasExtra(EncodeService.COMMAND));
        // The command is delivered with flags 0 and start id 1, before any bound connection
        // callback has run.
        service.withIntent(start).startCommand(0, 1);

        // The Next button is shown again only when the run is over, so this waits out the
        // encoding.
        TestSupport.idleUntil(() -> {
            View next = activity.findViewById(R.id.layNext);
            return next != null && next.isShown();
        });
        click(activity, R.id.layNext);
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after each click runs the page changes the click posted.
        ShadowLooper.idleMainLooper();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void nextAfterARunShowsTheSummary() throws Exception {
        MainActivity activity = finishRun();
        // Page index 3 is the finished summary.
        assertEquals(3, activity.getViewPager().getCurrentItem());

        FinishedFragment page = activity.finishedFragment;
        // The output keeps the input's base name with an m4a extension.
        long compressed = new File(out, "tone.m4a").length();
        assertEquals("1", text(page, R.id.txtFileCount));
        assertEquals(bytesToString(in.length(), false), text(page, R.id.txtTotalSize));
        assertEquals("Compressed", text(page, R.id.txtOutputDir));
        assertEquals("1", text(page, R.id.txtSuccess));
        assertEquals("0", text(page, R.id.txtError));
        assertEquals(bytesToString(in.length(), false), text(page, R.id.txtProcessedSize));
        assertEquals(bytesToString(compressed, false), text(page, R.id.txtCompressedSize));
        // The ratio is compressed over original in percent with one decimal, in the default
        // locale; for example, 30,000 of 100,000 bytes gives "30.0%".
        assertEquals(String.format("%,.1f%%", 100d * compressed / in.length()), text(page, R.id.txtCompressionRatio));
    }

    @Test
    public void ratioShowsDotsWhenNothingWasProcessed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // In these results nothing was processed, so a ratio cannot be computed.
        activity.finishedFragment.setResults(new Results(0, 1, 0, 0, 0));
        // The values are shown only after applyResults, so it must follow setResults.
        activity.finishedFragment.applyResults();
        assertEquals("...", text(activity.finishedFragment, R.id.txtCompressionRatio));
    }

    @Test
    public void startOverReturnsToTheTileAndClearsSettings() throws Exception {
        MainActivity activity = finishRun();
        click(activity, R.id.layRestartApp);

        // Start over returns the pager to the first page.
        assertEquals(0, activity.getViewPager().getCurrentItem());
        assertEquals(1, activity.fileChooseFragment.getAudioFiles().size());
        // Only the tile is left, which is the dummy item.
        assertEquals(true, activity.fileChooseFragment.getAudioFiles().get(0).isDummy());
        assertNull(activity.settingsFragment.getDetails());
        // Clearing the settings page's details also blanks its file count.
        assertEquals("", text(activity.settingsFragment, R.id.txtFileCount));
    }

    @Test
    public void rateUsAndRemoveAdsOpenTheStorePages() throws Exception {
        MainActivity activity = finishRun();
        click(activity, R.id.layRateUs);
        // Rate us opens the app's own store page by package.
        assertEquals("market://details?id=com.oblavan.audiocompressor",
                shadowOf(activity).getNextStartedActivity().getDataString());
        click(activity, R.id.layRemoveAds);
        // Remove ads opens the store page of the ".noads" package.
        assertEquals("market://details?id=com.oblavan.audiocompressor.noads",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void viewFilesListsOnlyTheOutputFiles() throws Exception {
        MainActivity activity = finishRun();
        // These are added after the run, so the viewer must filter them itself.
        new File(out, "old").mkdir();
        new File(out, "notes.txt").createNewFile();
        click(activity, R.id.layViewFiles);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The viewer is started with the output folder's URI as data.
        assertEquals(Uri.fromFile(out), intent.getData());

        DirectoryViewActivity view = DirectoryViewActivityTest.open(intent);
        assertEquals("View files", view.getTitle().toString());
        // Two rows, tone.m4a and notes.txt, show that the subfolder is left out.
        assertEquals(2, DirectoryViewActivityTest.count(view));
        for (int i = 0; i < 2; i++) {
            FileItemAdapter.ViewHolder row = DirectoryViewActivityTest.row(view, i);
            File file = new File(out, row.txtName.getText().toString());
            // The icon text comes from the file kind: the text file shows "TXT" and the compressed
            // audio shows "AUD".
            assertEquals(file.getName().equals("notes.txt") ? "TXT" : "AUD", row.txtIcon.getText().toString());
            assertEquals(bytesToString(file.length(), false), row.txtSize.getText().toString());
            assertEquals(DateFormat.getDateTimeInstance().format(file.lastModified()), row.txtDate.getText().toString());
        }
    }
}
