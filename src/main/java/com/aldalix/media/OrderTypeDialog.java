/*
 * Shows two options in a bottom-anchored window built from the media upload layout and relabelled
 * take-out and dine-in. A tap dismisses the dialog and drives the host FeedFragment directly.
 * Take-out sets isTakeOut and reloads the feed; dine-in clears isTakeOut and continues with
 * processScannedCode(false). If the host is not a FeedFragment, a tap only closes the dialog, and
 * touching outside also closes it without touching the host.
 */
package com.aldalix.media;

import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.fragment.FeedFragment;

/**
 * Bottom-anchored dialog offering take-out or dine-in. The choice is handed to the fragment given
 * to setHostFragment, so that must be set before the dialog is shown.
 */
public class OrderTypeDialog extends DialogFragment implements View.OnClickListener {
    private String tag = getClass().getSimpleName();
    /**
     * Time of the last accepted click, in elapsedRealtime milliseconds; the starting value of 0
     * lets the first click through.
     */
    private long lastClickTime = 0;
    private String imagePath = "";
    private String imageName = "";
    private TextView takeOutView;
    private TextView dineInView;
    private View rootView;
    /**
     * Target of the choice. Any fragment can be passed, but only a FeedFragment is acted on.
     */
    private Fragment hostFragment;

    public void setHostFragment(Fragment fragment) {
        this.hostFragment = fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The animation style and transparent background apply to the dialog window, so the
        // layout's own background is what shows.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // Together with FLAG_DIM_BEHIND this darkens the screen behind the dialog by 60%.
        lp.dimAmount = 0.6f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Touching outside dismisses the dialog without telling the host.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The keyboard is hidden for both the dialog and the activity so it cannot cover the
        // bottom-anchored options.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Full width and content height suit the bottom anchoring set above.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onClick(View view) {
        // Ignore clicks that follow the previous one within a second
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // elapsedRealtime ignores wall-clock changes, so a clock adjustment cannot block or
        // unblock clicks.
        if (elapsedRealtime - lastClickTime >= 1000) {
            // Only accepted clicks update the time, so a rapid second tap cannot call the host
            // twice.
            lastClickTime = SystemClock.elapsedRealtime();
            // The views are compared by identity with the ones found in onCreateView.
            if (view == takeOutView) {
                // The dialog is closed before the host starts reloading.
                dismiss();
                // isTakeOut is set before loadFeed(true) so the reload already sees take-out mode.
                if(hostFragment instanceof FeedFragment){
                    ((FeedFragment)hostFragment).isTakeOut =true;
                    ((FeedFragment)hostFragment).loadFeed(true);
                }
            }

            else if (view == dineInView) {
                // Dine-in also closes first, then clears isTakeOut before processScannedCode runs,
                // so that call sees dine-in mode.
                dismiss();
                if(hostFragment instanceof FeedFragment){
                    ((FeedFragment)hostFragment).isTakeOut = false;
                    ((FeedFragment)hostFragment).processScannedCode(false);
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent, so the window size comes from the attributes set in
        // onActivityCreated.
        this.rootView = layoutInflater.inflate(R.layout.dialog_upload_media, null);
        this.imagePath = "";
        this.imageName = "";
        // The layout's take-a-picture view becomes the take-out option, and its gallery view
        // becomes dine-in.
        this.takeOutView = (TextView) this.rootView.findViewById(R.id.dialog_upload_media_tv_image_take_a_picture);
        this.dineInView = (TextView) this.rootView.findViewById(R.id.dialog_upload_media_tv_image_gallery);
        // The labels from the layout are replaced here, so the layout text never shows.
        this.takeOutView.setText(R.string.str_take_out);
        this.dineInView.setText(R.string.str_dine_in);
        // Both taps are handled by onClick above.
        this.takeOutView.setOnClickListener(this);
        this.dineInView.setOnClickListener(this);
        return this.rootView;
    }
}
