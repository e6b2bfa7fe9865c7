/*
 * Drives the memory game end to end through MainActivity under Robolectric. Each test builds the
 * activity, starts a game from the main menu and moves through it by clicking the level screen,
 * sending touch events to the circles view and moving the main looper's clock forward. Private
 * state is read or swapped by reflection: the view's circle list and the game's interstitial ad.
 * Results are checked on the screen texts, view visibilities, the score database, toasts, the
 * vibrator and started intents. GoogleApiClient.connect() marks the client connected at once, so a
 * call to beginUserInitiatedSignIn is enough to put a test on the signed-in path.
 */
package com.apps.boobom.mousememory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.boobom.mousememory.activity.MainActivity;
import com.apps.boobom.mousememory.Entity.Score;
import com.apps.boobom.mousememory.fragment.CheeseGameFragment;
import com.apps.boobom.mousememory.fragment.MainFragment;
import com.apps.boobom.mousememory.fragment.OptionsFragment;
import com.apps.boobom.mousememory.fragment.ScoresFragment;
import com.apps.boobom.mousememory.helper.DBHandler;
import com.apps.boobom.mousememory.view.CirclesDrawingView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

/**
 * Installs PreThirtyToast for every test in this class, so a toast made by makeText carries a view
 * whose message ShadowToast.getTextOfLatestToast can read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreThirtyToast.class)
public class GameTest {
    /**
     * Kept next to the activity so that pausesAreLeftOutOfBothClocks can pause and resume the
     * activity's lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Set only by startGame, so game and circles stay null in a test until it has called
     * startGame.
     */
    private CheeseGameFragment game;
    private CirclesDrawingView circles;

    @Before
    public void setUp() {
        // setup() runs create, start and resume with no saved state, so the activity adds
        // MainFragment and the start button can be found at once.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Only valid from the main menu. The idle lets the fragment transaction started by the click
     * commit. The cast then fails with a ClassCastException if the content fragment is not the
     * game.
     */
    private void startGame() {
        activity.findViewById(R.id.startButton).performClick();
        idle();
        game = (CheeseGameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        circles = activity.findViewById(R.id.circlesDrawingView);
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock, so delayed game
     * timers do not fire here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward and runs each delayed task that falls due in that
     * span. This is the only way the game's timers advance in these tests.
     */
    private static void passSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void touchLevelScreen() {
        // Clicking this layout leaves the level screen. Other tests use the same click to restart
        // the game from the result screen.
        activity.findViewById(R.id.showLevelLayout).performClick();
        idle();
    }

    private void touch(int action, float x, float y) {
        // The down time and the event time are the same, and the meta state is 0.
        // dispatchTouchEvent hands the event to the view's own touch handling, as a real touch
        // would.
        long now = SystemClock.uptimeMillis();
        circles.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(float x, float y) {
        // A press and a release at the same point. The idle afterwards runs any work the release
        // posted before the test checks the screen.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** The circles, read from the view's private list. */
    private LinkedList<?> circleList() throws Exception {
        // Found by its exact field name. Renaming the field or changing its type breaks every test
        // that reads circles.
        Field list = CirclesDrawingView.class.getDeclaredField("mCircles");
        list.setAccessible(true);
        return (LinkedList<?>) list.get(circles);
    }

    /** centerX, centerY and radius of circle i. */
    private int[] circle(int i) throws Exception {
        Object c = circleList().get(i);
        int[] r = new int[3];
        String[] names = {"centerX", "centerY", "radius"};
        for (int k = 0; k < 3; k++) {
            // Each circle field is looked up by name on the circle's runtime class. getInt needs
            // an int field or one that widens to int.
            Field f = c.getClass().getDeclaredField(names[k]);
            f.setAccessible(true);
            r[k] = f.getInt(c);
        }
        return r;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Plays level 1 to the end of its time and releases: game over. */
    private void loseByTime() {
        // Leaves the level screen so that the level's clock starts.
        touchLevelScreen();
        // timeUpEndsTheGameAndStoresTheScore shows the state is still PLAY after 3 seconds and
        // TIME_IS_UP after 4, so 4 seconds always runs past level 1's time.
        passSeconds(4);
        // Any press and release at the corner after time is up ends the game.
        tap(1, 1);
    }

    private String keptLeaderboardScore() {
        // Reads the last score the client sent to the leaderboard back from the intent's
        // EXTRA_SCORE. getLongExtra gives the default -1 when the extra is absent, so "-1" means
        // nothing was sent.
        return String.valueOf(Games.Leaderboards.getLeaderboardIntent(activity.getApiClient(),
                activity.getString(R.string.leaderboard_the_best_scores_in_the_world))
                .getLongExtra(Games.Leaderboards.EXTRA_SCORE, -1));
    }

    private String drawnText() {
        StringBuilder drawn = new StringBuilder();
        // The bitmap takes the view's size, and createBitmap throws if the width or height is 0,
        // so the view must already be laid out.
        circles.draw(new Canvas(Bitmap.createBitmap(circles.getWidth(), circles.getHeight(),
                Bitmap.Config.ARGB_8888)) {
            // Only this drawText overload is recorded. Shapes and the other text overloads draw to
            // the bitmap and are ignored.
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text);
            }
        });
        return drawn.toString();
    }

    @Test
    public void startShowsLevelOneAndSubmitsTheLocalBestWhenConnected() {
        // A stored best of 7 levels exists before the game starts. Because the client is signed
        // in, starting the game is expected to send that best to the leaderboard, so the check
        // reads "7".
        new DBHandler(activity).setNewScore(new Score(7, 20000));
        activity.beginUserInitiatedSignIn();
        startGame();
        assertEquals("Level 1\nTouch the screen, then touch the newest circle", text(R.id.bigSizeTextView));
        assertTrue(activity.findViewById(R.id.bigSizeTextView).isShown());
        assertEquals("7", keptLeaderboardScore());
    }

    @Test
    public void touchingTheNewestCircleAdvancesTheLevel() throws Exception {
        startGame();
        touchLevelScreen();
        assertEquals(View.VISIBLE, circles.getVisibility());
        // Level 1 starts with a single circle, which is therefore the newest one.
        assertEquals(1, circleList().size());
        int[] c = circle(0);
        // The circle's centre always lies inside it, so this tap counts as touching the newest
        // circle.
        tap(c[0], c[1]);
        assertEquals("Level 2", text(R.id.bigSizeTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showLevelLayout).getVisibility());
        touchLevelScreen();
        // Each level adds one circle: level 2 shows two.
        assertEquals(2, circleList().size());
    }

    @Test
    public void timeUpEndsTheGameAndStoresTheScore() {
        // Vibration is switched off before the game starts. commit() writes synchronously, so the
        // game reads false when it starts.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(OptionsFragment.IS_VIBRATE_PREFERENCE, false).commit();
        startGame();
        touchLevelScreen();
        // After 3 seconds the game is still PLAY and after 4 it is TIME_IS_UP, so level 1's limit
        // lies between 3 and 4 seconds of play.
        passSeconds(3);
        assertEquals(circles.PLAY, circles.mStates);
        passSeconds(1);
        assertEquals(circles.TIME_IS_UP, circles.mStates);

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The view is drawn once in the time-up state before the vibrator is checked, so the
        // assertion also covers anything that drawing does.
        drawnText();
        assertFalse(shadowOf(vibrator).isVibrating());

        tap(1, 1);
        assertEquals("Game over", text(R.id.bigSizeTextView));
        // The game time may be counted as 3 or 4 seconds, so the pattern accepts either digit.
        assertTrue(text(R.id.lowSizeTextView).matches("You reached level 1\nYour best level: 1\n"
                + "Game time: [34] sec\nTouch the screen to restart"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenuButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonsPanelLinearlayout).getVisibility());
        assertEquals(1, new DBHandler(activity).getScoresOrderByHoles().size());
        // No sign-in was made in this test, so the game over shows the not-connected toast instead
        // of sending the score.
        assertEquals(activity.getString(R.string.not_connected_to_the_game_services),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchingAnOlderCircleEndsTheGameAndSubmitsWhenConnected() throws Exception {
        activity.beginUserInitiatedSignIn();
        startGame();
        touchLevelScreen();
        int[] first = circle(0);
        tap(first[0], first[1]);
        touchLevelScreen();
        // The test takes index 1 as the newest circle, the one added for level 2, and index 0 as
        // the circle tapped in level 1.
        int[] newest = circle(1);
        // A point of the older circle on its far side from the newest, so outside the newest.
        double dx = first[0] - newest[0], dy = first[1] - newest[1], d = Math.max(1, Math.hypot(dx, dy));
        // Example: older circle at (100,100) with radius 40, newest at (130,140). Then dx=-30,
        // dy=-40 and d=50, so the tap lands at (78.4, 71.2). That point is 36 from the older
        // centre, inside its radius, and on the side away from the newest circle.
        tap((float) (first[0] + dx / d * first[2] * 0.9), (float) (first[1] + dy / d * first[2] * 0.9));
        assertEquals(circles.TOUCHED_WRONG_CIRCLE, circles.mStates);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A wrong touch is expected to vibrate for 300 ms, since vibration is on by default.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // The level text stays at "Level 2" after a wrong touch until the next release shows the
        // result.
        assertEquals("Level 2", text(R.id.bigSizeTextView));
        tap(1, 1);
        assertEquals("Game over", text(R.id.bigSizeTextView));
        assertTrue(text(R.id.lowSizeTextView).startsWith("You reached level 2\nYour best level: 2"));
        assertEquals("2", keptLeaderboardScore());
    }

    @Test
    public void fullTopTenKeepsOnlyABetterScore() {
        DBHandler db = new DBHandler(activity);
        // Fills the table to ten rows: nine of 5 levels and one of 2 levels, which is the worst
        // row.
        for (int i = 0; i < 9; i++) {
            db.setNewScore(new Score(5, 1000));
        }
        db.setNewScore(new Score(2, 1000));
        startGame();
        // A game that only reaches level 1 scores below the worst kept row of 2 levels. It is
        // dropped, so the table still has ten rows ending with the 2-level row.
        loseByTime();
        ArrayList<Score> scores = db.getScoresOrderByHoles();
        assertEquals(10, scores.size());
        assertEquals(2, scores.get(9).getHoles());

        // Makes the worst row 1 level with a very long time. A new level-1 game with a shorter
        // time then ranks above it and takes the last place.
        db.updateScore(db.getIdByScore(new Score(2, 1000)), new Score(1, 999999));
        // The first click restarts from the result screen. loseByTime then clicks again to start
        // level 1's clock.
        touchLevelScreen();
        loseByTime();
        scores = db.getScoresOrderByHoles();
        assertEquals(10, scores.size());
        assertEquals(1, scores.get(9).getHoles());
        // A last row under 5 s can only be the new game, not the 999999 ms row it pushed out.
        assertTrue(scores.get(9).getTime() < 5000);
    }

    @Test
    public void noFreePlaceWinsAndAReleaseRestarts() {
        startGame();
        touchLevelScreen();
        // The view is driven straight to its result with the value 4, and it is expected to draw
        // nothing but the win text.
        circles.finishAndShowResult(4);
        assertEquals("You win! Congratulations!", drawnText());
        tap(1, 1);
        assertTrue(text(R.id.bigSizeTextView).startsWith("Level 1\n"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showLevelLayout).getVisibility());
    }

    /** Counts the ads shown and loaded, keeping the listener the game gave its own ad. */
    static class CountingAd extends InterstitialAd {
        /**
         * Counts calls to show().
         */
        int shown;
        /**
         * Counts calls to loadAd, including the one the test makes itself.
         */
        int loaded;

        CountingAd(Context context) {
            super(context);
        }

        @Override
        public void show() {
            shown++;
            // The parent clears its loaded flag and calls the listener's onAdClosed at once.
            super.show();
        }

        @Override
        public void loadAd(AdRequest request) {
            loaded++;
            super.loadAd(request);
        }
    }

    @Test
    public void touchOnTheResultRestartsAndShowsTheInterstitial() throws Exception {
        startGame();
        // Reads the game's private ad field by name, so renaming it breaks this test.
        Field adField = CheeseGameFragment.class.getDeclaredField("interstitial");
        adField.setAccessible(true);
        Field listener = InterstitialAd.class.getDeclaredField("mAdListener");
        listener.setAccessible(true);
        CountingAd ad = new CountingAd(activity);
        // Gives the counting ad the listener the game set on its own ad, so closing the counting
        // ad runs the game's handler.
        ad.setAdListener((AdListener) listener.get(adField.get(game)));
        // Preloads the ad so it reports loaded before the game checks it: loaded is 1 here.
        ad.loadAd(new AdRequest.Builder().build());
        adField.set(game, ad);
        loseByTime();

        // Touching the result restarts the game and shows the loaded ad. Its show() closes it at
        // once, and the game's close handler is expected to load the next ad. The result is
        // shown=1, loaded=2 and a loaded ad again.
        touchLevelScreen();
        assertTrue(text(R.id.bigSizeTextView).startsWith("Level 1\n"));
        assertEquals(View.GONE, activity.findViewById(R.id.mainMenuButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonsPanelLinearlayout).getVisibility());
        assertEquals(1, ad.shown);
        assertEquals(2, ad.loaded);
        assertTrue(ad.isLoaded());
    }

    private Intent clickAndGetStarted(int id) {
        activity.findViewById(id).performClick();
        idle();
        // getNextStartedActivity removes the intent it returns from the queue, and returns null
        // when nothing was started since the last call.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertStoreLink(String packageName, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + packageName, intent.getDataString());
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        // Masking with the three flags checks that all of them are set, while still allowing other
        // flags on the intent.
        assertEquals(flags, intent.getFlags() & flags);
    }

    @Test
    public void resultButtonsWork() {
        startGame();
        loseByTime();

        assertStoreLink("com.apps.boobom.mousememory", clickAndGetStarted(R.id.rateImageButton));

        // While signed out, the world scores button starts nothing and shows a toast instead.
        assertNull(clickAndGetStarted(R.id.worldScoresImageButton));
        assertEquals(activity.getString(R.string.not_signed_in), ShadowToast.getTextOfLatestToast());
        activity.beginUserInitiatedSignIn();
        assertEquals(Games.Leaderboards.ACTION_SHOW_LEADERBOARD,
                clickAndGetStarted(R.id.worldScoresImageButton).getAction());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline. Even when signed in, the world scores button is
        // then refused with the no-connection toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(clickAndGetStarted(R.id.worldScoresImageButton));
        assertEquals(activity.getString(R.string.error_no_connection_internet), ShadowToast.getTextOfLatestToast());

        // The no-ads button starts no activity; it opens a dialog first.
        assertNull(clickAndGetStarted(R.id.noAdsImageButton));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only closes the dialog. The null check below shows that no store
        // page was opened.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.noAdsImageButton).performClick();
        // The positive button opens the store page of the no-ads app.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertStoreLink("com.apps.boobom.noads.mousememory", shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.personalScoresImageButton).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment)
                instanceof ScoresFragment);
        // Back pops the scores screen and returns to the game's result.
        activity.onBackPressed();
        idle();

        activity.findViewById(R.id.mainMenuButton).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment)
                instanceof MainFragment);
        assertTrue(activity.findViewById(R.id.startButton).isShown());
    }

    @Test
    public void personalScoresListsTheStoredScoresRanked() {
        DBHandler db = new DBHandler(activity);
        // Rows are stored out of rank order. Together with the game's own level-1 row, the list
        // has four rows ranked by levels first and then by shorter time, so (3, 60000) comes
        // before (3, 125000).
        db.setNewScore(new Score(3, 125000));
        db.setNewScore(new Score(5, 9000));
        db.setNewScore(new Score(3, 60000));
        startGame();
        loseByTime();
        activity.findViewById(R.id.personalScoresImageButton).performClick();
        idle();

        ListView list = activity.findViewById(R.id.personalScoresListView);
        // The list has one header view, so the data rows start at adapter position 1, hence
        // getItem(i + 1).
        assertEquals(1, list.getHeaderViewsCount());
        // Times are written from milliseconds: 9000 becomes "9 sec", 60000 becomes "1 min, 0 sec"
        // and 125000 becomes "2 min, 5 sec". The game's own row may be 3 or 4 seconds, so it is a
        // pattern.
        String[][] rows = {{"1", "5", "9 sec"}, {"2", "3", "1 min, 0 sec"}, {"3", "3", "2 min, 5 sec"}, {"4", "1", "[34] sec"}};
        assertEquals(rows.length + 1, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i + 1);
            assertEquals(rows[i][0], row.get("numberPersonal"));
            assertEquals(rows[i][1], row.get("holesPersonal"));
            assertTrue(((String) row.get("timePersonal")).matches(rows[i][2]));
        }
        TextView title = activity.findViewById(R.id.personalScoresTextView);
        assertEquals("fonts/Bevan.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(View.GONE, activity.findViewById(R.id.noScoresYetRelativeLayout).getVisibility());

        activity.onBackPressed();
        idle();
        assertTrue(activity.findViewById(R.id.bigSizeTextView).isShown());
        // Deleting the database file while the game is running leaves the scores screen with no
        // rows to show when it is opened again.
        activity.deleteDatabase("DBPersonalScoresV2");
        activity.findViewById(R.id.personalScoresImageButton).performClick();
        idle();
        // With no rows, the table is hidden and the no-scores layout is shown in its place.
        assertEquals(View.GONE, activity.findViewById(R.id.scoresTableLinearLayout).getVisibility());
        assertTrue(activity.findViewById(R.id.noScoresYetRelativeLayout).isShown());
    }

    @Test
    public void pausesAreLeftOutOfBothClocks() {
        startGame();
        touchLevelScreen();
        // One second of play, then 10 seconds while the activity is paused.
        passSeconds(1);
        controller.pause();
        passSeconds(10);
        controller.resume();
        passSeconds(2);
        // 1 + 2 seconds of play is still within level 1's time, so the paused 10 seconds did not
        // count toward the level clock.
        assertEquals(circles.PLAY, circles.mStates);
        passSeconds(1);
        assertEquals(circles.TIME_IS_UP, circles.mStates);
        tap(1, 1);
        // The reported game time is 3 sec, so the pause is also left out of the game time.
        assertTrue(text(R.id.lowSizeTextView).contains("Game time: 3 sec"));
    }
}
