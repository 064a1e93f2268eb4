/*
 * Reads every message behind the given SMS Uri into smsInfo objects, in a readable form or a raw
 * form. Both public calls share read(), which walks the address, body, date and type columns in
 * the order the provider returns them. The readable form swaps each address for a contact name
 * through getName and formats the epoch-millisecond date, while the raw form keeps both exactly as
 * stored.
 */
package com.dralador.tool;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 读取手机里的短信 */
public class smsContent {

	private Activity activity;
	private Uri uri;

	public smsContent(Activity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}

	//可阅读的短信：联系人姓名、号码、格式化的日期
	public List<smsInfo> getSmsInfo() {
		return read(false);
	}

	//原样的短信，用于导入
	public List<smsInfo> getRealSmsInfo() {
		return read(true);
	}

	private List<smsInfo> read(boolean real) {
		List<smsInfo> infos = new ArrayList<smsInfo>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Cursor c = activity.getContentResolver().query(uri,
				new String[] { "address", "body", "date", "type" }, null, null, null);
		while (c.moveToNext()) {
			String address = c.getString(0);
			// The formatted date uses the default time zone, so the same stored value reads
			// differently on phones set to different zones.
			String date = real ? c.getString(2) : format.format(new Date(c.getLong(2)));
			infos.add(new smsInfo(real ? address : getName(address), address, date,
					c.getString(1), c.getString(3)));
		}
		c.close();
		return infos;
	}

	//号码对应的联系人姓名，没有联系人时就是号码
	private String getName(String address) {
		Cursor c = activity.getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address)),
				new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		// With no matching contact the number itself stands as the name; when several contacts
		// match, only the first row's name is used.
		String name = c.moveToFirst() ? c.getString(0) : address;
		c.close();
		return name;
	}
}
