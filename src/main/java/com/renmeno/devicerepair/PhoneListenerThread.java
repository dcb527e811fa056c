package com.renmeno.devicerepair;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PhoneListenerThread extends Thread {

	final boolean enableListening;

	PhoneListenerThread(boolean enableListening) {
		this.enableListening = enableListening;
	}

	@Override
	public final void run() {
		// PhoneStateListener delivers its callbacks on the looper of the thread that creates it,
		// so this thread keeps looping after registering.
		Looper.prepare();
		// The listener is created once, so that disabling passes the same object that enabled
		// listening; mode 0 stops all events.
		if (DailyStatsManager.phoneListener == null)
			DailyStatsManager.phoneListener = new CellLocationListener();

		((TelephonyManager) DailyStatsManager.context.getSystemService(Context.TELEPHONY_SERVICE))
				.listen(DailyStatsManager.phoneListener, enableListening ? PhoneStateListener.LISTEN_CELL_LOCATION : 0);
		Looper.loop();
	}
}
