/*
 * Fills a grid with games from WebHelper.getGameList for the "top" list, page "3", 20 per page;
 * the item-click handler is empty, so taps do nothing.
 */
package com.cymevik.twan;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cymevik.twan.adapter.GamesInfoListAdapter;
import com.cymevik.twan.bo.GameInfo;
import com.cymevik.twan.util.WebHelper;

import java.util.ArrayList;

/**
 * 程序TAB窗体的实现
 * ClassName:ListHot
 */
public class ListHot extends ActivityGroup {
	private GridView gridview;
	private GamesInfoListAdapter adapter;
	private ArrayList<GameInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listhot);

		gridview = (GridView) findViewById(R.id.gridview1);
		adapter = new GamesInfoListAdapter(this);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		// onCreate waits for this call to return before the grid gets its adapter.
		list = WebHelper.getGameList(this, "top", "3", "20", null, null);
		adapter.setList(list);
		gridview.setAdapter(adapter);
	}
}
