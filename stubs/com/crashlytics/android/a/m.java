// Stand-in for the analytics content-view event: it keeps its name, type and id for the event log.
package com.crashlytics.android.a;

public class m
{
    String name, type, id;

    public m b(String name)
    {
        this.name = name;
        return this;
    }

    public m c(String type)
    {
        this.type = type;
        return this;
    }

    public m a(String id)
    {
        this.id = id;
        return this;
    }
}
