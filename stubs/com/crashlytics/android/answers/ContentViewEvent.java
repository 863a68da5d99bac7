// Stand-in for the analytics content-view event.
package com.crashlytics.android.answers;

public class ContentViewEvent extends ContentEvent<ContentViewEvent>
{
}
