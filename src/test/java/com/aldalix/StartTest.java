/*
 * Checks where a start lands: a user with no login on the walkthrough, and a user who logged in
 * through the app's own login request on the home activity.
 */
package com.aldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.aldalix.Activity.HomeActivity;
import com.aldalix.Activity.WalkthroughActivity;
import com.aldalix.network.LoginRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserReachesTheWalkthrough() {
        Activity activity = AppRun.start();
        assertEquals(WalkthroughActivity.class, activity.getClass());
        assertTrue(AppRun.shown(activity).contains("Welcome"));
    }

    @Test
    public void loggedInUserReachesHome() {
        AppRun.backend();
        LoginRequest login = new LoginRequest(RuntimeEnvironment.getApplication());
        login.login("demo@example.com", "Demo1234");
        // A status code of 1 marks the login as accepted; only then is the home activity expected.
        assertEquals(1, login.getStatusCode());
        Activity activity = AppRun.start();
        assertEquals(HomeActivity.class, activity.getClass());
    }
}
