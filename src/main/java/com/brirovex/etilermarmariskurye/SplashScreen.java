/*
 * Runs the startup screen: it records the app version name and device id in static fields, opens
 * the "myPrefs" preferences and the shared editor e that other screens write through, and restores
 * the saved user. A background task checks a connectivity endpoint, fetches version XML and
 * compares its part1 with the installed version name. A match opens MainActivity when no user is
 * saved, and AnaSayfam otherwise. A mismatch shows a store-link panel; any other outcome shows an
 * error dialog. Without an active network it shows a refresh layout whose tap reruns the task.
 */
package com.brirovex.etilermarmariskurye;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brirovex.etilermarmariskurye.extra.AlertDialogManager;
import com.brirovex.etilermarmariskurye.extra.GPSTracker;
import com.brirovex.etilermarmariskurye.extra.XMLParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.gaziantep.adaokullariservis.R;

public class SplashScreen extends Activity {

	/**
	 * Static, so MainActivity can write through e; both are only assigned in onCreate.
	 */
	static SharedPreferences myPrefs;
	public static SharedPreferences.Editor e;

	GPSTracker gps;

	// Response XML keys
	public static final String KEY_PART   = "part";
	public static final String KEY_PART1   = "part1";
	public static final String KEY_PART2   = "part2";
	public static final String KEY_PART3   = "part3";
	public static final String KEY_PART4   = "part4";
	public static final String KEY_PART5   = "part5";
	public static final String KEY_PART6   = "part6";
	public static final String KEY_PART7   = "part7";
	public static final String KEY_LINK   = "link";
	public static final String KEY_ROW     = "row";
	public static final String KEY_MENUS   = "menus";
	/**
	 * Set by Connection to part1 of the last version row and compared with version; gelenPaket2
	 * keeps part2 of the same row.
	 */
	public String gelenPaket;
	public static String gelenPaket2;
	public static String user_id;
	public static String user_namesurname;
	public static String user_foto;
	public static String user_sifre;
	public static String user_plaka;
	public static String user_tel;
	public static String calisma_saat;
	public static String user_rumuz;
	/**
	 * Filled in onCreate; MainActivity.post() sends deviceId, and the version check compares
	 * against version.
	 */
	public static String version           = null;
	public static String deviceId          = null;

	protected ProgressDialog pdConnection;
	LinearLayout layVersion;
	LinearLayout layMain;
	Button txtLink;
	
	

	PackageInfo pInfo                = null;

	AlertDialogManager alert = new AlertDialogManager();

	// Splash screen timer
	private static final int SPLASH_TIME = 1000;

	protected static boolean closeOK;

	String newest_version;
	String link;

	public final String URLPAKET		    			= "http://service-host.example/ADAKLJ/mobil/school_services/check_version.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		try {
			pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}
		// Assumes getPackageInfo succeeded; the package is the running app's own.
		version = pInfo.versionName;
		deviceId = getDeviceId(this);

		layMain = (LinearLayout) findViewById(R.id.layMain);
		layMain.setVisibility(LinearLayout.VISIBLE);

		layVersion = (LinearLayout) findViewById(R.id.layVersion);
		layVersion.setVisibility(LinearLayout.GONE);

		txtLink = (Button) findViewById(R.id.txtLink);

		// The second assignment replaces the first, so both reads and the editor use the private
		// "myPrefs" file.
		myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		myPrefs = getSharedPreferences("myPrefs",MODE_PRIVATE);
		e = myPrefs.edit();
		
		// Only these four keys are restored here; user_id and user_sifre decide where a matching
		// version check leads.
		user_id        = myPrefs.getString("user_id", null);
		user_sifre     = myPrefs.getString("user_sifre", null);
		user_namesurname = myPrefs.getString("user_namesurname", null);
		user_foto        = myPrefs.getString("user_foto", null);

		/*------------- KONUM */
		gps = new GPSTracker(SplashScreen.this);
		// Seeds UpdateLocation's static coordinates from GPSTracker before any network work.
		UpdateLocation.latitude = gps.getLatitude();
		UpdateLocation.longitude = gps.getLongitude();

		// isOnline only reports an active network; whether the server is reachable is decided by
		// the "ONLINE" check in Connection.
		if (isOnline()) {
			pdConnection = ProgressDialog.show(SplashScreen.this, "", "İnternet bağlantınız kontrol ediliyor...", true, true);
			new Connection().execute("IMAGE_IDS");
		} 
		else {
			setContentView(R.layout.refresh);
			LinearLayout refresh = (LinearLayout) findViewById(R.id.refresh);
			refresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pdConnection = ProgressDialog.show(SplashScreen.this, "", "İnternet bağlantınız kontrol ediliyor...", true, true);
					pdConnection.show();
					// doInBackground ignores its arguments, so the empty string here behaves like
					// "IMAGE_IDS" above.
					new Connection().execute("");
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	@SuppressWarnings("static-access")
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo    = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the telephony device id and falls back to Build.SERIAL when that is null.
	 */
	public static String getDeviceId(Context context) {
		   String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		   if( deviceId == null ){
		      deviceId = Build.SERIAL;
		   }
		   return deviceId;

		}

	/**
	 * Decodes base64 and reads the bytes as UTF-8, returning "fail" if UTF-8 is unsupported.
	 * Malformed base64 makes Base64.decode throw IllegalArgumentException, which is not caught
	 * here.
	 */
	public static  String base64Decode(String base64EncodedString) {
		String originalString = "fail";
		byte[] data = Base64.decode(base64EncodedString, Base64.DEFAULT);
		try {
			originalString = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();	
			originalString = "fail";
		}	
		return originalString;
	}

	/**
	 * Base64.DEFAULT wraps lines and ends the output with a newline, so the returned text carries
	 * a trailing line break.
	 */
	public static String base64Encode(String originalString) {
		byte[] data = null;
		try {
			data = originalString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	 /**
	  * Version-check task: it returns "true" for a match, "version" for a mismatch, "fail" when
	  * fetching the version XML failed, "notconnected" when the check body is not "ONLINE", and
	  * "false" on any exception.
	  */
	 private class Connection extends AsyncTask<String, Void, String> {
	    
	        
	    @Override
		protected String doInBackground(String... args) {         	
			String result = "false";
	    	try {
				
				String link = "http://service-host.example/check_con.php";
				URL url = new URL(link);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();			

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = null;
				String webPage = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				conn.disconnect();
				if(webPage.contentEquals("ONLINE")) {
					/*--- ONLINE İŞLEMLERİ*/

					XMLParser parser = new XMLParser();
					gelenPaket       = null;
					Document doc     = null;
					NodeList nl      = null;
					String xml = parser.getXmlFromUrl(URLPAKET);

					// "fail" is treated as the failure sentinel in the same way as null.
					if (xml != null && xml.contentEquals("fail") == false) {
						String responseBody = xml.substring(xml.indexOf(">") + 1);
						doc = parser.getDomElement(responseBody);
						if(doc != null) nl = doc.getElementsByTagName(KEY_ROW);

						// The last row wins, as in MainActivity's login parsing.
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							gelenPaket =  parser.getValue(e, KEY_PART1);
							gelenPaket2 =  parser.getValue(e, KEY_PART2);

						}

						// Compares exact strings: server "1.2" against installed "1.2.0" counts as
						// a mismatch and shows the update panel.
						if (gelenPaket.contentEquals(version)) {
							return "true";
						}
						else {
							return "version";
						}
					}
					else return "fail";
				}
				else return "notconnected";

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	        // pdConnection is created before every execute, on both the online path and the
	        // refresh tap.
	        if(pdConnection.isShowing()){
                pdConnection.dismiss();
            }
			if(result.contentEquals("true")) {
				// Goes to login only when both the saved id and the saved password are absent;
				// either one present goes to AnaSayfam.
				if(user_id == null && user_sifre == null) {
					Intent i = new Intent(SplashScreen.this, MainActivity.class);
					startActivity(i);
					finish();
				}
				else {
					Intent i = new Intent(SplashScreen.this, AnaSayfam.class);
					startActivity(i);
					finish();
				}
			}

			else if(result.contentEquals("version")) {
				setContentView((View) layMain.getParent()); // the splash layout again, if the refresh screen replaced it
				layMain.setVisibility(LinearLayout.GONE);
				layVersion.setVisibility(LinearLayout.VISIBLE);
				txtLink.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {                      
						// Opens this package's store page; without an app that handles market:
						// URIs the ActivityNotFoundException is swallowed and nothing happens.
						Uri uri = Uri.parse("market://details?id=" + pInfo.packageName);
						Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(myAppLinkToMarket);
						} catch (ActivityNotFoundException e) {                           
						}
					}
				});
			}
			else if(result.contentEquals("fail")) {

				// "fail", "notconnected" and any other result all show the same dialog; the user
				// can retry only by restarting or by using the refresh layout.
				new SweetAlertDialog(SplashScreen.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Hata Oluştu !")
						.setContentText("Lütfen Tekrar Deneyiniz...")
						.show();
			}
			else if(result.contentEquals("notconnected")) {
				new SweetAlertDialog(SplashScreen.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Hata Oluştu !")
						.setContentText("Lütfen Tekrar Deneyiniz...")
						.show();
			}
			else {
				new SweetAlertDialog(SplashScreen.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Hata Oluştu !")
						.setContentText("Lütfen Tekrar Deneyiniz...")
						.show();
			}
	       
	    }
	}
}
