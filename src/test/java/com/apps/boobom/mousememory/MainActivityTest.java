/*
 * Checks that a freshly set-up MainActivity shows MainFragment in the content container, with
 * Start and Options buttons visible and labelled.
 */
package com.apps.boobom.mousememory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.apps.boobom.mousememory.activity.MainActivity;
import com.apps.boobom.mousememory.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheMainMenu() {
        // setup() runs the lifecycle up to resume with no saved state, so the activity has added
        // the menu fragment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment)
                instanceof MainFragment);
        Button start = activity.findViewById(R.id.startButton);
        Button options = activity.findViewById(R.id.optionsButton);
        assertEquals("Start", start.getText().toString());
        assertEquals("Options", options.getText().toString());
        // isShown also requires every ancestor to be visible and attached, which is stricter than
        // checking the buttons' own visibility.
        assertTrue(start.isShown() && options.isShown());
    }
}
