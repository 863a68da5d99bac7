// Stand-in for the crash-reporting service's start call: no service can be reached here, so it
// only writes the kits it was started with to the log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric
{
    public static void with(Context context, Object... kits)
    {
        for (Object kit : kits)
        {
            Log.i("CrashReporting", "started " + kit.getClass().getName() + " for " + context.getPackageName());
        }
    }
}
