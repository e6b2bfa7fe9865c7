/*
 * Calls DBHandler and Utility directly on Robolectric's application context, with no activity or
 * screen involved.
 */
package com.apps.boobom.mousememory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.apps.boobom.mousememory.Entity.Score;
import com.apps.boobom.mousememory.helper.DBHandler;
import com.apps.boobom.mousememory.helper.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The rules of the score store and the time format that the game and the scores screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * One application context for the class; Robolectric gives each test a fresh application.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scoreStoreOrdersLimitsAndFindsRows() {
        DBHandler db = new DBHandler(context);
        // An empty table has no best score, so getBestScore returns null.
        assertNull(db.getBestScore());
        assertEquals(1, db.setNewScore(new Score(4, 30000)));
        assertEquals(2, db.setNewScore(new Score(6, 50000)));
        for (int i = 0; i < 10; i++) {
            db.setNewScore(new Score(2, 1000 + i));
        }
        // Thirteen scores go in and only ten are kept. Ranked by levels and then by shorter time:
        // (6, 40000), (6, 50000), (4, 30000), then the 2-level rows with times 1000 to 1006. The
        // rows with times 1007 to 1009 are dropped.
        db.setNewScore(new Score(6, 40000));

        ArrayList<Score> scores = db.getScoresOrderByHoles();
        assertEquals(10, scores.size());
        assertEquals(40000, scores.get(0).getTime());
        assertEquals(50000, scores.get(1).getTime());
        assertEquals(4, scores.get(2).getHoles());
        assertEquals(1006, scores.get(9).getTime());
        assertEquals(40000, db.getBestScore().getTime());

        // Rows are found by matching both levels and time exactly.
        long id = db.getIdByScore(new Score(6, 50000));
        assertEquals(1, id);
        assertEquals(50000, db.getScoreById(id).getTime());
        // After the update the same id holds the new score, and at 9 levels it becomes the best.
        assertEquals(1, db.updateScore(id, new Score(9, 70000)));
        assertEquals(9, db.getScoreById(id).getHoles());
        assertEquals(9, db.getBestScore().getHoles());

        // Whole values match: (2, 100) is not the row of (2, 1000). An unknown score matches no row.
        assertEquals(14, db.setNewScore(new Score(2, 100)));
        assertEquals(13, db.getIdByScore(new Score(2, 100)));
        // A score that was never stored gives -1, and looking up id -1 finds no row.
        assertEquals(-1, db.getIdByScore(new Score(7, 7)));
        assertNull(db.getScoreById(-1));
    }

    @Test
    public void timeIsWrittenInMinutesAndSeconds() {
        // 125000 ms is 2 minutes and 5 seconds.
        assertEquals("2 min, 5 sec", Utility.convertMillisecondsToTime(context, 125000));
        // The half second is dropped, so 9500 ms is written as 9 sec.
        assertEquals("9 sec", Utility.convertMillisecondsToTime(context, 9500));
        // 3,661,000 ms is 1 h 1 min 1 s. The expected text shows no hours and only the minutes
        // past the hour.
        assertEquals("1 min, 1 sec", Utility.convertMillisecondsToTime(context, 61 * 60000 + 1000));
    }
}
