package com.brararex.android.ice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

/** What a user does on a screen (tap, type, long press, Back) and what the screen then shows. */
final class Ui {
	/** Positions of the items of menucontact, the context menu that the list screens share. */
	static final int UPDATE = 0, DELETE = 1;

	private Ui() {
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static boolean visible(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The list's rows as laid out on screen. */
	static ListView list(Activity screen, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) screen.findViewById(id);
	}

	/** Long presses a row of the list, then picks an item of the context menu that opens. */
	static void longPressAndChoose(Activity screen, int listId, int row, int item) {
		list(screen, listId).getChildAt(row).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static String dialogMessage() {
		return message(ShadowAlertDialog.getLatestAlertDialog());
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}
}
