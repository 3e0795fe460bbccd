/*
 * Shows the summary screen after a batch run. The host activity registers this fragment on itself.
 * Callers pass in Details and Results through the setters, then call applyDetails and applyResults
 * to copy them into the text views. The buttons open the output folder, restart through
 * MainActivity, open a rating page, or open a store page for another package. In the "free" flavor
 * a native ad is requested; its container appears only once an ad arrives, and the ad is destroyed
 * with the view. The setters only store references, so the apply methods must run after both the
 * setters and onCreateView.
 */
package com.oblavan.audiocompressor.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.oblavan.audiocompressor.R;
import com.oblavan.audiocompressor.activity.MainActivity;
import com.oblavan.audiocompressor.constants.Flavor;
import com.oblavan.audiocompressor.data.Details;
import com.oblavan.audiocompressor.data.OutputDirectory;
import com.oblavan.audiocompressor.data.Results;
import com.oblavan.audiocompressor.misc.Ads;
import com.oblavan.folderview.DirectoryView;
import com.oblavan.nativeads.NativeTemplateStyle;
import com.oblavan.nativeads.TemplateView;
import com.oblavan.utils.IntentUtils;
import com.oblavan.utils.Utils;
import com.oblavan.utils.classes.Toasted;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Locale;

public class FinishedFragment extends Fragment {

    private TemplateView adNative;
    /**
     * Kept only so onDestroyView can destroy the loaded ad; it is null until the load callback
     * fires and again after the view is destroyed.
     */
    private NativeAd nativeAd;

    private Details details;
    private Results results;
    /**
     * Created in onCreate from the fragment context and read by the view-files click and by
     * applyDetails to name the output folder.
     */
    private OutputDirectory outputDirectory;

    private TextView txtFileCount;
    private TextView txtTotalSize;
    private TextView txtOutputDirectory;
    private TextView txtError;
    private TextView txtSuccess;
    private TextView txtCompressedSize;
    private TextView txtProcessedSize;
    private TextView txtCompressionRatio;

    private LinearLayout layViewFiles;
    private LinearLayout layRestartApp;
    private LinearLayout layRateUs;
    private LinearLayout layRemoveAds;
    private LinearLayout layFreeMode;
    private LinearLayout layAds;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Publishes this instance through a field on the host so the activity can reach it; the
        // cast requires the host to be MainActivity.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).finishedFragment = this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the directory exists before any click listener or
        // apply method can read it.
        outputDirectory = new OutputDirectory(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_finished, container, false);

        txtFileCount = view.findViewById(R.id.txtFileCount);
        txtTotalSize = view.findViewById(R.id.txtTotalSize);
        txtOutputDirectory = view.findViewById(R.id.txtOutputDir);
        txtSuccess = view.findViewById(R.id.txtSuccess);
        txtError = view.findViewById(R.id.txtError);
        txtCompressedSize = view.findViewById(R.id.txtCompressedSize);
        txtCompressionRatio = view.findViewById(R.id.txtCompressionRatio);
        txtProcessedSize = view.findViewById(R.id.txtProcessedSize);

        layViewFiles = view.findViewById(R.id.layViewFiles);
        layRestartApp = view.findViewById(R.id.layRestartApp);
        layRateUs = view.findViewById(R.id.layRateUs);
        layRemoveAds = view.findViewById(R.id.layRemoveAds);
        layFreeMode = view.findViewById(R.id.layFreeMode);
        layAds = view.findViewById(R.id.layAds);

        adNative = view.findViewById(R.id.adNative);

        // The ad container starts hidden and only the load callback shows it, so a failed or
        // skipped load leaves no empty slot.
        layAds.setVisibility(View.GONE);
        // The "no_ads" flavor hides the free-mode row; only the "free" flavor below requests an ad
        // at all.
        if (Flavor.get().equals("no_ads"))
            layFreeMode.setVisibility(View.GONE);
        if (Flavor.get().equals("free"))
            new AdLoader.Builder(getContext(), getString(R.string.admob_native_1))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {

                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

                        adNative.setStyles(styles);
                        adNative.setNativeAd(nativeAd);
                        // The listener runs later, after the request returns; the reference is
                        // stored so onDestroyView can release the ad.
                        FinishedFragment.this.nativeAd = nativeAd;

                        layAds.setVisibility(View.VISIBLE);

                    }
                })
                .build().loadAd(Ads.getAdRequest());

        layViewFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception while resolving the directory URI or opening the viewer is
                    // logged with its stack trace and shown as a short generic toast instead of
                    // propagating out of the click.
                    Uri dirUri = outputDirectory.getDirUri();
                    DirectoryView.view(getContext(), dirUri, getString(R.string.view_files), true);
                } catch (Exception ex) {
                    Log.e(FinishedFragment.class.getName(), Log.getStackTraceString(ex));
                    Toasted.showText(getContext(), getString(R.string.ds_an_error_occurred), Toast.LENGTH_SHORT);
                }
            }
        });
        layRestartApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).startOver();
            }
        });
        layRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.intentRateApp(getActivity());
            }
        });
        // Opens the store listing for the package name held in the paid_app_package_name string
        // resource.
        layRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.intentGooglePlay(getActivity(), getString(R.string.paid_app_package_name));
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the ad together with its view and clears the reference, so a later
        // onDestroyView does not destroy the same ad again.
        if (nativeAd != null)
            nativeAd.destroy();
        nativeAd = null;
    }

    /**
     * Needs setDetails and onCreateView to have run first. The file count is the length of the
     * audio file array, formatted in the default locale. Any exception while reading the output
     * folder name is caught and the text is left as it was.
     */
    public void applyDetails() {
        txtFileCount.setText(String.format(Locale.getDefault(), "%d", details.getAudioFiles().length));
        txtTotalSize.setText(Utils.bytesToString(details.getTotalSize(), false));
        try {
            txtOutputDirectory.setText(outputDirectory.getFileWrapper(getContext()).getName());
        } catch (Exception ex) {}
    }
    /**
     * Copies the stored Results into the views. A ratio of exactly 0 shows "..." instead of a
     * number; otherwise the ratio gets one decimal and digit grouping, so 42.35 shows as "42.4%"
     * in an English locale.
     */
    public void applyResults() {
        txtError.setText(String.format(Locale.getDefault(), "%d", results.getError()));
        txtSuccess.setText(String.format(Locale.getDefault(), "%d", results.getSuccess()));
        txtCompressedSize.setText(Utils.bytesToString(results.getCompressedLength(), false));
        txtProcessedSize.setText(Utils.bytesToString(results.getProcessedLength(), false));
        double ratio = results.getCompressionRatio();
        if (ratio == 0)
            txtCompressionRatio.setText("...");
        else
            txtCompressionRatio.setText(String.format(Locale.getDefault(), "%,.1f%%", ratio));
    }

    public Details getDetails() {
        return details;
    }
    public Results getResults() {
        return results;
    }

    public void setDetails(Details details) {
        this.details = details;
    }
    public void setResults(Results results) {
        this.results = results;
    }
}
