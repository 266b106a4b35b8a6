// Stand-in for the Crashlytics kit of the Fabric SDK, which no registry here serves: it reports nothing.
package com.crashlytics.android;

/**
 * Empty, unlike the real class, which offers static logging calls.
 */
public class Crashlytics {
}
