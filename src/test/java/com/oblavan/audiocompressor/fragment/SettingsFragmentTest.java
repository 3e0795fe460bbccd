/*
 * These tests cover the settings page, which is page index 1 of MainActivity. It shows the picked
 * files after Next, stores the chosen output folder, opens help dialogs, and estimates the
 * compressed size either from the level slider or, in manual mode, from the bit-rate spinner. They
 * also cover the compression details derived from those choices, the profile-dependent bit-rate
 * list, and saving choices to default shared preferences and restoring them on recreate. Files
 * reach the page either through FileChooseFragmentTest's chooser and pick helpers or through
 * withDetails, which sets Details on the fragment directly.
 */
package com.oblavan.audiocompressor.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblavan.audiocompressor.R;
import com.oblavan.audiocompressor.TestSupport;
import com.oblavan.audiocompressor.activity.MainActivity;
import com.oblavan.audiocompressor.constants.PreferenceKey;
import com.oblavan.audiocompressor.data.AudioFile;
import com.oblavan.audiocompressor.data.Details;
import com.oblavan.audiocompressor.data.OutputDirectory;
import com.oblavan.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void nextShowsTheFilesTheFolderIsChosenAndBackKeepsThem() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        File a = TestSupport.audio(tmp.getRoot(), "a.mp3", 1);
        File b = TestSupport.audio(tmp.getRoot(), "b.wav", 1);
        FileChooseFragmentTest.pick(activity, FileChooseFragmentTest.chooser(activity), Uri.fromFile(a), Uri.fromFile(b));

        // Next moves to the settings page, index 1, with the two picked files.
        click(activity, R.id.layNext);
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals("2", text(activity, R.id.txtFileCount));
        // The total shown is the sum of both file sizes.
        assertEquals(Utils.bytesToString(a.length() + b.length(), false), text(activity, R.id.txtTotalSize));

        File out = tmp.newFolder("out");
        // The folder is chosen through a document-tree chooser, and the page shows its last path
        // segment.
        chooseFolder(activity, Uri.fromFile(out));
        assertEquals("out", text(activity, R.id.txtChooseDir));
        // A folder that cannot be written (here: missing) is ignored; the first choice stays.
        chooseFolder(activity, Uri.fromFile(new File(tmp.getRoot(), "gone")));
        assertEquals("out", text(activity, R.id.txtChooseDir));
        // The stored output URI is still the first folder, not the rejected one.
        assertEquals(Uri.fromFile(out), new OutputDirectory(activity).getDirUri());

        assertHelp(activity, R.id.txtOutputDirHelp, R.string.settings_output_dir_help);
        assertHelp(activity, R.id.txtCompressionModeHelp, R.string.settings_mode_help);
        assertHelp(activity, R.id.txtCompressionLevelHelp, R.string.settings_compression_level_help);

        // Going back keeps the picked files: the tile plus a and b.
        click(activity, R.id.layBack);
        assertEquals(0, activity.getViewPager().getCurrentItem());
        RecyclerView list = activity.findViewById(R.id.recAudioFiles);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("b", ((TextView) list.getChildAt(2).findViewById(R.id.txtFilename)).getText().toString());

        controller.recreate();
        // After recreate the folder name comes back from storage.
        assertEquals("out", text(controller.get(), R.id.txtChooseDir));
    }

    @Test
    public void estimateFollowsTheSliderOrTheBitRate() {
        MainActivity activity = withDetails(Robolectric.buildActivity(MainActivity.class).setup().get());
        SeekBar level = activity.findViewById(R.id.skbCompressionLevel);
        // A max of 6 gives seven positions, 0 to 6, shown as levels 1 to 7 (progress plus 1).
        assertEquals(6, level.getMax());
        // Simple mode: 1000 s times the multiplier at max - progress + 2.
        assertEquals("4", text(activity, R.id.txtCompressionLevel));
        assertEquals("\u2248 9.7 MB", text(activity, R.id.txtCompressedSize));
        level.setProgress(0);
        // At progress 0 the level reads "1" and the estimate is largest.
        assertEquals("1", text(activity, R.id.txtCompressionLevel));
        assertEquals("\u2248 15.4 MB", text(activity, R.id.txtCompressedSize));
        level.setProgress(6);
        // Progress 6 gives the smallest estimate.
        assertEquals("\u2248 4.0 MB", text(activity, R.id.txtCompressedSize));

        // Manual mode swaps the cards; the estimate follows the bit rate (HE, index 4 at first).
        toggle(activity);
        assertCards(activity, View.GONE, View.VISIBLE);
        assertEquals("\u2248 7.8 MB", text(activity, R.id.txtCompressedSize));
        select(activity, R.id.spnBitRate, 8);
        // Bit-rate index 8 gives the same estimate as slider position 0.
        assertEquals("\u2248 15.4 MB", text(activity, R.id.txtCompressedSize));

        toggle(activity);
        assertCards(activity, View.VISIBLE, View.GONE);
        // Back in simple mode, the estimate follows the slider again, still at 6.
        assertEquals("\u2248 4.0 MB", text(activity, R.id.txtCompressedSize));
    }

    @Test
    public void compressionDetailsUseHeV2OnlyAtTheTopLevel() {
        MainActivity activity = withDetails(Robolectric.buildActivity(MainActivity.class).setup().get());
        SeekBar level = activity.findViewById(R.id.skbCompressionLevel);

        level.setProgress(6);
        // At the top level, profile 2 is used; each lower level uses profile 1.
        assertCompression(activity, 2, 7, 1, 2);
        level.setProgress(5);
        // In simple mode, bit rate is 8 minus progress (5 gives 3, 0 gives 8), and sample rate and
        // channels stay fixed.
        assertCompression(activity, 3, 7, 1, 1);
        level.setProgress(0);
        assertCompression(activity, 8, 7, 1, 1);

        // Manual mode takes the spinners as they stand.
        toggle(activity);
        select(activity, R.id.spnProfile, 0);
        select(activity, R.id.spnBitRate, 20);
        select(activity, R.id.spnSampleRate, 3);
        select(activity, R.id.spnChannels, 0);
        // In manual mode, each value equals the spinner's selected position.
        assertCompression(activity, 20, 3, 0, 0);
    }

    @Test
    public void profileSwitchesTheBitRateListKeepingTheIndexWhereItFits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner bitRate = activity.findViewById(R.id.spnBitRate);
        // The default profile has 9 bit rates.
        assertEquals(9, bitRate.getCount());

        select(activity, R.id.spnProfile, 0);
        assertEquals(25, bitRate.getCount());
        // Profile 0 has 25 entries, and index 4 fits, so it is kept.
        assertEquals(4, bitRate.getSelectedItemPosition());
        select(activity, R.id.spnBitRate, 7);
        select(activity, R.id.spnProfile, 1);
        assertEquals(9, bitRate.getCount());
        // Index 7 also fits in profile 1's 9 entries, so it stays at 7.
        assertEquals("112k", bitRate.getSelectedItem());
        select(activity, R.id.spnProfile, 2);
        assertEquals(5, bitRate.getCount());
        // Profile 2 has only 5 entries, so index 7 cannot be kept and another entry is chosen.
        assertEquals("64k", bitRate.getSelectedItem());
    }

    @Test
    public void choicesAreStoredAndRestored() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The defaults are simple mode, level 3, sample rate 7, channels 1, profile 1 and bit rate
        // 4.
        assertSettings(activity, 0, 3, 7, 1, 1, 4);

        toggle(activity);
        ((SeekBar) activity.findViewById(R.id.skbCompressionLevel)).setProgress(5);
        select(activity, R.id.spnSampleRate, 2);
        select(activity, R.id.spnChannels, 0);
        select(activity, R.id.spnProfile, 0);
        select(activity, R.id.spnBitRate, 12);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A default of -1 tells a missing key apart from a stored 0; each value is written as soon
        // as its control changes.
        assertArrayEquals(new int[]{1, 5, 2, 0, 0, 12}, new int[]{
                preferences.getBoolean(PreferenceKey.SETTINGS_MODE, false) ? 1 : 0,
                preferences.getInt(PreferenceKey.COMPRESSION_LEVEL, -1),
                preferences.getInt(PreferenceKey.SAMPLE_RATE, -1),
                preferences.getInt(PreferenceKey.CHANNELS, -1),
                preferences.getInt(PreferenceKey.PROFILE, -1),
                preferences.getInt(PreferenceKey.BIT_RATE, -1)});

        controller.recreate();
        // Idling lets the restored state reach the views before they are read.
        ShadowLooper.idleMainLooper();
        assertSettings(controller.get(), 1, 5, 2, 0, 0, 12);
        // The restored manual mode also restores the card visibility.
        assertCards(controller.get(), View.GONE, View.VISIBLE);
    }

    /** Gives the settings page files of 1000 s in all, as Next does. */
    private static MainActivity withDetails(MainActivity activity) {
        Details details = new Details();
        details.setFileDetails(new AudioFile[]{
                new AudioFile("a", "file:///a.mp3", "audio/mpeg", "mp3", 1000000, 2048)}, 2048, 1000000);
        activity.settingsFragment.setDetails(details);
        activity.settingsFragment.applyDetails();
        return activity;
    }

    /**
     * The result is delivered against the chooser the tap started, then the looper runs the page's
     * update.
     */
    private static void chooseFolder(MainActivity activity, Uri uri) {
        activity.findViewById(R.id.txtChooseDir).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }

    /**
     * This taps the help line, checks the title and message, and closes the dialog with its
     * positive button.
     */
    private static void assertHelp(MainActivity activity, int line, int message) {
        click(activity, line);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.help), text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals(activity.getString(message), text(dialog, android.R.id.message));
        dialog.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the mode toggle and lets the cards' animations end. */
    private static void toggle(MainActivity activity) {
        activity.findViewById(R.id.toggleSettingsMode).performClick();
        // One second of main-looper time lets the card show and hide animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void select(MainActivity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    private static int position(MainActivity activity, int spinner) {
        return ((Spinner) activity.findViewById(spinner)).getSelectedItemPosition();
    }

    /**
     * Level is given as progress; the shown level text must be one higher, and the spinners are
     * checked as sample rate, channels, profile and bit rate.
     */
    private static void assertSettings(MainActivity activity, int manual, int level, int... spinners) {
        assertArrayEquals(new int[]{manual, level, level + 1, spinners[0], spinners[1], spinners[2], spinners[3]},
                new int[]{((android.widget.ToggleButton) activity.findViewById(R.id.toggleSettingsMode)).isChecked() ? 1 : 0,
                        ((SeekBar) activity.findViewById(R.id.skbCompressionLevel)).getProgress(),
                        Integer.parseInt(text(activity, R.id.txtCompressionLevel)),
                        position(activity, R.id.spnSampleRate), position(activity, R.id.spnChannels),
                        position(activity, R.id.spnProfile), position(activity, R.id.spnBitRate)});
    }

    /**
     * The first argument is the compression-level card's visibility, and the second is the
     * encode-settings card's.
     */
    private static void assertCards(MainActivity activity, int level, int encode) {
        assertEquals(level, activity.findViewById(R.id.cardCompressionLevel).getVisibility());
        assertEquals(encode, activity.findViewById(R.id.cardEncodeSettings).getVisibility());
    }

    private static void assertCompression(MainActivity activity, int bitRate, int sampleRate, int channels, int profile) {
        Details details = activity.settingsFragment.getCompressionDetails();
        assertArrayEquals(new int[]{bitRate, sampleRate, channels, profile}, new int[]{
                details.getBitRate(), details.getSampleRate(), details.getChannels(), details.getProfile()});
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
