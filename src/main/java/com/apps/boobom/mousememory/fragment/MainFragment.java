/*
 * Shows the start menu with two buttons that each add a fragment over this one on the back stack.
 * Start first submits the best locally stored score to the leaderboard when the API client is
 * connected, then opens the game. Options opens the options screen under a tag taken from a string
 * resource.
 */
package com.apps.boobom.mousememory.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.apps.boobom.mousememory.Entity.Score;
import com.apps.boobom.mousememory.R;
import com.apps.boobom.mousememory.activity.MainActivity;
import com.apps.boobom.mousememory.helper.DBHandler;
import com.google.android.gms.games.Games;

public class MainFragment extends Fragment {
    private Button mStartButton;
    private Button mOptions;
    private Context mContext;
    private MainActivity mMainActivity;
    private DBHandler mDbHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The cast needs the host to be a MainActivity, whose API client the start button uses.
        mMainActivity=(MainActivity)mContext;
        mDbHandler = new DBHandler(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        mStartButton = (Button)v.findViewById(R.id.startButton);
        mOptions = (Button)v.findViewById(R.id.optionsButton);

        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, or without a connected client, the game still starts; only the
                // submission is skipped.
                if (mMainActivity.getApiClient().isConnected()) {
                    Score bestScore = mDbHandler.getBestScore();
                    // getBestScore can return null, as when no game has been saved yet, and then
                    // nothing is submitted.
                    if (bestScore != null)
                        Games.Leaderboards.submitScore(mMainActivity.getApiClient(),
                                getString(R.string.leaderboard_the_best_scores_in_the_world),
                                bestScore.getHoles());
                }
                // add, not replace, keeps this menu under the game fragment, so popping the back
                // stack shows it again.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_fragment,
                        new CheeseGameFragment()).addToBackStack(null).commit();
            }
        });

        mOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tag lets the options fragment be found later by that string through the
                // fragment manager.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_fragment,
                        new OptionsFragment(),
                        mContext.getResources().getString(R.string.options_fragment)).addToBackStack(null).commit();
            }
        });
        return v;
    }
}
