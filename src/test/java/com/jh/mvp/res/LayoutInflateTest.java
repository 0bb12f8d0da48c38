/*
 * Runs one test per layout file: the parameter method lists the layout folder, and each instance
 * looks its name up in R.layout and inflates it in a new Robolectric activity.
 */
package com.jh.mvp.res;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jh.mvp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Every layout of res/layout inflates, with the view classes and attributes that it names. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutInflateTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> layouts() {
        List<Object[]> names = new ArrayList<>();
        String[] files = new File("src/main/res/layout").list();
        // Sorting keeps the test order fixed from run to run, and cutting the last four characters
        // turns "main.xml" into the parameter "main".
        java.util.Arrays.sort(files);
        for (String file : files) {
            names.add(new Object[] {file.substring(0, file.length() - ".xml".length())});
        }
        return names;
    }

    private final String name;

    public LayoutInflateTest(String name) {
        this.name = name;
    }

    @Test
    public void inflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int id = R.layout.class.getField(name).getInt(null);
        // The parent is given with attachToRoot false, so the root's layout attributes are read
        // against a FrameLayout without adding the view to it.
        assertNotNull(LayoutInflater.from(activity).inflate(id, new FrameLayout(activity), false));
    }
}
