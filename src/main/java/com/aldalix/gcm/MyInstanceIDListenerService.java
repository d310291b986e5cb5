/*
 * Reacts to a token refresh by starting RegistrationIntentService, which fetches and stores the
 * new token; this class handles no token itself.
 */
package com.aldalix.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Starts a new registration when the instance id token is refreshed.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService
{
    
	/**
	 * On token refresh.
	 */
	@Override
    public void onTokenRefresh() 
	{
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
