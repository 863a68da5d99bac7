// Stand-in for the crash-reporting kit that Archive starts: it holds nothing and reports nothing.
package com.crashlytics.android;

public class Crashlytics
{
}
