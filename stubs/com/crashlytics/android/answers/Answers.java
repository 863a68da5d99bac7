// Stand-in for the analytics event log: no service can be reached here, so each event goes to the
// log (android.util.Log).
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers
{
    private static final Answers instance = new Answers();

    public static Answers getInstance()
    {
        return instance;
    }

    public void logContentView(ContentViewEvent event)
    {
        log(event);
    }

    public void logShare(ShareEvent event)
    {
        log(event);
    }

    private void log(ContentEvent<?> event)
    {
        Log.i("Analytics", event.getClass().getSimpleName() + " name=" + event.name + " type=" + event.type + " id=" + event.id);
    }
}
