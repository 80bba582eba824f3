package htmt.wifipassword;

/**
 * One saved Wi-Fi network: its password, key management, IP assignment and addresses.
 */
public class WifiProfile {
	String ssid;
	String password = "*";
	String ipAssignment;
	String keymgmt;
	private String ipAddr = "";	// a.b.c.d/prefix
	private String gateway = "";
	private String dns1 = "";
	private String dns2 = "";

	public void setSsid(String ssid) { this.ssid = ssid; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public void setKeymgmt(String keymgmt) { this.keymgmt = keymgmt; }
	public String getIpAddr() { return ipAddr; }
	public void setIpAddr(String ipAddr) { this.ipAddr = ipAddr; }
	public String getGateway() { return gateway; }
	public void setGateway(String gateway) { this.gateway = gateway; }
	public String getDns1() { return dns1; }
	public void setDns1(String dns1) { this.dns1 = dns1; }
	public String getDns2() { return dns2; }
	public void setDns2(String dns2) { this.dns2 = dns2; }

	/** The dotted netmask of the prefix length in the IP address, or "" without one. */
	public String getNetmask() {
		int slash = ipAddr.indexOf('/');
		if (slash < 0) return "";
		int prefix = Integer.parseInt(ipAddr.substring(slash + 1));
		int mask = prefix == 0 ? 0 : -1 << (32 - prefix);
		return new Utilities().intToIp(Integer.reverseBytes(mask));	// intToIp prints the lowest byte first
	}
}
