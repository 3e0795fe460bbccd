/*
 * Checks the first screen after launch. The pager has four pages and starts on page 0. The file
 * list holds a single row that shows only the choose-files tile. The bottom navigation layout is
 * GONE.
 */
package com.oblavan.audiocompressor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oblavan.audiocompressor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheFileListWithTheTileAndNoBottomBar() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work posted to the main thread, so the list has its row laid out before
        // getChildAt(0) is read.
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.getSupportActionBar());
        assertEquals(4, activity.getViewPager().getAdapter().getCount());
        assertEquals(0, activity.getViewPager().getCurrentItem());

        RecyclerView list = activity.findViewById(R.id.recAudioFiles);
        // With no files chosen, the adapter still reports one item: the tile row, with the file
        // part of that row hidden.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(list.getChildAt(0).findViewById(R.id.layChooseFiles).isShown());
        assertFalse(list.getChildAt(0).findViewById(R.id.layFile).isShown());

        assertEquals(View.GONE, activity.findViewById(R.id.navigationLayout).getVisibility());
    }
}
