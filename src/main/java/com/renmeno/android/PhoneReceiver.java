package com.renmeno.android;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.renmeno.android.lib.common.CTService;
import com.renmeno.devicerepair.RepairManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * After a call ends, scans the recent radio log for call failure markers and records a dropped
 * call when one is found.
 */
public class PhoneReceiver extends BroadcastReceiver {
	static final Pattern[] patterns;
	
	static final String[] callFailMarkers = new String[] { 		
		"LAST_CALL_FAIL_CAUSE {65535", "disconnectCauseFromCode: causeCode=65535",
		"LAST_CALL_FAIL_CAUSE {1001", "disconnectCauseFromCode: causeCode=1001",
		"onDisconnect: cause=36"
		};
	
	static {
		// Left empty; only callFailMarkers is used for matching.
		patterns = new Pattern[] {};
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Ignores phone state broadcasts until the repair manager is ready.
		if (!RepairManager.isInitialized()) return;
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		
		//only process calls that ended
		if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			// Dumps the last 100 radio buffer lines with timestamps, which isRecentCall parses.
			String[] lines = readLogcat(context, "logcat -d -t 100 -v time -b radio");
			
			if (RepairManager.isDebugMode()) {
				try {
					//log to sdcard
					File logfile = new File(Environment.getExternalStorageDirectory() + "/call_log.txt");
					PrintWriter writer = new PrintWriter(new FileWriter(logfile));
					
					for (String line : lines) {
						writer.println(line);
					}
					writer.close();
				} catch (Exception e) {
					//do nothing
				}
			}
			
			// lines is null when neither logcat access nor the service path is available.
			if (lines != null) {
				Calendar now = Calendar.getInstance();
				
				//only the last 10 seconds logs
				for (int i = 0; i < lines.length; i++) {
					for (int j = 0; j < callFailMarkers.length; j++) {
						String line = lines[i];
						// A marker counts only if its line is under 10 seconds old, so failures
						// from earlier calls are not reported again.
						if (line.contains(callFailMarkers[j]) && isRecentCall(line, now)) {	
							//record the dropped call
							new DroppedCallThread(this).start();
							
							//stop search
							return;
						}
					}		
				}
			}
		}
	}
	
	/**
	 * Reads logcat directly when READ_LOGS is granted, otherwise through a high-level service.
	 * Returns null when neither works or the command fails.
	 */
	private static String[] readLogcat(Context context, String command) {
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_LOGS) == PackageManager.PERMISSION_GRANTED) {
			try {
				Process process = Runtime.getRuntime().exec(command);
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

				String line;
				List<String> output = new ArrayList<String>();
				while ((line = bufferedReader.readLine()) != null) {
					output.add(line);
				}
				return output.toArray(new String[output.size()]);
			} catch (Exception e) {
				//do nothing
			}
		} else if (CTService.getInstance().isHighLevel()) {
			// run the command through the service
			String[] lines = CTService.getInstance().runShellCommand(command);
			
			// Falls back to the argument-array form on service level 7 or higher.
			if (lines == null && CTService.getInstance().getServiceLevel() >= 7) {
				lines = CTService.getInstance().runCommands(command.split(" "));
			}
			return lines;
		}
		return null;
	}
	
	/**
	 * Expects lines starting with the 18-character "MM-dd HH:mm:ss.SSS" stamp shown below.
	 * Unparseable lines count as not recent.
	 */
	private static boolean isRecentCall(String line, Calendar today) {
		//12-11 23:08:25.441 I/RILJ-RILReceiver(  193): [2578]< UNSOL_RESPONSE_CALL_STATE
		
		try {
			String time = line.substring(0, 18);
			Date date = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).parse(time);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			//logs do not have the year so we use the current year
			cal.set(Calendar.YEAR, today.get(Calendar.YEAR));
			// Negative differences, such as a future stamp near new year, also pass the 10 second
			// check.
			long difference = today.getTimeInMillis() - cal.getTimeInMillis();
			
			//only last 10 seconds of the log
			if (difference < 10000) { 
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
}
