package htmt.wifipassword;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the device's wpa_supplicant configuration into profiles with their passwords.
 */
public class WifiConfParser {
	private static final Pattern BLOCK = Pattern.compile("network=\\{(.*?)\\n\\s*\\}", Pattern.DOTALL);
	private static final Pattern FIELD = Pattern.compile("^\\s*(\\w+)=(.*)$", Pattern.MULTILINE);
	List<WifiProfile> wifiProfileList = new ArrayList<WifiProfile>();
	int connectedprofile = -1;	// index of the connected network in wifiProfileList, or -1

	/**
	 * Replaces wifiProfileList with the networks of configText: the password is the psk, else
	 * the default WEP key, else "" for an open network.
	 */
	public void parseWifiPasswords(String connectedSsid, String configText) {
		List<WifiProfile> list = new ArrayList<WifiProfile>();
		connectedprofile = -1;
		Matcher block = BLOCK.matcher(configText == null ? "" : configText);
		while (block.find()) {
			WifiProfile p = new WifiProfile();
			p.setPassword("");
			String[] wepKeys = new String[4];
			int wepKeyIndex = 0;
			Matcher f = FIELD.matcher(block.group(1));
			while (f.find()) {
				String key = f.group(1), value = f.group(2).trim();
				boolean quoted = value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"");
				if (quoted) value = value.substring(1, value.length() - 1);
				if (key.equals("ssid")) p.setSsid(quoted ? value : fromHex(value));
				else if (key.equals("psk")) p.setPassword(value);
				else if (key.equals("key_mgmt")) p.setKeymgmt(value);
				else if (key.equals("wep_tx_keyidx")) wepKeyIndex = Integer.parseInt(value);
				else if (key.matches("wep_key[0-3]")) wepKeys[key.charAt(7) - '0'] = value;
			}
			if (p.ssid == null) continue;
			if (p.password.isEmpty() && wepKeys[wepKeyIndex] != null) p.setPassword(wepKeys[wepKeyIndex]);
			if (connectedprofile < 0 && p.ssid.equals(connectedSsid)) connectedprofile = list.size();
			list.add(p);
		}
		wifiProfileList = list;
	}

	/** wpa_supplicant writes an SSID that is not plain text as hex bytes of UTF-8. */
	private static String fromHex(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(b, java.nio.charset.StandardCharsets.UTF_8);
	}
}
