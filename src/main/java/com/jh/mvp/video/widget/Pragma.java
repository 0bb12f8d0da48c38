/*
 * Holds one compile-time boolean constant, ENABLE_VERBOSE, set to true.
 */
package com.jh.mvp.video.widget;

public class Pragma {
    public static final boolean ENABLE_VERBOSE = true;

}
