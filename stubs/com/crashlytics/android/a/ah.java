// Stand-in for the analytics share event: it is logged like the content-view event m.
package com.crashlytics.android.a;

public class ah extends m
{
}
