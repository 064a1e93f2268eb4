/*
 * Backs up and restores the device's contacts and SMS messages as text files, with six buttons all
 * handled by onClick. Every export writes identical bytes to two copies: one under dir on the SD
 * card, and one in the app's files area through openFileOutput. Import and view actions use the
 * phonedir copy when it exists and otherwise fall back to the SD copy. SMS export writes a
 * readable text file for viewing plus a duanxin.yyqf file that only InputDuanxin parses. All work
 * runs synchronously inside click handlers and reports back through dialogs and toasts.
 */
package com.dralador.myfirstapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dralador.tool.smsContent;
import com.dralador.tool.smsInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class AndroidBackupActivity extends Activity implements View.OnClickListener {

	/**
	 * Relative SD-card folder that holds the second copy of every export; CreatFile creates it on
	 * the first export.
	 */
	public final String dir = "sdcard/yyqf/";
	/**
	 * Used only for File.exists checks and for the view intents, while real reads and writes of
	 * this copy go through openFileInput and openFileOutput with the bare file name. The checks
	 * therefore match those files only while this path is the app's own files directory.
	 */
	public final String phonedir = "data/data/com.dralador.myfirstapp/files/";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// All six buttons share this activity as listener, and onClick tells them apart by view
		// id.
		Button  btn1 = findViewById( R.id.tongxun_out );			
		Button  btn2 = findViewById(R.id.tongxun_input);
		Button  btn3 = findViewById(R.id.tongxun_open);
		Button  btn4 = findViewById(R.id.duanxin_out);
		Button  btn5 = findViewById(R.id.duanxin_input);
		Button  btn6 = findViewById(R.id.duanxin_open);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
	}
	
	/**
	 * Contact export asks for confirmation only when an earlier export exists, and both imports
	 * always ask because they add records. The two open actions prefer the phone copy, and SMS
	 * export overwrites without asking.
	 */
	public void onClick(View v){    
	    switch (v.getId()) {    
	    case R.id.tongxun_out:    
	    	File file = new File(dir + "通讯录.txt");  
	    	File phonefile = new File(phonedir + "通讯录.txt");
	    	// Either copy existing counts as an earlier export; the positive button runs the same
	    	// export as the else branch, and cancelling leaves both files untouched.
	    	if (file.exists()||phonefile.exists()) {
	    		AlertDialog.Builder builder = new AlertDialog.Builder(
						AndroidBackupActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("存储目录下已经有导出文件，确定继续覆盖原文件？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								try {
									showMessageL("正在导出通讯录");
									GetTongXun();
								} catch (IOException e) {
									// An IOException is only logged, and the success dialog is
									// skipped because it comes after the writes that threw.
									e.printStackTrace();
								}
							}
						}).setNegativeButton("取消", null);

				// 显示对话框
				AlertDialog aDialog = builder.create();
				aDialog.show();

					
				} else {
					try {
						showMessageL("正在导出通讯录");
						GetTongXun();
					} catch (IOException e) {
						e.printStackTrace();
					}	    	
				}
	      break;    
	    case R.id.tongxun_input:     	
	    	// Import only inserts, so every confirmed run adds a fresh set of raw contacts next to
	    	// the existing ones.
	    	AlertDialog.Builder builder = new AlertDialog.Builder(
						AndroidBackupActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("确定要导入通讯录到手机？本操作不会覆盖原有通讯录,导入用时稍久")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								showMessage("正在导入通讯录");
								try {
									InputTongXun();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton("取消", null);

				// 显示对话框
				AlertDialog aDialog = builder.create();
				aDialog.show();
			
	      break;
	    case R.id.tongxun_open:
	    	showMessage("正在打开通讯录");
	    	File file1 = new File(phonedir + "通讯录.txt");  
	    	File file2 = new File(dir + "通讯录.txt");  
	    	// The error dialog appears only when neither copy exists; otherwise the phone copy
	    	// wins, and openFile's null result is still checked before startActivity.
	    	if (!file1.exists()&&!file2.exists()) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setIcon(android.R.drawable.ic_dialog_info).setMessage("手机和SD卡目录下没有检测到备份文件！").show();
	    	}else{
				if (file1.exists()) {
					Intent it = openFile(phonedir + "通讯录.txt");
					if (it != null) {
						startActivity(it);
					}
				} else {
					Intent it = openFile(dir + "通讯录.txt");
					if (it != null) {
						startActivity(it);
					}			
				}
	    	}
	      break;
	      
	    case R.id.duanxin_out:
	    	showMessage("正在导出短信");
	    	// No confirmation here, because OutDuanxin recreates both SMS text files and the
	    	// duanxin.yyqf copies on every run.
	    	try {
	    		OutDuanxin();
	    	} catch (IOException e2) {
	    		e2.printStackTrace();
	    	}
	        break;  
	    case R.id.duanxin_input:
	    	// Like the contact import, this only inserts messages, so repeating it adds every
	    	// message again.
	    	AlertDialog.Builder builder2 = new AlertDialog.Builder(
						AndroidBackupActivity.this);
				builder2.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("确定要导入短信到手机？导入用时稍久")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								showMessage("正在导入短信");
								try {
									InputDuanxin();
								} catch (IOException e) {
									e.printStackTrace();
								}
								
							}
						}).setNegativeButton("取消", null);

				// 显示对话框
				AlertDialog aDialog2 = builder2.create();
				aDialog2.show();
	        break;
	    case R.id.duanxin_open:
	    	showMessage("正在打开短信");
	    	File file3 = new File(phonedir + "短信.txt");  
	    	File file4 = new File(dir + "短信.txt");  
	    	if (!file3.exists()&&!file4.exists()) {
				AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
				builder3.setMessage("手机和SD卡目录下没有检测到备份文件！").show();
	    	}else{
				// The phone copy is preferred, in the same way as the contact view action.
				if (file3.exists()) {
					Intent it = openFile(phonedir + "短信.txt");
					if (it != null) {
						startActivity(it);
					}
				} else {
					Intent it = openFile(dir + "短信.txt");
					if (it != null) {
						startActivity(it);
					}			
				}
	    	}
	        break;
	    }    
	}
	
	@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu
			getMenuInflater().inflate(R.menu.menu, menu);
			// Returning true lets the inflated menu be shown.
			return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) { 
			//根据menu的ID来进行响应
				switch(item.getItemId()){
				
				case R.id.help:
					Intent it = new Intent(this, HelpAbout.class);
					startActivity(it);
					return true;
					
				case R.id.exit:
					// Ends the whole process at once, unlike the back-button dialog, which only
					// finishes this activity.
					System.exit(1);
					return true;				
				}
				// Unhandled ids return false so that the framework can process them.
				return false;
		}
		
		//获取联系人信息
		@SuppressWarnings("deprecation")
		public void GetTongXun()throws IOException{
			// Runs one query for all contact ids, then one data query per contact, and writes each
			// contact's line to both copies as it goes.
			ContentResolver cr = getContentResolver();
		       //contacts表的uri，用于获取所有联系人的id
	        Uri uri = Uri.parse("content://com.android.contacts/contacts");
	        Cursor c1 = cr.query(uri, new String[]{"_id"}, null, null, null);
	        
	        File file = CreatFile(dir + "通讯录.txt");
	        FileOutputStream outputStream = new FileOutputStream(file); 
	        // The world-readable mode on this copy is what the deprecation suppression on this
	        // method covers.
	        FileOutputStream fos = this.openFileOutput("通讯录.txt",Context.MODE_WORLD_READABLE);
	        
	        while(c1.moveToNext())
	        {
	            //取出联系人的_id
	            int id = c1.getInt(0);
	            StringBuilder buf;
	            buf=new StringBuilder();
	            //根据id查询data表        
	            uri = Uri.parse("content://com.android.contacts/contacts/"+id+"/data");
	            Cursor c = cr.query(uri, new String[]{"data1", "mimetype"}, null, null, null);
	            String phone=null;
	            String name=null;
	            // Only name and phone_v2 rows are used; when a contact has several of either, the
	            // last row returned overwrites the earlier ones.
	            while(c.moveToNext())
	            {
	                String data = c.getString(c.getColumnIndex("data1"));
	                if(c.getString(c.getColumnIndex("mimetype")).equals("vnd.android.cursor.item/name"))
	                {
	                	name=data;
	                }
	                if(c.getString(c.getColumnIndex("mimetype")).equals("vnd.android.cursor.item/phone_v2"))
	                {
	                	// The leading space is what InputTongXun's tokenizer splits on, so name
	                	// Alice with phone 12345 becomes the line "Alice 12345".
	                	phone=" "+data+"\n";
	                }
	            }
	            c.close();
	            // Contacts without a name row contribute no bytes, so the file gets no blank
	            // lines, and a name without a phone is written alone on its line.
	            if (name!=null) {
	            	buf.append(name);
	            	buf.append(phone!=null ? phone : "\n");
	            }
	            
	            String str = buf.toString(); 
	            outputStream.write(str.getBytes()); 
	            fos.write(str.getBytes());
	        }
	        c1.close();
	        
	        // Close failures are swallowed, so the success dialog still shows, whereas write
	        // errors earlier propagate to the caller.
	        try 
            { 
                outputStream.close(); 
                fos.close();
            } 
            catch (IOException e) 
            {
            } 
	      
			AlertDialog.Builder builder = new AlertDialog.Builder(AndroidBackupActivity.this);
			builder.setMessage("成功导出通讯录！").show();
		
		}
		
	//导入联系人信息
	public void InputTongXun() throws IOException {
		File file = new File(dir + "通讯录.txt");
		File file1 = new File(phonedir + "通讯录.txt");
		// Pairs are stored flat, with the name at even index i and the number at i+1; the insert
		// loop stops at the first null name slot.
		String info[] = new String[2000];
		int sum=0;
		Boolean yesOrNo = false;
		if (file1.exists()) {			
			// openFileInput reads by bare name from the app's files area, the same place
			// GetTongXun wrote with openFileOutput.
			FileInputStream phonefilestream = openFileInput("通讯录.txt");
			yesOrNo = true;
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(phonefilestream));
			String temp;
			while((temp = bufferedReader.readLine())!=null){
				//分离出手机号码和姓名
				String name, number;
				StringTokenizer strTokenizer = new StringTokenizer(temp);
				name = strTokenizer.nextToken();
				// Removing the name keeps the separating space, so "Alice 12345" yields the number
				// " 12345", and a line with only a name yields an empty number.
				number = temp.replace(name, "");
				// The array grows when sum+2 reaches its length, which keeps at least one null
				// slot after the last pair. After 999 pairs sum is 1998, so the 1000th pair
				// doubles 2000 to 4000 before storing, leaving info[2000] null for the insert loop
				// to stop on.
				if (sum + 2 >= info.length) info = Arrays.copyOf(info, info.length * 2);
				info[sum] = name;
				info[sum+1] = number;
				sum = sum + 2;
			}
			bufferedReader.close();

		} else if (file.exists()) {
			// The SD copy is read only when the phone copy is missing, and it is parsed the same
			// way.
			FileInputStream filestream = new FileInputStream(file);
			yesOrNo = true;
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(filestream));
			String temp;
			while((temp = bufferedReader.readLine())!=null){
				//分离出手机号码和姓名
				String name, number;
				StringTokenizer strTokenizer = new StringTokenizer(temp);
				name = strTokenizer.nextToken();
				number = temp.replace(name, "");
				if (sum + 2 >= info.length) info = Arrays.copyOf(info, info.length * 2);
				info[sum] = name;
				info[sum+1] = number;
				sum = sum + 2;
			}
			bufferedReader.close();
		}
		
		int i;
		if (yesOrNo) {  
			// Each pair needs three inserts in this order: an empty RawContacts row to obtain the
			// id, then phone and name data rows that reference that id.
			for(i=0;info[i]!=null;i=i+2){
				ContentValues values = new ContentValues();     
		        //首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId     
		        Uri rawContactUri = getContentResolver().insert(RawContacts.CONTENT_URI, values);     
		        // parseId takes the numeric last segment of the URI returned for the new raw
		        // contact.
		        long rawContactId = ContentUris.parseId(rawContactUri);     
		        values.clear();   
		          
		        //往data表入电话数据     
		        values.put(Data.RAW_CONTACT_ID, rawContactId);     
		        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);     
		        values.put(Phone.NUMBER, info[i+1]); 
		        getContentResolver().insert(Data.CONTENT_URI, values);     
		          
		        //往data表入姓名数据     
		        values.clear();     
		        values.put(Data.RAW_CONTACT_ID, rawContactId);     
		        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);     
		        // The whole first token goes into GIVEN_NAME, and no family name is set.
		        values.put(StructuredName.GIVEN_NAME, info[i]); 
		        getContentResolver().insert(Data.CONTENT_URI, values);     
		        }
			AlertDialog.Builder builder = new AlertDialog.Builder(AndroidBackupActivity.this);
			builder.setIcon(android.R.drawable.ic_dialog_info).setMessage("通讯录导入成功！").show();
			} else {
				// yesOrNo stays false only when neither copy existed.
				AlertDialog.Builder builder = new AlertDialog.Builder(AndroidBackupActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_info).setMessage("手机和SD卡目录下没有检测到备份文件").show();
			}
	}

		//获取短信息息
		@SuppressWarnings("deprecation")
		public void OutDuanxin()throws IOException{
	        Uri uri = Uri.parse("content://sms/");
	        smsContent sc = new smsContent (this, uri);
	        List<smsInfo> infos = sc.getSmsInfo();
	        // Both lists are read in parallel by index while the loop runs to infos.size(), so
	        // realinfos must hold at least as many entries as infos.
	        List<smsInfo> realinfos = sc.getRealSmsInfo();
	        File file1 = CreatFile(dir + "短信.txt");
	        FileOutputStream outputStream = new FileOutputStream(file1); 
	        FileOutputStream fos = this.openFileOutput("短信.txt",Context.MODE_WORLD_READABLE);
	        File file2 = CreatFile(dir + "duanxin.yyqf");
	        FileOutputStream realoutputStream = new FileOutputStream(file2); 
		    // Unlike the text copy, this one is opened MODE_PRIVATE, and only openFileInput in
		    // InputDuanxin reads it back.
		    FileOutputStream realfos = this.openFileOutput("duanxin.yyqf",Context.MODE_PRIVATE);
	        String string = "";
	        String realString = "";
	        for (int i = 0; i < infos.size(); i++) {
	        	string = string + infos.get(i).getName();
	        	string = string + "\n号码：" + infos.get(i).getPhoneNumber();
	        	string = string + "\n日期：" + infos.get(i).getDate();
	        	string = string + "\n消息：" + infos.get(i).getSmsbody();
	        	string = string + "\n====================================\n";
	        	// Each message becomes its address line, its body (which may span several lines),
	        	// the fixed sentinel line, a date line and a type line. The sentinel lets the
	        	// importer find where a multi-line body ends.
	        	realString = realString + realinfos.get(i).getPhoneNumber()+"\n";
	        	realString = realString + realinfos.get(i).getSmsbody()+"\n";
	        	realString = realString + ".!@#$%^&*().[].yyqf\n";
	        	realString = realString + realinfos.get(i).getDate()+"\n";
	        	realString = realString + realinfos.get(i).getType()+"\n";
	        }

	        // Both strings are built fully in memory, and each is written once to each of its two
	        // copies.
	        fos.write(string.getBytes()); 
	        outputStream.write(string.getBytes()); 
	        realfos.write(realString.getBytes());
	        realoutputStream.write(realString.getBytes());
	        try 
	        { 
	        	outputStream.close();
	            fos.close();
	            realfos.close();
	            realoutputStream.close();
	        } 
	        catch (IOException e) 
	        {
	        } 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info).setMessage("成功导出短信！").show();
		}
		
		//导入短信息
		public void InputDuanxin()throws IOException{
			File file = new File(dir + "duanxin.yyqf");
			File file1 = new File(phonedir + "duanxin.yyqf");
			Boolean yesOrNo = false;
			if (file1.exists()) {			
				// Reads the copy written by openFileOutput in OutDuanxin; the SD copy is used only
				// when this one is missing.
				FileInputStream phonefilestream = openFileInput("duanxin.yyqf");
				yesOrNo = true;
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(phonefilestream));				
		        Uri mSmsUri = Uri.parse("content://sms/"); 
		        String temp;
		        // The line read by the loop is the address, the lines up to the sentinel are the
		        // body, and then one date line and one type line follow, matching OutDuanxin's
		        // layout.
		        while((temp = bufferedReader.readLine())!=null){
		        	ContentValues values = new ContentValues();   
					values.put("read", 1);//设置成已读
		        	values.put("address", temp);//地址
		        	String body = "";
		        	while(!((temp = bufferedReader.readLine()).equals(".!@#$%^&*().[].yyqf"))){
		        		// Every body line gets a newline appended, so a stored body "hi\nthere"
		        		// comes back as "hi\nthere\n".
		        		body = body + temp + "\n";
		        	}
		        	values.put("body", body);//设置短信内容
		        	temp = bufferedReader.readLine();
		        	values.put("date", temp);//设置插入短信数据库的时间
		        	temp = bufferedReader.readLine();
		        	values.put("type", temp);//短信类型
		        	getContentResolver().insert(mSmsUri, values);
		        }
		        bufferedReader.close();

			} else if (file.exists()) {
				// Same record layout and parsing as the phone copy above.
				FileInputStream filestream = new FileInputStream(file);
				yesOrNo = true;
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(filestream));
				Uri mSmsUri = Uri.parse("content://sms/"); 
				String temp;
				while((temp = bufferedReader.readLine())!=null){
					ContentValues values = new ContentValues();   
					values.put("read", 1);//设置成已读
		        	values.put("address", temp);//地址
		        	String body = "";
		        	while(!((temp = bufferedReader.readLine()).equals(".!@#$%^&*().[].yyqf"))){
		        		body = body + temp + "\n";
		        	}
		        	values.put("body", body);//设置短信内容
		        	temp = bufferedReader.readLine();
		        	values.put("date", temp);//设置插入短信数据库的时间
		        	temp = bufferedReader.readLine();
		        	values.put("type", temp);//短信类型
		        	getContentResolver().insert(mSmsUri, values); 
				}
				bufferedReader.close();
			}
			
			// yesOrNo is true whenever a copy existed, even when that file held no messages.
			if (yesOrNo) {  
				AlertDialog.Builder builder = new AlertDialog.Builder(AndroidBackupActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_info).setMessage("短信导入成功！").show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(AndroidBackupActivity.this);
					builder.setIcon(android.R.drawable.ic_dialog_info).setMessage("手机和SD卡目录下没有检测到备份文件").show();
				}
		}
		
		public static Intent openFile(String filePath){
	        File file = new File(filePath);
	        // Returns null when the file is missing; every caller checks for this before
	        // startActivity.
	        if(!file.exists()) return null;
	        return getTextFileIntent(filePath, false);
		}  
	
		/**
		 * With isUri true the path is parsed as a URI string; otherwise it becomes a file URI.
		 * Both are typed text/plain so that a text viewer can answer the VIEW intent.
		 */
		public static Intent getTextFileIntent(String path, boolean isUri){
		    Intent intent = new Intent("android.intent.action.VIEW");
		    intent.addCategory("android.intent.category.DEFAULT");
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		    if(isUri){
		      Uri uri = Uri.parse(path);
		      intent.setDataAndType(uri, "text/plain");
		    }else{
		    	Uri uri = Uri.fromFile(new File(path));
		    	intent.setDataAndType(uri, "text/plain");
		    }
		    return intent;
		}
		/**创建一个新的文件,如果该文件存在直接获取
		 * @param path
		 * 文件的路径名
		 * @return 该创建的文件对象
		 * @throws IOException
		 */
		public File CreatFile(String path)throws IOException{
			File file = new File(path);
			if (!file.exists()) {
				try {
					// getParentFile is never null here because every path passed in begins with
					// the dir folder.
					file.getParentFile().mkdirs();
					file.createNewFile();
				} catch (Exception e) {				
					e.printStackTrace();
					// A failed create only shows a toast and still returns the File, so the
					// failure surfaces when the caller's FileOutputStream constructor throws.
					showMessageL("创建文件失败：" + path);
				}				
			}
		return file;
		}

	    //显示短时Toast消息
	    public void showMessage(String string)
	    {
	      Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	    }
	    //显示长时Toast消息
	    public void showMessageL(String string)
	    {
	      Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	    }

	    /**
	     * Back does nothing until it is confirmed; only the positive button calls finish, which
	     * closes this activity without ending the process.
	     */
	    public void onBackPressed(){
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					AndroidBackupActivity.this);		
			builder.setTitle("确定要退出程序？")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {    			
									finish();
								}
							})
					.setNegativeButton("返回", null).show();
	        return;
		}
}
