/*
 * Builds the category screen as a vertical split: a keyword list on top and, below it,
 * ListView_tab started as an embedded child activity whose decor view is added straight into the
 * layout. The keywords are fetched through WebHelper on a worker thread, which then signals
 * mHandler so that the adapter is set on the UI thread and not on the worker.
 */
package com.cymevik.twan;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cymevik.twan.adapter.GamesKeywordAdapter;
import com.cymevik.twan.bo.GamesKeyword;
import com.cymevik.twan.util.WebHelper;

import java.util.ArrayList;

/**
 * 分类页: the server's hot keywords as tiles above the category list (ListView_tab, embedded),
 * whose tap opens that category's games.
 */
public class Category_tab extends ActivityGroup {
	private ListView keywordList;
	private ArrayList<GamesKeyword> keywords;

	/**
	 * Created with the activity, so it runs on the UI thread; if the fetch gave null, the list
	 * keeps no adapter.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (keywords != null) {
				keywordList.setAdapter(new GamesKeywordAdapter(Category_tab.this, keywords));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		keywordList = new ListView(this);
		// A height of 0 with weight 1 on both children gives each of them half of the screen.
		layout.addView(keywordList, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(getLocalActivityManager().startActivity("category",
				new Intent(this, ListView_tab.class)).getDecorView(),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		new Thread() {
			public void run() {
				keywords = WebHelper.getGamesKeyword(Category_tab.this);
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}
}
