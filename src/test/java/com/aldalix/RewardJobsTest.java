package com.aldalix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.drfine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {

    private static void dump(String tag, Activity a) {
        System.out.println("### " + tag + " SCREEN " + AppRun.screen(a) + " ALERT " + AppRun.alert());
        System.out.println("### " + tag + " TEXTS " + AppRun.texts(a.getWindow().getDecorView()));
    }

    @Test
    public void explore() {
        Activity home = AppRun.startLoggedIn();
        dump("home", home);
        AppRun.click(home, R.id.fragment_restaurant_tv_reward_store);
        dump("store", home);
        ListView list = (ListView) home.findViewById(R.id.fragment_rest_reward_store_lv_rewards);
        if (list != null && list.getCount() > 0) {
            list.performItemClick(list.getChildAt(0), 0, 0);
            AppRun.settle();
            dump("detail", home);
        }
    }
}
