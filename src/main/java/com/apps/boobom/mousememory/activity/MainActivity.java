package com.apps.boobom.mousememory.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.apps.boobom.mousememory.R;
import com.apps.boobom.mousememory.fragment.MainFragment;
import com.apps.boobom.mousememory.fragment.OptionsFragment;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The only activity. It hosts the fragments in R.id.content_fragment, starting with the main menu,
 * and holds the game services client that the fragments use.
 */
public class MainActivity extends AppCompatActivity {
    private GoogleApiClient mApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mApiClient = new GoogleApiClient();
        // On a re-creation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_fragment, new MainFragment()).commit();
        }
    }

    public GoogleApiClient getApiClient() {
        return mApiClient;
    }

    public boolean isSignedIn() {
        return mApiClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        mApiClient.connect();
        updateOptionsSignInButtons();
    }

    public void signOut() {
        mApiClient.disconnect();
        updateOptionsSignInButtons();
    }

    /**
     * The options screen, when it is shown, swaps its sign-in and sign-out buttons to the new state.
     */
    private void updateOptionsSignInButtons() {
        Fragment options = getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.options_fragment));
        if (options != null && options.getView() != null) {
            ((OptionsFragment) options).setSignInButtonVisibility();
        }
    }
}
