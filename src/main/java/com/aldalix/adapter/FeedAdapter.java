/*
 * Builds one row per restaurant around a ViewPager fed by DetailPagerAdapter. Up to three deal
 * icons move the pager to pages 1 to 3, and each icon swaps between a white and a red variant as
 * pages change. An open restaurant gets an order button that calls back into FeedFragment. When
 * deletable, a delete icon asks for confirmation and then runs UnfavoriteTask, which posts the
 * request off the UI thread and, on success, removes the item at selectedPosition from the list
 * and refreshes. selectedPosition is shared by the delete click, the dialog and the task, so the
 * task acts on the position of the latest tap.
 */
package com.aldalix.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.model.RestaurantInfo;
import com.aldalix.fragment.FeedFragment;
import com.aldalix.indicator.RoundCornerIndicator;
import com.aldalix.network.UnfavouriteRestaurantRequest;
import com.aldalix.util.AppUtils;

import java.util.ArrayList;

public class FeedAdapter extends BaseAdapter {

	/**
	 * Holds at most one task: unfavorite starts it while pending, replaces it once finished, and
	 * ignores taps while it runs.
	 */
	private UnfavoriteTask deleteTask;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Passed to every DetailPagerAdapter built in getView. UnfavoriteTask also sets it to true,
	 * and rows bound after that pass true.
	 */
	private boolean showDeals=false;
	private boolean deletable=false;
	private Animation slideInAnimation;
	private Fragment fragment;
	private ArrayList<RestaurantInfo> feedItems;
	private ProgressDialog progressDialog;
	/**
	 * Set by the delete click. The dialog reads it for the restaurant id, and the finished task
	 * reads it for the removal, so the list must not shift between the tap and the task's end.
	 */
	private int selectedPosition=0;
	
	
	public FeedAdapter(Context context,ArrayList<RestaurantInfo> feedItems,Fragment fragment, boolean showDeals,boolean deletable) {
		this.showDeals = showDeals;
		this.deletable = deletable;
		this.context=context;
		this.fragment=fragment;
		this.feedItems=feedItems;
		slideInAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.left_in);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return feedItems.size();
	}
	@Override
	public Object getItem(int position) {
		return getFeedItem(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it changes when items are removed.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so every bind builds a new row, pager and DetailPagerAdapter,
		// and no icon state carries over from another row.
		View rowView = inflater.inflate(R.layout.fragment_feed_hotel_view_pager, parent,false);
		final ViewPager viewHotelImagesAndDetail = (ViewPager) rowView.findViewById(R.id.fragment_feed_view_pager);
    	RoundCornerIndicator viewHotelimagesIndicatorRCI = (RoundCornerIndicator)rowView.findViewById(R.id.fragment_restaurant_rci);
		ImageView deleteImg=(ImageView) rowView.findViewById(R.id.fragment_feed_hotel_vp_iv_delete);
		final FrameLayout orderNowLayout=(FrameLayout)rowView.findViewById(R.id.fragment_feed_hotel_vp_fl_order_now);
		final TextView orderNowText=(TextView) rowView.findViewById(R.id.fragment_feed_hotel_tv_order_now);
		
		final ImageView deal1Image=(ImageView) rowView.findViewById(R.id.fragment_feed_deal1);
		final ImageView deal2Image=(ImageView) rowView.findViewById(R.id.fragment_feed_deal2);
		final ImageView deal3Image=(ImageView) rowView.findViewById(R.id.fragment_feed_deal3);
		
		final ImageView deal1RedImage=(ImageView) rowView.findViewById(R.id.fragment_feed_deal1_red);
		final ImageView deal2RedImage=(ImageView) rowView.findViewById(R.id.fragment_feed_deal2_red);
		final ImageView deal3RedImage=(ImageView) rowView.findViewById(R.id.fragment_feed_deal3_red);
		
		// All six icons start hidden; the code below shows only those whose promotion type yields
		// drawables.
		deal1Image.setVisibility(View.GONE);
		deal2Image.setVisibility(View.GONE);
		deal3Image.setVisibility(View.GONE);
		
		deal1RedImage.setVisibility(View.GONE);
		deal2RedImage.setVisibility(View.GONE);
		deal3RedImage.setVisibility(View.GONE);
		
		final RestaurantInfo feedItem=feedItems.get(position);
		// The button becomes visible only for an open status equal to "open" ignoring case;
		// otherwise it keeps the layout's own visibility.
		if(feedItem.getOpenStatus().equalsIgnoreCase("open")) {
			orderNowLayout.setVisibility(View.VISIBLE);
		}
		orderNowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The scan callback runs only when the host is a FeedFragment; in any other
				// fragment the tap does nothing.
				if(fragment instanceof FeedFragment) {
					((FeedFragment) fragment).onCodeScanned(feedItem.getCode(),feedItem.getName(),feedItem.getRestaurantId());
				}
			}
		});
		
		// One Animation, loaded once in the constructor, is set on every row's order text.
		orderNowText.setAnimation(slideInAnimation);
		orderNowText.startAnimation(slideInAnimation);
		
		// Both branches give getDealCount() + 1, the restaurant plus its deals: 0 deals give 1 and
		// 2 deals give 3.
		int dealCount;
		if(feedItems.get(position).getDealCount()== 0) {
			dealCount = 1;
		} else {
			dealCount = feedItems.get(position).getDealCount() + 1;
		}
		
		// position + 1 is never 0 or View.NO_ID, so each row's pager gets its own positive id.
		viewHotelImagesAndDetail.setId(position + 1);
		viewHotelImagesAndDetail.setTag(position);
		viewHotelImagesAndDetail.setAdapter(new DetailPagerAdapter(fragment,dealCount, feedItem,showDeals,false));
		
		if(deletable) {
			deleteImg.setVisibility(View.VISIBLE);
			deleteImg.setTag(position);
			deleteImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPosition=Integer.parseInt(v.getTag().toString());
					confirmUnfavorite();
				}
			});
		} else {
			deleteImg.setVisibility(View.GONE);
		}
		
		// The indicator is attached to the pager only when there is at least one deal.
		if(dealCount !=1) {
			viewHotelimagesIndicatorRCI.setViewPager(viewHotelImagesAndDetail);
		}
		
		// For deal i, icon slot i + 1 is filled. The branches depend on dealCount: 1 deal fills
		// slot 1, 2 deals fill slots 1 and 2, and 3 deals fill all three. Larger counts fill no
		// slot but still read each deal, so getDeals() must hold at least getDealCount() entries
		// or get(i) throws.
		if(dealCount !=1) {
			
			deal1Image.setVisibility(View.GONE);
			deal2Image.setVisibility(View.GONE);
			deal3Image.setVisibility(View.GONE);
			
			deal1RedImage.setVisibility(View.GONE);
			deal2RedImage.setVisibility(View.GONE);
			deal3RedImage.setVisibility(View.GONE);
			
			for(int i = 0;i < dealCount - 1; i++) {
				String promotionType=feedItem.getDeals().get(i).getPromotionType();
				
				if((dealCount == 2) && i == 0) {

					int whiteDrawable=AppUtils.getWhiteIconRes(promotionType);
            		int redDrawable=AppUtils.getRedIconRes(promotionType);
    
        			// A slot is shown only when both lookups return a non-zero resource. Its red
        			// icon is loaded but stays hidden until its page is selected.
        			if(whiteDrawable != 0 && redDrawable != 0) {
        				deal1Image.setImageResource(whiteDrawable);
        				deal1RedImage.setImageResource(redDrawable);
        				deal1Image.setVisibility(View.VISIBLE);
        			}
				} 

				if(dealCount == 3) {
					if(i == 0) {
						int whiteDrawable=AppUtils.getWhiteIconRes(promotionType);
	            		int redDrawable=AppUtils.getRedIconRes(promotionType);
		        		if(whiteDrawable != 0 && redDrawable != 0) {
		        			deal1Image.setImageResource(whiteDrawable);
		        			deal1RedImage.setImageResource(redDrawable);
		        			deal1Image.setVisibility(View.VISIBLE);
		        		}
					}
					if(i == 1) {
						int whiteDrawable=AppUtils.getWhiteIconRes(promotionType);
	            		int redDrawable=AppUtils.getRedIconRes(promotionType);
	            		if(whiteDrawable != 0 && redDrawable != 0) {
		        			deal2Image.setImageResource(whiteDrawable);
		        			deal2RedImage.setImageResource(redDrawable);
		        			deal2Image.setVisibility(View.VISIBLE);
		        		}
					}
				}

				if(dealCount == 4) {

					if(i == 0) {
						int whiteDrawable=AppUtils.getWhiteIconRes(promotionType);
	            		int redDrawable=AppUtils.getRedIconRes(promotionType);
	            		if(whiteDrawable != 0 && redDrawable != 0) {
		        			deal1Image.setImageResource(whiteDrawable);
		        			deal1RedImage.setImageResource(redDrawable);
		        			deal1Image.setVisibility(View.VISIBLE);
		        		}
					}
					if(i == 1) {
						int whiteDrawable=AppUtils.getWhiteIconRes(promotionType);
	            		int redDrawable=AppUtils.getRedIconRes(promotionType);
	            		if(whiteDrawable != 0 && redDrawable != 0) {
	        				deal2Image.setImageResource(whiteDrawable);
	        				deal2RedImage.setImageResource(redDrawable);
	        				deal2Image.setVisibility(View.VISIBLE);
	        			}
					}
					if(i == 2) {
						int whiteDrawable=AppUtils.getWhiteIconRes(promotionType);
	            		int redDrawable=AppUtils.getRedIconRes(promotionType);
	            		if(whiteDrawable != 0 && redDrawable != 0) {	
	        				deal3Image.setImageResource(whiteDrawable);
	        				deal3RedImage.setImageResource(redDrawable);
	        				deal3Image.setVisibility(View.VISIBLE);
	        			}
					}
				}
			}
		}

		// Starts the new pager on its first page.
		viewHotelImagesAndDetail.setCurrentItem(0);
		// Icon k, white or red, moves the pager to page k, so deal k is expected at page k.
		deal1Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewHotelImagesAndDetail.setCurrentItem(1);
			}
		});

		deal2Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewHotelImagesAndDetail.setCurrentItem(2);
			}
		});
		deal3Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewHotelImagesAndDetail.setCurrentItem(3);
			}
		});

		deal1RedImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewHotelImagesAndDetail.setCurrentItem(1);
			}
		});

		deal2RedImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewHotelImagesAndDetail.setCurrentItem(2);
			}
		});
		deal3RedImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewHotelImagesAndDetail.setCurrentItem(3);
			}
		});
		
		// Tracks the page to swap icon variants. Page 0 shows every white icon up to the deal
		// count. On page k, the k-th red icon replaces its white one and the other white icons
		// stay visible.
		viewHotelImagesAndDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int page, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int page) {
				
				// This local is the raw deal count, one less than the outer dealCount, so the
				// branches below test 1 to 3 deals. Counts above 3 match no branch and leave the
				// icons as they are.
				int dealCount=feedItems.get(position).getDealCount();
				if(page == 0) {
					
					// These branches set visibility by count alone, so a white icon hidden above
					// for lack of a drawable can become visible here.
					if(dealCount == 0) {
						
						deal1Image.setVisibility(View.GONE);
						deal2Image.setVisibility(View.GONE);
						deal3Image.setVisibility(View.GONE);
						
						deal1RedImage.setVisibility(View.GONE);
						deal2RedImage.setVisibility(View.GONE);
						deal3RedImage.setVisibility(View.GONE);
					}
					
					if(dealCount == 1) {
						deal1Image.setVisibility(View.VISIBLE);
						deal1RedImage.setVisibility(View.GONE);
					}
					if(dealCount == 2) {
						deal1Image.setVisibility(View.VISIBLE);
						deal2Image.setVisibility(View.VISIBLE);
						
						deal1RedImage.setVisibility(View.GONE);
						deal2RedImage.setVisibility(View.GONE);
						
					}
					
					if(dealCount == 3) {
						deal1Image.setVisibility(View.VISIBLE);
						deal2Image.setVisibility(View.VISIBLE);
						deal3Image.setVisibility(View.VISIBLE);
						
						deal1RedImage.setVisibility(View.GONE);
						deal2RedImage.setVisibility(View.GONE);
						deal3RedImage.setVisibility(View.GONE);
					}
				}
				if(page == 1) {
					if(dealCount == 1) {
						deal1RedImage.setVisibility(View.VISIBLE);
						deal1Image.setVisibility(View.GONE);
					}
					if(dealCount == 2) {
						deal2Image.setVisibility(View.VISIBLE);
						
						deal1RedImage.setVisibility(View.VISIBLE);
						// INVISIBLE, unlike GONE, keeps the view's layout space, so the icons do
						// not shift as variants swap. For 2 deals on page 1, red 1 and white 2
						// show, while white 1 and red 2 hold their space.
						deal1Image.setVisibility(View.INVISIBLE);
						deal2RedImage.setVisibility(View.INVISIBLE);
					}
					if(dealCount == 3) {
						deal2Image.setVisibility(View.VISIBLE);
						deal3Image.setVisibility(View.VISIBLE);
						
						deal1RedImage.setVisibility(View.VISIBLE);
						deal1Image.setVisibility(View.INVISIBLE);
						deal2RedImage.setVisibility(View.INVISIBLE);
						deal3RedImage.setVisibility(View.INVISIBLE);
					}
				}
				if(page == 2) {
					if(dealCount == 2) {
						deal1Image.setVisibility(View.VISIBLE);
						
						deal2RedImage.setVisibility(View.VISIBLE);
						deal1RedImage.setVisibility(View.INVISIBLE);
						deal2Image.setVisibility(View.INVISIBLE);
					}
					if(dealCount == 3) {
						deal1Image.setVisibility(View.VISIBLE);
						deal3Image.setVisibility(View.VISIBLE);
						
						deal2RedImage.setVisibility(View.VISIBLE);
						deal1RedImage.setVisibility(View.INVISIBLE);
						deal2Image.setVisibility(View.INVISIBLE);
						deal3RedImage.setVisibility(View.INVISIBLE);
					}
				}

				if(page == 3) {
					if(dealCount == 3) {
						deal1Image.setVisibility(View.VISIBLE);
						deal2Image.setVisibility(View.VISIBLE);
						deal3RedImage.setVisibility(View.VISIBLE);
						
						deal1RedImage.setVisibility(View.INVISIBLE);
						deal2RedImage.setVisibility(View.INVISIBLE);
						deal3Image.setVisibility(View.INVISIBLE);
					}
				}
				
			}
		});
		
		return rowView;
	}
	
	/**
	 * onPreExecute shows the progress dialog on the UI thread, request runs on a pool thread, and
	 * handleResult runs back on the UI thread. Exceptions in request are printed and swallowed.
	 */
	private class UnfavoriteTask extends AsyncTask<String, Void, Void> {
		private UnfavouriteRestaurantRequest apiRequest;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showProgressDialog(context);
		}

		@Override
		protected Void doInBackground(String... params) {
			return request(params);
		}

		private Void request(String... params){
			try {
				// With no argument, no request is made and apiRequest is left unset.
				if(params.length > 0) {
					showDeals=true;
					apiRequest=new UnfavouriteRestaurantRequest(context);
					apiRequest.unfavourite(params[0],showDeals);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			handleResult(result);
		}

		private void handleResult(Void result){
			super.onPostExecute(result);
			// Returns before touching the dialog when the activity is gone. The cast requires an
			// Activity context, and Activity.isDestroyed needs API level 17.
			if(((Activity)context).isDestroyed()) return;
			
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			if(isCancelled()) return;
			
			// Status 1 counts as success: the item at selectedPosition is removed and the list
			// redrawn. Any other status shows the server's message.
			if(apiRequest.getStatus() == 1) {
				feedItems.remove(selectedPosition);
				FeedAdapter.this.notifyDataSetChanged();
			} else {
				AppUtils.showAlertDialog(context,context.getString(R.string.app_name),apiRequest.getMessage());
			}
		}

	}
	
	private void unfavorite(String restaurantId) {
		if(AppUtils.isNetworkAvailable(context)) {
			// An AsyncTask runs only once, so a finished task is replaced by a new instance. A
			// running task matches neither branch, so the tap is dropped.
			if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.PENDING) {
				deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, restaurantId);
			} else if (deleteTask == null || deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
				deleteTask = new UnfavoriteTask();
				deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, restaurantId);
			}
		}  else{
			AppUtils.showAlertDialog(context,context.getString(R.string.app_name),context.getString(R.string.alert_no_internet));
		}
	}
	
	/**
	 * The dialog cannot be dismissed by back or by an outside tap. Yes reads the restaurant id at
	 * selectedPosition only when pressed.
	 */
	private void confirmUnfavorite() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(context.getString(R.string.app_name));
		alertDialogBuilder.setMessage(context.getString(R.string.alert_unlike_favorite)).setCancelable(false)
			.setPositiveButton(context.getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					String restaurantId=feedItems.get(selectedPosition).getRestaurantId();
					unfavorite(restaurantId);
				}
			})
			.setNegativeButton(context.getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * cancel(true) interrupts a running task's thread, and a cancelled task skips onPostExecute,
	 * so the dialog is dismissed here. A pending task is left untouched.
	 */
	public void cancelPending() {
		if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
			deleteTask.cancel(true);
		}
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * getView reads this flag, so only rows bound after the change follow it; notifyDataSetChanged
	 * redraws the visible rows.
	 */
	public void setDeletable(boolean deletable) {
		this.deletable=deletable;
	}

	/**
	 * Indexes the list directly, so a position outside it throws IndexOutOfBoundsException.
	 */
	public RestaurantInfo getFeedItem(int position) {
		return feedItems.get(position);
	}

}
