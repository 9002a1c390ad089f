/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which is not served from
 * any reachable repository. It has only the members the app calls and holds what it is given.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
