/*
 * Shows saved cards as rows with a brand icon and a number, marks the selected card with a tick,
 * and opens an edit screen for a tapped card. The selected card id and the checkout flag, both
 * fixed at construction, decide each row's trailing image. A row tap reads its position from the
 * row layout's tag, and openCardDetail copies that card's fields into a Bundle for
 * EditCardFragment, which HomeActivity adds on top of the list fragment. The context comes from
 * fragment.getActivity(), so the fragment must be attached when the adapter is built.
 */
package com.aldalix.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.model.CardItem;
import com.aldalix.fragment.CardListFragment;
import com.aldalix.fragment.EditCardFragment;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

public class CardListAdapter extends BaseAdapter {
	
	private CardListFragment fragment;
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<CardItem> cards;
	private boolean fromCheckout;
	/**
	 * Compared with each card's id through getCardId().equals(...), so card ids must be non-null,
	 * while this value may be null and then matches no card.
	 */
	private String selectedCardId;
	private final UserSession session;

	public CardListAdapter(CardListFragment fragment, ArrayList<CardItem> cards,String selectedCardId,boolean fromCheckout) {
		this.context = fragment.getActivity();
		this.cards =cards;
		this.selectedCardId=selectedCardId;
		this.fromCheckout=fromCheckout;
		this.fragment=fragment;
		session = new UserSession(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return cards.size();
	}
	@Override
	public Object getItem(int position) {
		return getCard(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CardViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.row_list_of_card, parent, false);
			holder = new CardViewHolder();
			holder.arrowImage=(ImageView) convertView.findViewById(R.id.row_list_of_card_img_arrow);
			holder.cardImage =(ImageView) convertView.findViewById(R.id.row_list_of_card_image);
			holder.numberText=(TextView) convertView.findViewById(R.id.row_list_of_card_tv_no);
			holder.rowLayout=(LinearLayout) convertView.findViewById(R.id.row_list_of_card_ll_main);
			convertView.setTag(holder);
		} else {
			holder = (CardViewHolder) convertView.getTag();
		}
		
		CardItem item = cards.get(position);
		holder.numberText.setText(item.getCardNumber());
		
		// The card's image name picks the brand icon resource through AppUtils.getCardIconRes.
		int resource=AppUtils.getCardIconRes(item.getCardImage());
		
		AppUtils.loadResourceImage(context, resource, holder.cardImage);
		
		// A recycled row may still show its previous card's image, so the arrow is reset first and
		// each branch below sets it again.
		holder.arrowImage.setVisibility(View.INVISIBLE);
		if(item.getCardId().equals(selectedCardId)) {
			holder.arrowImage.setVisibility(View.VISIBLE);
			AppUtils.loadResourceImage(context, R.drawable.img_card_tick, holder.arrowImage);
		} else {
			// Outside checkout, every card other than the selected one gets a gray arrow. During
			// checkout only the selected card has an image; with three cards and one selected,
			// that gives one tick and two blank slots.
			if(!fromCheckout) {
				holder.arrowImage.setVisibility(View.VISIBLE);
				AppUtils.loadResourceImage(context, R.drawable.img_next_arrow_gray, holder.arrowImage);
			} else {
				holder.arrowImage.setVisibility(View.INVISIBLE);
			}
		}
		
		// The position is stored on the row layout at each bind and read back on click, so a
		// recycled row opens the card it shows now.
		holder.rowLayout.setTag(position);
		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This local shadows the method parameter; its value is parsed from the tag set in
				// the current bind.
				int position = Integer.parseInt(view.getTag().toString());
				openCardDetail(position);
			}
		});
		
		return convertView;
	}
	private class CardViewHolder { 
		private TextView numberText;
		private LinearLayout rowLayout;
		private ImageView cardImage;
		private ImageView arrowImage;
		
	}
	
	public CardItem getCard(int position) {
		return cards.get(position);
	}
	
	/**
	 * EditCardFragment must read these exact keys. isDefaultCard carries the localized yes or no
	 * text rather than a boolean, so the reader must compare it with the same string resources.
	 */
	private void openCardDetail(int position) {
		
		EditCardFragment detailFragment=new EditCardFragment();
		Bundle bundle=new Bundle();
		bundle.putString("cardNo",cards.get(position).getCardNumber());
		bundle.putString("expMonth",cards.get(position).getExpMonth());
		bundle.putString("expYear",cards.get(position).getExpYear());
		bundle.putString("zipCode",cards.get(position).getZipCode());
		bundle.putString("country",cards.get(position).getCountry());
		bundle.putString("cardId",cards.get(position).getCardId());
		bundle.putString("isDefaultCard",cards.get(position).getCardId().equals(selectedCardId) ?  context.getString(R.string.alert_yes):context.getString(R.string.alert_no));
		bundle.putString("cardImg",cards.get(position).getCardImage());
		bundle.putBoolean("isFromCheckout",fromCheckout);
		
		detailFragment.setArguments(bundle);
		((HomeActivity)context).addFragmentHidingPrevious(detailFragment, fragment);
	}

}
