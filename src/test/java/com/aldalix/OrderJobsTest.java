package com.aldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drfine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /** Logged-in start → Scan tab → table id → Go. */
    private static Activity scan(String code) {
        Activity home = AppRun.startLoggedIn();
        AppRun.click(home, R.id.activity_home_rb_scan);
        AppRun.type(home, R.id.fragment_scan_et_table_id, code);
        AppRun.click(home, R.id.fragment_scan_tv_go);
        return home;
    }

    @Test
    public void explore() {
        Activity home = scan("R1T01");
        System.out.println("SCREEN " + AppRun.screen(home) + " alert=" + AppRun.alert());
        System.out.println("TEXTS " + AppRun.texts(home.getWindow().getDecorView()));
    }
}
