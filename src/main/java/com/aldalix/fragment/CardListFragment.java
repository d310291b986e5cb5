/*
 * Lists the user's saved payment cards and opens the add-card screen. Loading is two steps chained
 * on the main thread. LoadCardListTask fetches the cards, appends them to the cards list and sets
 * an adapter, and then, if any cards exist, LoadDefaultCardTask fetches the default card id and
 * rebuilds the adapter with it. Both tasks show their dialog through the one progressDialog field,
 * and they write defaultCardId and the adapter that later steps read. A load runs only when a user
 * id is stored, both at setup and whenever the fragment is shown after being hidden, and that
 * second path clears the list first.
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
import android.widget.ListView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.adapter.CardListAdapter;
import com.aldalix.model.CardItem;
import com.aldalix.network.CardList;
import com.aldalix.network.StripeCardFetcher;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

public class CardListFragment extends ActionBarFragment implements View.OnClickListener {

	public ListView cardListView;
	private CardListAdapter cardAdapter;
	private ProgressDialog progressDialog;

	private TextView addCardText;
	private ImageView backButton;
	 
	/**
	 * Read for the user id. Cards are loaded only when it is non-empty.
	 */
	private UserSession preferences;
	private ArrayList<CardItem> cards;
	/**
	 * Set from the isFromCheckOut argument and passed to every adapter built here.
	 */
	private boolean fromCheckout = false;
	/**
	 * Null until the default-card request succeeds. It is kept, so later adapters, including those
	 * built on reload, still mark the last known default.
	 */
	private String defaultCardId;
	private long lastClickTime = 0;
	
	@Override
	protected void setupViews(View v) {
		cards = new ArrayList<CardItem>();
		((HomeActivity)getActivity()).hideBottomBar();
		((HomeActivity)getActivity()).hideMenuLayout();
		((TextView)v.findViewById(R.id.actionbar_tv_title)).setText(getString(R.string.fragment_payment));
		addCardText = (TextView) v.findViewById(R.id.fragment_all_card_tv_add_new_card);
		cardListView = (ListView) v.findViewById(R.id.fragment_all_card_list);
		backButton=(ImageView)v.findViewById(R.id.actionbar_ib_back);
		addCardText.setOnClickListener(this);
		
		Bundle bundle = getArguments();
		if(bundle!=null){
			// Every branch below makes the add text visible, whether or not the fragment was
			// opened from checkout.
			fromCheckout = bundle.getBoolean("isFromCheckOut");
			if(fromCheckout){
				addCardText.setVisibility(View.VISIBLE);
			}else{
				addCardText.setVisibility(View.VISIBLE);
			}
		}else{
			addCardText.setVisibility(View.VISIBLE);
		}
		preferences=new UserSession(getActivity());
		// Without a stored user id no request is made and the list stays empty.
		if(!TextUtils.isEmpty(preferences.getUserId())){
			loadCards();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		AppUtils.hideKeyboard(getActivity(), v);
		
		// Taps less than 1000 ms after the last accepted one are ignored.
		if(SystemClock.elapsedRealtime() - lastClickTime <1000){
    		return;
    		
    	}else{
    		lastClickTime = SystemClock.elapsedRealtime();
    	}
		
		if(v == addCardText){
			AddCardFragment fragment = new AddCardFragment();
			Bundle bundle = new Bundle();
			// The add-card screen is told it was not opened from the restaurant flow. This
			// fragment is handed over to be hidden, and onHiddenChanged reloads the cards when it
			// returns.
			bundle.putBoolean("isFromRestaurantToAddCard", false);
			fragment.setArguments(bundle);
			 ((HomeActivity) getActivity()).addFragmentHidingPrevious(fragment, this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_all_card, container,false);
	}


	// ===========================================================
	// Get card list
	// ===========================================================
	private void loadCards() {

		if(AppUtils.isNetworkAvailable(getActivity())){
			// The same single-run rule as the other load applies: a pending task is started, a
			// finished one is replaced and a running one is left alone.
			if (loadCardListTask != null && loadCardListTask.getStatus() == AsyncTask.Status.PENDING) {

				loadCardListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if ( loadCardListTask == null || loadCardListTask.getStatus() == AsyncTask.Status.FINISHED) {

				loadCardListTask = new LoadCardListTask();
				loadCardListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}else{
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
			
		}
	}

	private LoadCardListTask loadCardListTask;

	private class LoadCardListTask extends AsyncTask<Void, Void, Void> {

		private CardList cardListApi;

		protected Void requestCardList(Void... voids) {
			try {

				cardListApi = new CardList(getActivity());
				cardListApi.fetch();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		protected void showCardListResult(Void result) {
			super.onPostExecute(result);
			
			// Nothing runs once the activity is gone. The dialog is dismissed before the cancel
			// check, so a cancelled task still clears it.
			if(getActivity().isDestroyed()) {

				return;
			}
			
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			if(isCancelled()) {
				return;
			}

			// Status 1 means the fetch succeeded. Any other value shows the API's message and
			// leaves the list untouched.
			if(cardListApi.getStatus() == 1) {

				// Results are appended, not replaced; onHiddenChanged clears the list before
				// reloading. The adapter is set now, so the cards show even when the default card
				// cannot be had; it is rebuilt with the default card once that arrives.
				if(cardListApi.getCards().size() > 0){
					cards.addAll(cardListApi.getCards());
					// This adapter gets defaultCardId as it stands, which is null on a first load
					// or the previous default on a reload.
					cardAdapter = new CardListAdapter(CardListFragment.this,cards,defaultCardId,fromCheckout);
					cardListView.setAdapter(cardAdapter);

				}else{

					cards.addAll(cardListApi.getCards());
					cardAdapter = new CardListAdapter(CardListFragment.this,cards,defaultCardId,fromCheckout);
					cardListView.setAdapter(cardAdapter);

				}
				// The default card is requested only when at least one card exists. An empty
				// result ends with the empty adapter and no second request.
				if(cards.size() >= 1){
					loadDefaultCard();
				}
			} else {

				AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), cardListApi.getMessage());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// This dialog is stored in the same field the default-card task uses. The list result
			// dismisses it before the default-card task shows its own.
			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... params) {
			return requestCardList(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showCardListResult(result);
		}
	}


	// ===========================================================
	// Get default card
	// ===========================================================
	private void loadDefaultCard() {

		if(AppUtils.isNetworkAvailable(getActivity())){
			if (loadDefaultCardTask != null && loadDefaultCardTask.getStatus() == AsyncTask.Status.PENDING) {

				loadDefaultCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if ( loadDefaultCardTask == null || loadDefaultCardTask.getStatus() == AsyncTask.Status.FINISHED) {

				loadDefaultCardTask = new LoadDefaultCardTask();
				loadDefaultCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}else{
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));

		}
	}

	private LoadDefaultCardTask loadDefaultCardTask;

	private class LoadDefaultCardTask extends AsyncTask<Void, Void, Void> {

		private StripeCardFetcher defaultCardApi;

		protected Void requestDefaultCard(Void... voids) {
			try {

				defaultCardApi = new StripeCardFetcher(getActivity());
				defaultCardApi.fetchCards();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		protected void showDefaultCardResult(Void result) {
			super.onPostExecute(result);
			if(getActivity().isDestroyed()) {

				return;
			}
			
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			if(isCancelled()) {
				return;
			}

			// On status 1 the default id is saved and, if there are cards, the adapter is rebuilt
			// so it can mark that card. On failure the API's message is shown, and the list keeps
			// the adapter built without the new default.
			if(defaultCardApi.getStatusCode() == 1) {
				defaultCardId = defaultCardApi.getDefaultCard();

				if(cards.size() != 0){
					cardAdapter = new CardListAdapter(CardListFragment.this,cards,defaultCardId,fromCheckout);
					cardListView.setAdapter(cardAdapter);
				}
			} else {
				AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), defaultCardApi.getMessage());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... params) {
			return requestDefaultCard(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showDefaultCardResult(result);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroy();
		// Either task can be in flight when the view goes away, so each is cancelled if running.
		// The shared dialog is then dismissed for whichever task showed it.
		if(loadCardListTask != null && loadCardListTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadCardListTask.cancel(true);
		}

		if(loadDefaultCardTask != null && loadDefaultCardTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadDefaultCardTask.cancel(true);
		}

		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Any Exception thrown in this block is caught and ignored, so showing the fragment does
		// not throw from here.
		try{

			if(!hidden){
				
				if(fromCheckout){
					addCardText.setVisibility(View.VISIBLE);
				}else{
					addCardText.setVisibility(View.VISIBLE);
				}
			
				// The cards are cleared so the reload below does not append duplicates, and the
				// list is told at once, before it next lays out its rows.
				cards.clear();
				if(cards.size() == 0){
					// An existing adapter already holds this list, so notifying it is enough. Only
					// when no adapter exists yet is one built on the now-empty list.
					if(cardAdapter!=null){
						cardAdapter.notifyDataSetChanged();
					}else{
						cardAdapter = new CardListAdapter(this,cards,defaultCardId,fromCheckout);
						cardListView.setAdapter(cardAdapter);
					}
					
				}

				((HomeActivity) getActivity()).hideBottomBar();
	            ((HomeActivity) getActivity()).hideMenuLayout();
	            
	            
				
				
				// The reload needs a user id, the same condition as in setupViews.
				if(!TextUtils.isEmpty(preferences.getUserId())){
					loadCards();
				}
			}
		}catch (Exception e){

		}
		
	}
	
	
	
}
