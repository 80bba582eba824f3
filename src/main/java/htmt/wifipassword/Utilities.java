package htmt.wifipassword;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Message;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Address formatting, and the root-shell reads and writes of the Wi-Fi configuration that report
 * back to Globals.handler by message code.
 */
public class Utilities {
	static String suCommand = "su";	// the root shell
	static String wifiConfFile = "/data/misc/wifi/wpa_supplicant.conf";
	private static final Pattern IP_ASSIGNMENT = Pattern.compile("IP assignment: (\\w+)");
	boolean notRoot = false;

	/** The app's folder on external storage, which holds the backup file. */
	public String getTMHTDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "HTMT");
		dir.mkdirs();
		return dir.getPath() + "/";
	}

	/** DhcpInfo keeps addresses with the first byte lowest. */
	public String intToIp(int i) {
		return (i & 0xFF) + "." + (i >> 8 & 0xFF) + "." + (i >> 16 & 0xFF) + "." + (i >>> 24);
	}

	public int netmaskIntToPrefixLength(int netmask) {
		return Integer.bitCount(netmask);
	}

	/** Drops the quotes Android puts round an SSID. */
	public String strTrim(String s) {
		return s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
	}

	public String getSSID(Context ctx) {
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		return strTrim(wm.getConnectionInfo().getSSID());
	}

	/**
	 * Stores each configured network that the database lacks, with "*" for the password Android
	 * keeps from apps, then reads the passwords with message code 1.
	 */
	public void ParseWifiList(WifiManager wm) {
		List<WifiConfiguration> configs = wm.getConfiguredNetworks();
		if (Globals.wifiProfileList == null) Globals.wifiProfileList = Globals.db.getAllDNS();
		if (configs != null) for (WifiConfiguration c : configs) {
			WifiProfile p = new WifiProfile();
			p.setSsid(strTrim(c.SSID));
			boolean stored = false;
			for (WifiProfile s : Globals.wifiProfileList) stored |= s.ssid.equals(p.ssid);
			if (stored) continue;
			p.setKeymgmt(c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) ? "WPA-PSK" : "NONE");
			Matcher m = IP_ASSIGNMENT.matcher(c.toString());
			if (m.find()) p.ipAssignment = m.group(1);
			Globals.wifiProfileList.add(p);
			Globals.db.UpdateOrInsertSSID(p);
		}
		getWifiProfile(1);
	}

	/**
	 * Reads the configuration as root off the UI thread and sends it under "message" with the
	 * given code; when root is refused, sets notRoot and sends 3.
	 */
	public void getWifiProfile(int code) {
		inBackground("cat '" + wifiConfFile + "'", code, 3);
	}

	/** Copies the configuration to the backup file as root, then sends 5, or 4 on failure. */
	public void dobackup() {
		inBackground("cat '" + wifiConfFile + "' > '" + Globals.htmt_dir + Globals.backupfilename + "'", 5, 4);
	}

	/** Whether the backup file is there and holds wpa_supplicant networks. */
	public boolean doRestore_step1() {
		try {
			return new String(Files.readAllBytes(new File(Globals.htmt_dir + Globals.backupfilename).toPath())).contains("network={");
		} catch (Exception e) {
			return false;
		}
	}

	/** Writes the backup file back over the configuration as root, then sends 7, or 3 if refused. */
	public void doRestore_step2() {
		inBackground("cat '" + Globals.htmt_dir + Globals.backupfilename + "' > '" + wifiConfFile + "'", 7, 3);
	}

	/**
	 * Runs a root command off the UI thread and sends its output under "message" with okCode, or
	 * failCode when it fails; failing with 3 means root was refused.
	 */
	private void inBackground(final String command, final int okCode, final int failCode) {
		new Thread() {
			public void run() {
				String out = asRoot(command);
				if (failCode == 3) notRoot = out == null;
				Message msg = Globals.handler.obtainMessage(out == null ? failCode : okCode);
				msg.getData().putString("message", out);
				Globals.handler.sendMessage(msg);
			}
		}.start();
	}

	/** Runs a command in the root shell; its output, or null when the shell or the command fails. */
	private String asRoot(String command) {
		try {
			Process p = Runtime.getRuntime().exec(suCommand);
			OutputStream in = p.getOutputStream();
			in.write((command + "\nexit\n").getBytes());
			in.close();
			String out = new String(p.getInputStream().readAllBytes());
			return p.waitFor() == 0 ? out : null;
		} catch (Exception e) {
			return null;
		}
	}
}
