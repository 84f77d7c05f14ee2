/*
 * Shows a paged grid of the "latest" games list fetched from WebHelper. Each fetch runs on a
 * background thread, appends its page to a shared list and posts a success or failure message to a
 * main-thread Handler, which attaches or refreshes the adapter and hides the progress indicators.
 * Scrolling to the end while idle, with no fetch running, bumps the page number and starts the
 * next fetch. Tapping a cell opens GamesInfoDetail with that game's fields as extras. The fields
 * list, page and totalRows are written by the worker thread and read on the UI thread.
 */
package com.cymevik.twan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymevik.twan.adapter.GamesInfoListAdapter;
import com.cymevik.twan.bo.GameInfo;
import com.cymevik.twan.util.WebHelper;

import java.util.ArrayList;

public class MyDataActivity extends Activity implements AbsListView.OnScrollListener {
	/**
	 * Holds every page fetched so far; its positions match the grid positions used in the item
	 * click.
	 */
	private ArrayList<GameInfo> list;
	/**
	 * The thread of the most recent fetch; isAlive() on it keeps two fetches from running at once.
	 */
	private Thread mThread = null;
	private GridView gridview;
	private ProgressDialog progressDialog;
	private GamesInfoListAdapter adapter;
	private LinearLayout ll = null;
	private ProgressBar pBar1;
	private TextView textpbr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.data_tab);
		progressDialog = ProgressDialog.show(MyDataActivity.this, "请稍等...",
				"获取数据中...", true);
		progressDialog.setIcon(R.drawable.icon);

		// Back can dismiss the dialog, but a touch outside it cannot.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		pBar1 = (ProgressBar) findViewById(R.id.progressBars);
		textpbr = (TextView) findViewById(R.id.textpbr);
		// The footer bar and text stay hidden for the first load and are shown only when a later
		// page is requested.
		textpbr.setVisibility(View.GONE);
		pBar1.setVisibility(View.GONE);
		list = new ArrayList<GameInfo>();
		// The first fetch starts before adapter is assigned. Its message is handled on the main
		// looper only after onCreate returns, so adapter is set by then.
		if (mThread == null) {
			mThread = new Thread(runnable);
			mThread.start();
		}

		gridview = (GridView) findViewById(R.id.gridview);

		adapter = new GamesInfoListAdapter(MyDataActivity.this);
		gridview.setOnScrollListener(this);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list, the same list handed to the adapter.
				GameInfo info = list.get(position);
				// 启动GamesInfoDetail
				Intent intent = new Intent();
				intent.setClass(MyDataActivity.this, GamesInfoDetail.class);
				// 传送游戏信息
				Bundle mBundle = new Bundle();
				mBundle.putString("ID", info.getGameid());

				mBundle.putString("gameName", info.getName());
				mBundle.putString("typeName", info.getTypeName());
				mBundle.putString("authorName", info.getAuthor());
				mBundle.putString("score", info.getSourceScore());
				mBundle.putString("logo_url", info.getLogo_url());
				mBundle.putString("size", info.getSize());
				mBundle.putString("desc", info.getDescription());
				mBundle.putString("download_url",
						info.getDownLoadFileUrl());
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * page and pageSize are strings because getGameList takes them that way; page begins at "1"
	 * with 20 rows per page.
	 */
	private String page = "1";
	private String pageSize = "20";
	private int lastVisibleIndex;
	/**
	 * Server-wide row count copied from WebHelper.total_sums after each fetch.
	 */
	private int totalRows;

	/**
	 * list is never null here, so any fetch that returns without throwing posts MSG_SUCCESS. A
	 * null listTemp throws in the for loop, which lands in the catch with listTemp still null and
	 * posts MSG_FAILURE.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			ArrayList<GameInfo> listTemp = null;
			try {
				listTemp = WebHelper.getGameList(
						MyDataActivity.this, "latest", page, pageSize, null,
						null);
				totalRows = WebHelper.total_sums;
				for (GameInfo p : listTemp) {
					list.add(p);
				}
				if (list != null) {
					mHandler.obtainMessage(MSG_SUCCESS, gridview)
							.sendToTarget();
				} else {
					mHandler.obtainMessage(MSG_FAILURE, gridview)
							.sendToTarget();
				}

			} catch (Exception e) {
				// If the call returned before the exception, its items are appended and no message
				// is posted.
				if (listTemp != null) {
					for (GameInfo p : listTemp) {
						list.add(p);
					}

				} else {
					// the failed page is asked for again on the next scroll
					page = String.valueOf(Integer.valueOf(page) - 1);
					mHandler.obtainMessage(MSG_FAILURE, gridview)
							.sendToTarget();
				}
				e.printStackTrace();
			}
		}
	};

	private static final int MSG_SUCCESS = 0;// 获取游戏列表成功
	private static final int MSG_FAILURE = 1;// 获取游戏列表失败

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SUCCESS:// 获取游戏列表成功

				adapter.setList(list);
				// This is an identity compare, true only while page still holds the initial
				// literal, that is, for the first fetch. Later pages only notify the adapter that
				// is already attached.
				if (page == "1") {
					gridview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				progressDialog.dismiss();
				pBar1.setVisibility(View.GONE);
				textpbr.setVisibility(View.GONE);
				break;
			// The progress dialog is closed and an alert reports that the server could not be
			// reached.
			case MSG_FAILURE:// 获取游戏列表失败
				progressDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyDataActivity.this);
				builder.setTitle("失败");
				builder.setPositiveButton("确定", null);
				builder.setIcon(R.drawable.icon);
				builder.setMessage("无法连接服务器,请检查网络设置");
				builder.show();

				break;

			default:
				break;
			}
		}
	};

	/**
	 * lastVisibleIndex equals getCount() when the last cell is on screen. For example, with 20
	 * items, a first visible cell of 12 and 8 visible cells give 20, so page "2" is fetched.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Not while the previous page is still loading.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount() && !mThread.isAlive()) {

			pBar1.setVisibility(View.VISIBLE);
			textpbr.setVisibility(View.VISIBLE);
			page = String.valueOf(Integer.valueOf(page) + 1);
			// The check above leaves no earlier fetch running here.
			mThread = new Thread(runnable);
			mThread.start();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Once the grid holds totalRows items, lastVisibleIndex is forced to 0 so no further page
		// is requested. For example, with totalRows 45, pages of 20, 20 and 5 reach 45 and paging
		// stops.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
		if (totalItemCount == totalRows) {
			lastVisibleIndex = 0;
		}
	}

}
