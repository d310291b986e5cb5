/*
 * Runs the checkout screen: it loads the saved card and fee data, lets the user set a tip with a
 * slider or by typing, keeps the shown totals in step, and submits the payment. setupViews reads
 * the cart totals from the arguments and starts CardInfoTask, whose result picks the default card
 * and sets up the tip slider. Showing the fragment again runs InitTask, then CardListTask, then
 * ConfigTask, which sets the slider up again. Every tip change goes through applyTipPercent or
 * afterTextChanged into updateTotals, whose field texts formatTotal and PaymentTask later read
 * back. All tasks share one progressDialog field: each onPreExecute replaces it and each
 * onPostExecute dismisses it.
 */
package com.aldalix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.AldaLixApplication;
import com.aldalix.model.CardItem;
import com.aldalix.model.CartPromotion;
import com.aldalix.network.CardList;
import com.aldalix.network.FeesAndCardDetails;
import com.aldalix.network.MyOrdersRequest;
import com.aldalix.network.PaymentSubmitter;
import com.aldalix.network.RestaurantFees;
import com.aldalix.network.StripeCardFetcher;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

public class CheckoutFragment extends ActionBarFragment
		implements TextWatcher, View.OnClickListener {

	private final String tag = CheckoutFragment.class.getSimpleName();
	private TextView cardNoText;
	private TextView taxFeeText, cardNoMaskedText;
	private TextView subTotalText, totalText;
	private ImageView cardImage, infoIcon;
	private EditText tipAmountInput;
	private SeekBar tipPercentBar;
	private Button payButton;

	private Dialog progressDialog;
	private UserSession session;
	/**
	 * Cart amount before fees, worked out in setupViews from the order total; every tax, tip and
	 * fee figure is computed on top of it.
	 */
	private float subTotal = 0;
	private float tipAmount = 0;
	/**
	 * Delivery fee plus service fee plus taxAmount, as shown in taxFeeText; readers of that field
	 * get the shown, rounded value rather than this float.
	 */
	private float taxAndFeeTotal;
	/**
	 * True while the slider is dragged; afterTextChanged does nothing then, so the tip text
	 * written by applyTipPercent during a drag does not move the slider back to 0.
	 */
	private boolean seekBarTouched = false;
	/**
	 * Cards from both CardInfoTask and CardListTask are appended here; the list is only replaced
	 * in setupViews.
	 */
	private ArrayList<CardItem> cards;
	/**
	 * Default card id from the server; the card in cards with this id supplies the shown name and
	 * icon.
	 */
	private String selectedCardId = "";
	private InitTask initTask;
	private CardListTask cardListTask;
	private PaymentTask paymentTask;
	private OrdersCheckTask ordersCheckTask;
	private ConfigTask configTask;
	private CardInfoTask cardInfoTask;
	private AldaLixApplication app;
	private String cardName = "", cardType = "";
	private long lastClickTime = 0;
	private int paymentMethod = 0;
	private float deliveryFee = 0;
	private float serviceFee = 0;
	/**
	 * orderTotal is subtotal, delivery, tip and taxAmount; payableTotal adds the service fee, and
	 * the pay button checks that it is above zero.
	 */
	private float orderTotal = 0, payableTotal = 0;
	/**
	 * Set when pay is tapped, cleared by a successful payment or a missing network; onDestroyView
	 * uses it to decide whether to reset takeout order data.
	 */
	private boolean awaitingPayment = false;
	/**
	 * Whether a card can be charged; set from server replies and, when the fragment is shown
	 * again, from the stored card name.
	 */
	private boolean hasCardOnFile = true;
	/**
	 * Fee computed from subtotal and delivery fee in applyTipPercent; kept so a typed tip can
	 * rebuild the total without computing it again.
	 */
	private float taxAmount = 0;
	private int pendingCount = 0;

	// Returns the amount shown in the field without the currency sign, "0" when empty
	private String readAmount(TextView field) {
		String text = field.getText().toString();
		// Shown amounts look like "$ 12.34", so the sign is removed and the space after it is
		// trimmed before parsing.
		if (text.contains("$")) {
			text = text.replace("$", "").trim();
		}
		// An empty field becomes "0" so that callers can parse it without hitting a
		// NumberFormatException. A typed tip may use ',' as its separator, which becomes '.'.
		return text.length() == 0 ? "0" : text.replace(',', '.');
	}

	/**
	 * Shows the subtotal and starts the tip at 20 percent. On the first call the text watcher is
	 * attached only after that apply, so writing the default tip text does not run
	 * afterTextChanged, which would set the slider back to 0.
	 */
	private void setupTipSlider() {
		subTotalText.setText("$ " + AppUtils.formatTwoDecimals(subTotal));
		tipPercentBar.setProgress(20);
		applyTipPercent(tipPercentBar.getProgress());

		tipPercentBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar sb) {

						// This uses the same 100 ms delay as onProgressChanged. The last progress
						// apply was posted earlier, so it runs first while seekBarTouched is still
						// true, and afterTextChanged ignores its setText.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								tipAmountInput.clearFocus();
								seekBarTouched = false;

							}
						}, 100);

					}

					@Override
					public void onStartTrackingTouch(SeekBar sb) {

						// Dragging takes over from typing: the keyboard closes and the flag is
						// raised before any progress change arrives.
						AppUtils.hideKeyboard(getActivity(), sb);
						tipAmountInput.clearFocus();
						seekBarTouched = true;
					}

					@Override
					public void onProgressChanged(SeekBar sb, int arg1,
												  boolean fromUser) {

						// This can fire for every step of a drag. Each step posts its own apply,
						// and each apply reads the current progress when it runs. A change made
						// in code, such as the reset to 0 for a typed tip, posts none, so the
						// typed tip stays.
						if (!fromUser)
							return;
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								applyTipPercent(sb.getProgress());

							}
						}, 100);
					}
				});
		tipAmountInput.addTextChangedListener(this);

	}

	/**
	 * Computes the tax and tip from a slider percent and writes the tip into the text field; an
	 * empty table id or "0" selects takeout rates. Example with subTotal 20, deliveryFee 5, fixed
	 * fee 0.50 and rate 0.02: taxAmount is 0.50 + 0.02 × 25 = 1.00. A 20 percent tip is (25 +
	 * 1.00) × 20 / 100 = 5.20. orderTotal becomes 20 + 5 + 5.20 + 1.00 = 31.20.
	 */
	private void applyTipPercent(int percent) {
		float feePct, fee;
		// Dine-in (a table is set) and takeout use different fee rates
		if (!TextUtils.isEmpty(session.getTableId()) && !session.getTableId().equalsIgnoreCase("0")) {
			feePct = app.getFeeSettings().getDineInFeeRate();
			fee = app.getFeeSettings().getDineInFeeFixed();
		} else {
			feePct = app.getFeeSettings().getTakeoutFeeRate();
			fee = app.getFeeSettings().getTakeoutFeeFixed();
		}
		taxAmount = fee + (feePct * (subTotal + deliveryFee));
		tipAmount = ((subTotal + deliveryFee + taxAmount) * percent) / 100;
		// Writing the text can run afterTextChanged. During a drag it is skipped; otherwise it
		// sets the slider to 0 and rebuilds the same total from the typed text.
		tipAmountInput.setText(AppUtils.formatTwoDecimals(tipAmount));
		orderTotal = subTotal + deliveryFee + tipAmount + taxAmount;
		updateTotals();
	}

	/**
	 * Adds the service fee on top of orderTotal, which the caller must set first, and refreshes
	 * the fee and total fields. Continuing the applyTipPercent example with a fixed fee of 0.80
	 * and a rate of 0.05: serviceFee is 0.80 + 0.05 × 31.20 = 2.36. taxAndFeeTotal is 5 + 2.36 +
	 * 1.00 = 8.36. payableTotal is 31.20 + 2.36 = 33.56.
	 */
	private void updateTotals() {
		float feePct, fee;
		if (!TextUtils.isEmpty(session.getTableId()) && !session.getTableId().equalsIgnoreCase("0")) {
			feePct = app.getFeeSettings().getDineInServiceRate();
			fee = app.getFeeSettings().getDineInServiceFixed();
		} else {
			feePct = app.getFeeSettings().getTakeoutServiceRate();
			fee = app.getFeeSettings().getTakeoutServiceFixed();
		}
		serviceFee = fee + (feePct * orderTotal);
		taxAndFeeTotal = deliveryFee + serviceFee + taxAmount;
		taxFeeText.setText("$ " + AppUtils.formatTwoDecimals(taxAndFeeTotal));
		payableTotal = orderTotal + serviceFee;
		// The shown total is rebuilt from the three shown fields, so it must come after taxFeeText
		// is set above; in the example 20.00 + 5.20 + 8.36 gives 33.56.
		totalText.setText("$ " + formatTotal());
	}

	/**
	 * Sums the rounded values the user sees rather than the float fields, so the total matches the
	 * visible parts added up. A field whose text doesn't parse throws NumberFormatException.
	 */
	private String formatTotal() {
		return AppUtils.formatTwoDecimals(
				Float.parseFloat(readAmount(subTotalText))
						+ Float.parseFloat(readAmount(tipAmountInput))
						+ Float.parseFloat(readAmount(taxFeeText)));
	}

	/**
	 * Keeps at most one card-details request going: a pending task is started, and an absent or
	 * finished one is replaced. A running one is left alone, so repeated calls do nothing. Without
	 * a network the no-internet alert goes through showAlertAndPopBack.
	 */
	private void fetchCardDetails() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (cardInfoTask != null
					&& cardInfoTask.getStatus() == AsyncTask.Status.PENDING) {
				cardInfoTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (cardInfoTask == null
					|| cardInfoTask.getStatus() == AsyncTask.Status.FINISHED) {
				cardInfoTask = new CardInfoTask();
				cardInfoTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			AppUtils.showAlertAndPopBack(getActivity(),
					getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * Same start rule, for the fee settings request whose success sets up the tip slider again.
	 */
	private void fetchConfig() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (configTask != null
					&& configTask.getStatus() == AsyncTask.Status.PENDING) {
				configTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (configTask == null
					|| configTask.getStatus() == AsyncTask.Status.FINISHED) {
				configTask = new ConfigTask();
				configTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			AppUtils.showAlertAndPopBack(getActivity(),
					getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * Same start rule; without a network only a plain alert is shown.
	 */
	private void fetchCardList() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (cardListTask != null
					&& cardListTask.getStatus() == AsyncTask.Status.PENDING) {
				cardListTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (cardListTask == null
					|| cardListTask.getStatus() == AsyncTask.Status.FINISHED) {
				cardListTask = new CardListTask();
				cardListTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * Checks the user's orders before a takeout payment. Without a network awaitingPayment is
	 * cleared first, so onDestroyView does not treat the tap as an unfinished payment.
	 */
	private void checkOrders() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (ordersCheckTask != null
					&& ordersCheckTask.getStatus() == AsyncTask.Status.PENDING) {
				ordersCheckTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (ordersCheckTask == null
					|| ordersCheckTask.getStatus() == AsyncTask.Status.FINISHED) {
				ordersCheckTask = new OrdersCheckTask();
				ordersCheckTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			awaitingPayment = false;
			AppUtils.showAlertDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * Starts the payment request under the same one-at-a-time rule, so a tap while a payment is
	 * running starts nothing.
	 */
	private void startPayment() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (paymentTask != null
					&& paymentTask.getStatus() == AsyncTask.Status.PENDING) {
				paymentTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (paymentTask == null
					|| paymentTask.getStatus() == AsyncTask.Status.FINISHED) {
				paymentTask = new PaymentTask();
				paymentTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			awaitingPayment = false;
			AppUtils.showAlertDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * Leaves checkout. When no fragment is tagged with FeedFragment's simple name, the activity
	 * shows its default tab instead of popping.
	 */
	private void navigateBack() {
		if (null == getFragmentManager().findFragmentByTag(
				FeedFragment.class.getSimpleName())) {
			((HomeActivity) getActivity()).showDefaultTab();

		} else {
			// The FeedFragment entry itself is popped too.
			getFragmentManager()
					.popBackStack(FeedFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * Shows the non-cancelable dialog used after a successful payment; an empty message falls back
	 * to the generic error text. The context is cast to Activity to check isFinishing, and a
	 * finishing activity gets no dialog.
	 */
	public void showAlert(Context context, String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setCancelable(false);
		if (TextUtils.isEmpty(message)) {
			alertDialog
					.setMessage(context.getString(R.string.alert_something_went_wrong));
		} else {
			alertDialog.setMessage(message);
		}
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										final int which) {
						// The cart is cleared before navigating back, for takeout and dine-in alike.
						dialog.dismiss();
						((HomeActivity) getActivity()).clearCart();
						navigateBack();

					}
				});
		if (!((Activity) context).isFinishing()) {
			alertDialog.show();
		}
	}

	/**
	 * Binds views and listeners, reads the cart totals and starts the card-details request. app
	 * must be set before fee settings are read, and session must exist before fetchCardDetails,
	 * whose result reads and writes it.
	 */
	@Override
	protected void setupViews(View view) {
		cards = new ArrayList<CardItem>();
		app = ((AldaLixApplication) getActivity()
				.getApplicationContext());
		((HomeActivity) getActivity()).hideBottomBar();
		((HomeActivity) getActivity()).hideMenuLayout();
		((TextView) view.findViewById(R.id.actionbar_tv_title))
				.setText(getString(R.string.fragment_checkout_checkout));
		cardNoText = (TextView) view.findViewById(R.id.fragment_checkout_tv_card_no);
		cardNoMaskedText = (TextView) view.findViewById(R.id.fragment_checkout_tv_card_no_xxx);
		subTotalText = (TextView) view.findViewById(R.id.fragment_checkout_tv_sub_total_amt);
		taxFeeText = (TextView) view.findViewById(R.id.fragment_checkout_tv_tax_n_fee);
		totalText = (TextView) view.findViewById(R.id.fragment_checkout_tv_total_amt);
		cardImage = (ImageView) view.findViewById(R.id.fragment_checkout_img_card);
		infoIcon = (ImageView) view.findViewById(R.id.fragment_checkout_img_info);
		tipAmountInput = (EditText) view.findViewById(R.id.fragment_checkout_edt_tip_amt);
		tipPercentBar = (SeekBar) view.findViewById(R.id.fragment_checkout_sb_tip_per);
		payButton = (Button) view.findViewById(R.id.fragment_checkout_btn_pay);

		payButton.setOnClickListener(this);
		infoIcon.setOnClickListener(this);
		cardNoText.setOnClickListener(this);
		cardNoMaskedText.setOnClickListener(this);
		cardImage.setOnClickListener(this);
		tipAmountInput
				.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
		Bundle b = getArguments();
		if (null != b) {
			CartPromotion orderModel = b.getParcelable("orderModel");
			if (null != orderModel) {
				// Each string in the order model must parse as a float, or this throws. Example:
				// total 30, service fee 2 and tax 1 give subTotal 27. The delivery fee is stored
				// on its own and not subtracted.
				float fullTotal = Float.parseFloat(orderModel.getTotal());
				float fees = Float.parseFloat(orderModel.getServiceFee()) + Float.parseFloat(orderModel.getTaxAmount());

				deliveryFee = Float.parseFloat(orderModel.getDeliveryFee());
				subTotal = fullTotal - fees;
			}
		}
		session = new UserSession(getActivity());
		fetchCardDetails();
	}

	// Limits the number of digits after the decimal separator
	public class DecimalInputFilter implements InputFilter {

		private final int maxDecimals;

		public DecimalInputFilter(int maxDecimals) {
			this.maxDecimals = maxDecimals;
		}

		/**
		 * Returning null keeps the typed text, and returning "" drops it. Once the field holds a
		 * '.' or ',', a second separator is refused. A character typed after the separator is
		 * refused when the separator and its decimals already span more than maxDecimals
		 * characters. With 2 and "5.2", 3 − 1 = 2 is not above 2, so "5.25" is allowed; then 4 − 1
		 * = 3 blocks a third decimal. Edits before the separator are not limited.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {

			String result = null;
			boolean dotFound = false;
			int len = dest.length();
			int position = -1;

			for (int i = 0; i < len; i++) {
				char c = dest.charAt(i);
				if (c == '.' || c == ',') {
					position = i;
					dotFound = true;
					break;
				}
			}

			if (dotFound) {
				if (source.equals(".") || source.equals(",")) {
					result = "";
				} else {
					if (dend > position
							&& (len - position) > maxDecimals) {
						result = "";
					}
				}
			}
			return result;
		}

	}

	/**
	 * Handles a typed tip and does nothing during a drag. A separator alone, ".0" or ".00" becomes
	 * "0", which runs this method again and takes the zero branch. Zero or empty builds orderTotal
	 * without a tip. Any other value is parsed and added; typing 4.5 with the earlier figures
	 * gives 20 + 5 + 4.5 + 1.00 = 30.50 before the service fee.
	 */
	@Override
	public void afterTextChanged(Editable text) {
		if (!seekBarTouched) {
			tipPercentBar.setProgress(0);
			if (text.toString().equals(".") || text.toString().equals(",")
					|| text.toString().equals(".0")
					|| text.toString().equals(".00")) {
				tipAmountInput.setText("0");
			} else if (text.toString().equals("0.0")
					|| text.toString().equals("0")
					|| TextUtils.isEmpty(text.toString())) {
				orderTotal = subTotal + deliveryFee + taxAmount;
				updateTotals();
			} else {
				// The input filter limits entries to digits and at most two decimals, after a '.'
				// or a ','.
				tipAmount = Float.parseFloat(readAmount(tipAmountInput));
				orderTotal = subTotal + deliveryFee + tipAmount + taxAmount;
				updateTotals();
			}
		}
	}

	/**
	 * Routes clicks from the pay button, the info icon and the three card views, all behind the
	 * shared click debounce. Pay needs a card on file and a payableTotal above zero. Takeout
	 * checks orders first unless notifications are pending; dine-in pays at once.
	 */
	@Override
	public void onClick(View clickedView) {
		super.onClick(clickedView);
		AppUtils.hideKeyboard(getActivity(), clickedView);
		// Ignore clicks that follow the previous one within a second
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
			return;
		else {
			lastClickTime = SystemClock.elapsedRealtime();
		}

		if (clickedView == payButton) {
			if (this.hasCardOnFile) {
				if (payableTotal <= 0) {
					AppUtils.showAlertDialog(getActivity(), getResources()
							.getString(R.string.alert_eatoutwith_title),
							getResources().getString(R.string.alert_nagative_amount_pay));
				} else {
					// Set before any request starts, so onDestroyView can tell an unfinished
					// takeout payment from none.
					awaitingPayment = true;
					if (app.getRestaurantType()
							.equalsIgnoreCase(
									getActivity()
											.getString(R.string.restaurant_type_takeout))) {
						paymentMethod = session.getTakeoutPaymentMethod();
						if (app.getPendingNotifications() != 0) {
							startPayment();
						} else {
							checkOrders();
						}
					} else {
						paymentMethod = session.getDineInPaymentMethod();
						startPayment();
					}
				}

			} else {
				AppUtils.showAlertDialog(getActivity(), getActivity()
						.getResources().getString(R.string.new_app_name),
						getString(R.string.alert_please_add_card_and_try_again));
			}
		} else if (clickedView == infoIcon) {
			AppUtils.showInfoDialog(getActivity(),
					getResources().getString(R.string.fragment_checkout_tax_and_fee_info));
		} else if (clickedView == cardNoText || clickedView == cardNoMaskedText || clickedView == cardImage) {
			// The card list opens over this fragment and hides it; coming back runs
			// onHiddenChanged, which reads the chosen card from the session again.
			CardListFragment fragmentCardList = new CardListFragment();
			Bundle dataBundle = new Bundle();
			dataBundle.putBoolean("isFromCheckOut", true);
			fragmentCardList.setArguments(dataBundle);
			((HomeActivity) getActivity()).addFragmentHidingPrevious(
					fragmentCardList, this);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_checkout, container, false);
	}

	/**
	 * When takeout pay was tapped, the payment did not finish and no notifications are pending,
	 * order data is reset. Every running task is then cancelled, so its onPostExecute does not run
	 * against the dead view, and the shared progress dialog is dismissed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (app.getPendingNotifications() == 0 && awaitingPayment && app.getRestaurantType().equalsIgnoreCase(
				getActivity().getString(R.string.restaurant_type_takeout))) {
			((HomeActivity) getActivity()).resetOrderData();
		}
		if (cardInfoTask != null
				&& cardInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			cardInfoTask.cancel(true);
		}
		if (configTask != null
				&& configTask.getStatus() == AsyncTask.Status.RUNNING) {
			configTask.cancel(true);
		}
		if (ordersCheckTask != null
				&& ordersCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
			ordersCheckTask.cancel(true);
		}
		if (initTask != null && initTask.getStatus() == AsyncTask.Status.RUNNING) {
			initTask.cancel(true);
		}
		if (cardListTask != null
				&& cardListTask.getStatus() == AsyncTask.Status.RUNNING) {
			cardListTask.cancel(true);
		}
		if (paymentTask != null
				&& paymentTask.getStatus() == AsyncTask.Status.RUNNING) {
			paymentTask.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * When shown again, it reloads the chosen card from the session and runs InitTask again, which
	 * leads on to CardListTask and ConfigTask. A stored name of exactly four characters counts as
	 * a card on file until the server answers. Any exception here is swallowed.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			try {
				((HomeActivity) getActivity()).hideBottomBar();
				((HomeActivity) getActivity()).hideMenuLayout();
				cardType = session.getCardType();
				cardName = session.getCardName();
				cardNoText.setText(cardName);
				this.hasCardOnFile = cardName.length() == 4;
				if (!TextUtils.isEmpty(cardType)) {
					int cardIcon = AppUtils.getCardIconRes(cardType);
					AppUtils.loadResourceImage(getActivity(), cardIcon, cardImage);
				}
				initTask = new InitTask();
				// owner must be set before executeOnExecutor, because onPreExecute runs at once on
				// this thread and reads it.
				initTask.owner = this;
				initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Fetches the saved card state through StripeCardFetcher and reaches the fragment through
	 * owner. On success it copies the card-on-file flag and default card id into the fragment,
	 * then loads the card list.
	 */
	private class InitTask extends AsyncTask<Void, Void, Void> {

		CheckoutFragment owner;

		private StripeCardFetcher initService;

		@Override
		protected Void doInBackground(Void... param) {
			try {
				initService = new StripeCardFetcher(owner.getActivity());
				initService.fetchCards();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);
			// Nothing is touched once the activity is destroyed.
			if (!owner.getActivity().isDestroyed()) {
				if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
					owner.progressDialog.dismiss();
				}
				if (!isCancelled()) {
					if (initService.getStatusCode() == 1) {
						owner.hasCardOnFile = initService.getHasCard();
						owner.selectedCardId = initService.getDefaultCard();
						owner.fetchCardList();

					} else {
						AppUtils.showAlertDialog(owner.getActivity(), owner
								.getString(R.string.app_name), initService.getMessage());
					}
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			owner.progressDialog = AppUtils
					.showProgressDialog(owner.getActivity());
		}
	}

	/**
	 * Loads the card list and appends it to cards. It finds the card whose id equals
	 * selectedCardId, stores that card's type and name in the session, shows them and requests the
	 * fee config. If no card matches, the config is not fetched and the slider stays as it was.
	 */
	private class CardListTask extends AsyncTask<Void, Void, Void> {

		private CardList cardListService;

		@Override
		protected Void doInBackground(Void... param) {
			try {
				cardListService = new CardList(CheckoutFragment.this.getActivity());
				cardListService.fetch();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);
			if (!CheckoutFragment.this.getActivity().isDestroyed()) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				if (!isCancelled()) {
					if (cardListService.getStatus() == 1) {
						cards.addAll(cardListService.getCards());
						for (int i = 0; i < cards.size(); i++) {
							if (cards.get(i).getCardId().equals(selectedCardId)) {
								cardType = cards.get(i).getCardType();
								session.setCardType(cardType);
								cardName = cards.get(i).getCardName();
								session.setCardName(cardName);
								cardNoText.setText(cardName);
								int cardIcon = AppUtils.getCardIconRes(cardType);
								AppUtils.loadResourceImage(getActivity(), cardIcon, cardImage);
								// Called inside the loop; a second match while the config request
								// runs starts nothing, by fetchConfig's start rule.
								fetchConfig();
							}
						}

					} else {
						AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
								cardListService.getMessage());
					}
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils
					.showProgressDialog(getActivity());
		}
	}

	/**
	 * First request of the screen: loads the card-on-file flag, default card id and cards, and
	 * shows the matching card as CardListTask does. It then sets up the tip slider, even when no
	 * card matches.
	 */
	private class CardInfoTask extends AsyncTask<Void, Void, Void> {

		private FeesAndCardDetails cardInfoService;

		@Override
		protected Void doInBackground(Void... param) {
			try {
				cardInfoService = new FeesAndCardDetails(CheckoutFragment.this.getActivity());
				cardInfoService.fetch();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);
			if (!CheckoutFragment.this.getActivity().isDestroyed()) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				if (!isCancelled()) {
					if (cardInfoService.getStatus() == 1) {
						hasCardOnFile = cardInfoService.hasCardOnFile();
						selectedCardId = cardInfoService.getDefaultCard();
						cards.addAll(cardInfoService.getCards());
						for (int i = 0; i < cards.size(); i++) {
							if (cards.get(i).getCardId().equals(selectedCardId)) {
								cardType = cards.get(i).getCardType();
								session.setCardType(cardType);
								cardName = cards.get(i).getCardName();
								session.setCardName(cardName);
								cardNoText.setText(cardName);
								int cardIcon = AppUtils.getCardIconRes(cardType);
								AppUtils.loadResourceImage(getActivity(), cardIcon, cardImage);

							}
						}
						setupTipSlider();
					} else {
						AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
								cardInfoService.getMessage());
					}
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils
					.showProgressDialog(getActivity());
		}
	}

	/**
	 * Fetches fee settings through RestaurantFees. On success setupTipSlider runs again, which
	 * puts the slider back to 20 percent and recomputes all totals.
	 */
	private class ConfigTask extends AsyncTask<Void, Void, Void> {

		private RestaurantFees configService;

		@Override
		protected Void doInBackground(Void... param) {
			try {
				configService = new RestaurantFees(CheckoutFragment.this.getActivity());
				configService.fetch();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);
			if (!CheckoutFragment.this.getActivity().isDestroyed()) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				if (!isCancelled()) {
					if (configService.getStatus() == 1) {
						setupTipSlider();
					} else {
						AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
								configService.getMessage());
					}
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils
					.showProgressDialog(getActivity());
		}
	}

	/**
	 * Decides whether a takeout payment may go ahead. Success pays. Payment also goes ahead when
	 * the session has takeout orders or a table is set. Otherwise the server message is shown
	 * unless it contains "empty" in any letter case, and awaitingPayment stays set.
	 */
	private class OrdersCheckTask extends AsyncTask<Void, Void, Void> {

		private MyOrdersRequest ordersService;

		@Override
		protected Void doInBackground(Void... param) {
			try {
				ordersService = new MyOrdersRequest(CheckoutFragment.this.getActivity());
				ordersService.fetchOrders();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);
			if (!CheckoutFragment.this.getActivity().isDestroyed()) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				if (!isCancelled()) {
					if (ordersService.getStatusCode() == 1) {
						startPayment();
					} else if ((session.getOrderCount() != 0 && app
							.getRestaurantType().equalsIgnoreCase(
									CheckoutFragment.this
											.getActivity()
											.getString(
													R.string.restaurant_type_takeout)))
							|| (!TextUtils
							.isEmpty(session.getTableId()) && !session
							.getTableId().equalsIgnoreCase("0"))) {
						startPayment();
					} else {
						if (!ordersService.getMessage().toLowerCase()
								.contains("empty")) {
							AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
									ordersService.getMessage());
						}

					}
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils
					.showProgressDialog(getActivity());
		}
	}

	/**
	 * Submits the charge with amounts read back from the shown fields, so the server gets the
	 * rounded figures the user saw. Only the service fee comes from the float field, rounded to
	 * two decimals. The shown total is passed as both the first and fifth argument.
	 */
	private class PaymentTask extends AsyncTask<Void, Void, Void> {

		private PaymentSubmitter paymentService;

		@Override
		protected Void doInBackground(Void... param) {
			try {
				paymentService = new PaymentSubmitter(CheckoutFragment.this.getActivity());
				paymentService.submit(
						Float.parseFloat(readAmount(totalText)),
						Float.parseFloat(readAmount(tipAmountInput)),
						Float.parseFloat(AppUtils.formatTwoDecimals(serviceFee)),
						Float.parseFloat(readAmount(taxFeeText)),
						Float.parseFloat(readAmount(totalText)),
						cardType,
						cardName);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);
			if (!CheckoutFragment.this.getActivity().isDestroyed()) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				if (!isCancelled()) {
					if (paymentService.getStatus() == 1) {
						// Success needs status 1 and an empty error message. The dialog's OK
						// clears the cart and leaves checkout. Clearing pending notifications and
						// awaitingPayment keeps onDestroyView from resetting order data.
						if (TextUtils.isEmpty(paymentService
								.getErrorMessage())) {
							showAlert(getActivity(),
									getString(R.string.app_name),
									getString(R.string.alert_fragment_checkout_success));
							app.setPendingNotifications(0);
							awaitingPayment = false;
							// When the publish/subscribe link is on, the last channel is told the
							// payment is done, all channels are left and both channel names are
							// cleared.
							if (app.isPubnubEnabled()) {
								app.publishMessage(
										app.getLastChannel(),
										"PAYMENT_DONE");
								app.getPubnub().unsubscribeAllChannels();
								app.setLastChannel("");
								app.setCurrentChannel("");
							}
						} else {
							AppUtils.showAlertDialog(getActivity(),
									getString(R.string.app_name),
									paymentService.getErrorMessage());
						}

					} else {
						AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
								paymentService.getErrorMessage());
					}
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils
					.showProgressDialog(getActivity());
		}
	}

}
