package htmt.wifipassword;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of Wi-Fi profiles, one row per SSID.
 */
public class DNSDBHandler extends SQLiteOpenHelper {
	private static final String TABLE = "profiles";
	private static final String[] COLUMNS = {"ssid", "password", "keymgmt", "ipassignment", "ipaddr", "gateway", "dns1", "dns2"};
	private SQLiteDatabase db;

	public DNSDBHandler(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (ssid TEXT PRIMARY KEY, password TEXT, keymgmt TEXT, ipassignment TEXT, ipaddr TEXT, gateway TEXT, dns1 TEXT, dns2 TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	public void opendb() {
		db = getWritableDatabase();
	}

	public List<WifiProfile> getAllDNS() {
		List<WifiProfile> list = new ArrayList<WifiProfile>();
		Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, null);
		while (c.moveToNext()) {
			WifiProfile p = new WifiProfile();
			p.setSsid(c.getString(0));
			p.setPassword(c.getString(1));
			p.setKeymgmt(c.getString(2));
			p.ipAssignment = c.getString(3);
			p.setIpAddr(c.getString(4));
			p.setGateway(c.getString(5));
			p.setDns1(c.getString(6));
			p.setDns2(c.getString(7));
			list.add(p);
		}
		c.close();
		return list;
	}

	/**
	 * Updates the row of the profile's SSID, or inserts one when there is none; fields the profile
	 * leaves null keep their stored values.
	 */
	public void UpdateOrInsertSSID(WifiProfile p) {
		ContentValues v = new ContentValues();
		String[] values = {p.ssid, p.password, p.keymgmt, p.ipAssignment, p.getIpAddr(), p.getGateway(), p.getDns1(), p.getDns2()};
		for (int i = 0; i < COLUMNS.length; i++) if (values[i] != null) v.put(COLUMNS[i], values[i]);
		if (db.update(TABLE, v, "ssid = ?", new String[] {p.ssid}) == 0) db.insert(TABLE, null, v);
	}
}
