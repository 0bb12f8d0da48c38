/*
 * Returns MyTwoFragment's class as the fragment type used for the "my" section.
 */
package com.jh.mvp.my.util;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.my.fragment.MyTwoFragment;

public class MyFragmentUtil {
    public static Class getMyFragment() {
        BBStoryApplication.getInst().getApplicationContext();
        return MyTwoFragment.class;
    }
}
