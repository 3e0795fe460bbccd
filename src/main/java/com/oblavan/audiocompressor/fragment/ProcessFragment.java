/*
 * Shows live progress of a batch encode run by EncodeService and keeps its final outcome. The
 * fragment binds to the service. On connection it copies the service's current file, progress and
 * totals into the views, then either finalises a finished run or installs a callback whose events
 * are posted to the main thread. serviceEnabled survives onStop, which only unbinds, so onStart
 * binds again; only stopEncodeService stops the service and clears the flag. On completion it
 * builds Results and enables cancel, next or back on MainActivity. The choice depends on whether
 * the run is still going and on whether any file succeeded.
 */
package com.oblavan.audiocompressor.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.oblavan.audiocompressor.R;
import com.oblavan.audiocompressor.activity.MainActivity;
import com.oblavan.audiocompressor.constants.Flavor;
import com.oblavan.audiocompressor.data.Details;
import com.oblavan.audiocompressor.data.Results;
import com.oblavan.audiocompressor.encode.EncodeMultiple;
import com.oblavan.audiocompressor.encode.EncodeService;
import com.oblavan.audiocompressor.encode.EncodeTask;
import com.oblavan.audiocompressor.encode.ServiceMonitor;
import com.oblavan.audiocompressor.misc.Ads;
import com.oblavan.nativeads.NativeTemplateStyle;
import com.oblavan.nativeads.TemplateView;
import com.oblavan.utils.Utils;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Locale;

public class ProcessFragment extends Fragment {

    private EncodeService encodeService;
    /**
     * Holds the return value of bindService; pauseEncodeService reads it to decide whether an
     * unbind is owed.
     */
    private boolean serviceBound;
    /**
     * True while a run should stay bound across stop and start. startEncodeService sets it, and
     * only stopEncodeService or the setter clears it.
     */
    private boolean serviceEnabled;

    /**
     * Each callback below posts its view work through this main-looper handler, so the views are
     * only touched on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Details details;
    private Results results;

    private TextView txtCurrentFileNumber;
    private TextView txtCurrentFilename;
    private ProgressBar pbCurrentProgress;
    private TextView txtCurrentProgress;
    private TextView txtCurrentSize;

    private TextView txtSuccess;
    private TextView txtError;
    private TextView txtCompressedSize;
    private TextView txtProcessedSize;
    private TextView txtCompressionRatio;

    private TextView txtStatus;
    private LinearLayout layProcess;

    private TemplateView adNative;
    private NativeAd nativeAd;
    private LinearLayout layAds;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Publishes this instance through a field on MainActivity so the activity can reach it;
        // the cast requires that host.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).processFragment = this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the callback installed on the service while a run is in progress. Per-file success,
     * error and cancel events do nothing here, because onFinish carries the running totals. Every
     * other event is posted to handler rather than applied directly.
     */
    private EncodeMultiple.Callback getCallback() {
        return new EncodeMultiple.Callback() {
            @Override
            public void onStart(final int index, final int length, final String filename) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyOnStart(index, length, filename);
                    }
                });
            }
            @Override
            public void onSuccess(int index, int length, String outputUri) {}
            @Override
            public void onError(int index, int length, String error) {}
            @Override
            public void onCancel(int index, int length) {}
            @Override
            public void onProgress(final int index, final int length, final int progress, final long time, final long duration, final long size) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyOnProgress(index, length, progress, time, duration, size);
                    }
                });
            }
            @Override
            public void onFinish(final int index, final int length, final int error, final int success, final long processed, final long compressed) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyOnFinish(index, length, error, success, processed, compressed);
                    }
                });
            }
            @Override
            public void onComplete(final int error, final int success, final long processed, final long compressed, final boolean cancel) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopEncodeService();
                        handleNavigation(false, cancel, success > 0);
                        setCompleteStatus(success, cancel);
                        // The order matters. The service is stopped and unbound first, which also
                        // clears its callback so no further events arrive. Then navigation and
                        // status are set. Results keeps the final totals for getResults.
                        results = new Results(success, error, processed, compressed, getCompressionRatio(processed, compressed));
                    }
                });
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_process, container, false);

        txtCurrentFileNumber = view.findViewById(R.id.txtCurrentFileNumber);
        txtCurrentFilename = view.findViewById(R.id.txtCurrentFilename);
        pbCurrentProgress = view.findViewById(R.id.pbCurrentProgress);
        txtCurrentProgress = view.findViewById(R.id.txtCurrentProgress);
        txtCurrentSize = view.findViewById(R.id.txtCurrentSize);

        txtSuccess = view.findViewById(R.id.txtSuccess);
        txtError = view.findViewById(R.id.txtError);
        txtCompressedSize = view.findViewById(R.id.txtCompressedSize);
        txtProcessedSize = view.findViewById(R.id.txtProcessedSize);
        txtCompressionRatio = view.findViewById(R.id.txtCompressionRatio);

        layProcess = view.findViewById(R.id.layProcess);
        txtStatus = view.findViewById(R.id.txtStatus);

        adNative = view.findViewById(R.id.adNative);

        layAds = view.findViewById(R.id.layAds);

        // ads
        layAds.setVisibility(View.GONE);
        if (Flavor.get().equals("free"))
            new AdLoader.Builder(getContext(), getString(R.string.admob_native_0))
            .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {

                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

                    adNative.setStyles(styles);
                    adNative.setNativeAd(nativeAd);
                    ProcessFragment.this.nativeAd = nativeAd;

                    layAds.setVisibility(View.VISIBLE);

                }
            })
            .build().loadAd(Ads.getAdRequest());

        // If a run is already going when the view is created, the pager jumps to index 2 without
        // animation and the fragment binds again, reattaching the screen to the running service.
        if (ServiceMonitor.isRunning()) {
            ((MainActivity) getActivity()).getViewPager().setCurrentItem(2, false);
            startEncodeService();
        }

        return view;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast requires the binder from a local EncodeService; from it the fragment reads
            // the running batch and its current task.
            EncodeService.ServiceBinder binder = (EncodeService.ServiceBinder) iBinder;
            encodeService = binder.getService();
            EncodeMultiple encodeMultiple = encodeService.getEncodeMultiple();
            EncodeTask encodeTask = encodeMultiple.getEncodeTask();

            setDetails(encodeService.getDetails());

            // Applies a full snapshot at once: the current file, its progress and the totals.
            // Events fired while the fragment was unbound were never delivered to it.
            applyOnStart(encodeMultiple.getIndex(), encodeMultiple.getCount(), encodeMultiple.getFilename());
            applyOnProgress(encodeMultiple.getIndex(), encodeMultiple.getCount(),
                    encodeTask.getProgress(), encodeTask.getTime(), encodeTask.getDuration(), encodeTask.getLength());
            applyOnFinish(encodeMultiple.getIndex(), encodeMultiple.getCount(), encodeMultiple.getErrorCount(),
                    encodeMultiple.getSuccessCount(), encodeMultiple.getProcessedLength(), encodeMultiple.getCompressedLength());

            // A run that completed while unbound is finalised here the same way onComplete does,
            // and no callback is installed. Otherwise the callback is installed to receive the
            // remaining events.
            if (encodeMultiple.isComplete()) {
                setCompleteStatus(encodeMultiple.getSuccessCount(), encodeMultiple.isCancel());
                stopEncodeService();
                results = new Results(encodeMultiple.getSuccessCount(), encodeMultiple.getErrorCount(),
                                encodeMultiple.getProcessedLength(), encodeMultiple.getCompressedLength(),
                                getCompressionRatio(encodeMultiple.getProcessedLength(), encodeMultiple.getCompressedLength()));
            } else {
                encodeService.setCallback(getCallback());
            }

            // A run that is not complete counts as loading, which enables cancel; a complete run
            // enables next or back.
            handleNavigation(!encodeMultiple.isComplete(), encodeMultiple.isCancel(), encodeMultiple.getSuccessCount() > 0);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Runs if the connection to the service is lost. It drops the callback and binding but
            // keeps serviceEnabled, so onStart binds again.
            pauseEncodeService();
        }
    };

    /**
     * Hides the progress block and shows a single status text. Cancel is checked before the
     * success count, so a canceled run that had successes still reads canceled.
     */
    private void setCompleteStatus(int success, boolean canceled) {
        layProcess.setVisibility(View.INVISIBLE);
        txtStatus.setVisibility(View.VISIBLE);
        txtCurrentFileNumber.setVisibility(View.INVISIBLE);
        if (canceled)
            txtStatus.setText(R.string.canceled);
        else if (success == 0)
            txtStatus.setText(R.string.error);
        else
            txtStatus.setText(R.string.finished);
    }

    /**
     * The same progress value drives the bar and the percent label, so 37 shows "37%". size is
     * shown as the current output length in text form.
     */
    private void applyOnProgress(int index, int length, int progress, long time, long duration, long size) {
        pbCurrentProgress.setProgress(progress);
        txtCurrentProgress.setText(String.format(Locale.getDefault(), "%d%%", progress));
        txtCurrentSize.setText(Utils.bytesToString(size, false));
    }
    private void applyOnFinish(int index, int length, int error, int success, long processed, long compressed) {
        txtError.setText(String.format(Locale.getDefault(), "%d", error));
        txtSuccess.setText(String.format(Locale.getDefault(), "%d", success));
        txtCompressedSize.setText(Utils.bytesToString(compressed, false));
        txtProcessedSize.setText(Utils.bytesToString(processed, false));
        double ratio = getCompressionRatio(processed, compressed);
        if (ratio == 0)
            txtCompressionRatio.setText("...");
        else
            txtCompressionRatio.setText(String.format(Locale.getDefault(), "%,.1f%%", ratio));
    }
    private void applyOnStart(int index, int length, String filename) {
        // index is zero-based, so the first of five files shows "1/5".
        txtCurrentFileNumber.setText(String.format(Locale.getDefault(), "%d/%d", index + 1, length));
        txtCurrentFilename.setText(filename);
        // Resets per-file size and progress so the values from the previous file do not carry
        // over.
        txtCurrentSize.setText(Utils.bytesToString(0, false));
        pbCurrentProgress.setProgress(0);
        txtCurrentProgress.setText(String.format(Locale.getDefault(), "%d%%", 0));
    }

    /**
     * The run is marked enabled before binding, so onStart tries again even if this bind returns
     * false. BIND_AUTO_CREATE creates the service if it is not already running.
     */
    public void startEncodeService() {
        setServiceEnabled(true);
        Intent serviceIntent = new Intent(getContext(), EncodeService.class);
        serviceBound = getContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds but leaves serviceEnabled set, so onStart binds again; the bound flag keeps a second
     * call from unbinding twice, and also unbinds a binding whose connection has not arrived yet.
     */
    public void pauseEncodeService() {
        if (encodeService != null) {
            encodeService.setCallback(null);
            encodeService = null;
        }
        if (serviceBound) {
            serviceBound = false;
            getContext().unbindService(serviceConnection);
        }
    }
    /**
     * Unlike pauseEncodeService, this stops the service and clears serviceEnabled. It only unbinds
     * once a connection has arrived, since encodeService is assigned in onServiceConnected.
     */
    public void stopEncodeService() {
        if (encodeService != null) {
            encodeService.setCallback(null);
            encodeService.stop();
            encodeService = null;
            serviceBound = false;
            getContext().unbindService(serviceConnection);
        }
        setServiceEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Binds again to a run that was enabled when the fragment last stopped.
        if (serviceEnabled)
            startEncodeService();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Every stop drops the callback and the binding, while serviceEnabled is kept for the next
        // onStart.
        pauseEncodeService();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the ad with its view and clears the reference so it is not destroyed twice.
        if (nativeAd != null)
            nativeAd.destroy();
        nativeAd = null;
    }

    /**
     * Resets every progress and total view to zero before a new run and shows the progress block
     * again, undoing setCompleteStatus.
     */
    public void applyInitialValues() {
        layProcess.setVisibility(View.VISIBLE);
        txtStatus.setVisibility(View.GONE);
        txtCurrentFileNumber.setVisibility(View.VISIBLE);

        txtCompressionRatio.setText("...");
        txtError.setText(String.format(Locale.getDefault(), "%d", 0));
        txtSuccess.setText(String.format(Locale.getDefault(), "%d", 0));
        txtCompressedSize.setText(Utils.bytesToString(0, false));
        txtProcessedSize.setText(Utils.bytesToString(0, false));
        txtCurrentFileNumber.setText(String.format(Locale.getDefault(), "%d/%d", 0, 0));
        txtCurrentFilename.setText("...");
        txtCurrentSize.setText(Utils.bytesToString(0, false));
        pbCurrentProgress.setProgress(0);
        txtCurrentProgress.setText(String.format(Locale.getDefault(), "%d%%", 0));
    }

    private void handleNavigation(boolean loading, boolean cancel, boolean success) {
        // Only the first matching case enables a button: loading enables cancel, otherwise any
        // success enables next, otherwise back.
        if (loading)
            ((MainActivity) getActivity()).setEnableCancel(true);
        else if (success)
            ((MainActivity) getActivity()).setEnableNext(true);
        else
            ((MainActivity) getActivity()).setEnableBack(true);
    }

    private double getCompressionRatio(long processed, long compressed) {
        // Gives the compressed size as a percent of the processed size: processed 2,000,000 and
        // compressed 500,000 give 25.0. When both are zero it returns 0, which the views show as
        // "...".
        return (processed == 0 && compressed == 0) ? 0 : (double) compressed / processed * 100d;
    }

    public Details getDetails() {
        return details;
    }
    public boolean isServiceEnabled() {
        return serviceEnabled;
    }
    public Results getResults() {
        return results;
    }

    public void setDetails(Details details) {
        this.details = details;
    }
    /**
     * Setting this alone neither binds nor unbinds; it only decides whether onStart binds.
     */
    public void setServiceEnabled(boolean serviceEnabled) {
        this.serviceEnabled = serviceEnabled;
    }
}
