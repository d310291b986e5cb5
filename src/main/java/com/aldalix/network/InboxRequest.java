/*
 * Loads a user's inbox with one GET and turns each entry of the reply's data array into an
 * InboxMessage. loadInbox builds the url and sends it through HttpClient. parseResponse then sets
 * statusCode and message and, on success, builds the list that getInbox returns. getInbox stays
 * null until a parse succeeds, and statusCode stays 0 after a null or blank reply.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.model.InboxMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class InboxRequest is for loading inbox.
 */
public class InboxRequest
{

	/** The context. */
	private Context context;

	/** The message. */
	private String message = "";

	/** The status code. */
	private int statusCode;

	/** The inbox. */
	private ArrayList<InboxMessage> inbox;
	
	/**
	 * Instantiates a new inbox request.
	 *
	 * @param context the context
	 */
	public InboxRequest(Context context) 
	{
		this.context = context;
	}

	/**
	 * Builds the url.
	 *
	 * @param url the url
	 * @param userId the user id
	 * @return the string
	 */
	private String buildUrl(String url,String userId)
	{
		// For userId 42 this yields the url followed by ?&user_id=42.
		StringBuilder builder = new StringBuilder(url);
		builder.append("?");
		builder.append("&");
		builder.append("user_id");
		builder.append("=");
		builder.append(userId);
		return builder.toString();
	}

	/**
	 * Gets the inbox.
	 *
	 * @return the inbox
	 */
	public ArrayList<InboxMessage> getInbox() 
	{
		return this.inbox;
	}

	/**
	 * Parses the response.
	 *
	 * @param response the response
	 */
	private void parseResponse(String response)
	{
		if (response != null && response.trim().length() > 0) 
		{
			try 
			{
				JSONObject jsonObject = new JSONObject(response);
				JSONObject jsonSettingsObject = jsonObject.getJSONObject("settings");

				// A missing or non-numeric success value throws NumberFormatException, which is
				// not caught by the JSONException handler.
				statusCode = Integer.parseInt(jsonSettingsObject.optString("success"));
				message = jsonSettingsObject.optString("message");

				if (statusCode == 1)
				{
					// A new list replaces the earlier one before the loop, so a second successful
					// load returns only the new entries. If an entry fails with JSONException, the
					// list keeps the entries already added.
					this.inbox = new ArrayList<InboxMessage>();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// Entries keep the order of the server's array. Keys missing from an entry
					// become empty strings through optString.
					for(int i= 0 ; i<jsonArray.length() ;i++)
					{
						JSONObject jsonDataObject = jsonArray.getJSONObject(i);

						InboxMessage inboxMessage = new InboxMessage();
						inboxMessage.setInboxId(jsonDataObject.optString("u_userinbox_id"));
						inboxMessage.setUserId(jsonDataObject.optString("u_users_id"));
						inboxMessage.setTitle(jsonDataObject.optString("u_title"));
						inboxMessage.setDescription(jsonDataObject.optString("u_description"));
						inboxMessage.setReceiptId(jsonDataObject.optString("u_receipt_id"));
						inboxMessage.setType(jsonDataObject.optString("u_type"));
						inboxMessage.setAddedDate(jsonDataObject.optString("u_added_date"));
						inboxMessage.setText(jsonDataObject.optString("u1_text"));
						inboxMessage.setOrderTotal(jsonDataObject.optString("u_order_total"));
						inboxMessage.setRead(jsonDataObject.optString("u_is_read"));
						inboxMessage.setRestaurantName(jsonDataObject.optString("r_restaurant_name"));
						inboxMessage.setRestaurantId(jsonDataObject.optString("u_restaurantmaster_id"));
						inboxMessage.setRestaurantLogo(jsonDataObject.optString("r1_logo"));
							
						inboxMessage.setAppointmentDate(jsonDataObject.optString("appointment_date"));
						inboxMessage.setAppointmentTime(jsonDataObject.optString("appointment_time"));
						// Any status containing cancel in any case, such as CANCELED or
						// cancelled_by_user, is stored as Cancelled. Other statuses, including an
						// empty one, pass through unchanged.
						String status = jsonDataObject.optString("appointment_status");
						if(status.toLowerCase().contains("Cancel".toLowerCase()))
							status = "Cancelled";
						inboxMessage.setAppointmentStatus(status);
						inboxMessage.setModifiedDate(jsonDataObject.optString("u_modified_date"));
						
						this.inbox.add(inboxMessage);
					}
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	} 

	/**
	 * Load inbox.
	 *
	 * @param userId the user id
	 */
	public void loadInbox(String userId)
	{
		String url 	= buildUrl("https://api.example/webservice/user_inbox", userId);

		String res 	= new HttpClient().get(context, url);

		parseResponse(res);

	}

	public String getMessage() 
	{
		return message;
	}

	public int getStatusCode() 
	{
		return statusCode;
	}
}
