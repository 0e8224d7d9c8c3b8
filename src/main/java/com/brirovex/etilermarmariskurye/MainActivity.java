/*
 * Runs the login screen: checks that both fields are filled in, then a background task first GETs
 * a connectivity endpoint and goes on only if the body is exactly "ONLINE". It then posts the
 * base64-encoded user, password and device id as a form and parses the XML reply. On success the
 * user fields are written both to SplashScreen's static fields and to its shared preferences
 * editor, and AnaSayfam opens. On failure they are cleared, and an error dialog shows.
 * SplashScreen.e and SplashScreen.deviceId are set only in SplashScreen.onCreate, so that screen
 * must have run before a login is attempted.
 */
package com.brirovex.etilermarmariskurye;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brirovex.etilermarmariskurye.extra.AutoScaleTextView;
import com.brirovex.etilermarmariskurye.extra.GPSTracker;
import com.brirovex.etilermarmariskurye.extra.TransparentProgressDialog;
import com.brirovex.etilermarmariskurye.extra.XMLParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.gaziantep.adaokullariservis.R;

public class MainActivity extends Activity {
	boolean checkMail        = false;
	boolean checkValid       = false;
	boolean checkPass        = false;

	ArrayList<NameValuePair> nameValuePairs;

	/**
	 * Form endpoint that post() sends the credentials to.
	 */
	String URL               = "http://service-host.example/ADAKLJ/mobil/school_services/login_services.php";

	LinearLayout top_right;

	EditText etUser;
	EditText etPass;

	Button btnLogin;
	Button btnShowPass;

	private String str;
	String logUser;
	String logPass;

	GPSTracker gps;

	/**
	 * Filled by the background geocoder thread started in component(); they stay "" when no
	 * address is found or the lookup fails.
	 */
	private String city="";
	private String sub_city="";
	double lat = 0;
	double lon = 0;

	/**
	 * Written by Connection on its worker thread; respPart2 is later shown in onPostExecute as the
	 * error text when the server does not answer "OK".
	 */
	private String respPart1,respPart2,respPart3,respPart4;
	boolean passSeen              = false;

	TextView tv_forget;
	TextView tv_new;
	TextView txtError;

	private TransparentProgressDialog pd;
	Boolean isInternetPresent = false;
	private AutoScaleTextView tv2;

	Intent returnIntent ;

	protected String UPDATE_BOOL;


	public MainActivity() {
		lat = 0;
		lon = 0;
		nameValuePairs = new ArrayList<NameValuePair>();
	}

	/**
	 * Refills the form from SplashScreen's static user fields on every resume, so values saved by
	 * a login or by the result in onActivityResult reappear. The progress dialog is rebuilt each
	 * time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(etUser != null && etPass != null) {
			etUser.setText(SplashScreen.user_id);
			etPass.setText(SplashScreen.user_sifre);
		}
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...",true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Sets the default result to canceled, so leaving by back or the top_right control reports
		// RESULT_CANCELED to any caller.
		returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);

		component();
	}

	private void hideKeyboard(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * Wires the views and the listeners, and starts the optional location lookup; it runs once
	 * from onCreate.
	 */
	private void component() {
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...",true);

		tv2 = (AutoScaleTextView) findViewById(R.id.tv2);

		top_right = (LinearLayout) findViewById(R.id.top_right);
		// Closes the screen without logging in; the keyboard is hidden first because the password
		// field may still hold focus.
		top_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent returnIntent = new Intent();
		        setResult(RESULT_CANCELED,  returnIntent);
		       hideKeyboard(etPass);
		         finish();
				
			}
		});

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The user field is checked first, so an empty user shows "Lütfen tüm alanları
				// doldurunuz." even when the password is empty too. Only user "a" with password ""
				// gets "Boş Alan Bırakmayınız".
				checkMail        = false;
				checkPass        = false;
				checkValid       = false;
				logUser       = etUser.getText().toString();
				logPass       = etPass.getText().toString();
				if(logUser.length() > 0 ) {
					if(logPass.length() > 0) {
						pd.show();
						new Connection().execute("IMAGE_IDS");
					}
					else {
						new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
								.setTitleText("Form Hatası !")
								.setContentText("Boş Alan Bırakmayınız")
								.show();
					}
				}
				else {
					new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
							.setTitleText("Form Hatası !")
							.setContentText("Lütfen tüm alanları doldurunuz.")
							.show();
				}

			}


		});

		etUser = (EditText) findViewById(R.id.etUser);
		etPass = (EditText) findViewById(R.id.etPass);
		// Enter in the password field repeats the login button's logic. Only ACTION_DOWN of Enter
		// is consumed by returning true; the key-up event and other keys return false, so normal
		// typing still reaches the field.
		etPass.setOnKeyListener(new View.OnKeyListener() {			
	        public boolean onKey(View v, int keyCode, KeyEvent event) {	        	
	            if (event.getAction() == KeyEvent.ACTION_DOWN) {
	                switch (keyCode) {
	                    case KeyEvent.KEYCODE_ENTER:
	                    	checkMail        = false;
	        				checkPass        = false;
	        				checkValid       = false;
	        				logUser       = etUser.getText().toString();
	        				logPass       = etPass.getText().toString();
	        				if(logUser.length() > 0 ) {
		        				if(logPass.length() > 0) {
	        					pd.show();
	        					new Connection().execute("IMAGE_IDS");
		        				}
	        					else {
									new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
											.setTitleText("Form Hatası !")
											.setContentText("Boş Alan Bırakmayınız")
											.show();
	        					}
	        				}
	        				else {
								new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
										.setTitleText("Form Hatası !")
										.setContentText("Lütfen tüm alanları doldurunuz.")
										.show();
	        				}
	        				return true;
	                    default:
	                        break;
	                }
	            }
	            return false;
	        }
	    });

		// Coordinates are read once. Reverse geocoding runs on its own thread because
		// Geocoder.getFromLocation does blocking network I/O. Only the first match is used, and
		// null admin areas become "".
		gps = new GPSTracker(MainActivity.this);
		if(gps.canGetLocation()){
			lat = gps.getLatitude();
			lon = gps.getLongitude();
			new Thread(new Runnable() {
				public void run() {
					Geocoder geocoder = new Geocoder(MainActivity.this, Locale.getDefault());
					try {
						List<Address> addresses = geocoder.getFromLocation(lat,lon,1);
						if(addresses.size()>0){
							city = addresses.get(0).getAdminArea() !=null ? addresses.get(0).getAdminArea() : "";
							sub_city = addresses.get(0).getSubAdminArea() != null ? addresses.get(0).getSubAdminArea() : "";
						}
					} catch (IOException e) {
						e.printStackTrace();
					}					
				}
			}).start();
		}	
	}

	/**
	 * Sends param1 to param3 as base64 of logUser, logPass and SplashScreen.deviceId; logUser and
	 * logPass must be set by the submit handler first. It returns the raw UTF-8 body, or the
	 * sentinel "fail" on a protocol or I/O error, and the caller tests for that string.
	 */
	public String post() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(URL);
		String line = "";
		httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1",SplashScreen.base64Encode(logUser)));
			nameValuePairs.add(new BasicNameValuePair("param2",SplashScreen.base64Encode(logPass)));
			nameValuePairs.add(new BasicNameValuePair("param3",SplashScreen.base64Encode(SplashScreen.deviceId)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			line = EntityUtils.toString(response.getEntity(), "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			line = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			line = "fail";
		}
		return line;
	}

	/**
	 * Request code 1 with RESULT_OK stores "welcome"="no", refills the form from the static user
	 * fields and shows the "mes" extra in a success dialog; other results are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if(resultCode == RESULT_OK){
				String mes =data.getStringExtra("mes");  
				SplashScreen.e.putString("welcome", "no");
				SplashScreen.e.commit();
				etUser.setText(SplashScreen.user_id);
				etPass.setText(SplashScreen.user_sifre);
				new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
						.setTitleText("Tebrikler !")
						.setContentText(mes)
						.show();
			}
		}
	}
		
	/**
	 * Login task: doInBackground returns "true" for success, "fail" for a server rejection, and
	 * "false" for no connection or any exception; onPostExecute routes on these.
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			// Stays "false" when any exception is caught below, which onPostExecute treats as a
			// generic error.
			String result            = "false";
			try {
				
				String link = "http://check-host.example/check_con.php";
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
				// Lines are joined without separators, so a body of "ONLINE\n" still matches
				// exactly.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				conn.disconnect();
				if(webPage.contentEquals("ONLINE")) {
					/*--- ONLINE İŞLEMLERİ*/

					XMLParser parser = new XMLParser();
					Document doc          = null;
					String xml = post();
					NodeList nl = null;
					if (xml != null && xml.contentEquals("fail") == false) {
						// Drops everything up to the first '>', for example a leading XML
						// declaration. With no '>' in the body, indexOf gives -1 and substring(0)
						// keeps the whole string.
						String responseBody = xml.substring(xml.indexOf(">") + 1);
						doc = parser.getDomElement(responseBody);

						if(doc != null) nl = doc.getElementsByTagName(SplashScreen.KEY_ROW);

						respPart1 = null;
						respPart2 = null;
						// Each row overwrites the parts, so the last row wins; both values arrive
						// base64-encoded.
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							respPart1 = SplashScreen.base64Decode(parser.getValue(e, SplashScreen.KEY_PART1));
							respPart2 = SplashScreen.base64Decode(parser.getValue(e, SplashScreen.KEY_PART2));
						}

						if(respPart1.contentEquals("OK")) {
							// The brackets are escaped because split takes a regex. Six pieces are
							// needed: "7[#]N[#]F[#]P[#]T[#]H" gives user_id "7" through
							// calisma_saat "H". With fewer pieces the array index throws, is
							// caught below, and the result becomes "false".
							String[] customerInfo = respPart2.split("\\[#\\]");
							SplashScreen.user_id = customerInfo[0];
							SplashScreen.user_namesurname  = customerInfo[1];
							SplashScreen.user_foto  = customerInfo[2];
							SplashScreen.user_plaka = customerInfo[3];
							SplashScreen.user_tel = customerInfo[4];
							SplashScreen.calisma_saat = customerInfo[5];
							// The password and the nickname come from the typed values, not from
							// the server reply.
							SplashScreen.user_sifre = logPass;
							SplashScreen.user_rumuz = logUser;

							SplashScreen.e.putString("user_sifre", SplashScreen.user_sifre);
							SplashScreen.e.putString("user_id", SplashScreen.user_id);
							SplashScreen.e.putString("user_namesurname", SplashScreen.user_namesurname);
							SplashScreen.e.putString("user_foto", SplashScreen.user_foto);
							SplashScreen.e.putString("user_plaka", SplashScreen.user_plaka);
							SplashScreen.e.putString("user_tel", SplashScreen.user_tel);
							SplashScreen.e.putString("user_rumuz", SplashScreen.user_rumuz);
							SplashScreen.e.putString("calisma_saat", SplashScreen.calisma_saat);
							// commit writes synchronously, which is acceptable here because this
							// runs off the UI thread.
							SplashScreen.e.commit();
							return "true";
						}

						else {
							// Rejection clears the static user fields; putString with null removes
							// each key from the preferences, so SplashScreen finds no saved user
							// next time.
							SplashScreen.user_id = null;
							SplashScreen.user_namesurname   = null;
							SplashScreen.user_foto   = null;
							SplashScreen.user_sifre = null;
							SplashScreen.user_plaka = null;
							SplashScreen.user_tel = null;
							SplashScreen.calisma_saat = null;
							SplashScreen.user_rumuz = null;
							SplashScreen.e.putString("user_sifre", SplashScreen.user_sifre);
							SplashScreen.e.putString("user_id", SplashScreen.user_id);
							SplashScreen.e.putString("user_namesurname", SplashScreen.user_namesurname);
							SplashScreen.e.putString("user_foto", SplashScreen.user_foto);
							SplashScreen.e.putString("user_plaka", SplashScreen.user_plaka);
							SplashScreen.e.putString("user_tel", SplashScreen.user_tel);
							SplashScreen.e.putString("user_rumuz", SplashScreen.user_rumuz);
							SplashScreen.e.putString("calisma_saat", SplashScreen.calisma_saat);
							SplashScreen.e.commit();
							return "fail";
						}

					}
					else return "false";
				}
				else return "false";

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread; the progress dialog shown by the submit handler is dismissed
			// before routing.
			if(pd !=null) {
				pd.dismiss();
			}
			// finish() removes the login screen, so back from AnaSayfam does not return here;
			// "isim" carries the name parsed from part2.
			if(result.contentEquals("true")) {
				Intent returnIntent = new Intent(MainActivity.this, AnaSayfam.class);
				returnIntent.putExtra("isim", SplashScreen.user_namesurname);
				startActivity(returnIntent);
				finish();
				
			}

			else if(result.contentEquals("fail")) {
				new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Kullanıcı Hatası!")
						.setContentText(respPart2)
						.show();
			}
			else {
				new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Hata Oluştu !")
						.setContentText("Lütfen tekrar deneyiniz...")
						.show();
			}
		}
		
	}

}
