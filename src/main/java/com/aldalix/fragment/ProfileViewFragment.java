/*
 * Shows the signed-in user's profile as read-only text and opens the edit or change-password
 * screens. setupViews reads the user id from UserSession and starts fetchProfile, which runs
 * ProfileLoadTask in the background. When the request succeeds, the task takes the user from the
 * application session and showUserProfile fills the views. onHiddenChanged loads the profile again
 * whenever this fragment becomes visible, so changes made on a screen opened over it appear on
 * return.
 */
package com.aldalix.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.AldaLixApplication;
import com.aldalix.model.UserProfile;
import com.aldalix.network.HomeScreenRequest;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

public class ProfileViewFragment extends ActionBarFragment implements View.OnClickListener {

    private TextView titleText, editText, nameText, dobText, genderText, phoneText, emailText, changePasswordText;
    private ImageView profileImage;

    private UserProfile user;
    private ProgressDialog progressDialog;
    private ProfileLoadTask loadTask;
    private LinearLayout imageContainer;

    private long lastClickTime = 0;
    /**
     * dobRaw holds the server's yyyy-MM-dd date, and dobDisplay holds the converted text shown to
     * the user.
     */
    private String dobRaw = "";
    private String dobDisplay = "";
    /**
     * The id is kept so onHiddenChanged can fetch the profile again without reading the session a
     * second time.
     */
    private String userId = "";

    @Override
    protected void setupViews(View view) {
        imageContainer = (LinearLayout) view.findViewById(R.id.fragment_me_profile_view_ll_img);
        profileImage = (ImageView) view.findViewById(R.id.fragment_me_profile_view_img_profile);
        titleText = (TextView) view.findViewById(R.id.actionbar_tv_title);
        titleText.setText(getString(R.string.profile));
        editText = (TextView) view.findViewById(R.id.actionbar_tv_edit);
        nameText = (TextView) view.findViewById(R.id.fragment_me_profile_view_tv_name);
        dobText = (TextView) view.findViewById(R.id.fragment_me_profile_view_tv_dob);
        genderText = (TextView) view.findViewById(R.id.fragment_me_profile_view_tv_gender);
        phoneText = (TextView) view.findViewById(R.id.fragment_me_profile_view_tv_phone_number);
        emailText = (TextView) view.findViewById(R.id.fragment_me_profile_view_tv_email);
        changePasswordText = (TextView) view.findViewById(R.id.fragment_profile_tv_chnage_password);

        ((HomeActivity) getActivity()).showBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();

        UserSession session = new UserSession(getActivity());
        userId = session.getUserId();
        fetchProfile(userId);

        imageContainer.setOnClickListener(this);
        editText.setOnClickListener(this);
        changePasswordText.setOnClickListener(this);
    }

    /**
     * The flags tell the change-password screen it was opened from this profile view and not from
     * login.
     */
    private void openChangePassword() {
        ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromLogin", false);
        bundle.putBoolean("isFromMeProfileView", true);
        changePasswordFragment.setArguments(bundle);
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(changePasswordFragment, this);
    }


    /**
     * isFromMeProfileView makes the edit screen show Save instead of Edit. The edit screen is
     * added over this one, so returning fires onHiddenChanged here.
     */
    private void openEditProfile() {
        ProfileEditFragment profileEditFragment = new ProfileEditFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromMeProfileView", true);
        profileEditFragment.setArguments(bundle);
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(profileEditFragment, this);
    }

    private void showUserProfile() {

        dobRaw = user.getDateOfBirth();

        // The value 0000-00-00 marks an unset date and shows as "-"; any other value is converted
        // for display.
        if (dobRaw.equals("0000-00-00")) {
            dobText.setText("-");
        } else {
            dobDisplay = AppUtils.convertDateFormat("yyyy-MM-dd", "dd MMM yyyy", dobRaw);
            dobText.setText(dobDisplay);
        }

        // An empty image URL or one containing "noimage" shows the placeholder instead of loading
        // a picture.
        if (TextUtils.isEmpty(user.getProfileImage()) || user.getProfileImage().contains("noimage")) {
            imageContainer.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.GONE);
        }else {
            imageContainer.setVisibility(View.GONE);
            profileImage.setVisibility(View.VISIBLE);
            AppUtils.loadRoundedImage(getActivity(), user.getProfileImage(), profileImage);
        }

        nameText.setText(user.getName());
        // An empty gender is shown as "-".
        genderText.setText(user.getGender().length() > 0 ? user.getGender() : "-");
        phoneText.setText(user.getPhoneNumber());
        emailText.setText(user.getEmail());
    }

    private void fetchProfile(String userId) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // A pending task is started and a finished one replaced; while one is running, a new
            // request is skipped, so overlapping loads do not stack dialogs.
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.PENDING) {
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{userId});
            } else if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask = new ProfileLoadTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{userId});
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /**
     * Loads the profile for the user id in params[0] and shows it once the request succeeds.
     */
    private class ProfileLoadTask extends AsyncTask<String, Void, Void> {

        private HomeScreenRequest profileRequest;
        private final int requestIndex = 0;

        @Override
        protected Void doInBackground(String... params) {
            try {
                if (params.length > requestIndex) {
                    profileRequest = new HomeScreenRequest(getActivity());
                    profileRequest.loadHomeScreen(params[requestIndex]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // isAdded is checked first so getActivity is not used after the fragment is detached.
            if (isAdded() && !getActivity().isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isCancelled()) {
                    // Status code 1 means success; any other code shows the server's message and
                    // leaves the views unchanged.
                    if (profileRequest.getStatusCode() == 1) {
                        // The request stores the loaded profile in the application
                        AldaLixApplication app = (AldaLixApplication) getActivity().getApplicationContext();
                        user = app.getUserSession();
                        // If the session holds no user, nothing is shown and no error is given.
                        if (user != null) {
                            showUserProfile();
                        }
                    } else {
                        AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), profileRequest.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        AppUtils.hideKeyboard(getActivity(), v);
        // Ignore taps that follow the last one within a second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // The time is recorded before dispatch, so a second tap within 1000 ms of this one is
        // ignored.
        lastClickTime = SystemClock.elapsedRealtime();
        if (v == editText) {
            openEditProfile();
        } else if (v == changePasswordText) {
            openChangePassword();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me_profile_view, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((HomeActivity) getActivity()).showBottomBar();
            ((HomeActivity) getActivity()).hideMenuLayout();
            // Reloading here shows edits saved on the screen that was covering this one.
            fetchProfile(userId);
        }
    }
}
