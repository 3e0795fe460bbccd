/*
 * Drives a four-step compression wizard in a pager that cannot be swiped: file choice, settings,
 * processing and results. The bottom navigation bar is rebuilt on page changes so it holds only
 * the buttons that apply there. back, next and start copy the Details object from one step's
 * fragment into the next before it is shown. start hands those details to EncodeService as a
 * foreground service, and cancel sends that service a second command. Other classes can call the
 * public setEnable methods and startOver to change the bar or reset the wizard. In the free flavor
 * an interstitial ad is kept loaded and shown when advancing.
 */
package com.oblavan.audiocompressor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.oblavan.audiocompressor.R;
import com.oblavan.audiocompressor.constants.Flavor;
import com.oblavan.audiocompressor.data.Details;
import com.oblavan.audiocompressor.data.OutputDirectory;
import com.oblavan.audiocompressor.encode.EncodeService;
import com.oblavan.audiocompressor.encode.ServiceMonitor;
import com.oblavan.audiocompressor.fragment.FileChooseFragment;
import com.oblavan.audiocompressor.fragment.FinishedFragment;
import com.oblavan.audiocompressor.fragment.ProcessFragment;
import com.oblavan.audiocompressor.fragment.SettingsFragment;
import com.oblavan.audiocompressor.misc.Ads;
import com.oblavan.audiocompressor.pager.SectionsPagerAdapter;
import com.oblavan.utils.classes.TabViewPager;
import com.oblavan.utils.classes.Toasted;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MainActivity extends AppCompatActivity {

    /**
     * This class only reads the four fragment fields, so they must be set before back, next, start
     * or startOver run, or those calls throw NullPointerException.
     */
    public FileChooseFragment fileChooseFragment;
    public SettingsFragment settingsFragment;
    public ProcessFragment processFragment;
    public FinishedFragment finishedFragment;
    private TabViewPager viewPager;
    private SectionsPagerAdapter sectionsPagerAdapter;
    private LinearLayout navigationLayout;
    private FrameLayout layBack;
    private FrameLayout layNext;
    private FrameLayout layStart;
    private FrameLayout layCancel;
    /**
     * Null until an ad loads, after a failed load, and right after a loaded ad has been shown.
     */
    private InterstitialAd adInterstitial;
    /**
     * start checks it before encoding and clears it when the check fails.
     */
    private OutputDirectory outputDirectory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);

        viewPager = findViewById(R.id.view_pager);
        // A limit of 5 is more than the three neighbours any of the four pages can have, so every
        // fragment stays alive and keeps its state while the user moves between steps.
        viewPager.setOffscreenPageLimit(5);
        // With swiping off, page changes happen only through the navigation buttons and the
        // methods below.
        viewPager.setSwipeEnabled(false);

        outputDirectory = new OutputDirectory(MainActivity.this);

        // The array order fixes the page indices used throughout: 0 files, 1 settings, 2 process,
        // 3 finished.
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), new Fragment[] {
                new FileChooseFragment(),
                new SettingsFragment(),
                new ProcessFragment(),
                new FinishedFragment()
        });

        viewPager.setAdapter(sectionsPagerAdapter);

        navigationLayout = findViewById(R.id.navigationLayout);
        layBack = findViewById(R.id.layBack);
        layNext = findViewById(R.id.layNext);
        layStart = findViewById(R.id.layStart);
        layCancel = findViewById(R.id.layCancel);

        // Only the free flavor initializes ads and requests the first interstitial; other flavors
        // leave adInterstitial null, so every show below is skipped.
        if (Flavor.get().equals("free")) {
            Ads.initialize(this);
            interstitialLoad();
        }

        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                back();
            }
        });

        layNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        layStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        layCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                checkNavigation(position);
            }
        });

        // ViewPager does not call onPageSelected for the initial page, so the bar is set up once
        // here.
        checkNavigation(viewPager.getCurrentItem());
    }

    /**
     * Page 0 shows only Next, and page 1 shows Back and Start. Page 2 leaves the bar unchanged, so
     * whatever the last setEnable call set remains. Page 3 hides the bar, and any other index does
     * nothing.
     */
    public void checkNavigation(int position) {
        if (position == 0) {
            navigationLayout.removeAllViews();
            navigationLayout.addView(layNext);
        } else if (position == 1) {
            navigationLayout.removeAllViews();
            navigationLayout.addView(layBack);
            navigationLayout.addView(layStart);
        } else if (position == 2) {

        } else if (position == 3) {
            setEnabledBottomNavigation(false);
        }
    }

    /**
     * Requests one interstitial. When a loaded ad is shown, the callback drops it and requests the
     * next one, so at most one ad is held at a time. A failed load leaves the field null, and no
     * further load is requested here.
     */
    private void interstitialLoad() {
        InterstitialAd.load(MainActivity.this, getString(R.string.admob_intersticial_0), Ads.getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                    adInterstitial = interstitialAd;

                    adInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            adInterstitial = null;
                            interstitialLoad();
                        }
                    });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adInterstitial = null;
            }
        });
    }

    /**
     * From settings, returns to file choice and re-adds the settings files when details exist and
     * the file-list size minus one differs from their count. For example, a list of 4 against 3
     * files is left alone, but against 2 files the files are re-added. From processing, returns to
     * settings and copies the processing details into settings only if settings has none. Without
     * processing details it goes on to page 0.
     */
    private void back() {
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);

            if (settingsFragment.getDetails() != null &&
                    fileChooseFragment.getAudioFiles().size() - 1 != settingsFragment.getDetails().getAudioFiles().length) {
                fileChooseFragment.addFiles(settingsFragment.getDetails().getAudioFiles());
            }

        } else if (viewPager.getCurrentItem() == 2) {
            viewPager.setCurrentItem(1);

            if (processFragment.getDetails() != null) {
                if (settingsFragment.getDetails() == null) {
                    settingsFragment.setDetails(processFragment.getDetails());
                    settingsFragment.applyDetails();
                }
            } else {
                viewPager.setCurrentItem(0);
            }


        }
    }

    /**
     * Advances only from page 0 or page 2; page 1 moves on through start, and page 3 has no next
     * step. Each move switches the page first, then copies and applies details into the target
     * fragment, plus results when leaving page 2. In the free flavor it then shows the
     * interstitial if one is loaded.
     */
    private void next() {
        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(1);

            settingsFragment.setDetails(fileChooseFragment.getDetails());
            settingsFragment.applyDetails();

            if (Flavor.get().equals("free")) {
                if (adInterstitial != null) {
                    adInterstitial.show(MainActivity.this);
                }
            }
        } else if (viewPager.getCurrentItem() == 2) {
            viewPager.setCurrentItem(3);

            finishedFragment.setDetails(processFragment.getDetails());
            finishedFragment.applyDetails();

            finishedFragment.setResults(processFragment.getResults());
            finishedFragment.applyResults();

            if (Flavor.get().equals("free")) {
                if (adInterstitial != null) {
                    adInterstitial.show(MainActivity.this);
                }
            }
        }
    }

    /**
     * Reads the settings before checking the output directory. If the check fails, it clears the
     * stored directory, marks it invalid in settings, shows a toast and stays on page 1.
     */
    private void start() {
        Details details = settingsFragment.getCompressionDetails();

        if(outputDirectory.check()) {
            viewPager.setCurrentItem(2);

            processFragment.setDetails(details);
            processFragment.applyInitialValues();
            processFragment.startEncodeService();

            Intent intent = new Intent(MainActivity.this, EncodeService.class);
            intent.putExtra(EncodeService.COMMAND, EncodeService.COMMAND_START);
            intent.putExtra(EncodeService.PARAM_DETAILS, details);

            // ContextCompat falls back to startService below Android O, so this call works on
            // every API level.
            ContextCompat.startForegroundService(MainActivity.this, intent);

            // Hides the bar, since the processing page itself does not rebuild it.
            setEnabledBottomNavigation(false);
        } else {
            outputDirectory.clear();
            settingsFragment.directoryUriInvalid();

            Toasted.showText(getApplicationContext(), getString(R.string.must_choose_output_dir), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sends COMMAND_CANCEL only while ServiceMonitor reports the service running, so a tap after
     * encoding has ended does not start a new service instance.
     */
    private void cancel() {
        if (ServiceMonitor.isRunning()) {
            Intent intent = new Intent(MainActivity.this, EncodeService.class);
            intent.putExtra(EncodeService.COMMAND, EncodeService.COMMAND_CANCEL);

            ContextCompat.startForegroundService(MainActivity.this, intent);
        }
    }

    /**
     * Resets settings and then the file list before returning to page 0, and the page change runs
     * checkNavigation.
     */
    public void startOver() {
        settingsFragment.startOver();
        fileChooseFragment.startOver();

        viewPager.setCurrentItem(0);
    }

    /**
     * All four setEnable methods follow one pattern: true makes the bar visible with only that one
     * button, and false hides the bar and removes every button.
     */
    public void setEnableCancel(boolean enable) {
        if (enable) {
            setEnabledBottomNavigation(true);
            navigationLayout.removeAllViews();
            navigationLayout.addView(layCancel);
        } else {
            setEnabledBottomNavigation(false);
            navigationLayout.removeAllViews();
        }
    }

    public void setEnableNext(boolean enable) {
        if (enable) {
            setEnabledBottomNavigation(true);
            navigationLayout.removeAllViews();
            navigationLayout.addView(layNext);
        } else {
            setEnabledBottomNavigation(false);
            navigationLayout.removeAllViews();
        }
    }

    public void setEnableStart(boolean enable) {
        if (enable) {
            setEnabledBottomNavigation(true);
            navigationLayout.removeAllViews();
            navigationLayout.addView(layStart);
        } else {
            setEnabledBottomNavigation(false);
            navigationLayout.removeAllViews();
        }
    }

    public void setEnableBack(boolean enable) {
        if (enable) {
            setEnabledBottomNavigation(true);
            navigationLayout.removeAllViews();
            navigationLayout.addView(layBack);
        } else {
            setEnabledBottomNavigation(false);
            navigationLayout.removeAllViews();
        }
    }

    /**
     * Changes only visibility; the buttons inside stay as they were, so callers rebuild them
     * separately.
     */
    public void setEnabledBottomNavigation(boolean enable) {
        if (enable) {
            navigationLayout.setVisibility(View.VISIBLE);
        } else {
            navigationLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the About item is handled, and the method returns false for every item.
        if (item.getItemId() == R.id.menuAbout) {
            startActivity(new Intent(MainActivity.this, AboutActivity.class));
        }

        return false;
    }

    /**
     * Behaviour by page: page 0 exits through the default handling and page 1 steps back. Page 2
     * steps back only while the Back button is in the bar, for example after setEnableBack(true)
     * but not after setEnableCancel(true). Page 3 restarts the wizard.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else if (viewPager.getCurrentItem() == 1) {
            back();
        } else if (viewPager.getCurrentItem() == 2) {
            if (navigationLayout.findViewById(R.id.layBack) != null) {
                back();
            }
        } else if (viewPager.getCurrentItem() == 3) {
            startOver();
        }
    }

    /**
     * Gives other classes the pager so they can read or change the current page.
     */
    public TabViewPager getViewPager() {
        return viewPager;
    }
}
