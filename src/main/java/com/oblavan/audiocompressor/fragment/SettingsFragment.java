/*
 * Collects audio compression settings in one of two modes, picked by a toggle: a single
 * compression level on a seek bar, or explicit bit rate, sample rate, channel and profile
 * spinners. Every change is written at once to the default SharedPreferences, and applyPreferences
 * restores those values each time the view is built. The hosting activity passes in a Details
 * object with setDetails and then calls applyDetails, which shows the file count, the total size
 * and an estimated output size (total duration times a multiplier picked by bit rate index).
 * getCompressionDetails writes the chosen indexes into that same Details object and returns it.
 * startOver clears it again.
 */
package com.oblavan.audiocompressor.fragment;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.oblavan.audiocompressor.R;
import com.oblavan.audiocompressor.activity.MainActivity;
import com.oblavan.audiocompressor.constants.Parameter;
import com.oblavan.audiocompressor.constants.PreferenceKey;
import com.oblavan.audiocompressor.data.Details;
import com.oblavan.audiocompressor.data.OutputDirectory;
import com.oblavan.audiocompressor.misc.InfoDialog;
import com.oblavan.filehelper.DirectoryHelper;
import com.oblavan.filehelper.FileWrapper;
import com.oblavan.utils.Utils;
import com.oblavan.utils.ViewAnimation;
import com.oblavan.utils.classes.Toasted;

import java.util.Locale;

public class SettingsFragment extends Fragment {

    /**
     * Keeps the output folder picked through the chooser; check() is called before its name is
     * shown.
     */
    private OutputDirectory outputDirectory;
    private SharedPreferences preferences;
    /**
     * Null until setDetails runs and again after startOver; getCompressionDetails and applyDetails
     * dereference it without a check.
     */
    private Details details;
    private DirectoryHelper directoryHelper;
    /**
     * Receives the most recent estimate each time applyCompressedSizeGuess computes one.
     */
    private long compressedSize;

    // Views
    private TextView txtChooseDir, txtFileCount, txtTotalSize, txtCompressedSize, txtCompressionLevel;
    private TextView txtOutputDirHelp, txtCompressionModeHelp, txtCompressionLevelHelp;
    private Spinner spnBitRate, spnSampleRate, spnChannels, spnProfile;
    private SeekBar skbCompressionLevel;
    private ToggleButton toggleSettingsMode;
    private CardView cardCompressionLevel, cardEncodeSettings;

    /**
     * Lets MainActivity reach this fragment so it can call setDetails, applyDetails,
     * directoryUriInvalid and startOver.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).settingsFragment = this;
    }

    /**
     * The helper and its callback are created here, before any view exists, so the callback
     * reaches txtChooseDir only through the field set later in onCreateView.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        directoryHelper = new DirectoryHelper(getChooserCallback());
        directoryHelper.registerChooserLauncher(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        outputDirectory = new OutputDirectory(getContext());
    }

    public View onCreateView(LayoutInflater inflater,
    ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        txtChooseDir = view.findViewById(R.id.txtChooseDir);
        spnBitRate = view.findViewById(R.id.spnBitRate);
        spnSampleRate = view.findViewById(R.id.spnSampleRate);
        spnChannels = view.findViewById(R.id.spnChannels);
        spnProfile = view.findViewById(R.id.spnProfile);
        skbCompressionLevel = view.findViewById(R.id.skbCompressionLevel);
        txtCompressionLevel = view.findViewById(R.id.txtCompressionLevel);
        toggleSettingsMode = view.findViewById(R.id.toggleSettingsMode);
        cardCompressionLevel = view.findViewById(R.id.cardCompressionLevel);
        cardEncodeSettings = view.findViewById(R.id.cardEncodeSettings);
        txtFileCount = view.findViewById(R.id.txtFileCount);
        txtTotalSize = view.findViewById(R.id.txtTotalSize);
        txtCompressedSize = view.findViewById(R.id.txtCompressedSize);
        txtOutputDirHelp = view.findViewById(R.id.txtOutputDirHelp);
        txtCompressionModeHelp = view.findViewById(R.id.txtCompressionModeHelp);
        txtCompressionLevelHelp = view.findViewById(R.id.txtCompressionLevelHelp);

        txtOutputDirHelp.setOnClickListener(v -> new InfoDialog().show(getActivity(),
                getString(R.string.settings_output_dir_help), getString(R.string.help)));

        txtCompressionLevelHelp.setOnClickListener(v -> new InfoDialog().show(getActivity(),
                getString(R.string.settings_compression_level_help), getString(R.string.help)));

        txtCompressionModeHelp.setOnClickListener(v -> new InfoDialog().show(getActivity(),
                getString(R.string.settings_mode_help), getString(R.string.help)));

        toggleSettingsMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The mode is saved before the cards are swapped, and the estimate is recomputed
                // because its bit rate source switches between the spinner and the seek bar.
                preferences.edit().putBoolean(PreferenceKey.SETTINGS_MODE, isChecked).apply();
                if(isChecked) {
                    ViewAnimation.expandViewVertical(cardEncodeSettings);
                    ViewAnimation.collapseViewVertical(cardCompressionLevel);
                } else {
                    ViewAnimation.expandViewVertical(cardCompressionLevel);
                    ViewAnimation.collapseViewVertical(cardEncodeSettings);
                }
                applyCompressedSizeGuess();
            }
        });

        skbCompressionLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is zero-based, so the label adds one: progress 0 shows level 1. The
                // preference keeps the raw progress, which applyPreferences feeds back into
                // setProgress.
                txtCompressionLevel.setText(String.format(Locale.getDefault(), "%d", progress + 1));
                preferences.edit().putInt(PreferenceKey.COMPRESSION_LEVEL, progress).apply();
                applyCompressedSizeGuess();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Sets the label for the starting progress, because the listener runs only when the
        // progress changes.
        txtCompressionLevel.setText(String.format(Locale.getDefault(), "%d",
                skbCompressionLevel.getProgress() + 1));

        txtChooseDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directoryHelper.openChooser();
            }
        });

        setupSpinners();
        applyPreferences();

        return view;
    }

    private DirectoryHelper.DirectoryChooserCallback getChooserCallback() {
        return new DirectoryHelper.DirectoryChooserCallback() {
            @Override
            public void onResult(Uri uri) {
                try {
                    FileWrapper f = new FileWrapper(getContext(), uri);
                    // A folder that is not both readable and writable, or that has no name, is
                    // dropped silently: nothing is stored and the label keeps its old text.
                    if (!f.canWrite() || !f.canRead() || f.getName() == null) {
                        return;
                    }
                    outputDirectory.setDirUri(uri);
                    txtChooseDir.setText(f.getName());
                } catch (Exception e) {
                    Log.e(FileChooseFragment.class.getName(), Log.getStackTraceString(e));
                    Toasted.showText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
                }
            }
            @Override
            public void onError(Exception e) {
                Toasted.showText(getContext().getApplicationContext(),
                        getString(R.string.ds_an_error_occurred), Toast.LENGTH_SHORT);
            }
            @Override
            public void onCancel() {}
        };
    }

    private void setupSpinners() {
        setupSpinner(spnSampleRate, Parameter.SAMPLE_RATE_STRING);
        setupSpinner(spnChannels, Parameter.CHANNELS_STRING);
        setupSpinner(spnProfile, Parameter.PROFILE_STRING);
        // Each profile has its own bit rate list, so picking a profile rebuilds the bit rate
        // spinner and then restores the saved bit rate index into the new list.
        spnProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                preferences.edit().putInt(PreferenceKey.PROFILE, position).apply();
                setupSpinnerBitRate(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spnBitRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The saved value is a position in the current profile's list, not a rate.
                preferences.edit().putInt(PreferenceKey.BIT_RATE, position).apply();
                applyCompressedSizeGuess();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spnChannels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                preferences.edit().putInt(PreferenceKey.CHANNELS, position).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spnSampleRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                preferences.edit().putInt(PreferenceKey.SAMPLE_RATE, position).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Builds a first bit rate list for whatever profile is selected now; applyPreferences then
        // selects the saved profile, and the profile listener rebuilds the list for it.
        setupSpinnerBitRate(spnProfile.getSelectedItemPosition());
    }

    private void setupSpinner(Spinner spinner, String[] array) {
        spinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_item, array));
    }

    /**
     * Profile positions 0, 1 and 2 select the LC, HE and HE v2 lists; any other position leaves
     * the current adapter in place. The saved index is kept only if it fits the new list. For
     * example, a saved 9 against an 8-entry list falls back to position 4.
     */
    private void setupSpinnerBitRate(int profilePosition) {
        if(profilePosition == 0)
            setupSpinner(spnBitRate, Parameter.BIT_RATE_LC_STRING);
        else if(profilePosition == 1)
            setupSpinner(spnBitRate, Parameter.BIT_RATE_HE_STRING);
        else if(profilePosition == 2)
            setupSpinner(spnBitRate, Parameter.BIT_RATE_HE_V2_STRING);
        int i = preferences.getInt(PreferenceKey.BIT_RATE, 4);
        if(i < spnBitRate.getAdapter().getCount())
            spnBitRate.setSelection(i);
        else spnBitRate.setSelection(4);
    }

    /**
     * Puts back the prompt text when the activity finds the stored output folder unusable.
     */
    public void directoryUriInvalid() {
        txtChooseDir.setText(R.string.tap_here_to_choose_dir);
    }

    /**
     * Needs setDetails first. It also reloads the folder name, since the folder may have been
     * checked or changed after the view was built. A failure while resolving the name is ignored,
     * and the previous label stays.
     */
    public void applyDetails() {
        txtFileCount.setText(String.format(Locale.getDefault(), "%d", details.getAudioFiles().length));
        txtTotalSize.setText(Utils.bytesToString(details.getTotalSize(), false));
        if(outputDirectory.check()) {
            try {
                txtChooseDir.setText(outputDirectory.getFileWrapper(getContext()).getName());
            } catch (Exception e) {}
        }
        applyCompressedSizeGuess();
    }

    private void applyCompressedSizeGuess() {
        // details is null until setDetails is called and again after startOver. In that case the
        // estimate is left as it is.
        if(details != null) {
            long calculatedSize;
            if(toggleSettingsMode.isChecked()) {
                // The spinner position is used directly as the index into the multiplier table.
                calculatedSize = (long) (details.getTotalDuration() * Parameter.BIT_RATE_PREDICT_MULTIPLIER[spnBitRate.getSelectedItemPosition()]);
                compressedSize = calculatedSize;
                txtCompressedSize.setText(String.format("\u2248 %s", Utils.bytesToString(calculatedSize, false)));
            } else {
                // Higher compression level maps to a lower bit rate index
                int i = skbCompressionLevel.getMax() - skbCompressionLevel.getProgress() + 2;
                // Worked example, assuming a seek bar max of 7: progress 3 (level 4) gives index 7
                // - 3 + 2 = 6, and progress 7 (level 8) gives index 2. The index therefore ranges
                // from 2 up to max + 2.
                calculatedSize = (long) (details.getTotalDuration() * Parameter.BIT_RATE_PREDICT_MULTIPLIER[i]);
                compressedSize = calculatedSize;
                txtCompressedSize.setText(String.format("\u2248 %s", Utils.bytesToString(calculatedSize, false)));
            }
        }
    }

    /**
     * In spinner mode the four selected positions are passed on as they are. In level mode only
     * the bit rate index comes from the seek bar (same formula as the estimate). Sample rate and
     * channels are fixed at positions 7 and 1. The profile is position 2 (the HE v2 list) when the
     * index is 2 or less, which happens only at full progress; otherwise it is position 1 (HE).
     */
    public Details getCompressionDetails() {
        if(toggleSettingsMode.isChecked()){
            details.setCompressionDetails(
                    spnBitRate.getSelectedItemPosition(),
                    spnSampleRate.getSelectedItemPosition(),
                    spnChannels.getSelectedItemPosition(),
                    spnProfile.getSelectedItemPosition());
            return details;
        } else {
            int bitRate = skbCompressionLevel.getMax() - skbCompressionLevel.getProgress() + 2;
            if(bitRate <= 2) details.setCompressionDetails(bitRate, 7, 1, 2);
            else details.setCompressionDetails(bitRate, 7, 1, 1);
            return details;
        }
    }

    /**
     * Defaults when nothing is saved: level mode, level progress 3, sample rate 7, channels 1,
     * profile 1. The spinners must already have adapters from setupSpinners, or setSelection has
     * no items to select.
     */
    private void applyPreferences() {
        boolean settingsMode = preferences.getBoolean(PreferenceKey.SETTINGS_MODE, false);
        int compressionLevel = preferences.getInt(PreferenceKey.COMPRESSION_LEVEL, 3);
        int sampleRate = preferences.getInt(PreferenceKey.SAMPLE_RATE, 7);
        int channels = preferences.getInt(PreferenceKey.CHANNELS, 1);
        int profile = preferences.getInt(PreferenceKey.PROFILE, 1);
        if(outputDirectory.check()) {
            try {
                txtChooseDir.setText(outputDirectory.getFileWrapper(getContext()).getName());
            } catch (Exception e) {}
        }
        toggleSettingsMode.setChecked(settingsMode);
        skbCompressionLevel.setProgress(compressionLevel);
        spnSampleRate.setSelection(sampleRate);
        spnChannels.setSelection(channels);
        spnProfile.setSelection(profile);
        // Visibility is set directly and without animation, because setChecked fires the toggle
        // listener only when the state actually changes. With the default unchecked state nothing
        // else would hide the encode settings card.
        if(toggleSettingsMode.isChecked()) {
            cardCompressionLevel.setVisibility(View.GONE);
            cardEncodeSettings.setVisibility(View.VISIBLE);
        } else {
            cardCompressionLevel.setVisibility(View.VISIBLE);
            cardEncodeSettings.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the loaded details and the summary texts, and makes estimate updates do nothing.
     * setDetails must be called again before applyDetails or getCompressionDetails.
     */
    public void startOver() {
        details = null;
        txtCompressedSize.setText("");
        txtFileCount.setText("");
        txtTotalSize.setText("");
    }

    public Details getDetails() {
        return details;
    }

    /**
     * Only stores the reference and updates no views; call applyDetails afterwards to show the
     * counts and the estimate.
     */
    public void setDetails(Details details) {
        this.details = details;
    }
}
