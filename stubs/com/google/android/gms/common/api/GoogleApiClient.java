// Stand-in for Google Play services' game client: there is no account service here, so
// connecting (signing in) always succeeds at once.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private boolean mConnected;

    public void connect() {
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
