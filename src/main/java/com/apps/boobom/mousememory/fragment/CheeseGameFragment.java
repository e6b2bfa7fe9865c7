/*
 * Runs the memory game screen, switching between a level or result panel and a drawing view that
 * shows circles. A touch on the panel starts a level or restarts the game, depending on the
 * drawing view's mStates. One Handler drives two repeating checks every 500 ms: a per-sequence
 * time limit and a total game clock. Both checks subtract the time spent paused, which onPause and
 * onResume record according to mStateOfScreen. When the game ends, updateAndShowScore keeps the
 * best ten results in the local database, submits the level to a leaderboard and shows a summary.
 * The panel also links to leaderboards, rating, local scores and a remove-ads dialog, and an
 * interstitial ad is shown on restart.
 */
package com.apps.boobom.mousememory.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.boobom.mousememory.Entity.Score;
import com.apps.boobom.mousememory.R;
import com.apps.boobom.mousememory.activity.MainActivity;
import com.apps.boobom.mousememory.helper.DBHandler;
import com.apps.boobom.mousememory.helper.InternetConnect;
import com.apps.boobom.mousememory.helper.Utility;
import com.apps.boobom.mousememory.view.CirclesDrawingView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;

import java.util.ArrayList;

public class CheeseGameFragment  extends Fragment{
    private static final String TAG = "CheeseGameFragment";
    private CirclesDrawingView mCirclesDrawingView;
    public TextView mBigSizeTextView;
    private TextView mLowSizeTextView;
    /**
     * Public, so code outside this class can change the level; it is reset to 1 by restartGame and
     * stored as the holes of the saved Score.
     */
    public int mLevelCounter = 1;
    private static final int SHOW_LEVEL = 1;
    private static final int SHOW_CIRCLES = 2;
    private static final int GAME_OVER = 3;
    /**
     * Starts at 0, matching none of the three states, so onPause and onResume do nothing until
     * setCirclesAreaVisible has run once.
     */
    private int mStateOfScreen;
    /**
     * Pause time to subtract from the current sequence; it is reset to 0 whenever the circles are
     * hidden.
     */
    private long mTimerMillisOfPauses;
    /**
     * Total game time without pauses, refreshed every 500 ms by timerCommonTimeRunnable, so it can
     * lag behind by up to half a second.
     */
    public long mMillisecondsOfGame = 0;
    /**
     * Pause time to subtract from the whole game; updateAndShowScore resets it to 0.
     */
    private long mCommonTimerMillisOfPauses;
    /**
     * Time of the last onPause, read by onResume to add that pause to one or both pause totals.
     */
    private long mTimeBeforePause;
    public Handler timerHandler = new Handler();
    private long mStartTime;
    private long mStartCommonTime;
    private Context mContext;
    private DBHandler mDbHandler;
    private InterstitialAd interstitial;
    private MainActivity mMainActivity;
    private RelativeLayout mShowLevelLayout;
    private ImageButton mWorldScoresImageButton;
    private ImageButton mRateImageButton;
    private ImageButton mPersonalScoresImageButton;
    private ImageButton mNoAdsImageButton;
    private ImageButton mGoToMainMenuButton;
    private LinearLayout mButtonsPanelLinearlayout;

    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time of the sequence without pauses. Integer division makes seconds 0 once
            // more than 3000 ms have passed: with millis 3200, (4000 - 3200) / 1000 is 0 and time
            // is up; with millis 2900 it is 1 and the check repeats.
            long millis = System.currentTimeMillis() - mTimerMillisOfPauses - mStartTime;
            // the sequence is shown for at most 4 seconds
            int seconds = (int) ((4000 - millis) / 1000);
            if (seconds <= 0) {
                mCirclesDrawingView.finishAndShowResult(mCirclesDrawingView.TIME_IS_UP);
            } else {
                // The runnable reposts itself only while time remains; reaching the limit ends the
                // chain without a removeCallbacks call.
                timerHandler.postDelayed(this, 500);
            }
        }
    };

    public Runnable timerCommonTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Never stops by itself; it runs until removeCallbacks in onPause or
            // updateAndShowScore.
            mMillisecondsOfGame = System.currentTimeMillis() - mCommonTimerMillisOfPauses - mStartCommonTime;
            timerHandler.postDelayed(this, 500);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // GAME_OVER has no case, so pausing on the result screen stops nothing and records no
        // pause time.
        switch (mStateOfScreen) {
            case SHOW_LEVEL: {
                // Both paused states save the pause start and stop the timers that are running, so
                // no check fires while the fragment is hidden.
                mTimeBeforePause = System.currentTimeMillis();
                timerHandler.removeCallbacks(timerCommonTimeRunnable);
                break;
            }

            case SHOW_CIRCLES: {
                mTimeBeforePause = System.currentTimeMillis();
                timerHandler.removeCallbacks(timerRunnable);
                timerHandler.removeCallbacks(timerCommonTimeRunnable);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        switch (mStateOfScreen) {
            case SHOW_LEVEL: {
                // Pause length is added to the total. For example, pausing at 10000 ms and
                // resuming at 13000 ms adds 3000, so mMillisecondsOfGame leaves out those three
                // seconds.
                mCommonTimerMillisOfPauses+=System.currentTimeMillis()-mTimeBeforePause;
                timerHandler.post(timerCommonTimeRunnable);
                break;
            }

            case SHOW_CIRCLES: {
                // In SHOW_CIRCLES the same pause is subtracted from both the sequence limit and
                // the game clock before both timers are posted again.
                mTimerMillisOfPauses+=System.currentTimeMillis()-mTimeBeforePause;
                timerHandler.post(timerRunnable);
                mCommonTimerMillisOfPauses+=System.currentTimeMillis()-mTimeBeforePause;
                timerHandler.post(timerCommonTimeRunnable);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The cast needs the host to be a MainActivity, whose sign-in state and API client the
        // buttons and score submission use.
        mMainActivity = (MainActivity)mContext;
        initFullScreenAd();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cheese_game, container, false);

        mDbHandler = new DBHandler(mContext);

        mShowLevelLayout = (RelativeLayout)v.findViewById(R.id.showLevelLayout);
        mCirclesDrawingView = (CirclesDrawingView)v.findViewById(R.id.circlesDrawingView);

        mGoToMainMenuButton = (ImageButton)mShowLevelLayout.findViewById(R.id.mainMenuButton);
        mGoToMainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the back stack at once, removing this fragment and showing the screen below
                // it.
                getFragmentManager().popBackStackImmediate();
            }
        });
        mButtonsPanelLinearlayout = (LinearLayout)
                mShowLevelLayout.findViewById(R.id.buttonsPanelLinearlayout);
        mWorldScoresImageButton = (ImageButton)mButtonsPanelLinearlayout.findViewById(
                R.id.worldScoresImageButton);
        mWorldScoresImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnect.isOnline(mContext)) {
                    // The leaderboard opens only when online and signed in; otherwise a message
                    // matching the failed check is shown.
                    if (mMainActivity.isSignedIn()) {
                        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
                                        mMainActivity.getApiClient(),
                                        getString(R.string.leaderboard_the_best_scores_in_the_world)),
                                SHOW_CIRCLES);
                    } else {
                        InternetConnect.msgSignInFailed(mContext);
                    }
                } else {
                    InternetConnect.msgOffLine(mContext);
                    }
            }
            });

        mRateImageButton = (ImageButton)mButtonsPanelLinearlayout.findViewById(R.id.rateImageButton);
        mRateImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = mContext.getPackageName();
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName));
                // The listing is built from this app's own package name, so the rate button always
                // opens this app's store page.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(marketIntent);
            }
        });
        mPersonalScoresImageButton = (ImageButton)mButtonsPanelLinearlayout.
                findViewById(R.id.personalScoresImageButton);
        mPersonalScoresImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scores fragment is added over this one and put on the back stack, so Back
                // returns to this panel.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_fragment,
                        new ScoresFragment()).addToBackStack(null).commit();
            }
        });
        mNoAdsImageButton = (ImageButton)mButtonsPanelLinearlayout.findViewById(R.id.noAdsImageButton);
        mNoAdsImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveAdsDialog();
            }
        });
        mBigSizeTextView = (TextView)mShowLevelLayout.findViewById(R.id.bigSizeTextView);
        mLowSizeTextView = (TextView)mShowLevelLayout.findViewById(R.id.lowSizeTextView);
        // Before any game the panel shows the level 1 text with the hint to touch the new hole.
        mBigSizeTextView.setText(getLevelText());

        mShowLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {

                // A lost or won game restarts; a touched right circle is a pause between sequences
                if (mCirclesDrawingView.mStates == mCirclesDrawingView.TIME_IS_UP ||
                        mCirclesDrawingView.mStates == mCirclesDrawingView.TOUCHED_WRONG_CIRCLE ||
                        mCirclesDrawingView.mStates == mCirclesDrawingView.FINISH_GAME) {
                    // restartGame only resets to the level 1 panel; the next touch finds mStates
                    // set to PLAY and falls into the last branch.
                    restartGame();
                } else if (mCirclesDrawingView.mStates == mCirclesDrawingView.TOUCHED_RIGHT_CIRCLE) {
                    mCirclesDrawingView.mStates = mCirclesDrawingView.PLAY;
                    // After a correct sequence the next level starts while the game clock keeps
                    // running, so startCommonTimer is not called again.
                    startGame();
                } else {
                    // Reached on the first touch of a new game, when both the circles and the game
                    // clock start.
                    startGame();
                    startCommonTimer();
                }
            }
        });

        return v;
    }

    /**
     * One interstitial is kept loaded: it is requested now, and a new one is requested each time
     * the shown ad closes.
     */
    private void initFullScreenAd() {
        interstitial = new InterstitialAd(mContext);
        interstitial.setAdUnitId(getResources().getString(R.string.admob_publisher_id_fullscreen_banner));
        loadNewInterstitial();
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                loadNewInterstitial();
            }

        });
    }

    private void loadNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    public void displayInterstitial() {
        // If no ad has finished loading, nothing is shown and the restart goes ahead without an
        // ad.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    private void startCommonTimer() {
        // The post only queues the runnable, so mStartCommonTime is set before its first run when
        // this is called on the main thread, as from the click handler.
        timerHandler.post(timerCommonTimeRunnable);
        mStartCommonTime = System.currentTimeMillis();
    }

    private void startGame() {
        // A new circle is added to the drawing view before it is made visible and the sequence
        // timer starts.
        mCirclesDrawingView.drawNewCircle();
        setCirclesAreaVisible(true);
    }

    /**
     * This returns to the level 1 screen. mStates = PLAY makes the next touch start a fresh game
     * clock.
     */
    public void restartGame() {
        // Hides the result panel controls and resets the level and game time; the pause totals
        // were already cleared by updateAndShowScore and setCirclesAreaVisible.
        displayInterstitial();
        mGoToMainMenuButton.setVisibility(View.GONE);
        mButtonsPanelLinearlayout.setVisibility(View.GONE);
        mLevelCounter = 1;
        mMillisecondsOfGame = 0;
        mBigSizeTextView.setText(getLevelText());
        mLowSizeTextView.setText("");
        mCirclesDrawingView.mStates = mCirclesDrawingView.PLAY;
    }

    /**
     * Only level 1 adds the touch-hole hint; later levels show just the label and the number.
     */
    public String getLevelText() {
        return mLevelCounter == 1
                ? getResources().getString(R.string.level_text) + " " + mLevelCounter +
                getResources().getString(R.string.touch_new_hole_text)
                : getResources().getString(R.string.level_text) + " " + mLevelCounter;
    }

    public void updateAndShowScore() {
        // The level is submitted to the leaderboard only while the API client is connected;
        // otherwise a centered toast tells the player.
        if (mMainActivity.getApiClient().isConnected()) {
            Games.Leaderboards.submitScore(mMainActivity.getApiClient(),
                    getString(R.string.leaderboard_the_best_scores_in_the_world), mLevelCounter);
        }
        else {
            Toast toast = Toast.makeText(mContext,
                    getResources().getString(R.string.not_connected_to_the_game_services), Toast.LENGTH_LONG);

            // The cast needs the toast's default view to be a LinearLayout whose first child is
            // the message text.
            LinearLayout linearLayout = (LinearLayout) toast.getView();
            if (linearLayout.getChildCount() > 0) {
                TextView textView = (TextView) linearLayout.getChildAt(0);
                textView.setGravity(Gravity.CENTER);
            }
            toast.show();
        }

        // The level counter is saved as holes, together with the game time that leaves out pauses.
        Score newScore = new Score(mLevelCounter, mMillisecondsOfGame);

        ArrayList<Score> allScores = mDbHandler.getScoresOrderByHoles();
        if (allScores.isEmpty()) {
            mDbHandler.setNewScore(newScore);
        }
        else {
            Log.d(TAG, "allScores = " + allScores.size());
            // The table is kept at ten rows: with fewer, every result is added; at ten, a result
            // can only replace the last row.
            if (allScores.size() < 10) {
                mDbHandler.setNewScore(newScore);
            } else {
                // The code treats the last row of the list as the worst and the first as the best.
                Score worstScore = allScores.get(allScores.size() - 1);
                // More holes replace the worst row; equal holes replace it only with a shorter
                // time. For example, a worst row of 5 holes and 60000 ms is replaced by 5 holes
                // and 50000 ms, but not by 4 holes.
                if (worstScore.getHoles() < newScore.getHoles()) {
                    long idScore = mDbHandler.getIdByScore(worstScore);
                    mDbHandler.updateScore(idScore, newScore);
                } else if (worstScore.getHoles() == newScore.getHoles() &&
                        (worstScore.getTime() > newScore.getTime())) {
                    long idScore = mDbHandler.getIdByScore(worstScore);
                    mDbHandler.updateScore(idScore, newScore);
                }
            }
        }
        // The list is read again so the high level shown includes the result just stored.
        allScores = mDbHandler.getScoresOrderByHoles();
        for (Score score: allScores) {
            Log.d(TAG, "score.getHoles() = " + score.getHoles());
        }
        // The database is read right after a write, so the list is taken to be non-empty here.
        int highLevel = allScores.get(0).getHoles();

        mBigSizeTextView.setText(getResources().getString(R.string.game_over_text));
        mLowSizeTextView.setText(
                getResources().getString(R.string.you_reach_level_text) + " " + mLevelCounter +
                        getResources().getString(R.string.your_high_level_text) + " " + highLevel +
                        getResources().getString(R.string.common_time_text) + " " +
                        Utility.convertMillisecondsToTime(mContext, mMillisecondsOfGame) +
                        getResources().getString(R.string.touch_the_screen_to_restart_text));
        mGoToMainMenuButton.setVisibility(View.VISIBLE);
        mButtonsPanelLinearlayout.setVisibility(View.VISIBLE);
        setCirclesAreaVisible(false);
        // The game clock stops here; mMillisecondsOfGame keeps its last value for the summary
        // until restartGame clears it.
        timerHandler.removeCallbacks(timerCommonTimeRunnable);
        mCommonTimerMillisOfPauses = 0;
        // This must follow setCirclesAreaVisible(false), which just set SHOW_LEVEL. GAME_OVER stops
        // onResume from restarting the game clock on the result screen.
        mStateOfScreen = GAME_OVER;
    }

    public void setCirclesAreaVisible(boolean isVisible) {
        // mStateOfScreen follows the visible area, so onPause and onResume know which timers to
        // stop and restart.
        if (isVisible)
            mStateOfScreen = SHOW_CIRCLES;
        else
            mStateOfScreen = SHOW_LEVEL;

        if (isVisible) {
            mCirclesDrawingView.setVisibility(View.VISIBLE);
            mShowLevelLayout.setVisibility(View.INVISIBLE);
            // While mStates is FINISH_GAME, showing the view does not restart the sequence timer.
            if (mCirclesDrawingView.mStates != mCirclesDrawingView.FINISH_GAME) {
                // Posting before setting mStartTime works for the same reason as in
                // startCommonTimer: the runnable runs only after this method returns.
                timerHandler.post(timerRunnable);
                mStartTime = System.currentTimeMillis();
            }
        } else {
            mCirclesDrawingView.setVisibility(View.INVISIBLE);
            mShowLevelLayout.setVisibility(View.VISIBLE);
            // Hiding the circles stops the sequence timer and clears its pause total, so the next
            // sequence starts from zero.
            timerHandler.removeCallbacks(timerRunnable);
            mTimerMillisOfPauses = 0;
        }
    }

    DialogInterface.OnClickListener dialogBackClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Continue opens a fixed store listing; Cancel does nothing further and the dialog
            // closes.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    final Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.apps.boobom.noads.mousememory"));
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    mContext.startActivity(marketIntent);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    private void showRemoveAdsDialog() {
        // The same listener serves both buttons and tells them apart by the which argument.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.remove_ads_title)
                .setMessage(R.string.remove_ads_message)
                .setIcon(R.drawable.no_ads)
                .setPositiveButton(getResources().getString(R.string.continue_button), dialogBackClickListener)
                .setNegativeButton(getResources().getString(R.string.cancel_button), dialogBackClickListener)
                .show();
    }
}
