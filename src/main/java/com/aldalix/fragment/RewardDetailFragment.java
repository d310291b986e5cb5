/*
 * Shows the details of one promotion. On setup it reads navigation flags from the arguments,
 * starts a background load of the promotion and sets HomeActivity's bottom bar and menu layout.
 * When the load succeeds, showReward fills the views with styled text: the leading label is bold,
 * and for menu-item promotions a clickable tail opens the menu selection dialog. Clicks are
 * debounced to one per second. Save runs a background request, Redeem shows an info dialog, and
 * the restaurant name can open a RestaurantFragment. Both background tasks share one
 * progressDialog field and are cancelled when the view is destroyed.
 */
package com.aldalix.fragment;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.model.Promotion;
import com.aldalix.network.PromotionDetailLoader;
import com.aldalix.network.SaveRewardRequest;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

/**
 * Handles clicks for the save, redeem and restaurant-name views, and passes each click to the
 * superclass before its own handling.
 */
public class RewardDetailFragment extends ActionBarFragment implements View.OnClickListener {

	private TextView titleView, saveView, redeemView, promotionTitleView, validityView,
			promotionByView, availableForView, descriptionView,
			promotionDetailView, finePrintView, promotionIdView, limitView;
	private ImageView promotionImageView, promotionTypeView;
	/**
	 * Rebuilt at the start of each showReward call and applied to the leading label of both the
	 * promotion-detail text and the fine-print text.
	 */
	private StyleSpan boldSpan;
	/**
	 * Reused for two texts: first the promotion detail, then the fine print, so after showReward
	 * it holds the fine-print text.
	 */
	private SpannableString promotionText;
	private RewardDetailTask detailTask;
	private SaveRewardTask saveTask;
	private ProgressDialog progressDialog;
	private Promotion reward;
	/**
	 * menuItems holds the applicable menu ids and selectedMenuItems the matching names, both taken
	 * from the loader after a successful load and handed to the menu selection dialog.
	 */
	private ArrayList<String> menuItems, selectedMenuItems;
	/**
	 * Time of the last accepted click, in elapsedRealtime milliseconds, used by the one-second
	 * debounce in onClick.
	 */
	private long lastClickTime = 0;
	/**
	 * restaurantName comes from the user session and fills both the action-bar title and the
	 * "promotion by" view; selectMenuItemLabel is set in showReward.
	 */
	private String restaurantName = "", selectMenuItemLabel = "";
	/**
	 * The navigation flags come from the arguments; isSpPricing is set only when the loaded
	 * promotion type is SpPricing.
	 */
	private boolean isFromSaved = false, isSpPricing = false, isFromFeed = false,
			isFromRedeem = false, isFromRestaurantFeed = false;

	@Override
	protected void setupViews(View v) {

		titleView = (TextView) v.findViewById(R.id.actionbar_tv_title);
		saveView = (TextView) v.findViewById(R.id.fragment_me_rewards_detail_tv_save);
		redeemView = (TextView) v.findViewById(R.id.fragment_me_rewards_detail_tv_redeem);
		promotionTitleView = (TextView) v.findViewById(R.id.fragment_me_rewards_detail_tv_title);
		validityView = (TextView) v.findViewById(R.id.fragment_me_rewards_detail_tv_validity);
		promotionByView = (TextView) v.findViewById(R.id.fragment_me_rewards_detail_tv_promotion_by);
		availableForView = (TextView) v.findViewById(R.id.fragment_me_rewards_detail_tv_available_for);
		descriptionView = (TextView) v.findViewById(R.id.fragment_me_rewards_detail_tv_descreption);
		promotionDetailView = (TextView) v.findViewById(R.id.fragment_me_rewards_detail_tv_promotion_detail);
		finePrintView = (TextView) v.findViewById(R.id.fragment_me_rewards_detail_tv_fine_print);
		promotionIdView = (TextView) v.findViewById(R.id.fragment_me_rewards_detail_tv_prmotion_id);
		limitView = (TextView) v.findViewById(R.id.fragment_me_rewards_detail_tv_limit);

		promotionImageView = (ImageView) v.findViewById(R.id.fragment_me_rewards_detail_img);
		promotionTypeView = (ImageView) v.findViewById(R.id.fragment_me_rewards_detail_img_promotion_type);

		// Placeholders, so the fields are non-null until RewardDetailTask replaces them with the
		// loaded data.
		reward = new Promotion();
		menuItems = new ArrayList<String>();
		selectedMenuItems = new ArrayList<String>();
		restaurantName = new UserSession(getActivity()).getSelectedRestaurantName();

		// Bundle.getBoolean returns false for a missing key, so a fragment without these arguments
		// behaves as a plain reward that can be saved.
		Bundle bundle = getArguments();
		if (bundle != null) {
			isFromFeed = bundle.getBoolean("isFromFeed");
			isFromSaved = bundle.getBoolean("isFromMeRewardsSaved");
			isFromRestaurantFeed = bundle.getBoolean("isFromRestRewardStoreFeed");
			isFromRedeem = bundle.getBoolean("isFromRedeem");
		}

		// Only starts the load; showReward runs later on the main thread, from
		// RewardDetailTask.onPostExecute.
		loadReward();

		// onHiddenChanged repeats this choice, so the same bar and menu state returns whenever the
		// fragment is shown again after being hidden.
		if (isFromRedeem) {
			((HomeActivity) getActivity()).hideBottomBar();
			((HomeActivity) getActivity()).showMenuLayout();
		}else {
			((HomeActivity) getActivity()).showBottomBar();
			((HomeActivity) getActivity()).hideMenuLayout();
		}

		saveView.setOnClickListener(this);
		redeemView.setOnClickListener(this);
		promotionByView.setOnClickListener(this);
	}

	/**
	 * Called only after a successful load, and reads every value from the loaded reward and the
	 * fragment's flags.
	 */
	private void showReward() {

		boldSpan = new StyleSpan(Typeface.BOLD);
		titleView.setText(restaurantName);

		String type = reward.getIconType();
		AppUtils.loadResourceImage(getActivity(),AppUtils.getWhiteIconRes(type), promotionTypeView);
		AppUtils.loadImage(getActivity(), reward.getImageUrl(), promotionImageView);

		String redeemMode;

		String promotionType = reward.getPromotionType();
		// Length of the label prefix, so each bold span covers characters [0, promoLabelSize). For
		// example, a 17-character label makes characters 0 to 16 bold, while the space and the
		// value after it stay normal.
		int promoLabelSize = getString(R.string.fragment_me_rewards_detail_promotion_detail).length();
		selectMenuItemLabel = getString(R.string.fragment_me_rewards_detail_select_menu_item);
		// Each case builds the label, a space and a type-specific phrase; a type that matches no
		// case leaves promotionDetailView unchanged.
		switch (promotionType) {

		// The "p" and "d" variants differ only in the suffix string they append after the discount
		// value.
		case "pDiscountOnFB":

			promotionText = new SpannableString(
					getString(R.string.fragment_me_rewards_detail_promotion_detail) 
					+ " " + reward.getDiscount()
					+ getString(R.string.discount_on_final_bill));

			promotionText.setSpan(boldSpan, 0, promoLabelSize,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			promotionDetailView.setText(promotionText);
			break;

		case "dDiscountOnFB":

			promotionText = new SpannableString(
					getString(R.string.fragment_me_rewards_detail_promotion_detail) 
					+ " " + reward.getDiscount()
					+ getString(R.string.discount_on_final_bill_$));

			promotionText.setSpan(boldSpan, 0, promoLabelSize,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			promotionDetailView.setText(promotionText);

			break;

		case "pDiscountOnMI":

			promotionText = new SpannableString(
					getString(R.string.fragment_me_rewards_detail_promotion_detail) 
					+ " " + reward.getDiscount()
					+ getString(R.string.discount_on_menu_items) +  " " + selectMenuItemLabel);
		
			// The select label is appended last, so its last occurrence is the trailing one, even
			// if the same words appear earlier. For example, a 40-character text ending in a
			// 12-character label gives index 28, and the span covers 28 to 40.
			int percentIndex = promotionText.toString().lastIndexOf(
					selectMenuItemLabel);
			promotionText.setSpan(boldSpan, 0, promoLabelSize,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			promotionText.setSpan(new MenuItemSpan(selectMenuItemLabel),
					percentIndex, percentIndex+ selectMenuItemLabel.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// LinkMovementMethod makes taps on the ClickableSpan reach MenuItemSpan.onClick; the
			// final-bill cases add no clickable span and do not set it.
			promotionDetailView.setMovementMethod(LinkMovementMethod.getInstance());
			promotionDetailView.setText(promotionText);
			break;

		case "dDiscountOnMI":

			promotionText = new SpannableString(
					getString(R.string.fragment_me_rewards_detail_promotion_detail) 
					+ " " + reward.getDiscount()
					+ getString(R.string.discount_on_menu_items_$)
					+  " " + selectMenuItemLabel);

			int moneyIndex = promotionText.toString().lastIndexOf(
					selectMenuItemLabel);
			promotionText.setSpan(boldSpan, 0, promoLabelSize,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			promotionText.setSpan(new MenuItemSpan(selectMenuItemLabel),
					moneyIndex, moneyIndex
							+ selectMenuItemLabel.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			promotionDetailView.setMovementMethod(LinkMovementMethod
					.getInstance());
			promotionDetailView.setText(promotionText);

			break;

		case "SpPricing":
			// Read later by MenuItemSpan to decide which lists the selection dialog receives.
			isSpPricing = true;

			promotionText = new SpannableString(
					getString(R.string.fragment_me_rewards_detail_promotion_detail) 
					+ " " +getString(R.string.fragment_me_rewards_detail_sp_pricing) +" " + selectMenuItemLabel);
		
			int spPriceIndex = promotionText.toString().lastIndexOf(
					selectMenuItemLabel);
			promotionText.setSpan(boldSpan, 0, promoLabelSize,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			promotionText.setSpan(new MenuItemSpan(selectMenuItemLabel),
					spPriceIndex, spPriceIndex
							+ selectMenuItemLabel.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			promotionDetailView.setMovementMethod(LinkMovementMethod
					.getInstance());
			promotionDetailView.setText(promotionText);
			break;

		// TwoForOne, ThreeForOne and Freebies follow the SpPricing layout and differ only in the
		// middle phrase.
		case "TwoForOne":

			promotionText = new SpannableString(
					getString(R.string.fragment_me_rewards_detail_promotion_detail) 
					+ " " + getString(R.string.fragment_me_rewards_detail_two_for_one)
					+ " " + selectMenuItemLabel);
		
			int twoForOneIndex = promotionText.toString().lastIndexOf(
					selectMenuItemLabel);
			
			promotionText.setSpan(boldSpan, 0, promoLabelSize,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			promotionText.setSpan(new MenuItemSpan(selectMenuItemLabel),
					twoForOneIndex, twoForOneIndex
							+ selectMenuItemLabel.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			promotionDetailView.setMovementMethod(LinkMovementMethod.getInstance());
			
			promotionDetailView.setText(promotionText);

			break;

		case "ThreeForOne":

			promotionText = new SpannableString(
					getString(R.string.fragment_me_rewards_detail_promotion_detail) 
					+ " " + getString(R.string.fragment_me_rewards_detail_three_for_one)
					+ " " + selectMenuItemLabel);
		
			int threeForOneIndex = promotionText.toString().lastIndexOf(
					selectMenuItemLabel);
			
			promotionText.setSpan(boldSpan, 0, promoLabelSize,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			promotionText.setSpan(new MenuItemSpan(selectMenuItemLabel),
					threeForOneIndex, threeForOneIndex
							+ selectMenuItemLabel.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			promotionDetailView.setMovementMethod(LinkMovementMethod
					.getInstance());
			promotionDetailView.setText(promotionText);

			break;

		case "Freebies":

			promotionText = new SpannableString(
					getString(R.string.fragment_me_rewards_detail_promotion_detail) 
					+ " " + getString(R.string.fragment_me_rewards_detail_freebies)
					+ " " + selectMenuItemLabel);
			
			int freebiesIndex = promotionText.toString().lastIndexOf(
					selectMenuItemLabel);
			
			promotionText.setSpan(boldSpan, 0, promoLabelSize,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			promotionText.setSpan(new MenuItemSpan(selectMenuItemLabel),
					freebiesIndex, freebiesIndex
							+ selectMenuItemLabel.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			promotionDetailView.setMovementMethod(LinkMovementMethod
					.getInstance());
			promotionDetailView.setText(promotionText);

			break;

		}

		promotionByView.setText(restaurantName);
		availableForView.setText(reward.getAvailableFor());
		descriptionView.setText(reward.getDescription());

		redeemMode = reward.getRedeemMode();
		// Same bolding as the promotion label: only the fine-print label prefix is bold.
		int finePrintSize = getString(R.string.fragment_me_rewards_detail_fine_print).length();
		// The mode is compared ignoring case; any other value gets the redeem-once wording. Both
		// branches append the redeem limit and the same trailing text.
		if (redeemMode.equalsIgnoreCase("Multiple")) {

			promotionText = new SpannableString(
					getString(R.string.fragment_me_rewards_detail_fine_print) 
					+ " "+ getString(R.string.fragment_me_rewards_detail_redeem_multiple_times)
					+ reward.getRedeemLimit()
					+ getString(R.string.fragment_deal_detail_fine_print_2));

			promotionText.setSpan(boldSpan, 0, finePrintSize,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			finePrintView.setText(promotionText);

		} else {

			promotionText = new SpannableString(
					getString(R.string.fragment_me_rewards_detail_fine_print)+ " "
					+ getString(R.string.fragment_me_rewards_detail_redeem_once)
					+ reward.getRedeemLimit()
					+ getString(R.string.fragment_deal_detail_fine_print_2));

			promotionText.setSpan(boldSpan, 0, finePrintSize,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			finePrintView.setText(promotionText);
		}

		promotionIdView.setText(reward.getPromotionId());
		// The remaining count is followed by a space and the "left" string.
		limitView.setText(reward.getRemainingCount() + " " +getString(R.string.fragment_me_rewards_detail_left));

		String validFrom = reward.getStartDate();
		String validTill = reward.getEndDate();
		validityView.setText(getString(R.string.row_me_rewards_validity)
				+ validFrom + " - " + validTill);

		// Made visible first, then hidden with INVISIBLE for the restaurant feed, which keeps its
		// layout space.
		promotionTitleView.setVisibility(View.VISIBLE);
		promotionTitleView.setText(reward.getTitle());
		if (isFromRestaurantFeed) {
			promotionTitleView.setVisibility(View.INVISIBLE);
		}
		// Saved rewards hide the Save button. The feed check runs afterwards, so in the feed Save
		// is also hidden and the validity line is replaced by end-date-only text.
		if (isFromSaved) {
			saveView.setVisibility(View.GONE);
		} else {
			saveView.setVisibility(View.VISIBLE);
		}
		if (isFromFeed) {
			saveView.setVisibility(View.GONE);
			validityView.setText(getString(R.string.feed_deal_view_pager_end_date)
					+reward.getEndDate());
		}

	}

	/**
	 * Passes isFromRedeem on to the restaurant screen and adds it through the activity, which is
	 * given this fragment as the one to hide.
	 */
	private void openRedeemFragment() {
		RestaurantFragment fragment = new RestaurantFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isFromRedeem", isFromRedeem);
		fragment.setArguments(bundle);
		((HomeActivity) getActivity()).addFragmentHidingPrevious(fragment,this);
	}

	/**
	 * An AsyncTask can run only once. A pending task is started, a finished or absent task is
	 * replaced by a new one, and a running task causes no action, so repeated taps while saving
	 * start no second request.
	 */
	private void saveReward() {

		if (AppUtils.isNetworkAvailable(getActivity())) {

			if (saveTask != null&& saveTask.getStatus() == AsyncTask.Status.PENDING) {
				saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

			} else if (saveTask == null
					|| saveTask.getStatus() == AsyncTask.Status.FINISHED) {

				saveTask = new SaveRewardTask();
				saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(),getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * Uses the same start-once pattern as saveReward, so a load already running is never
	 * duplicated.
	 */
	private void loadReward() {

		if (AppUtils.isNetworkAvailable(getActivity())) {

			if (detailTask != null
					&& detailTask.getStatus() == AsyncTask.Status.PENDING) {
				detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

			} else if (detailTask == null
					|| detailTask.getStatus() == AsyncTask.Status.FINISHED) {

				detailTask = new RewardDetailTask();
				detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(),getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	@Override
	public void onClick(View v) {

		// The superclass handling and keyboard hiding run even for clicks the debounce then
		// ignores.
		super.onClick(v);
		AppUtils.hideKeyboard(getActivity(), v);

		// Ignore repeated clicks within one second
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		}
		// Recorded only for accepted clicks, so ignored clicks do not extend the window. For
		// clicks at 0, 600 and 1100 ms, the one at 600 is ignored and the one at 1100 is accepted,
		// since 1100 - 0 >= 1000.
		lastClickTime = SystemClock.elapsedRealtime();

		if (v == saveView) {
			saveReward();
		} else if (v == redeemView) {
			AppUtils.showInfoDialog(getActivity(), getResources().getString(R.string.fragment_deal_redeem_button_pressed));
		} else if (v == promotionByView) {
			// The restaurant name opens RestaurantFragment only while the activity's feedScanGroup
			// is visible; otherwise the tap does nothing.
			if (((HomeActivity) getActivity()).feedScanGroup.getVisibility() == View.VISIBLE) {
				openRedeemFragment();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_me_rewards_detail,
				container, false);
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();

		// Only running tasks are cancelled, and cancel(true) interrupts the worker thread. A
		// cancelled AsyncTask gets onCancelled instead of onPostExecute, so the dialog is
		// dismissed here.
		if (detailTask != null
				&& detailTask.getStatus() == AsyncTask.Status.RUNNING) {
			detailTask.cancel(true);
		}
		if (saveTask != null
				&& saveTask.getStatus() == AsyncTask.Status.RUNNING) {
			saveTask.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Takes no inputs and returns no result; the loader is kept in a field so that onPostExecute
	 * can read its status and data on the main thread.
	 */
	private class RewardDetailTask extends
			AsyncTask<String, Void, Void> {

		private PromotionDetailLoader rewardApi;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog goes into the fragment-wide field, which both tasks write, so
			// onDestroyView and onPostExecute dismiss whichever dialog was shown last.
			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(String... params) {
			// Exceptions are only printed, so onPostExecute still runs and decides the outcome
			// from the loader's status.
			try {
				rewardApi = new PromotionDetailLoader(getActivity());
				rewardApi.fetchPromotionDetail();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// Skips all UI work once the hosting activity has been destroyed.
			if (!getActivity().isDestroyed()) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (isCancelled()) {
					return;
				}

				// A status of 1 counts as success; any other status shows the loader's message in
				// an alert.
				if (rewardApi.getStatus() == 1) {

					// Replaces the placeholder reward and both menu lists before showReward reads
					// them.
					reward = rewardApi.getPromotion();
					menuItems = rewardApi.getApplicableMenuIds();
					selectedMenuItems = rewardApi.getApplicableMenuNames();
					showReward();

				} else {
					AppUtils.showAlertDialog(getActivity(),
							getString(R.string.app_name),
							rewardApi.getMessage());
				}
			}
		}
	}

	/**
	 * Follows the same flow as RewardDetailTask, but for the save request.
	 */
	private class SaveRewardTask extends AsyncTask<String, Void, Void> {

		private SaveRewardRequest saveApi;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				saveApi = new SaveRewardRequest(getActivity());
				saveApi.saveReward();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			if (!getActivity().isDestroyed()) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (isCancelled()) {
					return;
				}

				// On success the alert goes through showAlertAndPopBack; on failure only the
				// request's message is shown.
				if (saveApi.getStatus() == 1) {
					AppUtils.showAlertAndPopBack(getActivity(),
							getString(R.string.app_name),
							getString(R.string.reward_saved_successfully));
				} else {
					AppUtils.showAlertDialog(getActivity(),
							getString(R.string.app_name),
							saveApi.getMessage());
				}
			}
		}
	}

	/**
	 * Marks the trailing select label in the promotion text; it is drawn blue and underlined, and
	 * opens the menu selection dialog when tapped.
	 */
	private class MenuItemSpan extends ClickableSpan {

		public MenuItemSpan(String string) {
		}

		@Override
		public void onClick(View widget) {
			// For SpPricing the dialog also receives the menu names; every other type passes null
			// in that place, with the flag false.
			if (isSpPricing) {
				AppUtils.showSelectMenuDialog(getActivity(),
											getString(R.string.fragment_me_rewards_detail_menu_item_title), menuItems,selectedMenuItems,
											isSpPricing);
			} else {
				AppUtils.showSelectMenuDialog(getActivity(),
											getString(R.string.fragment_me_rewards_detail_menu_item_title), menuItems,null,
											isSpPricing);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Sets the link colour from the app's resources and keeps the underline.
			ds.setColor(getResources().getColor(R.color.color_blue));
			ds.setUnderlineText(true);
		}

	}

	/**
	 * Applies the same bar and menu layout choice as setupViews each time the fragment becomes
	 * visible again; nothing changes when it is being hidden.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (isFromRedeem) {
				((HomeActivity) getActivity()).hideBottomBar();
				((HomeActivity) getActivity()).showMenuLayout();
			}else {
				((HomeActivity) getActivity()).showBottomBar();
				((HomeActivity) getActivity()).hideMenuLayout();
			}
		} 
	}
}
