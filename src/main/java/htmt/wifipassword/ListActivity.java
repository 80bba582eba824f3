package htmt.wifipassword;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every profile that MainActivity has read, with its password.
 */
public class ListActivity extends android.app.ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> rows = new ArrayList<String>();
		for (WifiProfile p : Globals.wifiParser.wifiProfileList) rows.add(p.ssid + "\n" + p.password);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
