// Stand-in for the analytics share event.
package com.crashlytics.android.answers;

public class ShareEvent extends ContentEvent<ShareEvent>
{
}
