/*
 * Robolectric tests that drive AndroidBackupActivity through phone.Phone's tap helper and check
 * the toasts, dialogs, written files and phone stores it leaves behind. Before each test,
 * emptyPhone clears the sdcard folder under the working directory and starts a fresh activity.
 * Each test then seeds contacts or messages through the resolver, or files through write, taps
 * buttons by id name, and reads back with dialog, read, contacts or messages. Backups are expected
 * in two places, sdcard/yyqf and the app's files folder, and the app's copy wins when reading.
 */
package com.dralador.myfirstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TimeZone;
import java.util.stream.Stream;

import static phone.Phone.contacts;
import static phone.Phone.messages;
import static phone.Phone.show;
import static phone.Phone.start;
import static phone.Phone.tap;

@RunWith(RobolectricTestRunner.class)
public class AndroidBackupActivityTest {

	/**
	 * Relative to the working directory, the same folder emptyPhone clears before each test.
	 */
	private static final String CONTACTS = "sdcard/yyqf/通讯录.txt";
	private static final String SMS_RAW = "sdcard/yyqf/duanxin.yyqf";
	/**
	 * Import dialogs show this text as is; the open actions add a full-width exclamation mark, as
	 * importAndOpenWithNoBackupSaySo checks.
	 */
	private static final String NO_BACKUP = "手机和SD卡目录下没有检测到备份文件";

	private AndroidBackupActivity activity;

	@Before
	public void emptyPhone() throws Exception {
		File sdcard = new File("sdcard");
		if (sdcard.exists()) {
			try (Stream<Path> files = Files.walk(sdcard.toPath())) {
				// Reverse order puts children before their folders, so each folder is already
				// empty when its own delete runs.
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		// start() installs new in-memory contacts and SMS stores, so each test begins with no
		// contacts and no messages.
		activity = start();
	}

	@Test
	public void exportContactsWritesBothCopiesAndAsksBeforeOverwriting() throws Exception {
		addContact("张三", "13800000001");
		addContact("李四", "13900000002");
		// A contact without a number is written as the bare name on its own line, as the expected
		// backup shows.
		addContact("Tom", null);
		addContact("Ann", "5550001");
		tap(activity, "tongxun_out");
		assertEquals("正在导出通讯录", ShadowToast.getTextOfLatestToast());
		assertEquals("成功导出通讯录！", dialog());
		String backup = "张三 13800000001\n李四 13900000002\nTom\nAnn 5550001\n";
		assertEquals(backup, read(CONTACTS));
		assertEquals(backup, read(activity.getFilesDir() + "/通讯录.txt"));

		// The second export finds the files from the first and asks before overwriting; only after
		// yes does it write again.
		tap(activity, "tongxun_out");
		assertEquals("存储目录下已经有导出文件，确定继续覆盖原文件？", dialog());
		tap(activity, "yes");
		assertEquals("成功导出通讯录！", dialog());
	}

	@Test
	public void importContactsAddsEachLine() throws Exception {
		write(CONTACTS, "张三 13800000001\n李四 13900000002\n");
		tap(activity, "tongxun_input");
		tap(activity, "yes");
		assertEquals("通讯录导入成功！", dialog());
		// contacts() puts a single space between name and number, so the second space here is part
		// of what the import stored.
		assertEquals(Arrays.asList("张三  13800000001", "李四  13900000002"), contacts(activity));
	}

	@Test
	public void importContactsTakesAThousandLines() throws Exception {
		StringBuilder lines = new StringBuilder();
		// Names 李0 to 李999 with numbers 13900000000 to 13900000999, one contact per line.
		for (int i = 0; i < 1000; i++) {
			lines.append("李" + i + " " + (13900000000L + i) + "\n");
		}
		write(CONTACTS, lines.toString());
		tap(activity, "tongxun_input");
		tap(activity, "yes");
		assertEquals("通讯录导入成功！", dialog());
		assertEquals(1000, contacts(activity).size());
	}

	@Test
	public void importContactsReadsTheAppsCopyBeforeTheSdCards() throws Exception {
		write(CONTACTS, "张三 13800000001\n");
		// Both copies exist but hold different contacts, so the single imported contact shows
		// which copy was read.
		write(activity.getFilesDir() + "/通讯录.txt", "王五 13700000003\n");
		tap(activity, "tongxun_input");
		tap(activity, "yes");
		assertEquals(Arrays.asList("王五  13700000003"), contacts(activity));
	}

	@Test
	public void openContactsShowsTheBackupAsText() throws Exception {
		write(CONTACTS, "张三 13800000001\n");
		tap(activity, "tongxun_open");
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("text/plain", it.getType());
		// Only the sdcard copy exists here, so the viewer intent must carry its absolute path.
		assertEquals(new File(CONTACTS).getAbsolutePath(), it.getData().getPath());
	}

	@Test
	public void importAndOpenWithNoBackupSaySo() {
		tap(activity, "tongxun_input");
		tap(activity, "yes");
		assertEquals(NO_BACKUP, dialog());
		tap(activity, "duanxin_input");
		tap(activity, "yes");
		assertEquals(NO_BACKUP, dialog());
		tap(activity, "tongxun_open");
		assertEquals(NO_BACKUP + "！", dialog());
		tap(activity, "duanxin_open");
		assertEquals(NO_BACKUP + "！", dialog());
		// None of the four actions may start a viewer when nothing is backed up.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void exportSaysWhenTheSdCardCannotBeWritten() throws Exception {
		// A plain file named sdcard keeps the yyqf folder from being made, so both exports must
		// fail with a toast and show no dialog.
		new File("sdcard").createNewFile();
		tap(activity, "tongxun_out");
		assertEquals("创建文件失败：sdcard/yyqf/通讯录.txt", ShadowToast.getTextOfLatestToast());
		tap(activity, "duanxin_out");
		assertEquals("创建文件失败：sdcard/yyqf/短信.txt", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void exportSmsNamesTheContactOrGivesTheNumber() throws Exception {
		// The export's formatted dates depend on the default time zone, so it is pinned to UTC to
		// keep the expected text fixed.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		addContact("张三", "13800000001");
		// The spaced number still matches 张三's 13800000001 in the phone lookup, so the export
		// shows the name; 10086 has no contact and stays a number.
		addSms("138 0000 0001", "你好", 1700000000000L, 1);
		addSms("10086", "hello", 1700000100000L, 2);
		tap(activity, "duanxin_out");
		assertEquals("成功导出短信！", dialog());
		// Messages come out newest first, following the SMS store's order, and each readable block
		// ends with a line of equals signs.
		String text = "10086\n号码：10086\n日期：2023-11-14 22:15:00\n消息：hello\n====================================\n"
				+ "张三\n号码：138 0000 0001\n日期：2023-11-14 22:13:20\n消息：你好\n====================================\n";
		assertEquals(text, read("sdcard/yyqf/短信.txt"));
		assertEquals(text, read(activity.getFilesDir() + "/短信.txt"));
		// Raw records hold the address, the body lines, a fixed separator line, the epoch
		// milliseconds and the type, for import to read back.
		String raw = "10086\nhello\n.!@#$%^&*().[].yyqf\n1700000100000\n2\n"
				+ "138 0000 0001\n你好\n.!@#$%^&*().[].yyqf\n1700000000000\n1\n";
		assertEquals(raw, read(SMS_RAW));
		assertEquals(raw, read(activity.getFilesDir() + "/duanxin.yyqf"));
	}

	@Test
	public void importSmsAddsEachMessageAsRead() throws Exception {
		// The first body spans two lines; everything up to the separator line is taken as the
		// body, which reads back with its trailing newline.
		write(SMS_RAW, "13800000001\n你好\n第二行\n.!@#$%^&*().[].yyqf\n1700000000000\n1\n"
				+ "10086\nhello\n.!@#$%^&*().[].yyqf\n1700000100000\n2\n");
		tap(activity, "duanxin_input");
		tap(activity, "yes");
		assertEquals("短信导入成功！", dialog());
		assertEquals(Arrays.asList("10086 | hello\n | 1700000100000 | 2",
				"13800000001 | 你好\n第二行\n | 1700000000000 | 1"), messages(activity));
		// Both imported messages must be stored with read = 1.
		assertEquals(2, activity.getContentResolver().query(Uri.parse("content://sms/"), null, "read = 1", null, null)
				.getCount());
	}

	@Test
	public void openSmsShowsTheAppsCopyFirst() throws Exception {
		write("sdcard/yyqf/短信.txt", "sd");
		write(activity.getFilesDir() + "/短信.txt", "app");
		tap(activity, "duanxin_open");
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals("app", read(it.getData().getPath()));
		assertEquals("text/plain", it.getType());
	}

	@Test
	public void helpShowsTheAboutText() throws Exception {
		tap(activity, "help");
		assertTrue(show(shadowOf(activity).getNextStartedActivity())
				.contains("晴川明月 安卓资料导出备份 v1.0"));
	}

	@Test
	public void backAsksBeforeFinishing() {
		tap(activity, "back");
		// The exit dialog carries its question as the title, not the message, so dialog() cannot
		// be used here.
		assertEquals("确定要退出程序？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		tap(activity, "no");
		assertFalse(activity.isFinishing());
		tap(activity, "back");
		tap(activity, "yes");
		assertTrue(activity.isFinishing());
	}

	/**
	 * Message text of the most recently shown AlertDialog, whichever action showed it.
	 */
	private String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void addContact(String name, String number) {
		ContentResolver cr = activity.getContentResolver();
		// A raw contact is made first, and its data rows point back to it through the returned id.
		long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, id);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.GIVEN_NAME, name);
		cr.insert(Data.CONTENT_URI, values);
		if (number != null) {
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			// The same ContentValues is reused for the phone row: the raw contact id stays, the
			// name is taken out and the number is added.
			values.remove(StructuredName.GIVEN_NAME);
			values.put(Phone.NUMBER, number);
			cr.insert(Data.CONTENT_URI, values);
		}
	}

	private void addSms(String address, String body, long date, int type) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		values.put("type", type);
		activity.getContentResolver().insert(Uri.parse("content://sms/"), values);
	}

	private static void write(String path, String text) throws Exception {
		// Makes any missing parent folders, so tests can seed sdcard/yyqf before the app has
		// created it.
		new File(path).getParentFile().mkdirs();
		Files.writeString(new File(path).toPath(), text);
	}

	private static String read(String path) throws Exception {
		return Files.readString(new File(path).toPath());
	}
}
