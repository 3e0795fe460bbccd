/*
 * Drives the whole compress flow through MainActivity and EncodeService in Robolectric, with real
 * ffmpeg and ffprobe. Files are added on the first page, Next leads to settings, and Start binds
 * and starts the service. The test plays the host's part by handing over the binder and delivering
 * start commands. Each test gets a temporary output folder saved in preferences. The tests then
 * check the foreground notification, the process page's texts, the files written and the service's
 * stop, for four cases: success, a missing folder, an unreadable input, and a cancel after the
 * activity is recreated.
 */
package com.oblavan.audiocompressor.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblavan.audiocompressor.R;
import com.oblavan.audiocompressor.TestSupport;
import com.oblavan.audiocompressor.activity.MainActivity;
import com.oblavan.audiocompressor.constants.PreferenceKey;
import com.oblavan.audiocompressor.data.AudioFile;
import com.oblavan.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EncodeServiceTest {

    /**
     * TemporaryFolder gives each test a fresh root for the inputs and the out folder, removed
     * after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences: the same store whose LAST_OUTPUT_DIR key the app clears when
     * the folder is gone.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private File out;

    @Before
    public void setUp() throws Exception {
        out = tmp.newFolder("out");
        // commit writes synchronously, so the folder is stored before any activity is built in the
        // test.
        preferences.edit().putString(PreferenceKey.LAST_OUTPUT_DIR, Uri.fromFile(out).toString()).commit();
    }

    @After
    public void tearDown() {
        // the flag is static: a run left unfinished must not reach the next test
        ServiceMonitor.setRunning(false);
    }

    @Test
    public void compressesEachFileAndShowsTheResults() throws Exception {
        // Two short tones, a 2 s WAV and a 1 s MP3, so inputs of different formats are in one
        // batch.
        File a = TestSupport.audio(tmp.getRoot(), "a.wav", 2);
        File b = TestSupport.audio(tmp.getRoot(), "b.mp3", 1);
        MainActivity activity = toSettings(Robolectric.buildActivity(MainActivity.class).setup().get(), a, b);
        // manual mode: LC, 48k, 22050 Hz, 1 channel
        activity.findViewById(R.id.toggleSettingsMode).performClick();
        // Spinner positions are indexes into the app's lists; per the comment above, these four
        // pick LC, 48k, 22050 Hz and one channel.
        select(activity, R.id.spnProfile, 0);
        select(activity, R.id.spnBitRate, 3);
        select(activity, R.id.spnSampleRate, 4);
        select(activity, R.id.spnChannels, 0);

        EncodeService service = start(activity);
        // Start moves the pager to the process page, index 2.
        assertEquals(2, activity.getViewPager().getCurrentItem());
        // the service tells the counts before the page, once it has them, stops it
        waitFor(() -> notification() != null && "Success: 2    Error: 0".equals(extra(notification(), Notification.EXTRA_TITLE)));
        // The finished notification carries Finished as sub text alongside the counts in its
        // title.
        assertEquals("Finished", extra(notification(), Notification.EXTRA_SUB_TEXT));
        // The main looper runs only now, so the page receives the service's updates and shows
        // txtStatus.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.txtStatus).isShown());

        // Each output keeps the input's base name with .m4a, whatever the input format: a.wav
        // gives a.m4a and b.mp3 gives b.m4a.
        File aOut = new File(out, "a.m4a");
        File bOut = new File(out, "b.m4a");
        assertAac(aOut);
        assertAac(bOut);
        assertText(activity, R.id.txtStatus, "Finished");
        assertText(activity, R.id.txtCurrentFileNumber, "2/2");
        // Once the batch is done, the current-file fields still describe the last file: 2/2,
        // b.mp3, 100% and its output size.
        assertText(activity, R.id.txtCurrentFilename, "b.mp3");
        assertText(activity, R.id.txtCurrentProgress, "100%");
        // Sizes use the 1024-based form of Utils.bytesToString; for example, 1536 bytes gives exp
        // 1 and reads 1.5 KB.
        assertText(activity, R.id.txtCurrentSize, Utils.bytesToString(bOut.length(), false));
        assertText(activity, R.id.txtSuccess, "2");
        assertText(activity, R.id.txtError, "0");
        long processed = a.length() + b.length();
        long compressed = aOut.length() + bOut.length();
        assertText(activity, R.id.txtProcessedSize, Utils.bytesToString(processed, false));
        assertText(activity, R.id.txtCompressedSize, Utils.bytesToString(compressed, false));
        // The ratio is the compressed total as a percentage of the input total, with grouping and
        // one decimal. For example, 300 of 1200 bytes gives 300 * 100 / 1200 = 25.0%.
        assertText(activity, R.id.txtCompressionRatio,
                String.format(Locale.getDefault(), "%,.1f%%", compressed * 100d / processed));
        assertTrue(activity.findViewById(R.id.layNext).isShown());
        assertEquals(View.GONE, activity.processFragment.getView().findViewById(R.id.layAds).getVisibility());
        // isStoppedBySelf shows that the service called stopSelf; the static running flag is
        // expected to be cleared by then too.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(ServiceMonitor.isRunning());
    }

    @Test
    public void startWithoutAUsableFolderAsksForOne() throws Exception {
        MainActivity activity = toSettings(Robolectric.buildActivity(MainActivity.class).setup().get(),
                TestSupport.audio(tmp.getRoot(), "a.wav", 1));
        // The settings page shows the chosen folder by its name, here out.
        assertText(activity, R.id.txtChooseDir, "out");
        // The folder is deleted after the page has shown it, so the check has to happen when Start
        // is pressed.
        assertTrue(out.delete());

        activity.findViewById(R.id.layStart).performClick();
        ShadowLooper.idleMainLooper();

        // A folder that is gone is dropped from preferences and the label returns to its prompt. A
        // toast asks for a folder, the pager stays on settings (index 1), and no service intent is
        // queued.
        assertNull(preferences.getString(PreferenceKey.LAST_OUTPUT_DIR, null));
        assertText(activity, R.id.txtChooseDir, "Tap here to choose a folder");
        assertEquals("Choose an output folder first", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aFileFfmpegCannotReadIsAnErrorAndTheOthersGoOn() throws Exception {
        // 4096 bytes from a Random seeded with 1, under an .mp3 name, for ffmpeg to fail on. The
        // fixed seed gives the same bytes on every run.
        File bad = new File(tmp.getRoot(), "bad.mp3");
        byte[] noise = new byte[4096];
        new Random(1).nextBytes(noise);
        Files.write(bad.toPath(), noise);
        MainActivity activity = toSettings(Robolectric.buildActivity(MainActivity.class).setup().get(), bad);

        start(activity);
        TestSupport.idleUntil(() -> activity.findViewById(R.id.txtStatus).isShown());
        assertText(activity, R.id.txtStatus, "Error");
        assertText(activity, R.id.txtError, "1");
        // The error toast names the file that failed.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("bad.mp3"));

        // back to the files, one more that ffmpeg can read, and again
        activity.findViewById(R.id.layBack).performClick();
        // Two Back clicks: the first goes from the process page to settings, the second from
        // settings to the file list on page 0.
        activity.findViewById(R.id.layBack).performClick();
        assertEquals(0, activity.getViewPager().getCurrentItem());
        // bad.mp3 is still in the list, so this second batch has two files, which is why the
        // counts below are one success and one error.
        toSettings(activity, TestSupport.audio(tmp.getRoot(), "c.wav", 1));
        start(activity);
        TestSupport.idleUntil(() -> activity.findViewById(R.id.txtStatus).isShown());

        assertText(activity, R.id.txtStatus, "Finished");
        assertText(activity, R.id.txtSuccess, "1");
        assertText(activity, R.id.txtError, "1");
        // bad.mp3 fails again and leaves no bad.m4a, while c.wav is encoded.
        assertFalse(new File(out, "bad.m4a").exists());
        assertTrue(new File(out, "c.m4a").length() > 0);
        assertTrue(activity.findViewById(R.id.layNext).isShown());
    }

    @Test
    public void rebindsWhenRecreatedAndCancelStopsTheBatch() throws Exception {
        // ten minutes take several seconds to encode: long enough to recreate the activity first
        File a = TestSupport.audio(tmp.getRoot(), "long.wav", 600);
        // The second file is queued behind the long one, so a cancel during the first file also
        // covers one that has not started.
        File b = TestSupport.audio(tmp.getRoot(), "b.wav", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        EncodeService service = start(toSettings(controller.get(), a, b));
        // The regex takes a digit 1 to 9 with at most one more digit, i.e. 1% to 99%. 0% and 100%
        // do not match, so a match means encoding is under way and not yet done.
        TestSupport.idleUntil(() -> ((TextView) controller.get().findViewById(R.id.txtCurrentProgress))
                .getText().toString().matches("[1-9]\\d?%"));
        // While the batch runs, the notification's title is the current file name, its sub text is
        // the file's index of the total, and its progress is above zero.
        Notification notification = notification();
        assertEquals("long.wav", extra(notification, Notification.EXTRA_TITLE));
        assertEquals("1/2", extra(notification, Notification.EXTRA_SUB_TEXT));
        assertTrue(notification.extras.getInt(Notification.EXTRA_PROGRESS) > 0);

        // recreate destroys and rebuilds the activity while the service keeps running. The new
        // instance is expected to rebind and return to the process page, still showing the first
        // file.
        MainActivity activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(2, activity.getViewPager().getCurrentItem());
        assertText(activity, R.id.txtCurrentFileNumber, "1/2");
        assertText(activity, R.id.txtCurrentFilename, "long.wav");
        assertTrue(activity.findViewById(R.id.layCancel).isShown());
        // The output file exists while it is still being written.
        assertTrue(new File(out, "long.m4a").exists());

        activity.findViewById(R.id.layCancel).performClick();
        // The cancel click's intent is queued like Start's, so it must also be handed to
        // onStartCommand here.
        deliver(service);
        TestSupport.idleUntil(() -> activity.findViewById(R.id.txtStatus).isShown());

        assertText(activity, R.id.txtStatus, "Canceled");
        // Cancel deletes the partly written long.m4a, and b.wav never produces an output.
        assertFalse(new File(out, "long.m4a").exists());
        assertFalse(new File(out, "b.m4a").exists());
        assertTrue(activity.findViewById(R.id.layBack).isShown());
    }

    /** Adds the files on the first page and goes on to the settings with Next. */
    private static MainActivity toSettings(MainActivity activity, File... files) throws Exception {
        // Each file becomes an AudioFile from its name, its file URI string and its length in
        // bytes; the remaining arguments are null or 0.
        AudioFile[] audioFiles = new AudioFile[files.length];
        for (int i = 0; i < files.length; i++) {
            audioFiles[i] = new AudioFile(files[i].getName(), Uri.fromFile(files[i]).toString(), null, null, 0, files[i].length());
        }
        // The expected row count is the files already listed plus the new ones; for example,
        // bad.mp3 left over plus c.wav gives 2. Next is pressed only after the adapter reports
        // that count.
        int count = activity.fileChooseFragment.getAudioFiles().size() + files.length;
        activity.fileChooseFragment.addFiles(audioFiles);
        RecyclerView list = activity.findViewById(R.id.recAudioFiles);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == count);
        activity.findViewById(R.id.layNext).performClick();
        ShadowLooper.idleMainLooper();
        // Next is expected to move to settings, index 1.
        assertEquals(1, activity.getViewPager().getCurrentItem());
        return activity;
    }

    /**
     * Presses Start and does the host's part: the service that bindService (BIND_AUTO_CREATE) and
     * startForegroundService ask for is created, its binder goes to the page's connection, and the
     * start command is delivered.
     */
    private EncodeService start(MainActivity activity) {
        // The service is created here with onCreate run, and its onBind binder is registered for
        // EncodeService's component. This must happen before the Start click, since that click
        // binds.
        EncodeService service = Robolectric.buildService(EncodeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EncodeService.class), service.onBind(null));
        activity.findViewById(R.id.layStart).performClick();
        // Delivery comes after the click so that the intents the click queued are already there.
        deliver(service);
        return service;
    }

    /** Delivers the commands sent with startForegroundService (bindService's intents have none). */
    private void deliver(EncodeService service) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Intents without COMMAND, such as the bind intent, are taken off the queue and
            // dropped; each command is passed with start id 1.
            if (intent.hasExtra(EncodeService.COMMAND)) service.onStartCommand(intent, 0, 1);
        }
        // Anything onStartCommand posted to the main thread runs before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    private static void select(MainActivity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // Idling lets any work posted by the selection run before the next spinner is set.
        ShadowLooper.idleMainLooper();
    }

    private Notification notification() {
        // This is null until the service posts a notification under FOREGROUND_NOTIFICATION_ID.
        return shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(EncodeNotification.FOREGROUND_NOTIFICATION_ID);
    }

    private static String extra(Notification notification, String key) {
        // A missing extra makes toString throw, which fails the test.
        return notification.extras.getCharSequence(key).toString();
    }

    /** The process and settings pages share some ids: looks on the process page, else on settings. */
    private static void assertText(MainActivity activity, int id, String text) {
        // The process page is searched first, so where both pages hold the id, the process page's
        // view is the one checked.
        View view = activity.processFragment.getView().findViewById(id);
        if (view == null) view = activity.settingsFragment.getView().findViewById(id);
        assertEquals(text, ((TextView) view).getText().toString());
    }

    /** Waits without running the main looper, so the page does not yet act on what it is told. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each time check. Each miss sleeps 20 ms, and after 60
        // seconds the assert fails with timed out.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** ffprobe decodes every frame (-count_frames): codec, sample rate, channels, bit rate, frames. */
    private static void assertAac(File file) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-show_entries",
                "stream=codec_name,sample_rate,channels,bit_rate,nb_read_frames", "-of", "csv=p=0",
                file.getAbsolutePath()).redirectErrorStream(true).start();
        // stderr is merged into this output, so an ffprobe error message becomes the assertion
        // message.
        String probe = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(probe, 0, process.waitFor());
        String[] stream = probe.split(",");
        // These are the manual settings chosen in the first test: AAC at 22050 Hz, one channel.
        assertEquals(probe, "aac,22050,1", stream[0] + "," + stream[1] + "," + stream[2]);
        // The bit rate must lie strictly within 8000 of 48000, so 40001 to 55999 pass.
        assertTrue(probe, Math.abs(Integer.parseInt(stream[3]) - 48000) < 8000);
        // A positive count of decoded frames shows that the stream really decodes.
        assertTrue(probe, Integer.parseInt(stream[4]) > 0);
    }
}
