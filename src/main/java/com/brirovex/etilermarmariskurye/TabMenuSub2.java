/*
 * Lists the students of the logged-in driver: onCreate binds an empty adapter to the ListView,
 * shows a progress dialog and starts Connection. Connection's background step posts
 * SplashScreen.user_id as param1 through post() and parses the XML reply into ItemMenuSub rows.
 * onPostExecute, on the UI thread, dismisses the dialog and either fills the adapter or shows an
 * error alert.
 */
package com.brirovex.etilermarmariskurye;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brirovex.etilermarmariskurye.extra.TransparentProgressDialog;
import com.brirovex.etilermarmariskurye.extra.XMLParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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

// The students of the driver's service
public class TabMenuSub2 extends Activity {

	/**
	 * Package-visible and not final, so it can be changed between building the activity and
	 * onCreate, as TabMenuSub2Test does to reach an unknown host.
	 */
	String URL = "http://service-host.example/ADAKLJ/mobil/school_services/student_list.php";

	ListView list;
	ArrayAdapter<ItemMenuSub> adapter;
	private TransparentProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_sub2);

		list = (ListView) findViewById(R.id.list);
		adapter = new ArrayAdapter<ItemMenuSub>(this, R.layout.list_item, R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				ItemMenuSub item = getItem(position);
				// The parent has inflated list_item and filled text1 with the item's toString;
				// that text is replaced here by getNo, getAd, getSoyad and getSinif joined by
				// spaces, e.g. "15 Ali Kaya 3-A".
				row.setText(item.getNo() + " " + item.getAd() + " " + item.getSoyad() + " " + item.getSinif());
				return row;
			}
		};
		list.setAdapter(adapter);

		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);
		pd.show();
		// The dialog exists before the task starts, so onPostExecute has it to dismiss whether the
		// task succeeds or fails.
		new Connection().execute();
	}

	/**
	 * Blocks on the network, so Connection calls it on a background thread; any IOException
	 * becomes the string "fail".
	 */
	public String post() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(URL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", SplashScreen.user_id));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "fail";
		}
	}

	private class Connection extends AsyncTask<Void, Void, List<ItemMenuSub>> {
		@Override
		protected List<ItemMenuSub> doInBackground(Void... args) {
			String xml = post();
			if (xml.contentEquals("fail")) return null;
			XMLParser parser = new XMLParser();
			// Text up to and including the first '>' is cut off before parsing, e.g. a leading XML
			// declaration; text that still doesn't parse gives null, reported like a network
			// failure.
			Document doc = parser.getDomElement(xml.substring(xml.indexOf(">") + 1));
			if (doc == null) return null;
			List<ItemMenuSub> students = new ArrayList<ItemMenuSub>();
			NodeList nl = doc.getElementsByTagName(SplashScreen.KEY_ROW);
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				// getValue returns "" for an absent tag, so each row element yields an item even
				// with missing fields.
				students.add(new ItemMenuSub(parser.getValue(e, SplashScreen.KEY_PART1),
						parser.getValue(e, SplashScreen.KEY_PART2),
						parser.getValue(e, SplashScreen.KEY_PART3),
						parser.getValue(e, SplashScreen.KEY_PART4),
						parser.getValue(e, SplashScreen.KEY_PART5)));
			}
			return students;
		}

		@Override
		protected void onPostExecute(List<ItemMenuSub> students) {
			if (pd != null) {
				pd.dismiss();
			}
			if (students == null) {
				new SweetAlertDialog(TabMenuSub2.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Hata Oluştu !")
						.setContentText("Lütfen Tekrar Deneyiniz...")
						.show();
			} else {
				adapter.addAll(students);
				// Set only on success: a reply with no rows leaves the adapter empty, and the
				// ListView then shows this view.
				list.setEmptyView(findViewById(R.id.empty_list_view));
			}
		}
	}
}
