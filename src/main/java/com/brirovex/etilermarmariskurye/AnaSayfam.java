/*
 * Shows the tracked vehicle's position on a map with trip statistics for the signed-in user, and
 * controls periodic location reporting. onCreate resets UpdateLocation's counters, schedules a
 * repeating AlarmManager broadcast to AlarmReceiver, and starts a Timer that posts hareket to the
 * UI thread every UPDATE_INTERVAL ms. hareket redraws the marker from UpdateLocation's
 * coordinates. stop cancels the alarm and reports the stop to the server through Connection. The
 * logout dialog cancels the alarm, clears SplashScreen's user fields and stored values, and opens
 * MainActivity. State is shared through static fields of UpdateLocation and SplashScreen.
 */
package com.brirovex.etilermarmariskurye;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brirovex.etilermarmariskurye.extra.AutoScaleTextView;
import com.brirovex.etilermarmariskurye.extra.GPSTracker;
import com.brirovex.etilermarmariskurye.extra.XMLParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.gaziantep.adaokullariservis.R;

public class AnaSayfam extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    public static int selected;
    public static int selectedLink;
    public static String[] saat;
    public static String[] points;
    public static String[] adreses;
    public static String[] link;
    public static String[] bilgi;
    public static String adres;
    public static String mail;
    public static String mapType;
    public static boolean konum = false;
    GPSTracker gps;
    SimpleCursorAdapter adapter;
    ProgressDialog pDialog;
    TimerTask doAsynchronousTask;
    Handler handler;
    Timer timer;
    /**
     * Period in ms shared by the UI refresh timer and the repeating alarm, so both run every 5
     * seconds.
     */
    public static long UPDATE_INTERVAL = 5000;

    Button btnShowOnMap, button1, btnBranches, btnGloria;
    LinearLayout top_left, top_right;
    LinearLayout layFace, layMap;
    LinearLayout LayTwit;
    ListView lv;

    String[] latArray;
    String[] lngArray;
    String[] nameArray;

    ArrayList<String> markerTitles;
    ArrayList<String> markerAddress;
    ArrayList<LatLng> markerPoints;
    SupportMapFragment fm;
    GoogleMap map;
    Marker marker;
    LatLng myLocation;
    LatLng openMarkerPos;
    LatLng dest;
    Point p;

    private MarkerOptions options;
    private MarkerOptions options2;
    private AlarmManager alarms;
    private PendingIntent tracking;
    /**
     * Seconds added to the current time to get the alarm's first trigger.
     */
    private int START_DELAY = 5;
    private String DEBUG_TAG = "LocationServiceActivity";
    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    protected  String name, phone, L_BOOL;
    private static MapFragment mMapFragment;
    protected ProgressDialog pdConnection;
    protected LinearLayout layout;
    String TAG = "GPStest";
    EditText et_name, et_tel, et_mail, et_not;
    boolean routeIsDisplayed = false;
    private String URL_STOP = "http://server.example/mobil/school_services/stop_service_location.php";

    private ProgressDialog pd = null;
    private TextView tvIsim, tvStandart;
    /**
     * Written in Connection's background thread from the server reply, and read in onPostExecute
     * as the dialog text.
     */
    public String sonuc1;
    public String sonuc2;
    AutoScaleTextView tvTel, tvMail, tvFax, tv2, tvAdres, btn1, btn2;
    ImageView tvUydu;
    /**
     * Static copy of the coordinates last read from UpdateLocation by hareket.
     */
    private static double dlat,dlon;
    private LinearLayout btn_ofis;
    TextView tv_maxhiz, tv_avghiz, tv_uzaklik,tv_time;
    Button cikis;
    Boolean isInternetPresent = false;
    public static HashMap<String, String> info;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the refresh timer so no more hareket calls are posted after the views are gone.
        timer.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.servis_nerede);
        // components must run before harita, because harita attaches click listeners to tvStandart
        // and tvUydu, which components looks up.
        components();
        harita();

        // Starts a new trip from zero so hareket shows statistics for this session only.
        UpdateLocation.max_speed = 0;
        UpdateLocation.avr_speed = 0;
        UpdateLocation.time = 0;
        UpdateLocation.distance = 0;

        AnaSayfam.konum = true;
        UpdateLocation.running = true;

        // alarms must be assigned before setRecurringAlarm, which calls setInexactRepeating on
        // this field.
        alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        setRecurringAlarm(getBaseContext());

        tv_maxhiz = (TextView) findViewById(R.id.tv_maxhiz);
        tv_avghiz = (TextView) findViewById(R.id.tv_avghiz);
        tv_uzaklik = (TextView) findViewById(R.id.tv_uzaklik);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tvIsim = (TextView) findViewById(R.id.tv_isim);
        tvIsim.setText(SplashScreen.user_namesurname);

        // Started last, so the first tick at 3 seconds finds the stat TextViews already bound.
        callAsynchronousTask();
    }

    // Refreshes the map marker and the trip statistics every 5 seconds on the UI thread
    public void callAsynchronousTask() {
        // The Handler is created on the UI thread, so Runnables posted from the Timer's background
        // thread run on the UI thread where views may be touched.
        handler = new Handler();
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {

            @Override
            public void run() {

                // TimerTask.run executes on the Timer thread, so the map and view updates are
                // handed to the UI thread.
                handler.post(new Runnable() {
                    public void run() {
                        try {

                            hareket();
                        } catch (Exception e) {
                            // The exception is printed and not rethrown, so a failing tick does
                            // not crash the activity, and later ticks still run.
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // First run after 3000 ms, then every UPDATE_INTERVAL (5000) ms.
        timer.schedule(doAsynchronousTask, 3000, UPDATE_INTERVAL);
    }

    /**
     * Reads UpdateLocation's latest position and trip figures and shows them. It is called on the
     * UI thread by the timer.
     */
    public void hareket(){
        dlat = UpdateLocation.latitude;
        dlon = UpdateLocation.longitude;
        dest = new LatLng(dlat, dlon);

        if (map != null) {
            marker=null;
            // Clears every overlay, so the map always holds exactly one marker at the newest
            // position.
            map.clear();
            map.addMarker(new MarkerOptions()
                .position(dest)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ser_pin))
                    .title(SplashScreen.user_namesurname));
        // Moves the camera to the new position at street-level zoom 18 on each tick.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(dest,
                18));
        }


        tv_maxhiz.setText(UpdateLocation.max_speed + " km/s");
        tv_avghiz.setText(UpdateLocation.avr_speed + " km/s");
        tv_time.setText(msToString(UpdateLocation.time));
        // Distance is divided by 1000 to show kilometres.
        tv_uzaklik.setText(UpdateLocation.distance / 1000 + " km");
    }

    /**
     * Formats a duration as h:mm:ss when at least one hour has passed, or as m:ss otherwise.
     * Minutes are zero-padded only in the hour form. For example, 3725000 ms gives 3725 s, hence 1
     * h, 2 min, 5 s, shown as "1:02:05". 65000 ms gives "1:05".
     */
    public String msToString(long ms) {

        long totalSecs = ms / 1000;
        long hours = (totalSecs / 3600);
        long mins = (totalSecs / 60) % 60;
        long secs = totalSecs % 60;
        String minsString = (mins == 0)
                ? "00"
                : ((mins < 10)
                ? "0" + mins
                : "" + mins);
        String secsString = (secs == 0)
                ? "00"
                : ((secs < 10)
                ? "0" + secs
                : "" + secs);

        return (hours > 0)
                ? hours + ":" + minsString + ":" + secsString
                : mins + ":" + secsString;
    }


    /**
     * Sets up the map fragment and the two click handlers. map stays null if getMap returns
     * nothing, and hareket checks for that.
     */
    public void harita() {
        mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // mMapFragment is static, so ref can later resume this same fragment.
        mMapFragment.onResume();
        map = mMapFragment.getMap();
        MapsInitializer.initialize(getApplicationContext());


        if (map != null) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setMyLocationEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
        }

        tvStandart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new SweetAlertDialog(AnaSayfam.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Emin misiniz?")
                        .setContentText("Çıkış Yap!")
                        .setCancelText("Vazgeç")
                        .setConfirmText("Çıkış")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Logout sequence: cancel the tracking alarm, null every user
                                // field, write those nulls into the SplashScreen editor and
                                // commit, then finish and open MainActivity.
                                sDialog.dismiss();
                                alarms.cancel(tracking);

                                SplashScreen.user_id = null;
                                SplashScreen.user_namesurname = null;
                                SplashScreen.user_foto = null;
                                SplashScreen.user_sifre = null;
                                SplashScreen.user_plaka = null;
                                SplashScreen.user_tel = null;
                                SplashScreen.calisma_saat = null;
                                SplashScreen.user_rumuz = null;

                                // The nulled values are stored so that the saved login is
                                // overwritten along with the in-memory fields.
                                SplashScreen.e.putString("user_sifre", SplashScreen.user_sifre);
                                SplashScreen.e.putString("user_id", SplashScreen.user_id);
                                SplashScreen.e.putString("user_namesurname", SplashScreen.user_namesurname);
                                SplashScreen.e.putString("user_foto", SplashScreen.user_foto);
                                SplashScreen.e.putString("user_plaka", SplashScreen.user_plaka);
                                SplashScreen.e.putString("user_tel", SplashScreen.user_tel);
                                SplashScreen.e.putString("user_rumuz", SplashScreen.user_rumuz);
                                SplashScreen.e.putString("calisma_saat", SplashScreen.calisma_saat);

                                SplashScreen.e.commit();

                                AnaSayfam.this.finish();

                                Intent i = new Intent(AnaSayfam.this, MainActivity.class);
                                startActivity(i);

                            }
                        })
                        .show();

            }
        });

        tvUydu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AnaSayfam.this, TabMenuSub2.class);
                startActivity(intent);

            }
        });

    }


    /**
     * Moves a marker linearly from its current position to toPosition over 500 ms, then shows or
     * hides it according to hideMarker.
     */
    public void animateMarker(final Marker marker,final LatLng toPosition,
                              final boolean hideMarker){

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = map.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        // The start point goes through the map's screen projection and back, so it is the position
        // as currently drawn.
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is the fraction of time used, capped at 1. For example, 250 ms into the 500 ms
                // run gives t = 0.5, placing the marker halfway between start and target.
                float t = Math.min(1f, (float) elapsed / duration);

                double lng = t * toPosition.longitude + (1 -t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1- t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat,lng));

                if( t <1.0){
                    // Re-posts itself about every 16 ms until t reaches 1, giving roughly 60
                    // frames per second.
                    handler.postDelayed(this, 16);
                }
                else{
                    if(hideMarker){
                        marker.setVisible(false);
                    }
                    else{
                        marker.setVisible(true);
                    }
                }

            }
        });

    }

    public void start(View view) {
        setRecurringAlarm(getBaseContext());
    }

    /**
     * Rebuilds the PendingIntent with the same receiver and request code 0 as setRecurringAlarm,
     * so cancel matches and removes that alarm. It then reports the stop to the server.
     */
    public void stop(View view) {
        Intent intent = new  Intent(getBaseContext(), AlarmReceiver.class);
        tracking = PendingIntent.getBroadcast(getBaseContext(), 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
        alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(tracking);

        Log.d(DEBUG_TAG, ">>>Stop tracking()");
        new Connection().execute();
    }

    /**
     * Schedules a wake-up broadcast to AlarmReceiver that first fires START_DELAY seconds from now
     * and repeats about every UPDATE_INTERVAL ms. FLAG_CANCEL_CURRENT replaces any earlier
     * PendingIntent for the same receiver.
     */
    private void setRecurringAlarm(Context context) {

        Calendar updateTime = Calendar.getInstance();
        updateTime.add(Calendar.SECOND, START_DELAY);

        Intent i = new Intent(context, AlarmReceiver.class);
        tracking = PendingIntent.getBroadcast(context, 0, i,PendingIntent.FLAG_CANCEL_CURRENT);

        alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                updateTime.getTimeInMillis(), UPDATE_INTERVAL, tracking);
    }

    public void components() {

        tv2 = (AutoScaleTextView) findViewById(R.id.tv2);
        markerPoints = new ArrayList<>();
        tvUydu = (ImageView) findViewById(R.id.tvUydu);

        // The tvUydu button is visible only when gelenPaket2 is exactly "1".
        if (SplashScreen.gelenPaket2.contentEquals("1")) {
            tvUydu.setVisibility(View.VISIBLE);
        } else {
            tvUydu.setVisibility(View.GONE);
        }

        tvStandart = (TextView) findViewById(R.id.tvStd);


    }


    /**
     * Posts the user id as form field param1 (UTF-8) to URL_STOP and returns the response body, or
     * "fail" on a protocol or I/O error. It blocks, so it is called from Connection's background
     * thread.
     */
    public String postStop(){
        String result;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URL_STOP);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("param1", SplashScreen.user_id));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

            HttpResponse response = httpclient.execute(httppost);
            result=EntityUtils.toString(response.getEntity(),"UTF-8");

        } catch (ClientProtocolException e) {
            result="fail";
            e.printStackTrace();
        } catch (IOException e) {
            result="fail";
            e.printStackTrace();
        }
        return result;}


    private class Connection extends AsyncTask<String, Void,String> {

        @Override
        protected void onPreExecute() {
            if (pd != null && !pd.isShowing())
                pd.show();
        }

        protected String doInBackground(String ... args) {
            String result;

            XMLParser parser = new XMLParser();
            // Without connectivity the request is skipped and the result is "hata".
            boolean internetAccess = XMLParser.isOnline();
            if (internetAccess) {
                String xml = postStop();
                if (xml != null) {
                    sonuc1=null;
                    sonuc2=null;

                    // Drops everything up to and including the first '>' before parsing the
                    // remaining text as XML.
                    xml = xml.substring(xml.indexOf(">") + 1);
                    org.w3c.dom.Document doc = parser.getDomElement(xml);
                    NodeList nl = doc.getElementsByTagName("row");
                    // Each "row" overwrites sonuc1 and sonuc2, so the values of the last row are
                    // used.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);

                        sonuc1 = parser.getValue(e, "part1");
                        sonuc2 = parser.getValue(e, "part2");
                    }
                    // Success is reported only when part1 equals "OK". Any other value, including
                    // null when no row is present, gives "hata".
                    if ("OK".equals(sonuc1))
                        result = "true";
                    else
                        result = "hata";
                } else {
                    result = "hata";
                }
            } else {
                result = "hata";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // "true" shows a success dialog and "hata" an error dialog, both with the server's
            // part2 text. Any other value shows a generic connection error.
            if (result.contentEquals("true")) {
                new SweetAlertDialog(AnaSayfam.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Başarılı !")
                        .setContentText(sonuc2)
                        .show();
            } else if(result.contentEquals("hata")) {
                new SweetAlertDialog(AnaSayfam.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("HATA")
                        .setContentText(sonuc2)
                        .show();
            } else {
                new SweetAlertDialog(AnaSayfam.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Bağlantı Hatası !")
                        .setContentText("Lütfen Tekrar Deneyiniz")
                        .show();
            }
        }
    }


    /**
     * Resumes the map fragment saved by harita. It needs harita to have run first, otherwise
     * mMapFragment is null.
     */
    public static void ref() {
        mMapFragment.onResume();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {

    }

}
