/*
 * Formats a game duration given in milliseconds as localized minutes and seconds.
 */
package com.apps.boobom.mousememory.helper;

import android.content.Context;

import com.apps.boobom.mousememory.R;

public class Utility
{
    //Convert milliseconds to time
    public static String convertMillisecondsToTime(Context context, long millisecondsOfGame)
    {
        String commonTime;
        // Whole hours are dropped by the modulo: 3725000 ms gives 2 minutes and 5 seconds, the
        // same as 125000 ms.
        int seconds = (int) (millisecondsOfGame / 1000) % 60;
        int minutes = (int) ((millisecondsOfGame / (1000*60)) % 60);

        // The minutes part appears only from one full minute on; 45000 ms is formatted with
        // seconds only.
        if(minutes > 0)
        {
            commonTime = String.format("%d " + context.getString(R.string.time_min) + ", %d " + context.getString(R.string.time_sec),
                    minutes, seconds);
        }
        else
        {
            commonTime = String.format("%d " + context.getString(R.string.time_sec), seconds);
        }

        return commonTime;
    }
}
