/*
 * Static helpers that check for network connectivity and show long toasts for the offline and
 * sign-in-failed messages. Callers such as the options screen check isOnline first and call
 * msgOffLine when it returns false.
 */
package com.apps.boobom.mousememory.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.apps.boobom.mousememory.R;

public class InternetConnect
{

	public static boolean isOnline(Context context) 
	{
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network, as well as when the active one is not
        // connected.
        return nInfo != null && nInfo.isConnected();
	}
	
	public static void msgOffLine(Context context)
	{
		  Toast toast = Toast.makeText(context,
                  context.getString(R.string.error_no_connection_internet), Toast.LENGTH_LONG);
	      toast.show();
	}

    public static void msgSignInFailed(Context context)
    {
        Toast toast = Toast.makeText(context,
                context.getString(R.string.not_signed_in), Toast.LENGTH_LONG);
        toast.show();
    }

}
