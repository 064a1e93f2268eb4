/*
 * Shows a static help and about screen, opened from the main activity's help menu item. It
 * inflates the helpabout layout and fills its single text view with a fixed description of the
 * app.
 */
package com.dralador.myfirstapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class HelpAbout extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpabout);
		
		 TextView textView = findViewById(R.id.textView1);
		 textView.setText("晴川明月 安卓资料导出备份 v1.0\n\n\t\t\t\t(软件需要root权限)\n"
		 		+ "该软件支持导入导出手机通讯录与短信，可以通过导出进行备份，还可以直接阅读导出信息。"
		 		+ "导出文件存储在手机和SD卡里双重保险。\n\n"
		 		+ "下一版本设计：\n"
		 		+ "1、添加备忘录导入导出 \n"
		 		+ "2、优化导入导出时间 \n"
		 		+ "3、添加更多导出选项 \n"
		 		+ "4、支持网络化传送导出文件，互相导入\n\n"
		 		+ "晴川明月 "
		 		+ " @ 2013.11\n\n");
	}   
}
