/*
 * Hosts two tabs, "PC" and "MOBILE", in a TabHost, each showing its own activity,
 * FileListActivityPC or FileListActivityMobile, behind a custom indicator with a title and an
 * icon. The selected tab is painted a light colour and the others a darker one, at start and again
 * in onTabChanged on every switch.
 */
package com.velsalix.manager.filetransfer;

import app.filetransfer.res.DrawableIds;
import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.ViewIds;

import app.filebrowser.DisplayCutoutUtil;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public class FileTransferActivity extends TabActivity implements TabHost.OnTabChangeListener
{
	TabHost tabHost;
	private String logTag = "FileTransferAcitivity";
	
	/**
	 * Inflates the indicator layout with no parent and fills in its title and icon views.
	 */
	private static View createTabIndicator(Context context, String title, Drawable icon)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(context);	
		View rootView = layoutInflater.inflate(LayoutIds.tab_indicator, null);
						
		TextView tv = (TextView)rootView.findViewById(ViewIds.tab_title);
		tv.setText(title);	
		
		ImageView iv = (ImageView)rootView.findViewById(ViewIds.tab_icon);
		iv.setImageDrawable(icon);

		return rootView;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{	
		// The cutout mode is set on the window before super.onCreate; on API 28 and later, content
		// never lays out into the display cutout.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			DisplayCutoutUtil.setDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
			this.getWindow().setAttributes(lp);
		}

		super.onCreate(savedInstanceState);
		// A permit-all policy turns off StrictMode's thread checks on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		Log.i(this.logTag, "onCreate()");
		this.tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);
		
		Intent intentPC = new Intent(this, FileListActivityPC.class);
		// Both content intents carry the same three flags; as distinct bits, their sum equals
		// OR-ing them.
		intentPC.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Intent intentMobile = new Intent(this, FileListActivityMobile.class);
		intentMobile.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);

		View rootPC = createTabIndicator(tabHost.getContext(), "PC", this.getResources().getDrawable(DrawableIds.tab_pc));
		TabHost.TabSpec tabSpecPC = tabHost.newTabSpec("pc").setIndicator(rootPC).setContent(intentPC);
		tabHost.addTab(tabSpecPC);

		View rootMobile = createTabIndicator(tabHost.getContext(), "MOBILE", this.getResources().getDrawable(DrawableIds.tab_mobile));
		TabHost.TabSpec tabSpecMobile = tabHost.newTabSpec("mobile").setIndicator(rootMobile).setContent(intentMobile);
		tabHost.addTab(tabSpecMobile);
		
		DisplayMetrics metrics =this.getResources().getDisplayMetrics();
		float density = metrics.density;
		for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++)
		{
			tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#A3AFC9"));
			// Tab height is 48 density-independent pixels: at density 2.0 it becomes 96 pixels,
			// with any fraction dropped by the int cast.
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (48*density);
		}
		// Highlights tab 0 at start so that one tab carries the light colour before any switch.
		tabHost.getTabWidget().setCurrentTab(0);
		tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#edf1f4"));
	}

	/**
	 * Resets every tab to the base colour, then lights only the current one, so exactly one tab
	 * stays highlighted.
	 */
	public void onTabChanged(String tabId)
	{
		for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++)
		{
			tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#A3AFC9"));
		}
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#edf1f4"));
	}
}
