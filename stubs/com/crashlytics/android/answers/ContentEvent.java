// Stand-in for what the analytics events carry: the name, type and id of their content, kept for
// the event log.
package com.crashlytics.android.answers;

@SuppressWarnings("unchecked")
public abstract class ContentEvent<T extends ContentEvent<T>>
{
    String name, type, id;

    public T putContentName(String name)
    {
        this.name = name;
        return (T) this;
    }

    public T putContentType(String type)
    {
        this.type = type;
        return (T) this;
    }

    public T putContentId(String id)
    {
        this.id = id;
        return (T) this;
    }
}
