/*
 * Runs on the IntentService worker thread. It asks InstanceID for a GCM token scoped to the sender
 * key held in a string resource, then saves the token through UserSession.
 */
package com.aldalix.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.drfine.R;
import com.aldalix.util.UserSession;
import com.google.android.gms.iid.InstanceID;

/**
 * Fetches the GCM token and stores it in the user session.
 */
public class RegistrationIntentService extends IntentService 
{

    /**
     * Instantiates a new registration intent service.
     */
    public RegistrationIntentService() 
    {
        super("RegIntentService");
    }

    
    @Override
    protected void onHandleIntent(Intent intent) 
    {
        // Any exception, such as a network failure inside getToken, ends the call before
        // setDeviceToken runs, so nothing is stored for that attempt.
        try 
        {
            InstanceID instanceID = InstanceID.getInstance(this);
            
            String token = instanceID.getToken(getApplicationContext().getResources().getString(R.string.google_gcm_key), "GCM", null);
            
        	new UserSession(getApplicationContext()).setDeviceToken(token);
        } 
        catch (Exception e) 
        {
           
        }
    }
}
