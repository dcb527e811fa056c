/*
 * Base for activities that react to broadcasts on "com.renmeno.android.main.broadcast"; the
 * receiver built with each instance is registered only between onResume and onPause. Each instance
 * records itself in SharedState.activity on create and clears it on destroy, while onStart and
 * onStop notify AppStateHolder. Subclasses supply handleRemoteCommand.
 */
package com.renmeno.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.renmeno.android.AppStateHolder;
import com.renmeno.android.session.SharedState;

/**
 * This class describes behavior can be used in all remote controlled activities 
 */
public abstract class IRemoteControlActivity extends Activity {

   public static boolean active = false;
   
   protected abstract void handleRemoteCommand();
   
   /**
    * One receiver per instance, so the registration in onResume and the removal in onPause always
    * refer to the same object.
    */
   private BroadcastReceiver commandReceiver = new RemoteControlReceiver(this);
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	SharedState.activity = this;
    }
    
    @Override
    public void onStart () {
    	super.onStart();
        AppStateHolder.notifyStateChanged();
    }
    
    @Override
    public void onResume() {
	   super.onResume();
	   
	   registerReceiver(commandReceiver, new IntentFilter("com.renmeno.android.main.broadcast"));
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	unregisterReceiver(commandReceiver);
    }
    
    @Override
    public void onStop () {
    	super.onStop();
        AppStateHolder.notifyStateChanged();
    } 
    
    @Override
    public void onDestroy() {
    	super.onDestroy();

        // A later activity may already have replaced this one.
        if (SharedState.activity == this) SharedState.activity = null;
    }
}
