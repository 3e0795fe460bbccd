/*
 * Runs a batch audio encode as an Android foreground service. A start command carries a Details
 * parcel, and its option indexes are mapped through the Parameter tables into EncodeOptions. Those
 * options go to EncodeMultiple together with a wrapping callback. That callback updates the
 * notification for each event and then forwards it to any callback that a bound client has
 * registered through ServiceBinder, so progress reaches both the status bar and an open screen. A
 * cancel command goes to the same EncodeMultiple instance, and ServiceMonitor reports whether the
 * service is up.
 */
package com.oblavan.audiocompressor.encode;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.oblavan.audiocompressor.R;
import com.oblavan.audiocompressor.constants.Parameter;
import com.oblavan.audiocompressor.data.Details;
import com.oblavan.audiocompressor.data.OutputDirectory;
import com.oblavan.utils.classes.Toasted;

import java.util.Locale;

public class EncodeService extends Service {

    /**
     * These are the intent extra keys and command values read in onStartCommand. A sender puts
     * COMMAND_START or COMMAND_CANCEL under COMMAND, and a start also needs a Details parcel under
     * PARAM_DETAILS.
     */
    public static final String PARAM_DETAILS = "param_details";
    public static final String COMMAND = "command";
    public static final String COMMAND_START = "command_start";
    public static final String COMMAND_CANCEL = "command_cancel";

    private ServiceBinder serviceBinder;
    private EncodeNotification encodeNotification;
    private EncodeMultiple encodeMultiple;
    /**
     * A bound component sets this client callback, and it may be null, so every forward in
     * encodeCallback checks it first.
     */
    private EncodeMultiple.Callback callback;
    private OutputDirectory outputDirectory;
    /**
     * Holds the Details of the latest start command, so a client that binds later can read the
     * current job through getDetails.
     */
    private Details details;

    /**
     * Set at the end of init, and onStartCommand reruns init only while this is still false.
     */
    private boolean init;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceBinder = new ServiceBinder();
        init();
    }

    /**
     * Marks the service as running before anything else, so ServiceMonitor reports true from the
     * start of creation, then builds the notification, encoder and output directory helpers.
     */
    private void init() {
        ServiceMonitor.setRunning(true);
        encodeNotification = new EncodeNotification(this, getString(R.string.app_name), R.drawable.ic_stat);
        // Puts the service in the foreground with a first notification titled with the app name,
        // so it stays visible while encodes run.
        startForeground(EncodeNotification.FOREGROUND_NOTIFICATION_ID, encodeNotification.getForegroundNotification(getString(R.string.app_name), null));

        encodeMultiple = new EncodeMultiple(this);

        outputDirectory = new OutputDirectory(this);

        init = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onCreate has already called init, so after normal creation this guard is skipped.
        if(!isInit()) {
            init();
        }

        // With no intent there is no command to act on, so the service shuts itself down.
        if(intent != null) {
            String command = intent.getStringExtra(COMMAND);
            if(command != null) {
                if(command.equals(COMMAND_START)) {
                    details = intent.getParcelableExtra(PARAM_DETAILS);
                    if(details != null) {
                        Uri outputDirUri = outputDirectory.getDirUri();

                        // Each Details getter returns an index into the matching Parameter array.
                        // For example, getBitRate() returning 2 selects BIT_RATE_VALUES[2], and an
                        // index past the array end throws here.
                        EncodeOptions encodeOptions = new EncodeOptions()
                                .setBitRate(Parameter.BIT_RATE_VALUES[details.getBitRate()])
                                .setSampleRate(Parameter.SAMPLE_RATE_VALUES[details.getSampleRate()])
                                .setChannels(Parameter.CHANNELS_VALUES[details.getChannels()])
                                .setProfile(Parameter.PROFILE_VALUES[details.getProfile()]);

                        // The whole batch is written into the directory that OutputDirectory
                        // currently holds, passed as a URI string.
                        encodeMultiple.encode(
                                details.getAudioFiles(),
                                outputDirUri.toString(),
                                encodeOptions,
                                encodeCallback()
                        );
                    }
                }

                // This is tested separately from the start branch, and since the two values differ
                // a command matches at most one of them.
                if(command.equals(COMMAND_CANCEL)) {
                    encodeMultiple.cancel();
                }
            }
        } else {
            stop();
        }

        // If the system kills the service, it is not recreated to redo a command.
        return START_NOT_STICKY;
    }

    /**
     * Adapts EncodeMultiple events for the service: each method updates the notification where
     * needed, then passes the same arguments on to the client callback if one is set.
     */
    private EncodeMultiple.Callback encodeCallback() {
        return new EncodeMultiple.Callback() {
            @Override
            public void onStart(int encodePos, int totalCount, String filename) {
                // Shows the current file name with a 1-based counter, so encodePos 0 of 3 shows
                // "1/3", and resets the bar to 0.
                encodeNotification.notifyProgress(
                        filename,
                        String.format(Locale.getDefault(),"%d/%d", encodePos+1, totalCount),
                        0,
                        false
                );

                if(callback != null) callback.onStart(encodePos, totalCount, filename);
            }

            @Override
            public void onProgress(int encodePos, int totalCount, int progress, long time, long duration, long length) {
                // Only the percentage reaches the notification, while time, duration and length go
                // only to the client.
                encodeNotification.notifyProgress(progress, false);

                if(callback != null) callback.onProgress(encodePos, totalCount, progress, time, duration, length);
            }

            @Override
            public void onCancel(int encodePos, int totalCount) {
                encodeNotification.notify(getString(R.string.canceled), String.format(Locale.getDefault(),"%d/%d", encodePos+1, totalCount));

                if(callback != null) callback.onCancel(encodePos, totalCount);
            }

            @Override
            public void onSuccess(int encodePos, int totalCount, String outputPath) {
                if(callback != null) callback.onSuccess(encodePos, totalCount, outputPath);
            }

            @Override
            public void onError(int encodePos, int totalCount, String errorMsg) {
                // Errors also appear as a long toast, so they are seen even when no client is
                // bound.
                Toasted.showText(EncodeService.this, errorMsg, Toast.LENGTH_LONG);
                if(callback != null) callback.onError(encodePos, totalCount, errorMsg);
            }

            @Override
            public void onFinish(int position, int totalCount, int error, int success, long processedLength, long compressedLength) {
                if(callback != null) callback.onFinish(position, totalCount, error, success, processedLength, compressedLength);
            }

            @Override
            public void onComplete(int error, int success, long processedLength, long compressedLength, boolean cancel) {
                // The closing notification gives both counts, for example 4 successes and 1 error,
                // under the finished title.
                encodeNotification.notify(getString(R.string.success)+": "+success+"    "+getString(R.string.error)+": "+error, getString(R.string.finished));

                if(callback != null) callback.onComplete(error, success, processedLength, compressedLength, cancel);
            }
        };
    }

    /**
     * Leaves the foreground state and removes its notification, then stops the service and clears
     * the ServiceMonitor flag.
     */
    public void stop() {
        stopForeground(true);
        stopSelf();
        ServiceMonitor.setRunning(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding clients get ServiceBinder, whose getService gives direct access to setCallback,
        // getDetails and getEncodeMultiple.
        return serviceBinder;
    }

    public void setCallback(EncodeMultiple.Callback callback) {
        this.callback = callback;
    }

    public EncodeMultiple.Callback getCallback() {
        return callback;
    }

    public Details getDetails() {
        return details;
    }

    public EncodeMultiple getEncodeMultiple() {
        return encodeMultiple;
    }

    public boolean isInit() {
        return init;
    }

    public class ServiceBinder extends Binder {
        public EncodeService getService() {
            return EncodeService.this;
        }
    }
}
