/*
 * Routes the message text of each incoming push payload one of two ways, depending on whether the
 * application reports itself resumed.
 */
package com.aldalix.gcm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.aldalix.AldaLixApplication;
import com.aldalix.util.AppUtils;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives GCM messages and either forwards them to the running app
 * as a local broadcast or shows them as a notification.
 */
public class MyGcmListenerService extends GcmListenerService 
{
    
	/** The tag. */
	private static final String TAG=MyGcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) 
    {
		// While resumed, the text goes out as an in-process broadcast with action
		// custom-event-name and extra key message, which only reaches receivers registered for
		// that action. Otherwise a system notification is posted.
		if(AldaLixApplication.isResumed())
		{
			Intent intent = new Intent("custom-event-name");
			intent.putExtra("message", data.getString("message"));
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		else
		{
			AppUtils.showPushNotification(getApplicationContext(), data.getString("message"));
		}
    }
}
