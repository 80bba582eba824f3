package htmt.wifipassword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.IpConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starts the app under Robolectric, connected to a Wi-Fi network whose configuration file holds
 * its password, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	static final String CONF = "network={\n\tssid=\"HomeNet\"\n\tpsk=\"secret123\"\n\tkey_mgmt=WPA-PSK\n}\n"
			+ "network={\n\tssid=\"Cafe\"\n\tkey_mgmt=NONE\n}\n";

	/** Sets the connection "HomeNet" 192.168.1.23/24, writes conf as its configuration file, and starts MainActivity. */
	static MainActivity launch(String su, String conf) throws Exception {
		Utilities.suCommand = su;
		File f = File.createTempFile("wpa_supplicant", ".conf");
		Files.write(f.toPath(), conf.getBytes());
		Utilities.wifiConfFile = f.getPath();
		Globals.wifiProfileList = null;
		Globals.wifiParser = new WifiConfParser();
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo d = new DhcpInfo();
		d.ipAddress = 0x1701A8C0;
		d.gateway = 0x0101A8C0;
		d.netmask = 0x00FFFFFF;
		d.dns1 = 0x08080808;
		d.dns2 = 0x04040808;
		shadowOf(wm).setDhcpInfo(d);
		WifiConfiguration c = new WifiConfiguration();
		c.SSID = "\"HomeNet\"";
		c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		c.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
		wm.addNetwork(c);
		return Robolectric.setupActivity(MainActivity.class);
	}

	/** Runs the main looper until done holds, while the root shell answers on its own thread. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void start() throws Exception {
		MainActivity a = launch("su", CONF);
		await(() -> !text(a, R.id.txtPassword).equals("*"));
		String[] labels = {"SSID", "IP address", "Netmask", "Gateway", "DNS 1", "DNS 2", "MAC address", "IP assignment", "Password"};
		int[] ids = {R.id.txtSSID, R.id.txtIPAddr, R.id.txtprefixlength, R.id.txtGateway, R.id.txtDNS1, R.id.txtDNS2,
				R.id.txtMacAddr, R.id.txtIPAssignment, R.id.txtPassword};
		for (int i = 0; i < ids.length; i++) System.out.println(labels[i] + ": " + text(a, ids[i]));
	}
}
