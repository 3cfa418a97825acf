/*
 * Tests the main screen Urgence, its alert countdown, the widget and the settings. @Config swaps
 * in two shadows for every test: RecordingSmsManager keeps every SMS in a static list that
 * clearSent empties before each test, and ProviderAppWidgetManager applies widget updates. The
 * countdown runs on a Timer in real time, so awaitFirstTick and awaitSms poll, sleeping and idling
 * the main looper so tick messages get handled. storeContact writes contacts straight into the
 * contact table before an alert is fired.
 */
package com.brararex.android.ice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSmsManager;

/** The main screen, the alert, the widget and the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { UrgenceTest.RecordingSmsManager.class, UrgenceTest.ProviderAppWidgetManager.class })
public class UrgenceTest {

	/** Robolectric's SmsManager keeps only the last SMS; this one keeps them all, in order. */
	@Implements(SmsManager.class)
	public static class RecordingSmsManager extends ShadowSmsManager {
		/**
		 * Static, so it outlives each test instance; entries follow the order in which sends were
		 * made.
		 */
		static final List<String> sent = new ArrayList<String>();

		@Implementation
		@Override
		protected void sendTextMessage(String destination, String center, String text,
				PendingIntent sentIntent, PendingIntent deliveryIntent) {
			// Recorded as "destination: text", for example "0601: Help me"; the service centre and
			// both intents are ignored.
			sent.add(destination + ": " + text);
		}
	}

	/**
	 * The phone's widget host applies an update by provider to each of the provider's widgets;
	 * Robolectric's AppWidgetManager drops it, so this applies it as the phone does.
	 */
	@Implements(AppWidgetManager.class)
	public static class ProviderAppWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// getAppWidgetIds gives every widget of the provider, and the array overload applies
			// the views to each of them.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void clearSent() {
		RecordingSmsManager.sent.clear();
	}

	static Urgence launch(Intent intent) {
		return Robolectric.buildActivity(Urgence.class, intent).setup().get();
	}

	/** Stores a contact the way EcranContacts does, in the contact table of DBAdapter's database. */
	static void storeContact(Context context, String name, String phone) {
		// Going through DBAdapter first lets it set up the database before the row is inserted
		// directly.
		new DBAdapter(context).open().close();
		SQLiteDatabase db = context.openOrCreateDatabase("urgence", 0, null);
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("phone", phone);
		values.put("status", "");
		db.insert("contact", null, values);
		db.close();
	}

	/** Taps the dialog's Cancel and lets the screen handle it. */
	static void cancel(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the countdown's Timer run in real time, handling its ticks, until the SMS are sent. */
	static void awaitSms(int count, long millis) throws InterruptedException {
		// The loop ends when count SMS have arrived or the time runs out; it never fails by
		// itself, so callers also use it to wait and then check that nothing came.
		long end = System.currentTimeMillis() + millis;
		while (RecordingSmsManager.sent.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Handles the countdown's ticks until its dialog has moved on from 15 s. */
	static String awaitFirstTick(AlertDialog dialog) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Stops as soon as the message no longer ends in "\n15 s.", or after 5 s, and returns the
		// message it then shows.
		while (Ui.message(dialog).endsWith("\n15 s.") && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return Ui.message(dialog);
	}

	@Test
	public void startShowsTheSixButtonsStoresSosAndOpensEachScreen() {
		Urgence urgence = launch(new Intent(Intent.ACTION_MAIN));
		int[] ids = { R.id.buttonAlert, R.id.buttonHelp, R.id.buttonInfo, R.id.buttonHealth,
				R.id.buttonContact, R.id.buttonSettings };
		// Expected labels in the same order as ids.
		String[] words = { "Alert", "Help", "Informations", "Health record", "Contacts", "Settings" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(words[i], ((Button) urgence.findViewById(ids[i])).getText().toString());
		// Launching the main screen leaves "SOS" stored as the default SMS text.
		assertEquals("SOS", PreferenceManager.getDefaultSharedPreferences(context).getString("textMessage", ""));
		Class<?>[] screens = { EcranInformations.class, EcranHealthRecord.class, EcranContacts.class,
				EcranSettings.class };
		for (int i = 0; i < screens.length; i++) {
			// ids[i + 2] skips Alert and Help, so the four remaining buttons line up with screens.
			Ui.click(urgence, ids[i + 2]);
			assertEquals(screens[i].getName(), shadowOf(urgence).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void helpShowsHelpmain() {
		Urgence urgence = launch(new Intent(Intent.ACTION_MAIN));
		Ui.click(urgence, R.id.buttonHelp);
		assertEquals(urgence.getString(R.string.helpmain), Ui.dialogMessage());
	}

	@Test
	public void alertWithoutContactShowsNocontactAndSendsNothing() throws Exception {
		Urgence urgence = launch(new Intent(Intent.ACTION_MAIN));
		Ui.click(urgence, R.id.buttonAlert);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(urgence.getString(R.string.nocontact), Ui.message(dialog));
		// Waits 1.5 s to give any send a chance to happen.
		awaitSms(1, 1500);
		assertTrue(RecordingSmsManager.sent.isEmpty());
	}

	@Test
	public void alertSendsTheMessageSetInSettingsToEveryContactAtZero() throws Exception {
		EcranSettings settings = Robolectric.buildActivity(EcranSettings.class).setup().get();
		for (String key : new String[] { "textMessage", "sendGps", "callOnAlert", "phoneCall" })
			assertNotNull(key, settings.findPreference(key));
		((EditTextPreference) settings.findPreference("textMessage")).setText("Help me");
		Urgence urgence = launch(new Intent(Intent.ACTION_MAIN));
		storeContact(context, "Ann", "0601");
		storeContact(context, "Bob", "0602");

		Ui.click(urgence, R.id.buttonAlert);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String sendMsg = urgence.getString(R.string.sendMsg);
		// The countdown starts at 15 s, moves to 14 s on its first tick, and nothing is sent
		// before zero.
		assertEquals(sendMsg + "\n15 s.", Ui.message(dialog));
		assertEquals(sendMsg + "\n14 s.", awaitFirstTick(dialog));
		assertTrue(RecordingSmsManager.sent.isEmpty());

		// Up to 20 s for both SMS, which go out in the contact table's order.
		awaitSms(2, 20000);
		assertEquals(Arrays.asList("0601: Help me", "0602: Help me"), RecordingSmsManager.sent);
		// With callOnAlert unset, no dialer is opened.
		assertEquals(null, shadowOf(urgence).getNextStartedActivity());
	}

	@Test
	public void alertAddsTheFixAndOpensTheDialerWhenSet() throws Exception {
		// Committed before launch so the alert sees them.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sendGps", true)
				.putBoolean("callOnAlert", true).putString("phoneCall", "112").commit();
		Urgence urgence = launch(new Intent(Intent.ACTION_MAIN));
		storeContact(context, "Ann", "0601");
		Ui.click(urgence, R.id.buttonAlert);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.5);
		fix.setLongitude(2.25);
		// Feeds this fix to the location manager; the SMS then carries it as "SOS (Lat : 48.5 ;
		// Long : 2.25)".
		shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(fix);

		awaitSms(1, 20000);
		assertEquals(Arrays.asList("0601: SOS (Lat : 48.5 ; Long : 2.25)"), RecordingSmsManager.sent);
		Intent dial = shadowOf(urgence).getNextStartedActivity();
		// With callOnAlert set, the dialer opens on phoneCall's number, here tel:112.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:112", dial.getDataString());
	}

	@Test
	public void cancelOrBackStopsTheCountdownAndTheNextAlertStartsAt15() throws Exception {
		Urgence urgence = launch(new Intent(Intent.ACTION_MAIN));
		storeContact(context, "Ann", "0601");
		Ui.click(urgence, R.id.buttonAlert);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String sendMsg = urgence.getString(R.string.sendMsg);
		assertEquals(sendMsg + "\n14 s.", awaitFirstTick(dialog));

		// Cancelled after the first tick; waiting 2.5 s more proves no SMS follows.
		cancel(dialog);
		awaitSms(1, 2500);
		assertTrue(RecordingSmsManager.sent.isEmpty());
		Ui.click(urgence, R.id.buttonAlert);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A new alert starts again at 15 s rather than carrying on from the cancelled count.
		assertEquals(sendMsg + "\n15 s.", Ui.message(dialog));
		awaitFirstTick(dialog);

		// Back on the dialog stops the countdown in the same way as Cancel.
		dialog.onBackPressed();
		awaitSms(1, 2500);
		assertTrue(RecordingSmsManager.sent.isEmpty());
		Ui.click(urgence, R.id.buttonAlert);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sendMsg + "\n15 s.", Ui.message(dialog));
		cancel(dialog);
	}

	@Test
	public void widgetTapStartsUrgenceWhichCountsDownAtOnce() {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int widget = shadowOf(manager).createWidget(Widget.class, R.layout.widgetlayout);
		// Tapping layoutMain fires the widget's pending intent, recorded as an activity started
		// from the application.
		shadowOf(manager).getViewFor(widget).findViewById(R.id.layoutMain).performClick();
		Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("isAlert", tap.getAction());
		assertEquals(Urgence.class.getName(), tap.getComponent().getClassName());

		storeContact(context, "Ann", "0601");
		// Launched with the isAlert intent, Urgence starts the countdown at once, with no tap on
		// Alert.
		Urgence urgence = launch(tap);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(urgence.getString(R.string.sendMsg) + "\n15 s.", Ui.message(dialog));
		cancel(dialog);
	}

	@Test
	public void rotatingDuringAWidgetAlertSendsItOnce() throws Exception {
		storeContact(context, "Ann", "0601");
		Intent tap = new Intent(context, Urgence.class).setAction("isAlert");
		ActivityController<Urgence> screen = Robolectric.buildActivity(Urgence.class, tap).setup();
		awaitFirstTick(ShadowAlertDialog.getLatestAlertDialog());
		// Recreates the screen mid-countdown, as a rotation does.
		screen.recreate();

		awaitSms(1, 20000);
		// After the first SMS, waits 2.5 s more for a second one; only one may arrive.
		awaitSms(2, 2500);
		assertEquals(Arrays.asList("0601: SOS"), RecordingSmsManager.sent);
	}
}
