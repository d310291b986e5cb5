/*
 * Lists reward items in rows built from row_me_rewards, reusing recycled rows through a
 * RewardViewHolder kept in each view's tag. Each row shows the reward's image, a promotion-type
 * icon, the title, the description and a validity range.
 */
package com.aldalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.model.RewardItem;
import com.aldalix.util.AppUtils;

import java.util.ArrayList;

public class RewardsAdapter extends BaseAdapter {

	private ArrayList<RewardItem> rewards;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Chooses which promotion type drives the icon: the alternate type when true, the regular one
	 * otherwise.
	 */
	private boolean useAlternateText = false;

	public RewardsAdapter(Context context, ArrayList<RewardItem> rewards, boolean useAlternateText) {
		this.context = context;
		this.rewards = rewards;
		this.useAlternateText = useAlternateText;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return rewards.size();
	}

	@Override
	public Object getItem(int position) {
		return rewards.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All items report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RewardViewHolder holder = null;
		// Views are looked up only when a row is first inflated; recycled rows reuse the
		// references stored in their tag.
		if (convertView == null) {
			holder = new RewardViewHolder();
			convertView = inflater.inflate(R.layout.row_me_rewards, null);
			holder.title = (TextView) convertView.findViewById(R.id.row_me_rewards_tv_title);
			holder.description = (TextView) convertView.findViewById(R.id.row_me_rewards_tv_description);
			holder.validity = (TextView) convertView.findViewById(R.id.row_me_rewards_tv_validity);
			holder.logo = (ImageView) convertView.findViewById(R.id.row_me_rewards_img);
			holder.promotionImage = (ImageView) convertView.findViewById(R.id.row_me_rewards_img_promotion_type);
			convertView.setTag(holder);
		} else {
			holder = (RewardViewHolder) convertView.getTag();
		}
		RewardItem item = rewards.get(position);

		String promoType = useAlternateText ? item.getAlternatePromotionType() : item.getPromotionType();

		AppUtils.loadImage(context, item.getImageUrl(), holder.logo);

		// The icon resource comes from AppUtils.getWhiteIconRes applied to the chosen promotion
		// type.
		AppUtils.loadResourceImage(context, AppUtils.getWhiteIconRes(promoType), holder.promotionImage);

		holder.title.setText(item.getTitle());
		holder.description.setText(item.getDescription());

		// The validity line is the label string followed directly by the two dates joined with " -
		// ".
		holder.validity.setText(context.getString(R.string.row_me_rewards_validity) + item.getValidFrom() + " - "
				+ item.getValidTo());

		return convertView;
	}

	private class RewardViewHolder {
		private TextView title, description, validity;
		private ImageView logo, promotionImage;
	}

}
