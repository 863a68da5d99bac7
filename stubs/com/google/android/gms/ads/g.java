// Stand-in for an interstitial ad: no ad service can be reached here, so no ad is ever loaded and
// nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class g
{
    private String unitId;

    public g(Context context)
    {
    }

    public void a(String unitId)
    {
        this.unitId = unitId;
    }

    public void a(c_2 request)
    {
        Log.i("Ads", "no ad loaded for " + unitId);
    }

    public boolean a()
    {
        return false;
    }

    public void b()
    {
        Log.i("Ads", "nothing to show for " + unitId);
    }
}
