package com.galvetia.hsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.Settings;
import android.widget.Toast;

import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.view.MainActivity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 7: page jobs for the device, other apps and messages, from a web screen the app opened. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

	/**
	 * One thread runs tasks in submission order, so a later task can only finish after every
	 * earlier job has finished.
	 */
	private final ExecutorService tasks = Executors.newSingleThreadExecutor();
	private Application app;
	private MainActivity screen;

	@Before
	public void openScreen() throws Exception {
		// Set before the activity is built, so that every AsyncTask the screen starts, from its
		// first page onward, runs on this executor.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// The Application returned here is the context for the intent and the source of the
		// package, activity and connectivity shadows used below.
		app = Host.bindServices();
		// as ShowWebTask opens a page that is not the home page
		Intent intent = new Intent(app, MainActivity.class).putExtra("targetPage", "sample/html/page.html")
				.putExtra("data", "").putExtra("callback", "appcallOnLoad");
		// setup() takes the activity through create, start and resume. The extras make it open a
		// page other than the home page and name the page's load callback.
		screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Runs work that startup posted to the main thread, so no stale callback is left to
		// overwrite the first answer.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stop() {
		// Interrupts a job that is still running, such as a wait-cursor delay, so it cannot
		// outlive its test.
		tasks.shutdownNow();
	}

	/** Sends a page request through the screen's own web view client and lets its task finish. */
	private void send(String id, String param) throws Exception {
		request(id, param);
		// The empty task completes only after the job that request queued, because the executor
		// has one thread. The 20-second limit makes a stuck job fail with a TimeoutException
		// instead of hanging the run.
		tasks.submit(() -> { }).get(20, TimeUnit.SECONDS);
		// The job's result is posted to the main looper, so the answer URL exists only after this
		// idle.
		ShadowLooper.idleMainLooper();
	}

	private void request(String id, String param) throws Exception {
		// param is pasted in raw, so it must itself be JSON text; the tests pass lenient forms
		// such as {callback:'cb'}. id is not escaped, so it must not contain a quote.
		String json = "{\"id\":\"" + id + "\",\"param\":" + param + "}";
		// URLEncoder uses form encoding, so each space in the JSON becomes '+'.
		screen.webView.getWebViewClient().shouldOverrideUrlLoading(screen.webView,
				"mcnc://" + URLEncoder.encode(json, "utf-8"));
	}

	/** What the screen answered the page, or null. */
	private String answer() {
		// This returns the last URL given to loadUrl, so an answer stays until another load
		// replaces it. A check that an earlier answer is unchanged therefore shows that no
		// callback was made.
		return shadowOf(screen.webView).getLastLoadedUrl();
	}

	/** The JSON argument of the page callback cb. */
	private JSONObject ask(String id, String param) throws Exception {
		send(id, param);
		String url = answer();
		assertTrue(url, url.startsWith("javascript:cb("));
		// 14 is the length of "javascript:cb(", and the last character is the closing parenthesis.
		// For example, javascript:cb({"a":1}) yields {"a":1}.
		JSONObject data = new JSONObject(url.substring(14, url.length() - 1));
		// Clears the answer so that a later request which answers nothing cannot pass by matching
		// this one.
		screen.webView.loadUrl("about:blank");
		return data;
	}

	private Intent started() {
		// Pops the oldest started intent, or returns null when none is queued, so each call
		// consumes one start.
		return shadowOf(app).getNextStartedActivity();
	}

	private String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = dialog == null ? null : shadowOf(dialog).getMessage().toString();
		// Without a reset, a later check would see this same dialog again instead of null.
		ShadowAlertDialog.reset();
		return message;
	}

	// ---- contacts ----

	/** The device's contacts provider: rows of ContactsContract.Data, selections "col=?" / "col LIKE ?" joined by AND. */
	public static class ContactsStandIn extends ContentProvider {
		/**
		 * Rows are kept in insertion order, and each row's _ID is its 1-based position in this
		 * list.
		 */
		final List<Map<String, Object>> rows = new ArrayList<>();

		/**
		 * columns alternates column name and value; an odd count throws
		 * ArrayIndexOutOfBoundsException on the missing value.
		 */
		void add(long contact, String name, String mime, Object... columns) {
			Map<String, Object> row = new HashMap<>();
			row.put(Data._ID, (long) rows.size() + 1);
			row.put(Data.CONTACT_ID, contact);
			row.put(Data.DISPLAY_NAME, name);
			row.put(Data.MIMETYPE, mime);
			for (int i = 0; i < columns.length; i += 2) {
				row.put((String) columns[i], columns[i + 1]);
			}
			rows.add(row);
			// This runs after the add, so the photo row gets its own PHOTO_ID too. Rows added for
			// the same contact after its photo row get no PHOTO_ID.
			for (Map<String, Object> r : rows) {
				// every row of a contact carries the id of its photo row
				if (Photo.CONTENT_ITEM_TYPE.equals(mime) && r.get(Data.CONTACT_ID).equals(contact)) {
					r.put(Data.PHOTO_ID, row.get(Data._ID));
				}
			}
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			List<Map<String, Object>> hits = new ArrayList<>();
			for (Map<String, Object> row : rows) {
				boolean match = true;
				String[] terms = selection == null ? new String[0] : selection.split(" AND ");
				for (int i = 0; i < terms.length; i++) {
					// Splitting on " LIKE ?" or "=?" leaves the column name, for example
					// "mimetype=?" gives "mimetype". The trim drops the space left before LIKE.
					String[] t = terms[i].split(" LIKE \\?|=\\?");
					// A column the row lacks reads as the text "null", so it matches only the
					// argument "null".
					String value = String.valueOf(row.get(t[0].trim()));
					// LIKE strips every % and tests for a substring, so "%1111%" matches
					// "010-1111-2222". An empty search, "%%", becomes "" and matches every row.
					match &= terms[i].contains(" LIKE ") ? value.contains(args[i].replace("%", "")) : value.equals(args[i]);
				}
				if (match) {
					hits.add(row);
				}
			}
			if (sort != null) {
				// Only the first word of the sort is used, so ASC or DESC is ignored. Values
				// compare as strings, so "10" sorts before "9", and equal keys keep insertion
				// order.
				hits.sort(Comparator.comparing(r -> String.valueOf(r.get(sort.split(" ")[0]))));
			}
			// Columns come back in projection order, and a column a row lacks comes back null.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Map<String, Object> row : hits) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < values.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		// the rest of the provider is not used
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private void contacts() {
		// Registered under ContactsContract.AUTHORITY, so contacts URIs resolved through the app's
		// ContentResolver reach this provider.
		ContactsStandIn c = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		// _IDs follow the order of add: contact 1 takes rows 1 to 4 with its photo at 4, and
		// contact 2 takes rows 5 to 7 with its photo at 7. GET_IMAGE and photo_id below rely on
		// these numbers.
		c.add(1, "Kim Minsu", StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Minsu");
		c.add(1, "Kim Minsu", Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "010-1111-2222", Phone.TYPE, Phone.TYPE_MOBILE);
		c.add(1, "Kim Minsu", Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "Acme", Organization.DEPARTMENT, "Sales");
		c.add(1, "Kim Minsu", Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, new byte[] { 1, 2, 3 });
		c.add(2, "Lee Jiwon", Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "02-333-4444", Phone.TYPE, Phone.TYPE_WORK);
		c.add(2, "Lee Jiwon", Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "jiwon@beta.kr");
		c.add(2, "Lee Jiwon", Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, new byte[] { 9 });
	}

	@Test
	public void getContactSearchesByTypeAndText() throws Exception {
		contacts();
		// Only contact 1's mobile number contains 1111, so one contact is answered, with
		// contact_uid being its CONTACT_ID.
		JSONObject body = ask("GET_CONTACT", "{search_type:'phone',search_text:'1111',callback:'cb'}").getJSONObject("body");
		assertEquals("1", body.getString("contact_count"));
		JSONObject kim = body.getJSONArray("list").getJSONObject(0);
		assertEquals("Kim Minsu|010-1111-2222|Acme|Sales|1", kim.getString("full_name") + "|" + kim.getString("mobile_number")
				+ "|" + kim.getString("company_name") + "|" + kim.getString("deparment") + "|" + kim.getString("contact_uid"));

		// An empty search text matches both contacts. Index 1 is the second contact.
		body = ask("GET_CONTACT", "{search_type:'name',search_text:'',callback:'cb'}").getJSONObject("body");
		assertEquals("2", body.getString("total_count"));
		JSONObject lee = body.getJSONArray("list").getJSONObject(1);
		assertEquals("Lee Jiwon|02-333-4444|jiwon@beta.kr", lee.getString("full_name") + "|"
				+ lee.getString("company_telphone") + "|" + lee.getString("email"));

		// No email contains the text, so the list is empty rather than absent.
		body = ask("GET_CONTACT", "{search_type:'email',search_text:'nobody',callback:'cb'}").getJSONObject("body");
		assertEquals(0, body.getJSONArray("list").length());
	}

	@Test
	public void getContactDetailAnswersOneContact() throws Exception {
		contacts();
		// last_name carries the whole display name and first_name the given name. photo_id 4 is
		// the _ID of contact 1's photo row.
		JSONObject body = ask("GET_CONTACT_DETAIL", "{contact_uid:'1',callback:'cb'}").getJSONObject("body");
		assertEquals("Kim Minsu|Minsu|010-1111-2222|Acme|4", body.getString("last_name") + "|" + body.getString("first_name")
				+ "|" + body.getString("mobile_number") + "|" + body.getString("company_name") + "|" + body.getString("photo_id"));

		body = ask("GET_CONTACT_DETAIL", "{contact_uid:'2',callback:'cb'}").getJSONObject("body");
		assertEquals("Lee Jiwon|jiwon@beta.kr|02-333-4444", body.getString("last_name") + "|" + body.getString("email")
				+ "|" + body.getString("company_telphone"));

		// an unknown contact id: the header only
		JSONObject unknown = ask("GET_CONTACT_DETAIL", "{contact_uid:'99',callback:'cb'}");
		// The answer still reports success in its header.
		assertTrue(unknown.getJSONObject("header").getBoolean("result"));
		assertFalse(unknown.has("body"));
	}

	@Test
	public void getImageWritesTheContactPhoto() throws Exception {
		contacts();
		// Image 4 is contact 1's photo row. The answer passes the path of a file the screen wrote,
		// as a quoted string, to the page function contact.
		send("GET_IMAGE", "{image_id:'4',callback:'contact'}");
		// The regex strips the call wrapper, and nextValue parses the quoted JSON string into the
		// path.
		String path = (String) new JSONTokener(answer().replaceAll("^javascript:contact\\(|\\)$", "")).nextValue();
		assertEquals("[1, 2, 3]", Arrays.toString(Files.readAllBytes(new File(path).toPath())));
		send("GET_IMAGE", "{image_id:'7',callback:'contact'}");
		path = (String) new JSONTokener(answer().replaceAll("^javascript:contact\\(|\\)$", "")).nextValue();
		assertEquals("[9]", Arrays.toString(Files.readAllBytes(new File(path).toPath())));
		// a row that holds no photo
		send("GET_IMAGE", "{image_id:'2',callback:'contact'}");
		// Row 2 is a phone row, so the callback is made with no argument.
		assertEquals("javascript:contact()", answer());
	}

	// ---- call and text ----

	@Test
	public void telCallsTheNumber() throws Exception {
		send("TEL", "{number:'010-1234-5678'}");
		Intent call = started();
		// The dashes are removed from the number, and the call is placed directly with ACTION_CALL
		// rather than by opening the dialer.
		assertEquals(Intent.ACTION_CALL + " tel:01012345678", call.getAction() + " " + call.getData());
		send("TEL", "{number:'112'}");
		assertEquals("tel:112", started().getDataString());
		send("TEL", "{}");
		// With no number, nothing is started.
		assertNull(started());
	}

	@Test
	public void smsOpensTheMessagingApp() throws Exception {
		send("SMS", "{number:'010-9-8',message:' hello '}");
		Intent sms = started();
		// The dashes are removed from the number, and the spaces around the message are trimmed in
		// sms_body.
		assertEquals(Intent.ACTION_SENDTO + " smsto:01098 hello", sms.getAction() + " " + sms.getData() + " "
				+ sms.getStringExtra("sms_body"));
		send("SMS", "{number:'114',message:'bye'}");
		assertEquals("bye", started().getStringExtra("sms_body"));
		// no messaging app on the device
		shadowOf(app).checkActivities(true);
		send("SMS", "{number:'114',message:'bye'}");
		assertNull(started());
	}

	// ---- device facts ----

	@Test
	public void getDeviceInfoAnswersTheDevice() throws Exception {
		// ShadowBuild.setModel changes Build.MODEL, which the answer reports as model.
		ShadowBuild.setModel("Pixel 9");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		JSONObject info = ask("GET_DEVICEINFO", "{callback:'cb'}");
		assertEquals("Android|Pixel 9|a1b2|1.0", info.getString("os_type") + "|" + info.getString("model") + "|"
				+ info.getString("device_id") + "|" + info.getString("client_version"));
		// The device answer carries no location fields.
		assertFalse(info.has("lat"));
		ShadowBuild.setModel("Tab S9");
		assertEquals("Tab S9", ask("GET_DEVICEINFO", "{callback:'cb'}").getString("model"));
		// no param
		send("GET_DEVICEINFO", "1");
		assertTrue(alert().contains("param"));
	}

	/** A network as the device reports it (with the type name, which ShadowNetworkInfo leaves out). */
	private static NetworkInfo network(int type, String name, boolean connected) {
		// The arguments are detailed state, type, subtype, available and connected, with subtype 0
		// and available true here.
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, connected);
		// Sets the type name that getTypeName returns; the connection-change toasts below print
		// it.
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	@Test
	public void getNetworkInfoAnswersTheConnections() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", true);
		NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true);
		NetworkInfo mobileOff = network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileOff);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// activate is the active network's type in lower case. wifi and mobile come from each
		// type's own NetworkInfo.
		assertEquals("{\"activate\":\"wifi\",\"wifi\":\"connected\",\"mobile\":\"disconnected\"}",
				ask("GET_NETWORK_INFO", "{callback:'cb'}").toString());
		// A type with no NetworkInfo is reported as disconnected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		assertEquals("{\"activate\":\"mobile\",\"wifi\":\"disconnected\",\"mobile\":\"connected\"}",
				ask("GET_NETWORK_INFO", "{callback:'cb'}").toString());
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, activate is an empty string.
		assertEquals("", ask("GET_NETWORK_INFO", "{callback:'cb'}").getString("activate"));
	}

	@Test
	public void getSystemSettingAnswersEachProperty() throws Exception {
		Settings.System.putString(app.getContentResolver(), "screen_brightness", "120");
		Settings.System.putString(app.getContentResolver(), "auto_time", "1");
		// Each asked name gets its own entry. autotime_checked is answered from the auto_time
		// setting, as its data "1" shows.
		JSONObject values = ask("GET_SYSTEM_SETTING",
				"{callback:'cb',system_properties:['screen_brightness','autotime_checked','no_such_setting']}")
				.getJSONObject("values");
		assertEquals("{\"result\":true,\"data\":\"120\"}", values.getJSONObject("screen_brightness").toString());
		assertEquals("{\"result\":true,\"data\":\"1\"}", values.getJSONObject("autotime_checked").toString());
		// A setting that does not exist gives result false and empty data.
		assertEquals("{\"result\":false,\"data\":\"\"}", values.getJSONObject("no_such_setting").toString());
		// no properties asked: an empty answer
		assertEquals("{}", ask("GET_SYSTEM_SETTING", "{callback:'cb'}").toString());
	}

	@Test
	public void getLocationAnswersTheLastFix() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With no last known fix, result is false, address is "NO Location" and provider is empty.
		JSONObject none = ask("GET_LOCATION", "{callback:'cb'}");
		assertEquals("false NO Location ", none.getBoolean("result") + " " + none.getString("address") + " "
				+ none.getString("provider"));
		Location net = new Location(LocationManager.NETWORK_PROVIDER);
		net.setLatitude(35.1);
		net.setLongitude(129.0);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, net);
		JSONObject where = ask("GET_LOCATION", "{callback:'cb'}");
		assertEquals("true network 35.1 129.0", where.getBoolean("result") + " " + where.getString("provider") + " "
				+ where.getDouble("lat") + " " + where.getDouble("lng"));
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(37.5);
		gps.setLongitude(127.0);
		// Once a GPS fix exists it is answered instead of the network fix.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		where = ask("GET_LOCATION", "{callback:'cb'}");
		assertEquals("gps 37.5", where.getString("provider") + " " + where.getDouble("lat"));
		// The location answer carries no device fields.
		assertFalse(where.has("os_type"));
	}

	// ---- other apps ----

	@Test
	public void showMapOpensTheMapOnTheLocation() throws Exception {
		send("SHOW_MAP", "{location:'Seoul'}");
		Intent map = started();
		// The location becomes the query of a geo:0,0 URI.
		assertEquals(Intent.ACTION_VIEW + " geo:0,0?q=Seoul", map.getAction() + " " + map.getData());
		send("SHOW_MAP", "{location:'Busan Station'}");
		// The space is kept as it is in the data string.
		assertEquals("geo:0,0?q=Busan Station", started().getDataString());
		send("SHOW_MAP", "{}");
		assertNull(started());
	}

	@Test
	public void showWebsiteOpensTheBrowser() throws Exception {
		send("SHOW_WEBSITE", "{url:'http://127.0.0.1/a'}");
		Intent view = started();
		// The URL is opened unchanged with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/a", view.getAction() + " " + view.getData());
		send("SHOW_WEBSITE", "{url:'https://127.0.0.1/b'}");
		assertEquals("https://127.0.0.1/b", started().getDataString());
		// no browser on the device: the user is told
		shadowOf(app).checkActivities(true);
		send("SHOW_WEBSITE", "{url:'http://127.0.0.1/c'}");
		assertNull(started());
		// The alert names the intent action that could not be started.
		assertTrue(alert().contains(Intent.ACTION_VIEW));
	}

	@Test
	public void settingsActionOpensTheSettingsScreen() throws Exception {
		// The short name wifi maps to ACTION_WIFI_SETTINGS.
		send("SETTINGS_ACTION", "{action:'wifi'}");
		assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
		// A bare name is given the android.settings. prefix, while a full action string passes
		// through unchanged.
		send("SETTINGS_ACTION", "{action:'DISPLAY_SETTINGS'}");
		assertEquals(Settings.ACTION_DISPLAY_SETTINGS, started().getAction());
		send("SETTINGS_ACTION", "{action:'android.settings.SOUND_SETTINGS'}");
		assertEquals(Settings.ACTION_SOUND_SETTINGS, started().getAction());
		// no such settings screen
		shadowOf(app).checkActivities(true);
		send("SETTINGS_ACTION", "{action:'NO_SUCH'}");
		assertNull(started());
	}

	/**
	 * Installs a package with no activities. With launcher set, it adds pkg.Main answering
	 * ACTION_MAIN with CATEGORY_LAUNCHER, which is the activity RUN_APPLICATION is expected to
	 * start.
	 */
	private void install(String pkg, boolean launcher) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		if (launcher) {
			ComponentName main = new ComponentName(pkg, pkg + ".Main");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		}
	}

	@Test
	public void checkUseApplicationAnswersInstalledAndRunning() throws Exception {
		install("kr.example.maps", false);
		install("kr.example.mail", false);
		RunningAppProcessInfo proc = new RunningAppProcessInfo();
		proc.processName = "kr.example.mail";
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the mail package has a running process.
		shadowOf(am).setProcesses(Arrays.asList(proc));
		// kr.example is a prefix of both installed names but is reported as not installed, so
		// names match only in full.
		JSONArray result = ask("CHECK_USE_APPLICATION", "{callback:'cb',app_id:['kr.example.maps','kr.example.mail','kr.example.none','kr.example']}")
				.getJSONArray("result");
		assertEquals("[{\"app_id\":\"kr.example.maps\",\"install\":true,\"bRunning\":false},"
				+ "{\"app_id\":\"kr.example.mail\",\"install\":true,\"bRunning\":true},"
				+ "{\"app_id\":\"kr.example.none\",\"install\":false,\"bRunning\":false},"
				+ "{\"app_id\":\"kr.example\",\"install\":false,\"bRunning\":false}]", result.toString());
		// Without app_id, the answer is an empty result array.
		assertEquals("{\"result\":[]}", ask("CHECK_USE_APPLICATION", "{callback:'cb'}").toString());
	}

	@Test
	public void runApplicationStartsAnInstalledApp() throws Exception {
		install("kr.example.maps", true);
		install("kr.example.mail", true);
		assertTrue(ask("RUN_APPLICATION", "{callback:'cb',app_id:'kr.example.maps'}").getBoolean("result"));
		// The launcher activity added by install is started.
		assertEquals("kr.example.maps.Main", started().getComponent().getClassName());
		assertTrue(ask("RUN_APPLICATION", "{callback:'cb',app_id:'kr.example.mail'}").getBoolean("result"));
		assertEquals("kr.example.mail", started().getComponent().getPackageName());
		// not installed
		assertFalse(ask("RUN_APPLICATION", "{callback:'cb',app_id:'kr.example.none'}").getBoolean("result"));
		// No start is recorded for a package that is not installed.
		assertNull(started());
	}

	// ---- messages ----

	@Test
	public void popupMessageBoxCallsTheChosenButton() throws Exception {
		// A single button becomes the dialog's positive button.
		send("POPUP_MESSAGE_BOX", "{title:'T',message:'Saved',buttons:[{text:'OK',callback:'onOk'}]}");
		AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved", shadowOf(one).getMessage().toString());
		one.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's callback reaches the page through the main looper.
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onOk()", answer());

		String two = "{message:'Delete?',buttons:[{text:'Yes',callback:'onYes'},{text:'No',callback:'onNo'}]}";
		// With two buttons, the first is positive and the second negative.
		send("POPUP_MESSAGE_BOX", two);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onYes()", answer());
		send("POPUP_MESSAGE_BOX", two);
		AlertDialog no = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No", no.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		no.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onNo()", answer());

		// Three buttons are shown as list items, and item 2 is the third button.
		send("POPUP_MESSAGE_BOX", "{title:'Pick',buttons:[{text:'A',callback:'a'},{text:'B',callback:'b'},{text:'C',callback:'c'}]}");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:c()", answer());

		// a button without a callback calls nothing
		send("POPUP_MESSAGE_BOX", "{message:'Hi',buttons:[{text:'OK',callback:''}]}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The answer is still the previous one, so the empty callback loaded nothing.
		assertEquals("javascript:c()", answer());
		// no buttons: the message still shows
		send("POPUP_MESSAGE_BOX", "{title:'T',message:'Hi'}");
		assertEquals("THi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void showMessageToastsThenCallsBack() throws Exception {
		send("SHOW_MESSAGE", "{message:'Saved',callback:'done'}");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// With no duration given, the toast is short.
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		assertEquals("javascript:done()", answer());
		send("SHOW_MESSAGE", "{message:'Sent',duration:'long',callback:'sent'}");
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals("javascript:sent()", answer());
		// no callback: the toast only
		send("SHOW_MESSAGE", "{message:'Bye'}");
		assertEquals("Bye", ShadowToast.getTextOfLatestToast());
		// The answer is unchanged from the previous call, so no callback was loaded.
		assertEquals("javascript:sent()", answer());
	}

	/** Sends SHOW_WAIT_CURSOR: the dialog dialogId shows until the page is answered, seconds later. */
	private void waitCursor(String param, int dialogId, int seconds) throws Exception {
		// Clears the answer so that a callback made too early would show up at the check below.
		screen.webView.loadUrl("about:blank");
		Instant start = Instant.now();
		// request rather than send, because send would block until the delay ends and the dialog
		// could not be checked while it shows.
		request("SHOW_WAIT_CURSOR", param);
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The dialog is shown from the main thread, so each try runs one queued main task. This
		// polls up to 100 times at 20 ms each, about 2 s in all.
		for (int i = 0; i < 100 && shadowOf(screen).getDialogById(dialogId) == null; i++) {
			Thread.sleep(20);
			if (!main.isIdle()) {
				main.runOneTask();
			}
		}
		assertTrue(shadowOf(screen).getDialogById(dialogId).isShowing());
		// While the dialog shows, the page has not been answered yet.
		assertEquals("about:blank", answer());
		// SET_APP is queued behind the wait job on the one-thread executor, so send returns only
		// after the delay and the callback have run.
		send("SET_APP", "{}");
		// getSeconds truncates, so this checks that at least wait_time whole seconds have passed.
		assertTrue(Duration.between(start, Instant.now()).getSeconds() >= seconds);
		assertNull(shadowOf(screen).getDialogById(dialogId));
	}

	@Test
	public void showWaitCursorShowsTheDialogThenCallsBack() throws Exception {
		// With no icon_mode, the default progress dialog is used.
		waitCursor("{wait_time:'1',message:'Wait',callback:'ready'}", AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT, 1);
		assertEquals("javascript:ready()", answer());
		// icon_mode BAR selects the bar dialog instead.
		waitCursor("{wait_time:'2',message:'Wait',callback:'go',icon_mode:'BAR',cancelable:'false'}",
				AbstractActivity.DIALOG_ID_PROGRESS_BAR, 2);
		assertEquals("javascript:go()", answer());
		// no wait_time: nothing is shown, no answer
		screen.webView.loadUrl("about:blank");
		// Without wait_time, no dialog is shown and the page is not answered.
		send("SHOW_WAIT_CURSOR", "{message:'Wait',callback:'x'}");
		assertNull(shadowOf(screen).getDialogById(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT));
		assertEquals("about:blank", answer());
	}

	// ---- connection changes ----

	@Test
	public void connectionChangeTellsTheUser() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI", true));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
		// The screen reacts to CONNECTIVITY_ACTION by toasting the active network's type name and
		// the mobile network's type name.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("Active Network Type : WIFI"));
		assertTrue(ShadowToast.showedToast("Mobile Network Type : MOBILE"));

		// Resets the toast count so only toasts from the next broadcast are counted.
		ShadowToast.reset();
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		// With no active network and no mobile network, no toast is shown.
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
