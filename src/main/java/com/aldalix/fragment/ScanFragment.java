/*
 * Runs the scan screen, where a code read by the camera scanner or typed into the table-id field
 * is matched by its text before the first "-". A hotel code is looked up, a generic code opens a
 * dialog asking for a table or room number, and any other text is sent as a table id for
 * verification. Each step records its progress in UserSession, and the background tasks are
 * started through one shared reuse-or-replace pattern. The showAlerts flag keeps a second error
 * dialog from opening while one is shown. The scanned flag tells the dialogs whether to restart
 * the camera when closed. The camera follows onResume, onPause and onHiddenChanged, and
 * proceedToMenu ends the flow by setting the order mode, joining a messaging channel and opening
 * the menu.
 */
package com.aldalix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.Common.GpsTracker;
import com.aldalix.CustomComponents.Custom_ZXingScannerView;
import com.aldalix.CustomComponents.EditTextWithBackButton;
import com.aldalix.CustomComponents.EditTextWithBackButton.OnBackButtonListener;
import com.aldalix.AldaLixApplication;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Decoded codes arrive through handleResult from the scanner view, and taps on Go and Need Help
 * come through the onClick override.
 */
public class ScanFragment extends ActionBarFragment implements Animation.AnimationListener, Custom_ZXingScannerView.ResultHandler {

	private AldaLixApplication app;
	private UserSession preferences;
	/**
	 * Each task field is kept so a later request can run a PENDING instance, or replace a FINISHED
	 * one with a new task, since an AsyncTask executes only once. While a task is RUNNING, a new
	 * request is dropped.
	 */
	private com.aldalix.tasks.CardUpdateTask authTask;
	private com.aldalix.tasks.VenueStatusTask verifyTask;
	private com.aldalix.tasks.TableLookupTask lookupTask;
	private com.aldalix.tasks.CardCheckTask loadHotelTask;
	private com.aldalix.tasks.RestaurantListTask searchTask;
	/**
	 * Sent as strings to the nearby search; loadLocation overwrites both only when the tracker
	 * reports a location.
	 */
	private String latitude = "0.0000";
	private String longitude = "0.0000";
	private TextView goTextView;
	private TextView needHelpView;
	private EditTextWithBackButton tableIdEdit;
	private CheckBox flashCheckBox;
	private ImageView frameView;
	private Handler handler;
	private Animation zoomInAnim;
	/**
	 * Time of the last accepted click, from SystemClock.elapsedRealtime, used for the 1000 ms
	 * debounce in onClick.
	 */
	private long lastClickTime = 0;
	public String scannedText;
	/**
	 * Pieces of the last scanned or typed text split on "-"; the dialog's OK handler reads them
	 * later, so they outlive the call that set them.
	 */
	public String[] codeParts;
	public Custom_ZXingScannerView scannerView;
	/**
	 * True when the text came from the camera and false for manual entry; dialogs restart the
	 * camera on close only when it is true.
	 */
	public boolean scanned = false;
	private String className = this.getClass().getSimpleName();
	
	private ProgressDialog progressDialog;
	/**
	 * Passed unchanged to startCamera and kept in the saved state, so a restored fragment reopens
	 * the same camera choice.
	 */
	public int cameraId = -1;
	/**
	 * Indices into Custom_ZXingScannerView.supportedFormats; null or empty means every supported
	 * format.
	 */
	private ArrayList<Integer> selectedFormats;
	private GpsTracker locationHelper;
	private int counter = 0;
	/**
	 * Cleared by showErrorDialog and set again when that dialog, the table-id dialog or the back
	 * key closes, so no-network errors from lookup, search and verify are not stacked.
	 */
	private boolean showAlerts = true;

	/**
	 * Turns the index list into format objects for the scanner. With no selection and three
	 * supported formats, the list becomes [0, 1, 2], so all three are scanned. Filling
	 * selectedFormats here also lets onSaveInstanceState store an explicit list.
	 */
	public void applyFormats() {
		List formats = new ArrayList<>();
		if (selectedFormats == null || selectedFormats.isEmpty()) {
			selectedFormats = new ArrayList<Integer>();
			for (int i = 0; i < Custom_ZXingScannerView.supportedFormats.size(); i++) {
				selectedFormats.add(i);
			}
		}
		for (int index : selectedFormats) {
			formats.add(Custom_ZXingScannerView.supportedFormats.get(index));
		}
		if (scannerView != null) {
			scannerView.setFormats(formats);
		}
	}

	/**
	 * Starts the hotel lookup task with the code. Without a network, a no-internet error is shown,
	 * but only while no other error dialog is up.
	 */
	private void lookupHotelCode(String hotelCode) {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			// A RUNNING task falls through both branches, so the request is ignored.
			if (lookupTask != null && lookupTask.getStatus() == Status.PENDING) {
				lookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hotelCode);
			} else if (lookupTask == null || lookupTask.getStatus() == Status.FINISHED) {
				lookupTask = new com.aldalix.tasks.TableLookupTask(ScanFragment.this.getActivity(), ScanFragment.this);
				lookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hotelCode);
			}
		} else {
			if (showAlerts == true) {
				showErrorDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
			}
		}
	}

	/**
	 * Opens the walkthrough with isFromLogin false, hiding this fragment instead of replacing it.
	 */
	private void openHelp() {
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("isFromLogin", false);
		
		WalkthroughFragment mFragment = new WalkthroughFragment();
		mFragment.setArguments(mBundle);
		
		((HomeActivity) getActivity()).addFragmentHidingPrevious(mFragment, ScanFragment.this);
	}

	/**
	 * Without saved state, the format selection and camera id go back to their defaults. In both
	 * cases applyFormats runs, so scannerView must already be assigned.
	 */
	private void restoreState(Bundle state) {
		if (state != null) {
			selectedFormats = state.getIntegerArrayList("SELECTED_FORMATS");
			cameraId = state.getInt("CAMERA_ID", -1);
		} else {
			selectedFormats = null;
			cameraId = -1;
		}
		applyFormats();
	}

	/**
	 * Saves the values that restoreState reads under the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putIntegerArrayList("SELECTED_FORMATS", selectedFormats);
		state.putInt("CAMERA_ID", cameraId);
	}

	/**
	 * Connects the action-bar flash box, the Go and Need Help texts, the table-id field and the
	 * frame animation.
	 */
	@Override
	protected void setupViews(View parent) {
		AppUtils.hideKeyboard(getActivity(), parent);

		handler = new Handler();
		flashCheckBox = (CheckBox) parent.findViewById(R.id.actionbar_cb_flash_light);
		goTextView = (TextView) parent.findViewById(R.id.fragment_scan_tv_go);
		needHelpView = (TextView) parent.findViewById(R.id.fragment_scan_tv_need_help);
		tableIdEdit = (EditTextWithBackButton) parent.findViewById(R.id.fragment_scan_et_table_id);
		// Pressing back in the table-id field redraws the scanner and re-enables error dialogs.
		tableIdEdit.setOnBackButtonListener(new OnBackButtonListener() {

			@Override
			public boolean onBackPressed() {
				scannerView.invalidate();
				showAlerts = true;
				return false;
			}
		});

		flashCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The torch is switched straight through the scanner view, with no state kept
				// here.
				scannerView.setFlash(isChecked);
			}
		});

		goTextView.setOnClickListener(this);
		needHelpView.setOnClickListener(this);

		frameView = (ImageView) parent.findViewById(R.id.fragment_scan_iv_qr_frame);
		// The fragment listens to the zoom-in animation through its AnimationListener methods.
		zoomInAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.zoom_in);
		zoomInAnim.setAnimationListener(this);


		if (frameView.getVisibility() == View.VISIBLE) {
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		if (frameView.getVisibility() == View.VISIBLE) {
		}
	}


	@Override
	public void onAnimationRepeat(Animation animation) {
	}


	/**
	 * Every new view clears the session's scan data, so an earlier table, room or code does not
	 * carry over into a new scan.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.fragment_scan, container, false);
		app = (AldaLixApplication) getActivity().getApplicationContext();
		preferences = new UserSession(getActivity());
		preferences.setTableScanned(false);
		preferences.setTableId("");
		preferences.setScannedCode("");
		preferences.setRoomNumber("");
		preferences.setTableNumber("");
		((HomeActivity) getActivity()).showBottomBar();
		((HomeActivity) getActivity()).hideMenuLayout();
		((HomeActivity) getActivity()).selectMainRadio(((HomeActivity) getActivity()).radioScan);
		showAlerts = true;
		// The scanner view must be found before restoreState, because applyFormats configures it.
		scannerView = (Custom_ZXingScannerView) parent.findViewById(R.id.scanner_view);
		restoreState(savedInstanceState);
		((TextView) parent.findViewById(R.id.actionbar_tv_title)).setText(app.getAppSettings().getTitle());

		return parent;
	}

	/**
	 * Running verify, card-update and card-check tasks are cancelled, and a progress dialog still
	 * showing is dismissed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (verifyTask != null && verifyTask.getStatus() == Status.RUNNING) {
			verifyTask.cancel(true);
		}
		if (authTask != null && authTask.getStatus() == Status.RUNNING) {
			authTask.cancel(true);
		}
		if (loadHotelTask != null && loadHotelTask.getStatus() == Status.RUNNING) {
			loadHotelTask.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The camera is stopped and released on every visibility change, and exceptions are only
	 * logged. When the screen shows again, the scan data is cleared and the camera restarts with
	 * this fragment registered again as the result handler.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		((HomeActivity) getActivity()).selectMainRadio(((HomeActivity) getActivity()).radioScan);

		if (frameView.getVisibility() == View.VISIBLE) {
		}
		try {
			scannerView.stopCamera();
			scannerView.releaseCamera();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!hidden) {
			try {			
				preferences.setTableId("");
				preferences.setScannedCode("");
				preferences.setRoomNumber("");
				preferences.setTableScanned(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			((HomeActivity) getActivity()).showBottomBar();
			((HomeActivity) getActivity()).hideMenuLayout();
			showAlerts = true;
			scannerView.stopCamera();
			scannerView.resetScanner();
            scannerView.setResultHandler(this); 
            // The result handler is set before startCamera, so the first decode after the restart
            // reaches handleResult.
            scannerView.startCamera(cameraId);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		 scannerView.stopCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		scannerView.setResultHandler(this); 
        scannerView.startCamera(cameraId);
		locationHelper = new GpsTracker(getActivity());
		if (locationHelper.getLocationAvailable()) {
			loadLocation();
		} 
	}
	
	private void loadLocation() {
		latitude = String.valueOf(locationHelper.getLatitude());
		longitude = String.valueOf(locationHelper.getLongitude());
	}

	/**
	 * Sends the term with the current latitude and longitude as three task parameters, with the
	 * same reuse rules and alert gate as the hotel lookup.
	 */
	public void searchNearby(String term) {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (searchTask != null && searchTask.getStatus() == Status.PENDING) {
				searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, term, latitude, longitude);
			} else if (searchTask == null || searchTask.getStatus() == Status.FINISHED) {
				searchTask = new com.aldalix.tasks.RestaurantListTask(getActivity(), ScanFragment.this);
				searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, term, latitude, longitude);
			}
		} else {
			if (showAlerts == true) {
				showErrorDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
			}
		}
	}

	/**
	 * The trimmed text is split on "-". If its first piece matches the hotel string, for example
	 * "<hotel>-123", then 123 is stored and looked up. If it is just "<hotel>-", the split gives
	 * one piece and an error dialog asks to check the code. Otherwise, text containing the generic
	 * string anywhere asks for a table number. Any other text is verified whole as a table id of
	 * the square type.
	 */
	@Override
	public void handleResult(Result rawResult) {
		
		// Cleared first, so an unreadable code leaves no stale scanned code behind.
		preferences.setScannedCode("");
		scannedText = rawResult.getText().trim();
		try {
			// Any failure while hiding the keyboard is logged and ignored, so the scan still goes
			// on.
			AppUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
		} catch (Exception e) {
			e.printStackTrace();
		}
		scanned = true;
		codeParts = scannedText.split("-");
		if (codeParts[0].equalsIgnoreCase(getString(R.string.str_hotel_generic))) {
			if (codeParts.length > 1) {
				preferences.setScannedCode(codeParts[1]);
				lookupHotelCode(codeParts[1]);
			} else {
				showErrorDialog(ScanFragment.this.getActivity(), getString(R.string.app_name),
						getString(R.string.str_please_verify_qr_code_and_try_agian));
			}
		} else if (scannedText.contains(getString(R.string.str_generic_cap))) {
			// The second piece is kept as the scanned code. The dialog gets an empty tablePart, so
			// it shows the table-id prompt and its OK handler takes the table branch.
			String[] customQR = scannedText.split("-");
			if(customQR.length > 1) {
				preferences.setScannedCode(customQR[1]);
				showHotelIdDialog(getActivity(), "", getString(R.string.str_scan_table_id));	
			} else {
				showErrorDialog(ScanFragment.this.getActivity(), getString(R.string.app_name), 
						getString(R.string.str_please_verify_qr_code_and_try_agian));
			}
		} else {
			preferences.setScannedCode(scannedText);
			verifyTableId(preferences.getUserId(), scannedText, "", getString(R.string.str_square));
		}
	}

	/**
	 * Task parameters go in the order tablePart, name, tableId. The no-internet alert here is not
	 * gated by showAlerts.
	 */
	public void authenticateTable(String tableId, String tablePart, String name) {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (authTask != null && authTask.getStatus() == Status.PENDING) {
				authTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tablePart, name, tableId);
			} else if (authTask == null || authTask.getStatus() == Status.FINISHED) {
				authTask = new com.aldalix.tasks.CardUpdateTask(getActivity(), ScanFragment.this);
				authTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tablePart, name, tableId);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
		}
	}

	/**
	 * An empty tablePart sends three parameters (partner, table, name); otherwise tablePart is
	 * added as a fourth. For example, ("u1", "T9", "", square) runs with three values.
	 */
	public void verifyTableId(String partnerId, String tableId, String tablePart, String name) {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (verifyTask != null && verifyTask.getStatus() == Status.PENDING) {
				if(TextUtils.isEmpty(tablePart)) { // For QR code Scan and Manual Entry of Table Id
					verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, partnerId, tableId, name);
				} else {
					verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, partnerId, tableId, name, tablePart);
				}
			} else if (verifyTask == null || verifyTask.getStatus() == Status.FINISHED) {
				verifyTask = new com.aldalix.tasks.VenueStatusTask(getActivity(), ScanFragment.this);
				if(TextUtils.isEmpty(tablePart)) {
					verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, partnerId, tableId, name);
				} else {
					verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, partnerId, tableId, name, tablePart);
				}
			}
		} else {
			if (showAlerts == true) {
				showErrorDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
			}
		}
	}
	
	
	/**
	 * The dialog can only be closed by its OK and Cancel buttons. With a non-empty tablePart, the
	 * prompt asks for a room number at that name; otherwise enterHotelIdMsg is shown as given.
	 */
	public void showHotelIdDialog(Context context, final String tablePart, final String enterHotelIdMsg) {
		final Dialog dialog = new Dialog(context, R.style.Theme_AlertDialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_enter_hotel_id);

		TextView hotelName = (TextView) dialog.findViewById(R.id.dialog_enter_hotel_tv_hotel_name);
		
		if(!TextUtils.isEmpty(tablePart)) {
			hotelName.setText(getString(R.string.alert_enter_room_number_of_your_hotel_name, tablePart));
		} else {
			hotelName.setText(enterHotelIdMsg);
		}

		final EditText hotelEdit = (EditText) dialog.findViewById(R.id.dialog_enter_hotel_edt_hotel);

		TextView okView = (TextView) dialog.findViewById(R.id.dialog_enter_hotel_tv_ok);
		TextView cancelView = (TextView) dialog.findViewById(R.id.dialog_enter_hotel_tv_cancel);

		okView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Both numbers are cleared before the new input is stored, so only the branch
				// taken below sets one of them.
				preferences.setRoomNumber("");
				preferences.setTableNumber("");
				
				final String id = hotelEdit.getText().toString().trim();
				
				dialog.cancel();
				
				// This is the table-number branch. An empty entry restarts the camera when it is
				// scanning; otherwise the number is stored and verified against the session's
				// table key, with the entry as tablePart.
				if(TextUtils.isEmpty(tablePart)) {
					if(TextUtils.isEmpty(id)) {
						if (scanned) {
							scannerView.stopCamera();
							scannerView.resetScanner();
							scannerView.setResultHandler(ScanFragment.this);
							scannerView.startCamera(cameraId);
						}
						showAlerts = true;
						dialog.dismiss();
					} else {
						preferences.setTableNumber(id);
						verifyTableId(preferences.getUserId(), preferences.getTableKey(), id, getString(R.string.str_generic));
					}
				} else {
					
					// This is the room-number branch. An empty entry only re-enables alerts; a
					// filled one is stored as the room number before the next step.
					if(TextUtils.isEmpty(id)) {
						showAlerts = true;
						dialog.dismiss();
					} else {			
						preferences.setRoomNumber(id);
						// codeParts must already be set by a scan or a Go tap before OK is pressed
						// in this branch.
						if(codeParts[0] != null) {
							searchNearby(preferences.getHotelId());
						} else {
							// Without a stored card, the user is sent to add one with the square
							// code type; otherwise the menu opens.
							if(TextUtils.isEmpty(preferences.getCardId())) {
								app.setQrCodeType(getString(R.string.str_square));
								openAddCard();
							} else {
								proceedToMenu();
							}
						}
					}
				}
			}
		});

		cancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (scanned) {
					scannerView.stopCamera();
					scannerView.resetScanner();
					scannerView.setResultHandler(ScanFragment.this);
					scannerView.startCamera(cameraId);
				}
				showAlerts = true;
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		AppUtils.hideKeyboard(getActivity(), v);
		// mis-clicking prevention, using threshold of 1000 ms
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		if (v == goTextView) {
			preferences.setScannedCode("");
			
			String tableId = tableIdEdit.getText().toString();
			// Typed text follows the same routing as handleResult, with scanned set to false so
			// closing a dialog leaves the camera alone. Here the generic prefix must match the
			// first piece, not appear anywhere in the text.
			scannedText = tableId;
			if(!TextUtils.isEmpty(tableId)) {
				scanned = false;
				codeParts = scannedText.split("-");
				if (codeParts[0].equalsIgnoreCase(getString(R.string.str_hotel_generic))) {
					if (codeParts.length > 1) {
						preferences.setScannedCode(codeParts[1]);
						lookupHotelCode(codeParts[1]);
					} else {
						showErrorDialog(ScanFragment.this.getActivity(), getString(R.string.app_name),
								getString(R.string.str_please_verify_qr_code_and_try_agian));
					}
				} else if (codeParts[0].equalsIgnoreCase(getString(R.string.str_generic_cap))) {
					String[] customQR = scannedText.split("-");
					if(customQR.length > 1) {
						preferences.setScannedCode(customQR[1]);
						showHotelIdDialog(getActivity(), "", getString(R.string.str_scan_table_id));	
					} else {
						showErrorDialog(ScanFragment.this.getActivity(), getString(R.string.app_name), 
								getString(R.string.str_please_verify_qr_code_and_try_agian));
					}
				} else {
					preferences.setScannedCode(tableId);
					verifyTableId(preferences.getUserId(), tableId, "", getString(R.string.str_square));
				}
			} else {
				// An empty field gives a prompt to enter a table id and starts nothing.
				AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getResources().getString(R.string.alert_enter_table_id));
			}
			
		} else if (v == needHelpView) {
			openHelp();
		}
	}

	/**
	 * An empty message is replaced with the generic error text. Alerts stay off until OK is
	 * pressed, and OK restarts a scanning camera. context must be an Activity, and nothing is
	 * shown while it is finishing.
	 */
	public void showErrorDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		dialog.setTitle(title);
		dialog.setCancelable(false);
		if (TextUtils.isEmpty(message)) {
			dialog.setMessage(context.getString(R.string.alert_something_went_wrong));
		} else {
			dialog.setMessage(message);
		}
		showAlerts = false;
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (scanned) {
							scannerView.stopCamera();
							scannerView.resetScanner();
							scannerView.setResultHandler(ScanFragment.this);
							scannerView.startCamera(cameraId);
						}
						showAlerts = true;
						dialogInterface.dismiss();
					}
				});

		if (!((Activity) context).isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Runs the card-check task with no parameters, using the same reuse rules as the other tasks.
	 * Its no-internet alert is always shown.
	 */
	public void loadHotelInfo() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (loadHotelTask != null && loadHotelTask.getStatus() == Status.PENDING) {
				loadHotelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (loadHotelTask == null || loadHotelTask.getStatus() == Status.FINISHED) {
				loadHotelTask = new com.aldalix.tasks.CardCheckTask(getActivity(), ScanFragment.this, false);
				loadHotelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
		}
	}

	/**
	 * The camera is stopped before leaving, and failures are ignored. A hotel id that is empty or
	 * "0" means a venue scan and selects dine-in; any other value means a hotel scan and selects
	 * takeout. Both paths clear the cart, reset the browse mode to 0 and mark rewards as not
	 * cached.
	 */
	public void proceedToMenu() {
		
		try {
			scannerView.stopCamera();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(preferences.getHotelId()) || preferences.getHotelId().equalsIgnoreCase("0")) {
			((HomeActivity) getActivity()).clearCart();
			app.setMenuBrowseMode(0);
			// A venue type of "Room", in any case, becomes the dine-in type, and other types are
			// kept. This needs the application to hold a scanned restaurant.
			app.setRestaurantType(app.getScannedRestaurant().getType().equalsIgnoreCase("Room") ? getString(R.string.restaurant_type_dine_in) : app.getScannedRestaurant().getType());
			preferences.setDineIn(true);
			((HomeActivity) getActivity()).rewardsCached = false;
		} else {
			// Only the hotel path resets the order id to 0.
			preferences.setOrderId(0);
			app.setMenuBrowseMode(0);
			
			// Always Take out for hotel scan
			app.setRestaurantType(getString(R.string.restaurant_type_takeout));
			preferences.setDineIn(false);
			((HomeActivity) getActivity()).rewardsCached = false;
			((HomeActivity) getActivity()).clearCart();
		}
		
		// The channel is joined before the menu opens, so the channel name uses the table number
		// set earlier in this flow.
		syncUserSession();

		MenuFragment mFragment = new MenuFragment();
		((HomeActivity) getActivity()).addFragmentHidingPrevious(mFragment, ScanFragment.this);
	}

	/**
	 * The arguments mark the add-card screen as opened from scan and not from a restaurant.
	 */
	public void openAddCard() {
		AddCardFragment mFragment = new AddCardFragment();
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("isFromRestaurantToAddCard", false);
		mBundle.putBoolean("isFromRestaurantToAddCard", false);
		mBundle.putBoolean("isFromScanToAddCard", true);
		mFragment.setArguments(mBundle);
		
		((HomeActivity) getActivity()).addFragmentHidingPrevious(mFragment, ScanFragment.this);
	}

	/**
	 * Runs only when messaging is enabled. All channels are dropped first, so only one remains:
	 * venue 12 with table 7 subscribes to "12_7", and that name is stored as the last channel.
	 */
	private void syncUserSession() {
		if (app.isPubnubEnabled()) {
			app.getPubnub().unsubscribeAllChannels();
			app.setLastChannel(preferences.getVenueId() + "_" + preferences.getTableNumber());
			app.subscribeChannel(getActivity(), app.getLastChannel());
			
			app.getPubnub().time(new com.pubnub.api.Callback() {
				@Override
				public void successCallback(String text, Object data) {
				}
				@Override
				public void errorCallback(String text, com.pubnub.api.PubnubError data) {
				}
			});
		}
	}




}
