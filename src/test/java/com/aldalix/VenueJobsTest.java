package com.aldalix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.aldalix.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VenueJobsTest {

    @Test
    public void profile() {
        Activity home = AppRun.startLoggedIn();
        assertEquals(HomeActivity.class, home.getClass());
        System.out.println("SCREEN " + AppRun.screen(home));
        System.out.println("TEXTS " + AppRun.texts(home.getWindow().getDecorView()));
    }
}
