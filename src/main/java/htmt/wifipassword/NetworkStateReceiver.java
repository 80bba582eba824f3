package htmt.wifipassword;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;

/**
 * Tells the activity to refresh when a network becomes active, and retries ad setup if it failed
 * before.
 */
public class  NetworkStateReceiver extends BroadcastReceiver {
	     @Override
	     public void onReceive(Context context, Intent intent) {
	    	 Bundle extras = intent.getExtras();
	    	 if (extras != null) {
	    		try {
	    			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);     
	    			NetworkInfo ni = cm.getActiveNetworkInfo();
	    			// Globals.handler is null until MainActivity has been created, so broadcasts
	    			// before that are ignored.
	    			if (Globals.handler != null && ni != null && ni.isConnectedOrConnecting()) {
	    				if (Globals.hasCreated == false) Globals.hasCreated = Globals.setupads(); 
	    	  			Message msgObj = Globals.handler.obtainMessage();
	    	  			msgObj.what=8;
	            		Globals.handler.sendMessage(msgObj);
	            	} else	Globals.hasCreated = false;
	    		}	catch (Exception e) {Globals.hasCreated = false; }
	    	 }
	     }
	 }
