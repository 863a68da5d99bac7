// Stand-in for the ad service's start call: no ad service can be reached here, so it only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class h
{
    public static void a(Context context, String appId)
    {
        Log.i("Ads", "started " + appId);
    }
}
