/*
 * Lets the user build the list of audio files to compress, shown in a RecyclerView whose first
 * item is a placeholder that opens the system file chooser once read permission is granted. Chosen
 * URIs are read on a worker thread into AudioFile records with name, type, size and duration, then
 * added to an observable list on the UI thread. List changes drive both adapter notifications and
 * whether the activity's bottom navigation is enabled. Rows can be swiped away, addFiles appends
 * ready records, getDetails hands the real files and their totals onward, and startOver goes back
 * to the placeholder alone.
 */
package com.oblavan.audiocompressor.fragment;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.oblavan.audiocompressor.R;
import com.oblavan.audiocompressor.activity.MainActivity;
import com.oblavan.audiocompressor.constants.Flavor;
import com.oblavan.audiocompressor.constants.RequestCode;
import com.oblavan.audiocompressor.data.AudioFile;
import com.oblavan.audiocompressor.data.Details;
import com.oblavan.audiocompressor.misc.Ads;
import com.oblavan.audiocompressor.misc.AudioFileViewHolder;
import com.oblavan.filehelper.FileHelper;
import com.oblavan.filehelper.FileWrapper;
import com.oblavan.utils.AppUtils;
import com.oblavan.utils.Utils;
import com.oblavan.utils.adapter.GenericAdapter;
import com.oblavan.utils.classes.Toasted;
import com.oblavan.utils.view.WaitDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileChooseFragment extends Fragment {

    private RecyclerView recAudioFiles;
    private LinearLayout layAds;
    private AdView adBanner;

    private ObservableList<AudioFile> audioFiles;
    private GenericAdapter<AudioFileViewHolder> adapterAudioFiles;
    private FileHelper fileHelper;

    /**
     * Passes list changes on to the adapter, and inserts and removals also recheck the size. Moves
     * and whole-list changes are ignored, so bulk updates detach this callback and call
     * notifyDataSetChanged themselves.
     */
    private ObservableList.OnListChangedCallback listChangedCallback = new ObservableList.OnListChangedCallback<ObservableList<AudioFile>>() {
        @Override
        public void onItemRangeInserted(ObservableList<AudioFile> sender, int positionStart, int itemCount) {
            checkListSize();
            adapterAudioFiles.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(ObservableList<AudioFile> sender, int positionStart, int itemCount) {
            checkListSize();
            adapterAudioFiles.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(ObservableList<AudioFile> sender, int positionStart, int itemCount) {
            adapterAudioFiles.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(ObservableList<AudioFile> sender, int fromPosition, int toPosition, int itemCount) {

        }
        @Override
        public void onChanged(ObservableList<AudioFile> sender) {

        }
    };

    public FileChooseFragment() {
    }

    /**
     * Registers this fragment on MainActivity, so the activity can reach it to add files, collect
     * details or start over.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).fileChooseFragment = this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chooser launcher is registered in onCreate, since result launchers have to be
        // registered before the fragment starts.
        fileHelper = new FileHelper(getChooserCallback());
        fileHelper.registerChooserLauncher(this);
    }

    private FileHelper.FileChooserCallback getChooserCallback() {
        return new FileHelper.FileChooserCallback() {
            @Override
            public void onResult(Uri[] uris) {
                // The wait dialog stays open until the UI-thread step below dismisses it.
                WaitDialog dialog = new WaitDialog(getActivity());
                dialog.show();

                // The worker thread reads the files into its own list, and the UI thread adds them
                // with the callback detached, then reattaches it after a single
                // notifyDataSetChanged.
                audioFiles.removeOnListChangedCallback(listChangedCallback);
                // Kept for the worker thread, which may outlive this fragment's attachment.
                final Activity activity = getActivity();

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        List<AudioFile> loaded = new ArrayList<>();
                        FileWrapper wrapper;
                        // Each URI is read on its own, and one that throws is logged and skipped,
                        // so loaded may hold fewer files than were chosen.
                        for(Uri uri : uris) {
                            wrapper = new FileWrapper(activity, uri);

                            try {
                                String filename = wrapper.getName();
                                // getDuration opens the media on this worker thread and returns 0
                                // when it cannot read a duration.
                                AudioFile audioFile = new AudioFile(
                                        FilenameUtils.getBaseName(filename),
                                        wrapper.getUri().toString(),
                                        wrapper.getType(),
                                        FilenameUtils.getExtension(filename),
                                        getDuration(wrapper.getUri()),
                                        wrapper.length()
                                );
                                loaded.add(audioFile);
                            } catch(Exception e) {
                                Log.e(FileChooseFragment.class.getName(), Log.getStackTraceString(e));
                            }
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Detached meanwhile (the activity was destroyed): nothing to show.
                                if (!isAdded()) return;
                                // New files are appended after the placeholder, which stays at
                                // index 0.
                                audioFiles.addAll(loaded);
                                adapterAudioFiles.notifyDataSetChanged();
                                audioFiles.addOnListChangedCallback(listChangedCallback);
                                // Called directly because the detached callback did not see the
                                // insert.
                                checkListSize();
                                dialog.dismiss();
                            }
                        });
                    }
                };
                thread.start();
            }

            @Override
            public void onError(Exception e) {
                Toasted.showText(
                        getContext().getApplicationContext(),
                        getString(R.string.ds_an_error_occurred),
                        Toast.LENGTH_SHORT
                );
            }

            @Override
            public void onCancel() {
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_file_choose, container, false);

        recAudioFiles = root.findViewById(R.id.recAudioFiles);
        adBanner = root.findViewById(R.id.adBanner);
        layAds = root.findViewById(R.id.layAds);

        layAds.setVisibility(View.GONE);

        // Ads load only in the free flavor, and layAds stays hidden until an ad loads, so a failed
        // load shows nothing.
        if(Flavor.get().equals("free")) {
            adBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    layAds.setVisibility(View.VISIBLE);
                }
            });
            adBanner.loadAd(Ads.getAdRequest());
        }

        // The callback is attached before the placeholder is added at the end of this method, so
        // that first insert already notifies the adapter and disables navigation.
        audioFiles = new ObservableArrayList<>();
        audioFiles.addOnListChangedCallback(listChangedCallback);
        adapterAudioFiles = new GenericAdapter<>(getContext(), R.layout.item_audio, new GenericAdapter.InstanceCallback<AudioFileViewHolder>() {
            @Override
            public AudioFileViewHolder onCreateViewHolder(View itemView) {
                return new AudioFileViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(AudioFileViewHolder holder, int position) {
                AudioFile audioFile = audioFiles.get(position);
                // The placeholder item is drawn as the choose-files button instead of a file row.
                if(audioFile.isDummy()) {
                    holder.getDummyView().setVisibility(View.VISIBLE);
                    holder.getFileView().setVisibility(View.GONE);
                    holder.getLayChooseFiles().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On Android 13 and later the check and request are for media-audio
                            // read permission together with notifications, and below that for
                            // storage read/write. The chooser opens only when permission is
                            // already held.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if( AppUtils.hasReadMediaAudioPermissions(getActivity()) ) {
                                    // Allows multiple selection, filtered to audio and video MIME
                                    // types.
                                    fileHelper.openChooser(true, new String[]{"audio/*", "video/*"});
                                } else {
                                    AppUtils.requestReadMediaAudioPermissionsAndNotifications(FileChooseFragment.this, RequestCode.RW_PERMISSIONS);
                                }
                            } else {
                                if ( AppUtils.hasRWPermissions(getActivity()) ) {
                                    fileHelper.openChooser(true, new String[]{"audio/*", "video/*"});
                                } else {
                                    AppUtils.requestRWPermissions(FileChooseFragment.this, RequestCode.RW_PERMISSIONS);
                                }
                            }
                        }
                    });
                } else {
                    holder.getDummyView().setVisibility(View.GONE);
                    holder.getFileView().setVisibility(View.VISIBLE);
                    holder.getTxtExt().setText(audioFile.getExt());
                    holder.getTxtFilename().setText(audioFile.getFilename());
                    holder.getTxtFormat().setText(audioFile.getType());
                    holder.getTxtSize().setText(Utils.bytesToString(audioFile.getSize(), false));
                    // Durations are in milliseconds, so 205400 is shown as 205 seconds, and a 0
                    // left by a failed read shows "-".
                    if(audioFile.getDuration() > 0) {
                        holder.getTxtDuration().setText(Utils.secondsToTimeString(audioFile.getDuration()/1000) );
                    } else {
                        holder.getTxtDuration().setText("-");
                    }
                }
            }

            @Override
            public int getItemCount() {
                return audioFiles.size();
            }
        });

        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // The placeholder has no swipe directions, while file rows can be swiped left or
                // right to remove them.
                int pos = viewHolder.getAdapterPosition();
                if(audioFiles.get(pos).isDummy()) {
                    return makeMovementFlags(0, 0);
                } else {
                    return makeMovementFlags(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
                }
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                int pos = viewHolder.getAdapterPosition();
                // The removal goes through listChangedCallback, which notifies the adapter and
                // rechecks the count.
                audioFiles.remove(pos);
            }
        }).attachToRecyclerView(recAudioFiles);

        audioFiles.add(new AudioFile());
        adapterAudioFiles.setOn(recAudioFiles, false);

        return root;
    }

    /**
     * Same pattern as the chooser result: items are added on the UI thread with the list callback
     * detached.
     */
    public void addFiles(AudioFile[] newAudioFiles) {
        WaitDialog dialog = new WaitDialog(getActivity());
        dialog.show();
        audioFiles.removeOnListChangedCallback(listChangedCallback);
        final Activity activity = getActivity();
        Thread thread = new Thread() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        audioFiles.addAll(Arrays.asList(newAudioFiles));
                        adapterAudioFiles.notifyDataSetChanged();
                        audioFiles.addOnListChangedCallback(listChangedCallback);
                        checkListSize();
                        dialog.dismiss();
                    }
                });
            }
        };
        thread.start();
    }

    private void checkListSize() {
        // Navigation is enabled only when at least one real file sits beside the placeholder, so a
        // size of 1 disables it and a size of 2 enables it.
        if(audioFiles.size() > 1) {
            ((MainActivity) getActivity()).setEnabledBottomNavigation(true);
        } else {
            ((MainActivity) getActivity()).setEnabledBottomNavigation(false);
        }
    }

    /**
     * Reads the container's duration metadata in milliseconds. Any failure leaves 0, including a
     * missing value that makes parseLong throw. The retriever is released in finally, and errors
     * from release are ignored.
     */
    private long getDuration(Uri uri) {
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(time);
        } catch (Exception e) {
            Log.e(getClass().getName(), Log.getStackTraceString(e));
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {}
        }
        return duration;
    }

    /**
     * Gathers every non-placeholder item in list order and sums their sizes and durations. For
     * example, files of 1000 and 3000 bytes give totalSize 4000.
     */
    public Details getDetails() {
        List<AudioFile> copy = new ArrayList<>();
        long totalSize = 0;
        long totalDuration = 0;

        for (AudioFile file : audioFiles) {
            if (!file.isDummy()) {
                totalSize += file.getSize();
                totalDuration += file.getDuration();
                copy.add(file);
            }
        }

        Details details = new Details();
        details.setFileDetails(copy.toArray(new AudioFile[0]), totalSize, totalDuration);

        return details;
    }

    /**
     * Clears the list while the callback is detached, so no removal events fire. It then
     * reattaches the callback before adding the placeholder, so that insert notifies the adapter
     * and navigation ends up disabled.
     */
    public void startOver() {
        audioFiles.removeOnListChangedCallback(listChangedCallback);
        audioFiles.clear();
        adapterAudioFiles.notifyDataSetChanged();
        audioFiles.addOnListChangedCallback(listChangedCallback);
        audioFiles.add(new AudioFile());
        checkListSize();
    }

    /**
     * Returns the live list, so a caller's changes pass through the same callback.
     */
    public ObservableList<AudioFile> getAudioFiles() {
        return audioFiles;
    }
}
