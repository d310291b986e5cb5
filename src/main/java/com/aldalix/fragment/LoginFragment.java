/*
 * Signs a user in. The entered email and password are checked, sent to the server in
 * AuthenticateTask, and on success a QuickBlox chat sign-in follows using the stored chat
 * credentials. Whether the chat sign-in succeeds or fails, handleLoginResult then routes to phone
 * verification, to the default tab, or, when an order id is stored, to OrderStatusTask. That task
 * either opens the cart and subscribes to the order's channels, or clears the subscriptions and
 * shows the default tab or a closed-tab alert. Both tasks and the chat callback share one
 * progressDialog field, which stays up from authentication until the chat sign-in answers.
 */
package com.aldalix.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.AldaLixApplication;
import com.aldalix.network.LoginRequest;
import com.aldalix.network.OrderStatusCheckApi;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

public class LoginFragment extends ActionBarFragment implements View.OnClickListener {
	private EditText emailField;
	private EditText passwordField;
	private TextView forgotButton;
	private TextView loginButton;
	private TextView signupButton;
	private AuthenticateTask authTask;
	private OrderStatusTask orderStatusTask;
	private ProgressDialog progressDialog;
	private AldaLixApplication app;
	private UserSession userPreferences;
	private long lastClickTime = 0;

	/**
	 * Sign-up is added on top, with this fragment passed as the one to hide; openVerifyAccount
	 * replaces this fragment instead.
	 */
	private void openSignUp() {
		SignUpFragment fragment = new SignUpFragment();
		((HomeActivity) getActivity()).addFragmentHidingPrevious(fragment, this);
	}

	/**
	 * A "Notverified" state, in any case, leads to phone verification. Otherwise, order id 0 means
	 * no open order and the default tab is shown. A nonzero id sets the dine-in restaurant type
	 * before OrderStatusTask starts.
	 */
	private void handleLoginResult(final String state) {
		// A chat reply that arrives after the user left this screen has nowhere to go.
		if (!isAdded()) {
			return;
		}
		if (state.equalsIgnoreCase("Notverified")) {
			openVerifyAccount();
		} else {
			if (userPreferences.getOrderId() == 0) {
				((HomeActivity) getActivity()).showDefaultTab();
			} else {
				app.setRestaurantType(getString(R.string.restaurant_type_dine_in));
				checkOrderStatus();
			}
		}
	}

	// Authenticates the entered credentials in the background
	private class AuthenticateTask extends AsyncTask<String, Void, Void> {
		/**
		 * Held so handleAuthResult can read the status code, message and user that login filled
		 * in.
		 */
		private LoginRequest authApi;
		private String email, password;
		/**
		 * Positions of the two strings that login passes to executeOnExecutor: 0 for email, 1 for
		 * password.
		 */
		private final int emailIndex = 0, passwordIndex = 1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(String... params) {
			return fetchAuthentication(params);
		}

		protected Void fetchAuthentication(String... details) {
			try {
				// Both parameters are required: the length must exceed passwordIndex, so it must
				// be at least 2.
				if (details.length > passwordIndex) {
					email = details[emailIndex];
					password = details[passwordIndex];
					authApi = new LoginRequest(getActivity());
					authApi.login(email, password);
				}
			} catch (Exception e) {
				// Exceptions are printed and swallowed, so the outcome is judged afterwards from
				// authApi's status code alone.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			handleAuthResult(unused);
		}

		private void handleAuthResult(Void unused) {
			super.onPostExecute(unused);
			// isCancelled covers a task that onDestroyView cancelled while it was running.
			if (!getActivity().isDestroyed() && !isCancelled()) {
				// Status code 1 means success. The progress dialog is left showing here because
				// loginChat dismisses it when the chat sign-in replies.
				if (authApi.getStatusCode() == 1) {
					// sign in to chat with the stored credentials
					loginChat(userPreferences.getChatUsername(), userPreferences.getChatPassword(), authApi.getUser().getStatus());
				} else {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					// On failure the server's own message is shown to the user.
					AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), authApi.getMessage());
				}
			}
		}
	}

	/**
	 * A pending task is started and a finished or absent one is replaced, since an AsyncTask runs
	 * only once. A running task makes this call do nothing, so a second login cannot start while
	 * one is still in progress.
	 */
	private void login(final String username, final String password) {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (authTask != null && authTask.getStatus() == AsyncTask.Status.PENDING)
				authTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password);
			else if (authTask == null || authTask.getStatus() == AsyncTask.Status.FINISHED) {
				authTask = new AuthenticateTask();
				authTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
		}
	}

	private void loginChat(String userName, String password, final String state) {
		// The chat sign-in uses the chat username and password passed in, not the email and
		// password typed on screen.
		QBUser user = new QBUser(userName, password);
		// performAsync answers later through onSuccess or onError. Both dismiss the dialog and
		// call handleLoginResult with the same state, so a chat failure does not block the app
		// login.
		QBUsers.signIn(user).performAsync(new QBEntityCallback<QBUser>() {

			@Override
			public void onSuccess(QBUser result, Bundle params) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();

				handleLoginResult(state);
			}

			@Override
			public void onError(QBResponseException errors) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();

				handleLoginResult(state);
			}
		});
	}

	private void openForgotPassword() {
		ForgotPasswordFragment fragment = new ForgotPasswordFragment();
		((HomeActivity) getActivity()).addFragmentHidingPrevious(fragment, this);
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a single alert: email format,
	 * empty password, fewer than 6 characters, then isStrongPassword. For example, "abc" gets the
	 * at-least-6 alert without reaching the strength check. Both fields are trimmed first, so a
	 * password made only of spaces counts as empty.
	 */
	private void attemptLogin() {
		String email = emailField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();

		if (!AppUtils.isValidEmail(email)) {
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_please_enter_valid_email));
		} else if (password.length() == 0) {
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getActivity().getResources().getString(R.string.alert_fragment_signup_create_password));
		} else if (password.length() < 6) {
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getActivity().getResources().getString(R.string.alert_fragment_signup_create_at_least_6_char_password));
		} else if (!AppUtils.isStrongPassword(password)) {
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getActivity().getResources().getString(R.string.alert_fragment_signup_create_valid_password));
		} else {
			login(email, password);
		}
	}

	private class OrderStatusTask extends AsyncTask<Void, Void, Void> {
		private OrderStatusCheckApi orderStatusApi;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Overwrites the shared field with a new dialog for this request; the dialog from
			// authentication was already dismissed in loginChat's callback.
			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... params) {
			return fetchOrderStatus(params);
		}

		protected Void fetchOrderStatus(Void... params) {
			try {
				orderStatusApi = new OrderStatusCheckApi(getActivity());
				orderStatusApi.checkOrderStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			handleOrderStatusResult(unused);
		}

		private void handleOrderStatusResult(Void unused) {
			super.onPostExecute(unused);
			if (!getActivity().isDestroyed()) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (!isCancelled()) {
					// Status code 1 means the order is open: the cart tab is selected, the user is
					// marked as logged in, and MyCartFragment receives isFromLogin set to true.
					if (orderStatusApi.getStatusCode() == 1) {
						((HomeActivity) getActivity()).selectMainRadio(((HomeActivity) getActivity()).myCartRadio);
						((HomeActivity) getActivity()).updateCartCount();
						MyCartFragment fragment = new MyCartFragment();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isFromLogin", true);
						userPreferences.setLoggedIn(true);
						fragment.setArguments(bundle);

						// subscribe to channel
						if (app.isPubnubEnabled()) {
							app.getPubnub().unsubscribeAllChannels();
							// Channel names are built from stored ids. The last channel is
							// userId_venueId and the current one adds the order id, so user 12,
							// venue 3 and order 45 give "12_3" and "12_3_45".
							// unsubscribeAllChannels runs first, then both names are subscribed
							// together.
							app.setLastChannel(userPreferences.getUserId() + "_" + userPreferences.getVenueId());
							app.setCurrentChannel(userPreferences.getUserId() + "_" + userPreferences.getVenueId() + "_" + userPreferences.getOrderId());
							String[] channels = { app.getLastChannel(), app.getCurrentChannel() };
							app.subscribeChannels(getActivity(), channels);
						}

						((HomeActivity) getActivity()).replaceFragment(fragment);
					} else {
						// unsubscribe channels in pubnub
						if (app.isPubnubEnabled()) {
							app.getPubnub().unsubscribeAllChannels();
							// Both stored channel names are reset to empty along with the
							// unsubscribe.
							app.setCurrentChannel("");
							app.setLastChannel("");
						}

						// A true isNoStatusRecord leads to the closed-tab alert and a venue status
						// of 0; otherwise the default tab opens.
						if (!orderStatusApi.isNoStatusRecord()) {
							((HomeActivity) getActivity()).showDefaultTab();
						} else {
							((HomeActivity) getActivity()).showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_your_venue_has_closed_tab));
							userPreferences.setVenueStatus(0);
						}
					}
				}
			}
		}
	}

	/**
	 * Follows the same single-run rule as login: it needs a network, leaves a running task alone
	 * and replaces a finished one.
	 */
	private void checkOrderStatus() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (orderStatusTask != null && orderStatusTask.getStatus() == AsyncTask.Status.PENDING) {
				orderStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (orderStatusTask == null || orderStatusTask.getStatus() == AsyncTask.Status.FINISHED) {
				orderStatusTask = new OrderStatusTask();
				orderStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
		}
	}

	private void openVerifyAccount() {
		CellPhoneVerificationFragment fragment = new CellPhoneVerificationFragment();
		((HomeActivity) getActivity()).replaceFragment(fragment);
	}

	@Override
	protected void setupViews(View view) {
		// userPreferences and app are set here, before any click can reach the tasks and callbacks
		// that use them.
		userPreferences = new UserSession(getActivity());
		app = (AldaLixApplication) getActivity().getApplicationContext();
		emailField = (EditText) view.findViewById(R.id.fragment_login_edt_email);
		passwordField = (EditText) view.findViewById(R.id.fragment_login_edt_password);
		forgotButton = (TextView) view.findViewById(R.id.fragment_login_tv_forgot_password);
		loginButton = (TextView) view.findViewById(R.id.fragment_login_tv_login);
		signupButton = (TextView) view.findViewById(R.id.fragment_login_tv_signup);
		((HomeActivity) getActivity()).hideBottomBar();
		((HomeActivity) getActivity()).hideMenuLayout();
		loginButton.setOnClickListener(this);
		signupButton.setOnClickListener(this);
		forgotButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		AppUtils.hideKeyboard(getActivity(), view);
		// Any tap within 1000 ms of the last accepted one is dropped. For example, a second tap on
		// Login 300 ms after the first never reaches attemptLogin.
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		switch (view.getId()) {
			case R.id.fragment_login_tv_forgot_password:
				openForgotPassword();
				break;
			case R.id.fragment_login_tv_login:
				attemptLogin();
				break;
			case R.id.fragment_login_tv_signup:
				openSignUp();
				break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Running tasks are cancelled so their result steps skip the UI. A chat sign-in already in
		// progress is not stopped here; handleLoginResult's isAdded check covers it.
		if (authTask != null && authTask.getStatus() == AsyncTask.Status.RUNNING) {
			authTask.cancel(true);
		}
		if (orderStatusTask != null && orderStatusTask.getStatus() == AsyncTask.Status.RUNNING) {
			orderStatusTask.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hides the bottom bar and menu again each time the fragment becomes visible, matching
		// setupViews.
		if (!hidden) {
			((HomeActivity) getActivity()).hideBottomBar();
			((HomeActivity) getActivity()).hideMenuLayout();
		}
	}
}
