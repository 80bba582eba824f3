package htmt.wifipassword;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * State shared by the activities, the background root reads and NetworkStateReceiver.
 */
public class Globals {
	static String htmt_dir;
	static String backupfilename = "wpa_supplicant.conf.bak";
	static DNSDBHandler db;
	static Handler handler;
	static WifiConfParser wifiParser = new WifiConfParser();
	static List<WifiProfile> wifiProfileList;	// stored profiles, null until first loaded
	static Activity currentActivity;
	static boolean hasCreated = false;
	static AdView adView;

	/**
	 * Gives the current activity an ad view, a new one after resetads or a failed setup; returns
	 * whether it succeeded.
	 */
	static boolean setupads() {
		if (currentActivity == null) return false;
		if (adView == null || !hasCreated) adView = new AdView(currentActivity);
		return true;
	}

	static void resetads() {
		hasCreated = false;
	}
}
