/*
 * Stand-in: the start. Runs the app on the stand-in phone as its launcher would, taps what
 * -Dtaps names and prints what the phone shows:
 *   mvn -q test -Dtest=Phone -Dtaps=tongxun_out,yes,tongxun_open
 * A tap is a button or options-menu item by its id name, yes or no for the showing dialog's
 * buttons, or back for the back key. The text viewer's part: a file that the app opens is
 * printed.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dralador.myfirstapp.AndroidBackupActivity;
import com.dralador.myfirstapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	@Test
	public void run() throws Exception {
		AndroidBackupActivity activity = start();
		int toasts = 0;
		int dialogs = 0;
		for (String name : System.getProperty("taps", "").split(",")) {
			tap(activity, name);
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
				Dialog dialog = ShadowDialog.getShownDialogs().get(dialogs);
				CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
				System.out.println("dialog: " + (TextUtils.isEmpty(message) ? shadowOf(dialog).getTitle() : message));
			}
			for (Intent it; (it = shadowOf(activity).getNextStartedActivity()) != null;) {
				System.out.println(show(it));
			}
		}
		if (activity.isFinishing()) {
			System.out.println("closed");
		}
		for (String contact : contacts(activity)) {
			System.out.println("contact: " + contact);
		}
		for (String sms : messages(activity)) {
			System.out.println("sms: " + sms);
		}
	}

	/** The phone's contacts, a line "name number" each. */
	public static List<String> contacts(Context context) {
		List<String> lines = new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
		Cursor contacts = cr.query(Uri.parse("content://com.android.contacts/contacts"),
				new String[] { "_id" }, null, null, null);
		while (contacts.moveToNext()) {
			Cursor data = cr.query(Uri.parse("content://com.android.contacts/contacts/" + contacts.getLong(0) + "/data"),
					new String[] { "mimetype", "data1" }, null, null, null);
			String name = "";
			String number = "";
			while (data.moveToNext()) {
				if (StructuredName.CONTENT_ITEM_TYPE.equals(data.getString(0))) {
					name = data.getString(1);
				} else {
					number = data.getString(1);
				}
			}
			data.close();
			lines.add(name + " " + number);
		}
		contacts.close();
		return lines;
	}

	/** The phone's messages, newest first: "address | body | date | type" each. */
	public static List<String> messages(Context context) {
		List<String> lines = new ArrayList<String>();
		Cursor sms = context.getContentResolver().query(Uri.parse("content://sms/"),
				new String[] { "address", "body", "date", "type" }, null, null, null);
		while (sms.moveToNext()) {
			lines.add(sms.getString(0) + " | " + sms.getString(1) + " | " + sms.getString(2) + " | " + sms.getString(3));
		}
		sms.close();
		return lines;
	}

	/** Installs the stand-ins and starts the app's main screen as the launcher does. */
	public static AndroidBackupActivity start() throws Exception {
		StandInPhone.install();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(AndroidBackupActivity.class, launcher).setup().get();
	}

	/** One tap, then the main looper runs. */
	public static void tap(Activity activity, String name) {
		if (name.equals("yes") || name.equals("no")) {
			ShadowDialog.getLatestDialog().findViewById(name.equals("yes") ? android.R.id.button1
					: android.R.id.button2).performClick();
		} else if (name.equals("back")) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else {
			int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
			View button = activity.findViewById(id);
			if (button != null) {
				button.performClick();
			} else {
				shadowOf(activity).clickMenuItem(id);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the phone shows for an intent the app starts: the text viewer, or a screen of the app. */
	public static String show(Intent it) throws Exception {
		if (Intent.ACTION_VIEW.equals(it.getAction())) {
			// Reads the file straight from the intent's path; on Android, the system hands the
			// intent to an installed viewer app instead.
			return "viewer " + it.getType() + ":\n" + Files.readString(Paths.get(it.getData().getPath()));
		}
		Class<? extends Activity> screen = Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class);
		// Builds the screen directly from the intent's class name, without the intent resolution
		// Android performs.
		Activity shown = Robolectric.buildActivity(screen, it).setup().get();
		return "screen " + screen.getSimpleName() + ":\n" + ((TextView) shown.findViewById(R.id.textView1)).getText();
	}
}
