/*
 * Opens the options screen from the main menu before each test, then exercises its controls. These
 * are the vibration switch stored in the default preferences, the sign-in and sign-out buttons
 * that follow both the client state and the network, the about screen placed over the options, the
 * issue mail chooser, and the list of other apps. Each click is followed by a main-looper idle so
 * that fragment transactions commit before anything is checked. Network state is changed through
 * the ConnectivityManager shadow: a null network stands for being offline.
 */
package com.apps.boobom.mousememory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.boobom.mousememory.activity.MainActivity;
import com.apps.boobom.mousememory.fragment.AboutAppFragment;
import com.apps.boobom.mousememory.fragment.OptionsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    private MainActivity activity;

    @Before
    public void openOptions() {
        // Builds a fresh activity for every test, so preferences and sign-in state start from
        // their defaults.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.optionsButton);
    }

    /**
     * The idle commits any fragment transaction the click started before the next lookup.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** Sets the active network, null for offline, and returns the one before. */
    private NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is returned so that a test can go offline and later restore the same
        // network.
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(network);
        return before;
    }

    private void back() {
        // Pops the top fragment off the back stack, then idles so the pop completes.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void vibrationSwitchIsKeptInTheDefaultPreferences() {
        SwitchCompat vibrate = activity.findViewById(R.id.vibrateSwitch);
        // With no stored preference the switch starts checked.
        assertTrue(vibrate.isChecked());
        vibrate.performClick();
        // The default is true, so reading false proves the click wrote the preference.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(OptionsFragment.IS_VIBRATE_PREFERENCE, true));
    }

    /**
     * Checks exactly VISIBLE and GONE; an INVISIBLE button fails either check.
     */
    private void assertOnlyShown(int shownId, int goneId) {
        assertEquals(View.VISIBLE, activity.findViewById(shownId).getVisibility());
        assertEquals(View.GONE, activity.findViewById(goneId).getVisibility());
    }

    @Test
    public void signInAndOutSwapTheButtons() {
        assertOnlyShown(R.id.sign_in_button, R.id.sign_out_button);
        // Goes offline and keeps the online network for later.
        NetworkInfo online = setNetwork(null);
        // Offline, sign-in is refused with a toast, the client stays signed out and the buttons do
        // not change.
        click(R.id.sign_in_button);
        assertEquals(activity.getString(R.string.error_no_connection_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isSignedIn());
        assertOnlyShown(R.id.sign_in_button, R.id.sign_out_button);

        setNetwork(online);
        // Signs in, then signs out again. Each step is checked right away and again after
        // reopening the options.
        clickThenReopenOptions(R.id.sign_in_button, true);
        clickThenReopenOptions(R.id.sign_out_button, false);
    }

    /** The buttons follow the new sign-in state at once, and again when the options are reopened. */
    private void clickThenReopenOptions(int buttonId, boolean signedIn) {
        int shownId = signedIn ? R.id.sign_out_button : R.id.sign_in_button;
        int goneId = signedIn ? R.id.sign_in_button : R.id.sign_out_button;
        // The click updates the buttons at once, without leaving the screen.
        click(buttonId);
        assertEquals(signedIn, activity.isSignedIn());
        assertOnlyShown(shownId, goneId);
        back();
        // Reopening from the main menu builds a new options view. Its buttons must therefore come
        // from isSignedIn and not from the earlier swap.
        click(R.id.optionsButton);
        assertOnlyShown(shownId, goneId);
    }

    @Test
    public void aboutShowsOverTheOptionsAndBackReturns() {
        click(R.id.aboutButton);
        assertTrue(shown() instanceof AboutAppFragment);
        // The title is expected as the first child of the about screen's root view.
        assertEquals("Memory game",
                ((TextView) ((ViewGroup) shown().getView()).getChildAt(0)).getText().toString());
        back();
        assertTrue(shown() instanceof OptionsFragment);
    }

    @Test
    public void sendIssueStartsAMailChooserOrSaysThereIsNoMailApp() {
        click(R.id.sendIssueButton);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND mail intent as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"issues@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.issue_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.post_your_issue_text), mail.getStringExtra(Intent.EXTRA_TEXT));

        // With this check on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent. The app is expected to catch it and show the no-mail-client toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.sendIssueButton);
        assertEquals(activity.getString(R.string.no_email_client_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherAppsListsOneAppAndOpensItsStoreLinkOnline() {
        click(R.id.anotherAppsButton);
        ListView list = activity.findViewById(R.id.anotherAppsListView);
        assertEquals(1, list.getAdapter().getCount());
        // Builds row 0 with no view to recycle, the same way the list would.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Logic test", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        for (int id : new int[] {R.id.iconImageView, R.id.screen1ImageView, R.id.screen2ImageView}) {
            assertNotNull(((ImageView) row.findViewById(id)).getDrawable());
        }

        // While online, clicking the only row opens its store page.
        list.performItemClick(row, 0, 0);
        GameTest.assertStoreLink("com.boobomapps.iqtests", shadowOf(activity).getNextStartedActivity());
        setNetwork(null);
        // Offline, the same click starts nothing and shows the no-connection toast.
        list.performItemClick(row, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.error_no_connection_internet), ShadowToast.getTextOfLatestToast());
    }
}
