/*
 * Hosts a WalkthroughFragment in the walk-through container and passes it isFromLogin set to true
 * in its arguments; pressing Back runs the default handling and then finishes this activity.
 */
package com.aldalix.Activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.drfine.R;
import com.aldalix.fragment.WalkthroughFragment;

public class WalkthroughActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_walk_through);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        WalkthroughFragment fragment = new WalkthroughFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromLogin", true);
        fragment.setArguments(bundle);
        fragmentTransaction.add(R.id.fragment_container_walk_through, fragment);
        fragmentTransaction.commit();
    }
}
