package htmt.wifipassword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;

/**
 * Shows the connected network's IP settings and stored password, and dispatches results of
 * background profile reads through Globals.handler by message code.
 */
public class MainActivity extends Activity {
	private static final String DATABASE_NAME = "HTMT-WIFIINFO";
	static String wifipassword = "";
	String s_ssid;
	TextView tvPassword;
	WifiProfile ssiditem = null;
	Utilities util;
	private static final int SENDLINK_EMAIL_ID = Menu.FIRST + 1;
  private static final int RATING_ID = Menu.FIRST + 13;
  private static final int MYAPPS_ID = Menu.FIRST + 14;
  private static final int Backup_ID = Menu.FIRST + 15;
  private static final int Restore_ID = Menu.FIRST + 16;
  private boolean showedRootMsg = false;
  private boolean ShowWifiProfileBtnPressed = false;
  Button btnShowWifiProfile;
  private Context appCtx;
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
  	super.onCreateOptionsMenu(menu);
     	
  	menu.add(0, SENDLINK_EMAIL_ID, 0, R.string.shareapp);
  	menu.add(0, RATING_ID, 0, R.string.menu_rating);
  	menu.add(0, MYAPPS_ID, 0, R.string.menu_myapps);
  	menu.add(0, Backup_ID, 0, R.string.menu_backup);
  	menu.add(0, Restore_ID, 0, R.string.menu_restore);
  	return true;
  }

  @Override
	public boolean onOptionsItemSelected(MenuItem item) {
  	int menuId = item.getItemId();
  	if (!item.hasSubMenu()) {
  		switch (menuId) {
  		case SENDLINK_EMAIL_ID: 		sendemail();
    									break;
  		case RATING_ID:					new AlertDialog.Builder(MainActivity.this)
					    					    .setIcon(android.R.drawable.ic_dialog_info)
					    					    .setTitle(R.string.app_name)
					    					    .setMessage(R.string.isituseful)
					    					    .setPositiveButton(R.string.give5star, new DialogInterface.OnClickListener() {
					    					        public void onClick(DialogInterface dialog, int whichButton) {
					    					            Toast.makeText(appCtx,
					    					                    R.string.thankyouverymuch, Toast.LENGTH_LONG).show();
					    					            		gotomarket(getPackageName());
					    					        }

					    					    })
					    					    .setNegativeButton(R.string.bad, new DialogInterface.OnClickListener() {
					    					        public void onClick(DialogInterface dialog, int whichButton) {
					    					        	Toast.makeText(appCtx,
					    					                    R.string.thankyou, Toast.LENGTH_LONG).show();
					    					        }
					    					    })
					    					    .show();
  											break;
  		case MYAPPS_ID:					gotomyapps();
  											break;
  		case Backup_ID:					util.dobackup();
  											break;
  		// Restore runs in two steps: step1 checks the backup file, step2 runs only after the user
  		// agrees to stop Wi-Fi.
  		case Restore_ID:				if (util.doRestore_step1() == false) {
																String err = Globals.htmt_dir + Globals.backupfilename + " not found/incorrect file format";
																Toast.makeText(appCtx
														               ,err
														               , Toast.LENGTH_LONG).show();
															// This break leaves the switch early so no restore
															// prompt appears for a missing or bad file.
															break;
															}
															StopWifiandRestore();
	  											break;
  		}
  	}
    // Called for every item, including those handled above.
    return super.onOptionsItemSelected(item);
  }

  public void gotomarket(String appPackageName) {
  	// Tries the store app first and falls back to the web store when no app handles the market
  	// scheme.
  	try {
  	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
  	} 
  	catch (android.content.ActivityNotFoundException anfe) {
  	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
  	 }
  }
 
	private void sendemail() {
  	String msgbody = "\n" + "http://play.google.com/store/apps/details?id=" + getPackageName();
  	Intent i = new Intent(Intent.ACTION_SEND);
  	i.setType("text/plain");
  	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
  	i.putExtra(Intent.EXTRA_SUBJECT, getTitle());
  	i.putExtra(Intent.EXTRA_TEXT, msgbody);
  	startActivity(Intent.createChooser(i, getResources().getString(R.string.chooseclientapp) ));
 	}

  public void gotomyapps() {
  	try {
  	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example-Publisher")));
  	} 
  	catch (android.content.ActivityNotFoundException anfe) {
  	 		 	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Example-Publisher")));
  	 }
  }

	protected void onResume() {
		 Globals.currentActivity = this;
		 // Ads are set up on each resume, and the result is recorded so NetworkStateReceiver can
		 // retry after a failed setup.
		 Globals.hasCreated = Globals.setupads();
	   if (Globals.adView != null) Globals.adView.resume();
		 super.onResume();
	}  
	
	public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
	}
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      setContentView(R.layout.activity_main);
      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);
      appCtx = getApplicationContext();
      util = new Utilities();
      Globals.htmt_dir= util.getTMHTDir();
  
      // A failed open only warns; Globals.db stays unusable and later calls that use it can throw.
      try {
  			Globals.db = new DNSDBHandler(this,DATABASE_NAME);	// for storing dns addr and psswds
  			Globals.db.opendb();
  	  } catch (Exception e) {
  			Toast.makeText(appCtx
               ,"Unable to open database file " + DATABASE_NAME
               , Toast.LENGTH_LONG).show();
  	  }
  	
      // Message codes: 3 is checked before root or Wi-Fi prompts, 4 and 5 report backup failure or
      // success, 7 reports restore success, 8 is a network change from NetworkStateReceiver; any
      // other code carries parsed output under "message".
      Globals.handler=new Handler() {
      	@Override
      	public void handleMessage(Message msg) {
      		switch(msg.what){
      			// The root notice is shown at most once per activity instance; later code-3
      			// messages ask to turn Wi-Fi on instead.
      			case 3:						if (showedRootMsg == false) {
      														if (util.notRoot) {
      															try {
    		            										showRootMsg();
      															} catch (Exception e) {}
      														}
    		            						// Shares the activity's merged list with the parser
    		            						// so both point at one list.
    		            						Globals.wifiParser.wifiProfileList=Globals.wifiProfileList;
    		            					}
      												else {		TurnOnWifi();
      												}
      							  			break;
      			case 4:						Toast.makeText(appCtx
        							          		, R.string.msg_backup_failed
        							          		, Toast.LENGTH_LONG).show();
      											break;
    				case 5:						String smsg= getResources().getString(R.string.msg_backup_succ) + Globals.htmt_dir + Globals.backupfilename;		
      												Toast.makeText(appCtx
    			               											,smsg
    			               											, Toast.LENGTH_LONG).show();
      											break;
      			case 7:						Toast.makeText(appCtx
        							          		, R.string.msg_restore_succ
        							          		, Toast.LENGTH_LONG).show();
    				  							// After a restore the stored list is reloaded and the
    				  							// configuration reread with code 9, which falls to the
    				  							// default branch, merges them and refreshes the shown password.
    				  							Globals.wifiProfileList = Globals.db.getAllDNS();
    				  							util.getWifiProfile(9);
    				  							TurnOnWifi();
    				  							break;
    				  			case 8:       try {
      													Refresh();
      												} catch (Exception e) {}
      												break;
      			default:      				WifiConfParser wp = Globals.wifiParser; 
    													// s_ssid is normally set by Refresh; this covers a
    													// message arriving before that.
    													if (s_ssid==null) s_ssid=util.getSSID(appCtx);
    													wp.parseWifiPasswords(s_ssid, msg.getData().getString("message"));       		
    													combine2list();
    													// Code 2 comes from ShowProfilesActivity when the
    													// parser list was empty, so the list screen opens
    													// once the data is in.
    													if (msg.what == 2 )	 	ShowProfilesActivity();
    													else {		int iconnected = wp.connectedprofile;
    														      // connectedprofile is range-checked because a
    														      // negative or stale index would throw on get.
    														      if ( (iconnected >= 0 ) 
    																					&& (iconnected < wp.wifiProfileList.size())) {
    													        wifipassword=wp.wifiProfileList.get(iconnected).password;
    																		tvPassword.setText(wifipassword);
    														      }
    													}
    											}
      			}
      		}; //handler
       
      	btnShowWifiProfile = this.findViewById(R.id.btnshowwifiprofiles);
      	btnShowWifiProfile.setOnClickListener( new View.OnClickListener(){
				public void onClick(View arg0) {
						ShowWifiProfileBtnPressed = true;
						ShowProfilesActivity();
				}
      	});
      	
      	//setup header buttons ...
      	ImageView v = findViewById(R.id.header_left_btn);
  	    v.setOnClickListener(new View.OnClickListener() {
  	        public void onClick(View v) {
  	            openOptionsMenu();
  	        }});
      	
      	//initialize
      	try {
      			Refresh();
      	  } catch (Exception e) {}
  	}

  	void TurnOnWifi() {
    	// promptDlg already adds an OK button; the Yes button set below replaces it.
    	AlertDialog.Builder dlg = promptDlg("Do you want to turn-on Wi-Fi to see the Wifi infomation?");
    	dlg.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			TurnOnOffWifi_noDlg(true, "Turning on the Wi-Fi network. Please wait!");
    			// The button stays off until a later Refresh enables it again once the network is
    			// up.
    			btnShowWifiProfile.setEnabled(false);
    		}
    	}).setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
		   		public void onClick(DialogInterface dialog, int which) {
		   			btnShowWifiProfile.setEnabled(true);
		   		}
		  }).show();	  
    }
  	
  	void TurnOnOffWifi_noDlg(boolean state, String msg) {
  		WifiManager wifii= (WifiManager) getSystemService(Context.WIFI_SERVICE);
  		wifii.setWifiEnabled(state);	
  		Toast.makeText(appCtx, msg, Toast.LENGTH_LONG).show();
    }
  	
 	void StopWifiandRestore() {
		AlertDialog.Builder dlg = promptDlg("We have to stop Wi-Fi for a second. Do you want to proceed?");
  	dlg.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
  		public void onClick(DialogInterface dialog, int which) {
  			WifiManager wifii = (WifiManager) getSystemService(Context.WIFI_SERVICE);
  			wifii.setWifiEnabled(false);
  			TurnOnOffWifi_noDlg(false, "Restarting Wi-Fi network. Please wait!");
  			util.doRestore_step2();
  		}
  	}).setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
  		public void onClick(DialogInterface dialog, int which) {
  			btnShowWifiProfile.setEnabled(true);
  		}
  	}).show();
	}
	
	
  private AlertDialog.Builder promptDlg(String msg) {
  	 return new AlertDialog.Builder(MainActivity.this)
     							.setIcon(android.R.drawable.ic_dialog_alert)
     							.setTitle(R.string.app_name)
     							.setMessage(msg)
     							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
     					        public void onClick(DialogInterface dialog, int whichButton) {}
     					    	});
  }
    
  /**
   * Merges parser profiles with stored ones by SSID: a stored match replaces the parsed entry, and
   * a stored "*" password takes the parsed password first.
   */
  void combine2list() {
  	List<WifiProfile> l = Globals.wifiParser.wifiProfileList;
  	// The stored list is loaded lazily, once, while Globals.wifiProfileList is null.
  	if (Globals.wifiProfileList== null)
  	Globals.wifiProfileList= Globals.db.getAllDNS();
  	if (Globals.wifiProfileList == null || l == null) return;
	  for (int i=0; i<l.size(); i++) {
	  	WifiProfile x=l.get(i);
	  	WifiProfile y=findWifiprofile(x.ssid);	// y: profile in db
	  	if (y != null ) {
	  		if (y.password.equals("*") ) y.setPassword(x.getPassword());	// "*" means invalid password
	  		l.set(i, y);		//update db's profile
	  		}
	  	}
  }

  /**
   * Returns the first stored profile with this SSID, or null; errors such as a null list also give
   * null.
   */
  private WifiProfile findWifiprofile(String ssid) {
  	WifiProfile p=null;
  	try {
	  	for(Iterator<WifiProfile> i=Globals.wifiProfileList.iterator();i.hasNext();) {
	  		WifiProfile x=i.next();
	  		if (x!=null && x.ssid.equals(ssid)) {
	  			p=x;
	  			break;
	  		}
	  	}
  	} catch (Exception e) {}
  	return p;
  }
  
  /**
   * Reads the DHCP values of the current connection, shows them, then merges and saves the current
   * network's profile.
   */
  private void Refresh() {
		WifiManager wifii= (WifiManager) getSystemService(Context.WIFI_SERVICE);
		DhcpInfo d = wifii.getDhcpInfo();
		String s_dns1 = util.intToIp(d.dns1);
		String s_dns2 = util.intToIp(d.dns2);
		String s_gateway = util.intToIp(d.gateway);
		String s_ipAddress = util.intToIp(d.ipAddress);
		String s_netmask = util.intToIp(d.netmask);
		        
		TextView tvIp = findViewById(R.id.txtIPAddr);
		tvIp.setText(s_ipAddress);
		TextView tvGateway = findViewById(R.id.txtGateway);
		tvGateway.setText(s_gateway);
		TextView tvPrefix = findViewById(R.id.txtprefixlength);
		tvPrefix.setText(s_netmask);
		TextView tvDNS1 = findViewById(R.id.txtDNS1);
		tvDNS1.setText(s_dns1);
		TextView tvDNS2 = findViewById(R.id.txtDNS2);
		tvDNS2.setText(s_dns2);
		tvPassword = findViewById(R.id.txtPassword);
		TextView tvSSID = findViewById(R.id.txtSSID);
		WifiInfo wfi= wifii.getConnectionInfo();
		s_ssid= util.strTrim(wfi.getSSID());
		tvSSID.setText(s_ssid);
		TextView tvMacAddr = findViewById(R.id.txtMacAddr);
		tvMacAddr.setText(wfi.getMacAddress());
		
		util.ParseWifiList(wifii);
		// Read password from database.
		combine2list();
		
		// "<unknown ssid>" is what WifiManager reports when no network is connected, so nothing is
		// saved then.
		if (s_ssid != null && !s_ssid.equals("<unknown ssid>")) {
			if (Globals.wifiProfileList == null)
        Globals.wifiProfileList= Globals.db.getAllDNS();
			if (ssiditem == null) 
			 ssiditem = new WifiProfile();
			ssiditem.setSsid(s_ssid);
			ssiditem.setIpAddr(s_ipAddress + "/" + util.netmaskIntToPrefixLength(d.netmask));
			ssiditem.setGateway(s_gateway);
			ssiditem.setDns1(s_dns1);
			ssiditem.setDns2(s_dns2);
			WifiProfile p = getCurrentWifiProfile(ssiditem);
			if (p != null) {
				TextView tvIPAssignment = findViewById(R.id.txtIPAssignment);
        tvIPAssignment.setText(p.ipAssignment );
        // DHCP reports netmask 0 on some devices, so the stored value is shown instead.
        if (d.netmask == 0) tvPrefix.setText(p.getNetmask());
        // The stored password wins over parsed data so the user's edits are kept when written
        // back.
        ssiditem.setPassword(p.password);		// save user changes, if any
        ssiditem.setKeymgmt(p.keymgmt);
        Globals.db.UpdateOrInsertSSID(ssiditem);
  			tvPassword.setText(p.password);
			}
		}
		btnShowWifiProfile.setEnabled(true);
	}
	
	/**
	 * Copies current addresses onto the first stored profile with the connected SSID and returns
	 * it, or null when none matches.
	 */
	private WifiProfile getCurrentWifiProfile(WifiProfile ssiditem){
		WifiProfile config = null;
		if (Globals.wifiProfileList != null && s_ssid != null) { // DB file found.
       // get current wifi profile				
       try {
	      for (int k=0; k < Globals.wifiProfileList.size(); k++) {
		      WifiProfile item = Globals.wifiProfileList.get(k);
		      if (item !=null && item.ssid.equals(s_ssid)) {
		      	item.setDns1(ssiditem.getDns1());
		      	item.setDns2(ssiditem.getDns2());
		      	item.setGateway(ssiditem.getGateway());
		      	item.setIpAddr(ssiditem.getIpAddr());
		      	Globals.wifiProfileList.set(k, item);
		      	config = item;
		      	break;
		      }
	      }
       	} catch (Exception e) {}
		} else config=null;		//not found
     return config;
  }

  public void openWebURL( String inURL ) {  
	  Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( inURL ) );  
	  startActivity( browse );  
  }
    
	/**
	 * Sets the flag first so repeated code-3 messages do not stack dialogs.
	 */
	void showRootMsg(){
		showedRootMsg=true;
		String text = String.format(getResources().getString(R.string.rootrequiredmsg), getDeviceName());
		ScrollView scroll = new ScrollView(MainActivity.this);
		final TextView msg = new TextView(MainActivity.this);
		msg.setText(text);
		msg.setMovementMethod(LinkMovementMethod.getInstance());
		msg.setTextSize(16);
		msg.setPadding(15, 15, 15, 15);
		scroll.addView(msg);
		
		new AlertDialog.Builder(MainActivity.this)
		 							.setIcon(android.R.drawable.ic_dialog_info)
		 							.setTitle("Root required!")
		 							.setView(scroll)
		 							.setInverseBackgroundForced(true)
		 							.setOnCancelListener(new DialogInterface.OnCancelListener() {
		 								public void onCancel(DialogInterface dialog) {
		 									// Cancel and Close continue to the profile list only
		 									// if the user had asked for it.
		 									if (ShowWifiProfileBtnPressed) {
														ShowProfilesActivity();
												}
		 								}
		 							})
		 							.setPositiveButton("Visit Wikipedia", new DialogInterface.OnClickListener() {
		 								public void onClick(DialogInterface dialog, int which) {
		 									openWebURL("http://en.wikipedia.org/wiki/Rooting_(Android_OS)");
		 								}
		 							})
		 							.setNegativeButton("Close",new DialogInterface.OnClickListener() {
		 								public void onClick(DialogInterface dialog, int which) {
		 									if (ShowWifiProfileBtnPressed) {
														ShowProfilesActivity();
												}
		 								}
		 							})
		 							.setNeutralButton("How to root", new DialogInterface.OnClickListener() {
		 								public void onClick(DialogInterface dialog, int which) {
		 									openWebURL("http://www.google.com.vn/#q=\"root\"+"+ getDeviceName());
		 								}
		 							})
		 							.show();
	} 
	
	String getDeviceName() {
		  return Build.MANUFACTURER + " " + Build.MODEL;
	}
	
	/**
	 * With no parsed profiles yet, the list screen opens later from the code-2 handler reply.
	 */
	private void ShowProfilesActivity() {
		if (Globals.wifiParser.wifiProfileList.size() == 0)
			util.getWifiProfile(2);	// fetch the password(s) and send back a msg=2
		else _ShowProfilesActivity();
	}
		
	private void _ShowProfilesActivity(){
		Intent myIntent = new Intent(MainActivity.this,ListActivity.class);
      	startActivityForResult(myIntent,0);
        // Cleared here so the root dialog does not open the list a second time.
        ShowWifiProfileBtnPressed = false;
	}

	  @Override
    protected void onDestroy() {
        Globals.resetads();
        if (Globals.adView != null) Globals.adView.destroy();
        super.onDestroy();
    }

    @Override
	  public void onPause() {
        if (Globals.adView != null) Globals.adView.pause();
	      super.onPause();
		}
}
