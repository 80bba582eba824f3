package htmt.wifipassword;

import static htmt.wifipassword.Start.CONF;
import static htmt.wifipassword.Start.await;
import static htmt.wifipassword.Start.launch;
import static htmt.wifipassword.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void click(AlertDialog d, int button) throws Exception {
		d.getButton(button).performClick();
		await(() -> !d.isShowing());
	}

	@Test
	public void mainScreenShowsConnectionAndSavesIt() throws Exception {
		MainActivity a = launch("su", CONF);
		assertEquals("192.168.1.23", text(a, R.id.txtIPAddr));
		assertEquals("255.255.255.0", text(a, R.id.txtprefixlength));
		assertEquals("8.8.4.4", text(a, R.id.txtDNS2));
		assertEquals("DHCP", text(a, R.id.txtIPAssignment));
		WifiProfile p = new DNSDBHandler(a, "HTMT-WIFIINFO") {{ opendb(); }}.getAllDNS().get(0);
		assertEquals("HomeNet 192.168.1.23/24 192.168.1.1 8.8.8.8 WPA-PSK",
				p.ssid + " " + p.getIpAddr() + " " + p.getGateway() + " " + p.getDns1() + " " + p.keymgmt);
	}

	/** Stores the profile Cafe with a password the user set, then starts the app. */
	private static MainActivity launchWithEditedCafe() throws Exception {
		WifiProfile edited = new WifiProfile();
		edited.setSsid("Cafe");
		edited.setPassword("mine");
		new DNSDBHandler(RuntimeEnvironment.getApplication(), "HTMT-WIFIINFO") {{ opendb(); }}.UpdateOrInsertSSID(edited);
		MainActivity a = launch("su", CONF);
		await(() -> text(a, R.id.txtPassword).equals("secret123"));
		return a;
	}

	private static ListAdapter openProfileList(MainActivity a) {
		a.findViewById(R.id.btnshowwifiprofiles).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(ListActivity.class, next).setup().get().getListAdapter();
	}

	@Test
	public void parsedPasswordsFillStoredStarsAndListShowsEveryNetwork() throws Exception {
		ListAdapter rows = openProfileList(launchWithEditedCafe());
		assertEquals(2, rows.getCount());
		assertEquals("HomeNet\nsecret123", rows.getItem(0));
		assertEquals("Cafe\nmine", rows.getItem(1));
	}

	@Test
	public void backupThenRestoreRoundTripsTheConfiguration() throws Exception {
		MainActivity a = launchWithEditedCafe();
		List<WifiProfile> parsedBefore = Globals.wifiParser.wifiProfileList;
		shadowOf(a).clickMenuItem(16);
		await(() -> toast() != null);
		File backup = new File(Globals.htmt_dir + Globals.backupfilename);
		assertEquals(a.getString(R.string.msg_backup_succ) + backup, toast());
		assertEquals(CONF, Files.readString(backup.toPath()));

		File conf = new File(Utilities.wifiConfFile);
		Files.writeString(conf.toPath(), "");
		shadowOf(a).clickMenuItem(17);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		await(() -> "Wi-Fi profiles restored".equals(toast()));
		assertEquals(CONF, Files.readString(conf.toPath()));
		await(() -> Globals.wifiParser.wifiProfileList != parsedBefore);
		assertEquals("Cafe\nmine", openProfileList(a).getItem(1));
		WifiManager wm = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
		assertTrue(!wm.isWifiEnabled());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(wm.isWifiEnabled());
	}

	@Test
	public void restoreWithoutBackupReportsNotFound() throws Exception {
		MainActivity a = launch("su", CONF);
		shadowOf(a).clickMenuItem(17);
		assertTrue(toast().endsWith(Globals.backupfilename + " not found/incorrect file format"));
	}

	@Test
	public void refusedRootShowsRootDialogThenListsStoredProfiles() throws Exception {
		MainActivity a = launch("/nonexistent/su", CONF);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Root required!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("HomeNet\n*", openProfileList(a).getItem(0));
	}

	@Test
	public void menuItemsOpenShareStoreAndWebStore() throws Exception {
		MainActivity a = launch("su", CONF);
		shadowOf(a).clickMenuItem(2);
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=htmt.wifipassword"));

		shadowOf(a).clickMenuItem(14);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=htmt.wifipassword", shadowOf(a).getNextStartedActivity().getDataString());

		String web = "http://play.google.com/store/apps/developer?id=Example-Publisher";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = browser.activityInfo.name = "browser";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(a).clickMenuItem(15);
		assertEquals(web, shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void connectivityChangeRefreshesTheScreen() throws Exception {
		MainActivity a = launch("su", CONF);
		WifiManager wm = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo d = wm.getDhcpInfo();
		d.ipAddress = 0x2A01A8C0;
		shadowOf(wm).setDhcpInfo(d);
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		await(() -> text(a, R.id.txtIPAddr).equals("192.168.1.42"));
		assertEquals("192.168.1.42", text(a, R.id.txtIPAddr));
	}

	@Test
	public void parserReadsOpenWepAndHexNetworks() {
		WifiConfParser p = new WifiConfParser();
		p.parseWifiPasswords("Other", "network={\n\tssid=\"Old\"\n\tkey_mgmt=NONE\n\twep_key0=\"k0\"\n\twep_key1=\"k1\"\n\twep_tx_keyidx=1\n}\n"
				+ "network={\n\tssid=436166c3a9\n\tkey_mgmt=NONE\n}\n");
		assertEquals(-1, p.connectedprofile);
		assertEquals("Old k1", p.wifiProfileList.get(0).ssid + " " + p.wifiProfileList.get(0).password);
		assertEquals("Café ", p.wifiProfileList.get(1).ssid + " " + p.wifiProfileList.get(1).password);
	}
}
