/*
 * Base for fragments whose layout carries an action bar with back and menu buttons. When the view
 * is created it first decides whether the host's main menu radio can be used, then calls the
 * subclass hook setupViews, and only then attaches this fragment's onClick to whichever of the two
 * buttons the layout contains. onClick debounces taps and sends them either to the drawer or to
 * back navigation.
 */
package com.aldalix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.AldaLixApplication;
import com.aldalix.util.AppUtils;

public abstract class ActionBarFragment extends Fragment implements View.OnClickListener {

    private long lastClickTime = 0;

    /**
     * Passes straight through to Fragment, whose default returns null, so a subclass must override
     * this to inflate its own layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The main menu radio is locked only while notifications are pending and the restaurant
        // type matches the takeout string, ignoring case; every other state unlocks it.
        if (getActivity() instanceof HomeActivity) {
            if ((((AldaLixApplication) getActivity().getApplicationContext()).getPendingNotifications() != 0) &&
                    (((AldaLixApplication) getActivity().getApplicationContext()).getRestaurantType().equalsIgnoreCase
                            (getActivity().getString(R.string.restaurant_type_takeout)))) {
                ((HomeActivity) getActivity()).mainMenuRadio.setEnabled(false);
                ((HomeActivity) getActivity()).mainMenuRadio.setClickable(false);
            } else {
                ((HomeActivity) getActivity()).mainMenuRadio.setEnabled(true);
                ((HomeActivity) getActivity()).mainMenuRadio.setClickable(true);
            }
        }
        setupViews(view);
        ImageButton imgBack = (ImageButton) view.findViewById(R.id.actionbar_ib_back);
        ImageButton imgToggle = (ImageButton) view.findViewById(R.id.actionbar_ib_menu);
        // A layout that lacks either button simply gets no listener for it.
        if (imgBack != null)
            imgBack.setOnClickListener(this);
        if (imgToggle != null)
            imgToggle.setOnClickListener(this);

    }

    protected abstract void setupViews(View view);

    @Override
    public void onClick(View view) {

        // The keyboard is hidden before the time check, so even a tap that is then ignored closes
        // it.
        AppUtils.hideKeyboard(getActivity(), view);

        // Ignore taps that follow the previous one within a second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        int id = view.getId();
        if (id == R.id.actionbar_ib_menu) {
            if (getActivity() instanceof HomeActivity)
                ((HomeActivity) getActivity()).openDrawer();

        } else if (id == R.id.actionbar_ib_back) {
                getActivity().onBackPressed();
        }
    }

}
