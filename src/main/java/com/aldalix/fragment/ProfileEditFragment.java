/*
 * Lets the signed-in user edit their profile and submits the changes. setupViews reads the user
 * from the application session and fills the form through bindUserData. Picking a photo goes
 * through ImagePickerDialog, which calls back into onResult; cropImage then starts a cropper, and
 * onActivityResult stores the cropped file in newImagePath. saveProfile checks the fields and then
 * either sends them at once through ProfileUpdateTask or, when the phone number changed, passes
 * the same values to CellPhoneVerificationFragment. newImagePath and originalImagePath decide
 * which image path is sent and whether the picture is flagged as changed.
 */
package com.aldalix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.CustomComponents.StringCallback;
import com.aldalix.AldaLixApplication;
import com.aldalix.model.UserProfile;
import com.aldalix.media.ImagePickerDialog;
import com.aldalix.network.UserProfileEditor;
import com.aldalix.util.AppUtils;

import java.io.File;

public class ProfileEditFragment extends ActionBarFragment implements View.OnClickListener, StringCallback {

    private FrameLayout imageContainer;
    private ImageView backgroundImage;
    private ImageView previousBackgroundImage;
    /**
     * saveText stays a field because saveProfile is only reached through clicks on it, and its
     * visibility is switched in setupViews.
     */
    private TextView dobText, addImageText, imageText, saveText;
    private EditText nameEdit, phoneEdit, emailEdit;
    private RadioButton maleRadio, femaleRadio;
    private ImageView profileImage, editImage;

    private UserProfile user;
    private ProfileUpdateTask updateTask;
    private ProgressDialog progressDialog;

    private long lastClickTime = 0;
    private String croppedImagePath;
    /**
     * An empty newImagePath means no new picture was picked; saveProfile then sends
     * originalImagePath, the stored image URL, with the flag "false".
     */
    private String newImagePath = "", originalImagePath = "";
    /**
     * dobDisplay and dobApi are reused as scratch values by setupViews and saveProfile, so they
     * hold whichever date conversion ran last.
     */
    private String dobDisplay = "", dobApi = "";

    @Override
    protected void setupViews(View view) {
        imageContainer = (FrameLayout) view.findViewById(R.id.fragment_me_profile_edit_ll_img);
        profileImage = (ImageView) view.findViewById(R.id.fragment_me_profile_edit_img_profile);
        backgroundImage = (ImageView) view.findViewById(R.id.fragment_me_profile_edit_img_background);
        previousBackgroundImage = (ImageView) view.findViewById(R.id.fragment_me_profile_edit_img_background_before);
        editImage = (ImageView) view.findViewById(R.id.fragment_me_profile_edit_img_edit);

        ((TextView) view.findViewById(R.id.actionbar_tv_title)).setText(getString(R.string.profile));
        TextView editText = (TextView) view.findViewById(R.id.actionbar_tv_edit);
        saveText = (TextView) view.findViewById(R.id.actionbar_tv_save);
        dobText = (TextView) view.findViewById(R.id.fragment_me_profile_edit_tv_dob);
        addImageText = (TextView) view.findViewById(R.id.fragment_me_profile_edit__txt_add);
        imageText = (TextView) view.findViewById(R.id.fragment_me_profile_edit__txt_image);

        nameEdit = (EditText) view.findViewById(R.id.fragment_me_profile_edit_et_name);
        phoneEdit = (EditText) view.findViewById(R.id.fragment_me_profile_edit_et_phone_number);
        emailEdit = (EditText) view.findViewById(R.id.fragment_me_profile_edit_et_email);

        maleRadio = (RadioButton) view.findViewById(R.id.fragment_me_profile_edit_rb_male);
        femaleRadio = (RadioButton) view.findViewById(R.id.fragment_me_profile_edit_rb_female);

        ((HomeActivity) getActivity()).showBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();

        // The session must be set before this fragment opens, because bindUserData and saveProfile
        // dereference user without a null check.
        user = ((AldaLixApplication) getActivity().getApplicationContext()).getUserSession();

        originalImagePath = user.getProfileImage();

        dobDisplay = user.getDateOfBirth();
        // This converted value is what bindUserData puts in dobText, unless the stored date is
        // 0000-00-00.
        dobApi = AppUtils.convertDateFormat("yyyy-MM-dd", "dd MMM yyyy", dobDisplay);

        // bindUserData runs before the click listeners are attached, so filling the form fires
        // none of this fragment's handlers.
        bindUserData();

        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean isFromMeProfileView = bundle.getBoolean("isFromMeProfileView");
            // Opened from ProfileViewFragment, the action bar shows Save in place of Edit, and
            // Save is the only way to reach saveProfile.
            if (isFromMeProfileView) {
                editText.setVisibility(View.GONE);
                saveText.setVisibility(View.VISIBLE);
            }
        }

        imageContainer.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        dobText.setOnClickListener(this);
        maleRadio.setOnClickListener(this);
        femaleRadio.setOnClickListener(this);
        phoneEdit.setOnClickListener(this);
        emailEdit.setOnClickListener(this);
        saveText.setOnClickListener(this);
    }

    /**
     * Called by ImagePickerDialog with the picked file path; an empty value clears newImagePath,
     * so a later save falls back to the original image.
     */
    @Override
    public void onResult(String value) {
        newImagePath = value;
        if (!TextUtils.isEmpty(value)) {
            // newImagePath already holds the uncropped path here, so if the user backs out of the
            // cropper, the save still uploads the full picked image.
            cropImage(value);
        }
    }

    /**
     * Asks an external cropper for a 1:1 crop written to a new file, and keeps that file's path in
     * croppedImagePath for onActivityResult.
     */
    public void cropImage(String imagePath) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // The output file gets a timestamp name in external storage, e.g. a path ending in
            // 1700000000000.jpg, so each crop writes a fresh file.
            File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + System.currentTimeMillis() + ".jpg");
            imageFile.createNewFile();
            Uri outputFile = Uri.fromFile(imageFile);
            croppedImagePath = imageFile.getAbsolutePath();
            cropIntent.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            // With return-data false, the cropper writes its result to the "output" URI instead of
            // returning it in the Intent, which is why the path is kept.
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra("output", outputFile);
            // Request code 1010 must match the check in onActivityResult, or the cropped image is
            // never shown or saved.
            startActivityForResult(cropIntent, 1010);
        } catch (Exception e) {
            e.printStackTrace();
            // Without a cropper, show the picked image as it is
            AppUtils.loadRoundedImage(getActivity(), imagePath, profileImage);
        }
    }

    /**
     * The fragment registers itself as the callback, so the picked path arrives in onResult.
     */
    private void showImagePicker() {
        ImagePickerDialog imagePickerDialog = new ImagePickerDialog();
        imagePickerDialog.setCallback(this);
        imagePickerDialog.show(getFragmentManager(), ImagePickerDialog.class.getSimpleName());
    }

    /**
     * Carries the same seven values submitProfileUpdate would send, so the verification screen can
     * finish the save after the number is confirmed.
     */
    private void openConfirmFragment(String newImagePath,String firstName,String dob,String gender,
                                     String phoneNumber,String email,String profilePicChanged) {
        CellPhoneVerificationFragment cellPhoneVerificationFragment = new CellPhoneVerificationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", newImagePath);
        bundle.putString("name", firstName);
        bundle.putString("dobAfter", dob);
        bundle.putString("sex", gender);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("email", email);
        bundle.putString("isProfilePicChanged", profilePicChanged);
        cellPhoneVerificationFragment.setArguments(bundle);
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(cellPhoneVerificationFragment, this);
    }

    /**
     * Reads the form, validates it, and sends the update directly or through phone verification.
     */
    private void saveProfile() {
        String firstName = nameEdit.getText().toString().trim();
        String phoneNumber = phoneEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String gender = "";

        // The radio buttons are checked in order, so if both were checked "Female" would win; if
        // neither is checked, gender is sent as an empty string.
        if (maleRadio.isChecked()) {
            gender = "Male";
        }

        if (femaleRadio.isChecked()) {
            gender = "Female";
        }

        dobDisplay = dobText.getText().toString();
        // "-" is what bindUserData shows for the stored 0000-00-00 date, so the stored value is
        // sent back unchanged instead of parsing the dash.
        if (dobDisplay.equalsIgnoreCase("-")) {
            dobApi = user.getDateOfBirth();
        } else {
            dobApi = AppUtils.convertDateFormat("dd MMM yyyy", "yyyy-MM-dd", dobDisplay);
        }

        // Checks stop at the first failure, in this order: name, phone, empty email, email format.
        // Only that one alert is shown.
        if (TextUtils.isEmpty(firstName)) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
                    getActivity().getResources().getString(R.string.alert_fragment_signup_name));
        } else if (phoneNumber.length() == 0) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
                    getActivity().getResources().getString(R.string.alert_fragment_signup_phone_number));
        } else if (TextUtils.isEmpty(email)) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
                    getActivity().getResources().getString(R.string.alert_fragment_login_email));
        } else if (!AppUtils.isValidEmail(email)) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
                    getActivity().getResources().getString(R.string.alert_fragment_login_valid_email));
        } else {
            // A changed phone number has to be verified before saving
            if (user.getPhoneNumber().equalsIgnoreCase(phoneNumber)) {
                // For example, with no new photo the stored URL goes out with "false"; after a
                // crop, the local cropped file path goes out with "true".
                if (newImagePath.equals("")) {
                    submitProfileUpdate(originalImagePath,firstName,dobApi,gender,phoneNumber,email,"false");
                }else {
                    submitProfileUpdate(newImagePath,firstName,dobApi,gender,phoneNumber,email,"true");
                }
            } else {
                if (newImagePath.equals("")) {
                    openConfirmFragment(originalImagePath,firstName,dobApi,gender,phoneNumber,email,"false");
                } else {
                    openConfirmFragment(newImagePath,firstName,dobApi,gender,phoneNumber,email,"true");
                }
            }
        }
    }

    /**
     * Starts the upload with the seven values, in the order ProfileUpdateTask reads them by index.
     */
    private void submitProfileUpdate(String imagePath, String name, String dob, String sex, String phoneNumber, String email,String profilePicChanged) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // A pending task is reused and a finished one is replaced. A call made while a task is
            // still running matches neither branch, so that save is dropped.
            if (updateTask != null && updateTask.getStatus() == AsyncTask.Status.PENDING) {
                updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{imagePath,name,dob,sex,phoneNumber,email,profilePicChanged});
            } else if (updateTask == null || updateTask.getStatus() == AsyncTask.Status.FINISHED) {
                updateTask = new ProfileUpdateTask();
                updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{imagePath, name, dob, sex, phoneNumber, email,profilePicChanged});
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    private void bindUserData() {
        // Stored image URLs containing "noimage" mean no picture was set; the add-image
        // placeholder is shown instead of the photo and its edit icon.
        if(user.getProfileImage().contains("noimage")){
            imageContainer.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.GONE);
            editImage.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.GONE);
            previousBackgroundImage.setVisibility(View.VISIBLE);
            addImageText.setVisibility(View.VISIBLE);
            imageText.setVisibility(View.VISIBLE);
        }else{
            addImageText.setVisibility(View.GONE);
            imageText.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);
            profileImage.setVisibility(View.VISIBLE);
            backgroundImage.setVisibility(View.VISIBLE);
            previousBackgroundImage.setVisibility(View.GONE);
            editImage.setVisibility(View.VISIBLE);
            AppUtils.loadRoundedImage(getActivity(), user.getProfileImage(), profileImage);
        }

        nameEdit.setText(user.getName());

        // The value 0000-00-00 means no date of birth; it shows as "-", which saveProfile
        // recognizes.
        if (user.getDateOfBirth().equalsIgnoreCase("0000-00-00")) {
            dobText.setText("-");
        } else {
            dobText.setText(dobApi);
        }

        // Any value other than exactly "Male" or "Female" leaves both buttons unchecked.
        switch (user.getGender()) {
            case "Male":
                maleRadio.setChecked(true);
                break;
            case "Female":
                femaleRadio.setChecked(true);
                break;
            default:
                femaleRadio.setChecked(false);
                maleRadio.setChecked(false);
                break;
        }

        phoneEdit.setText(user.getPhoneNumber());
        emailEdit.setText(user.getEmail());
    }

    /**
     * Sends the profile edit off the main thread and reports the server's message once it
     * finishes.
     */
    private class ProfileUpdateTask extends AsyncTask<String, Void, Void> {

        private UserProfileEditor apiRequest;
        /**
         * These indexes must follow the array order built in submitProfileUpdate.
         */
        private final int imagePathIndex = 0;
        private final int nameIndex = 1;
        private final int dobIndex = 2;
        private final int sexIndex = 3;
        private final int phoneIndex = 4;
        private final int emailIndex = 5;
        private final int profileChangedIndex = 6;

        private String userName, userEmail;

        @Override
        protected Void doInBackground(String... params) {
            try {
                // With fewer than seven values no request is made, and apiRequest stays null.
                if (params.length > profileChangedIndex) {
                    apiRequest = new UserProfileEditor(getActivity());
                    userName = params[nameIndex];
                    userEmail = params[emailIndex];
                    apiRequest.editUser(params[imagePathIndex],userName,params[dobIndex],params[sexIndex],
                            params[phoneIndex],userEmail,params[profileChangedIndex]);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the fragment field so onDestroyView can dismiss it if the view
            // goes first.
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The Activity is checked before any dialog work, so nothing is drawn after the screen
            // is torn down.
            if (!getActivity().isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isCancelled()) {
                    // Status 1 shows the message and pops back to the previous screen; any other
                    // status shows the message and keeps the form open.
                    if (apiRequest.getStatus() == 1) {
                        AppUtils.showAlertAndPopBack(getActivity(), getString(R.string.app_name), apiRequest.getMessage());
                    } else {
                        AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), apiRequest.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden even for taps the debounce check then ignores.
        AppUtils.hideKeyboard(getActivity(), v);
        // Ignore taps that follow the last one within a second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // elapsedRealtime is used because it only moves forward, unlike wall-clock time that the
        // user can change.
        lastClickTime = SystemClock.elapsedRealtime();
        if (v == imageContainer) {
            showImagePicker();
        } else if (v == addImageText) {
            showImagePicker();
        } else if (v == imageText) {
            showImagePicker();
        } else if (v == profileImage) {
            showImagePicker();
        } else if (v == dobText) {
            // dobText is passed to the date picker, and saveProfile later reads its text back as
            // the date of birth.
            AppUtils.loadToday();
            AppUtils.showDatePicker(getActivity(), dobText);
        } else if (v == saveText) {
            saveProfile();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A cancelled crop fails the RESULT_OK check, leaving newImagePath as the uncropped
            // pick set in onResult.
            if (requestCode == 1010 && !TextUtils.isEmpty(croppedImagePath)) {
                profileImage.setVisibility(View.VISIBLE);
                imageContainer.setVisibility(View.GONE);
                newImagePath = croppedImagePath;
                AppUtils.loadRoundedImage(getActivity(), croppedImagePath, profileImage);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me_profile_edit, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only a running task is cancelled, with interruption, so its result is not delivered to a
        // destroyed view.
        if (updateTask != null && updateTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When this screen is shown again, the bottom bar and menu state it needs are restored.
        if (!hidden) {
            ((HomeActivity) getActivity()).showBottomBar();
            ((HomeActivity) getActivity()).hideMenuLayout();
        }
    }
}
