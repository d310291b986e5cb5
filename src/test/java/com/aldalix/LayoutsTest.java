/*
 * Inflates every layout the generated R.layout class lists, inside a started Robolectric activity
 * given the app theme. A missing view class or a reference that does not resolve fails the test
 * under that layout's field name.
 */
package com.aldalix;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.drfine.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every layout inflates with the app's theme: its view classes exist and its references resolve. */
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Each public static int field of R.layout is one layout id, and getInt(null) reads it
        // because the fields are static.
        for (Field field : R.layout.class.getFields()) {
            XmlResourceParser xml = activity.getResources().getLayout(field.getInt(null));
            // Steps past the prolog to the root element so that its tag name can be read.
            while (xml.next() != XmlPullParser.START_TAG) {
            }
            // a <merge> root (appcompat's abc_screen_content_include) inflates only into its parent
            boolean merge = "merge".equals(xml.getName());
            xml.close();
            // A fresh FrameLayout is the parent for each layout so the root gets layout params.
            // attachToRoot is true only for merge roots, which cannot inflate detached.
            assertNotNull(field.getName(), inflater.inflate(field.getInt(null), new FrameLayout(activity), merge));
        }
    }
}
