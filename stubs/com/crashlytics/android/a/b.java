// Stand-in for the analytics event log: no service can be reached here, so each event goes to the
// log (android.util.Log).
package com.crashlytics.android.a;

import android.util.Log;

public class b
{
    private static final b instance = new b();

    public static b c()
    {
        return instance;
    }

    public void a(m event)
    {
        Log.i("Analytics", event.getClass().getSimpleName() + " name=" + event.name + " type=" + event.type + " id=" + event.id);
    }
}
