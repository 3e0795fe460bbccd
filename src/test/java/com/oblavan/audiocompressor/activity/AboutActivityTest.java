/*
 * Checks the About screen in Robolectric from start to finish. The main menu's About item starts
 * AboutActivity, which shows the version and an up arrow. Each row's click starts an intent that
 * the test reads back, and the home item finishes the activity. Nothing is really launched: the
 * shadow records each started intent, and the two helpers take the latest one and unwrap chooser
 * intents.
 */
package com.oblavan.audiocompressor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.oblavan.audiocompressor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Test
    public void theMenuOpensAboutWhoseRowsStartTheirIntentsAndUpGoesBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuAbout);
        // getNextStartedActivity takes the recorded intent off the shadow's queue, so each later
        // call returns the intent from the click just before it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());

        // The activity is built from the intent the menu produced, so it starts as it would from
        // that menu item.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, opened).setup().get();
        ShadowActivity shadow = shadowOf(about);
        String pkg = about.getPackageName();
        assertEquals("1.3.0.1", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        assertTrue((about.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        assertTrue(about.findViewById(R.id.layRemoveAds).isShown());
        assertEquals(Uri.parse("market://details?id=" + pkg + ".noads"),
                click(about, R.id.layRemoveAds).getData());
        assertEquals(Uri.parse("market://details?id=" + pkg), click(about, R.id.layRateUs).getData());

        // Share, terms, privacy and contact each go through a chooser, so their real intent is
        // read from inside it.
        Intent share = chosen(click(about, R.id.layShareApp));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE + pkg, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Share app [Audio Compressor]", share.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent terms = chosen(click(about, R.id.layTerms));
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(about.getString(R.string.terms_conditions_url), terms.getDataString());
        assertEquals(about.getString(R.string.privacy_policy_url),
                chosen(click(about, R.id.layPrivacy)).getDataString());

        Intent mail = chosen(click(about, R.id.layContactUs));
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(about.getString(R.string.developer_email), mail.getData().getSchemeSpecificPart());
        assertEquals("Audio Compressor", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // android.R.id.home is the up arrow's item; the test expects it to finish AboutActivity
        // rather than start anything.
        shadow.clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    private static Intent click(AboutActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The assert above fails first if the click did not start a chooser; EXTRA_INTENT holds
        // the wrapped intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
