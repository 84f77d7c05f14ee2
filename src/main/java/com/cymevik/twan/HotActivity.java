/*
 * Shows a paged grid of top-ranked games. Each page of 20 is fetched on a background thread,
 * appended to a shared list, and a message to the handler makes the UI thread refresh the grid and
 * hide the progress indicators. The first page is requested from onCreate. Later pages start from
 * onScrollStateChanged when scrolling stops, the last visible cell is at the adapter's end and no
 * fetch is still running. onScroll tracks that last visible position and zeroes it once the grid
 * holds the server-reported total, so the load condition stops matching. Tapping a cell opens
 * GamesInfoDetail with the game's fields in a Bundle.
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

/**
 * 热门游戏滚动窗体
 * ClassName:HotActivity
 */
public class HotActivity extends Activity implements AbsListView.OnScrollListener {
	/** 分别为请求成功和失败的消息标识 */
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;
	private Thread mThread;
	private GridView gridview;
	private ProgressDialog progressDialog;
	private GamesInfoListAdapter adapter;
	private ProgressBar pBar1;
	private View loadMoreView;
	private LinearLayout ll = null;
	private TextView textpbr;
	private ArrayList<GameInfo> list;
	/**
	 * One past the last visible position, set in onScroll; it equals adapter.getCount() when the
	 * grid is scrolled to its end.
	 */
	private int lastVisibleIndex;
	private boolean loadingMore = false;
	/**
	 * Total row count copied from WebHelper after each fetch; onScroll compares the grid's item
	 * count against it.
	 */
	private int totalRows;
	// 处理handler接收到的消息的
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				// The adapter always receives the whole accumulated list, so later pages only need
				// notifyDataSetChanged instead of a new adapter.
				adapter.setList(list);
				if (page == "1") {
					gridview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				progressDialog.dismiss();
				// Hides the footer indicator and text that onScrollStateChanged showed when it
				// started this page.
				pBar1.setVisibility(View.GONE);
				textpbr.setVisibility(View.GONE);
				break;
			case MSG_FAILURE:
				progressDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HotActivity.this);
				// 返回消息
				builder.setTitle("失败");
				builder.setPositiveButton("确定", null);
				builder.setIcon(R.drawable.icon);
				builder.setMessage("无法连接服务器,请检查网络设置");
				builder.show();
				break;
			}
		}
	};
	/**
	 * Runs on the worker thread: it fetches page `page` of the "top" list, records the total, and
	 * appends the results to `list`, which the handler then gives to the adapter.
	 */
	Runnable runnable = new Runnable() {
		ArrayList<GameInfo> listTemp;

		public void run() {
			try {
				listTemp = WebHelper.getGameList(HotActivity.this, "top", page,
						pageSize, null, null);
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
				if (listTemp != null) {
					for (GameInfo p : listTemp) {
						list.add(p);
					}
				} else {
					// Stepping the page back makes the next scroll-to-end ask for the same page
					// again, e.g. page 3 fails and becomes 2, and the next load requests 3.
					page = String.valueOf(Integer.valueOf(page) - 1); // 下次滚动重新加载失败的页
					mHandler.obtainMessage(MSG_FAILURE, gridview)
							.sendToTarget();
				}
				e.printStackTrace();
			}
		}
	};
	/**
	 * Kept as strings because they go straight to WebHelper.getGameList; page arithmetic goes
	 * through Integer.valueOf.
	 */
	private String page = "1", pageSize = "20"; // 当前页码和每页条数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot);
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
		progressDialog.setIcon(R.drawable.icon);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		this.setProgressBarVisibility(false);
		pBar1 = (ProgressBar) findViewById(R.id.progressBars);
		textpbr = (TextView) findViewById(R.id.textpbr);
		textpbr.setVisibility(View.GONE);
		pBar1.setVisibility(View.GONE);
		list = new ArrayList<GameInfo>();
		// mThread must be non-null before any scroll callback, since onScrollStateChanged calls
		// isAlive on it.
		if (mThread == null) {
			mThread = new Thread(runnable);
			// 启动线程
			mThread.start();
		}
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnScrollListener(this);
		adapter = new GamesInfoListAdapter(HotActivity.this);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The increment and the later minus one cancel out, so cell i opens list entry i.
				position++;
				GameInfo p = list.get(position - 1);
				// 使用Intent携带参数传递
				Intent intent = new Intent();
				intent.setClass(HotActivity.this, GamesInfoDetail.class);
				// Bundle方式传递
				Bundle mBundle = new Bundle();
				mBundle.putString("ID", p.getGameid()); // gameid
				mBundle.putString("gameName", p.getName()); // 游戏名称
				mBundle.putString("typeName", p.getTypeName()); // 游戏类别名称
				mBundle.putString("authorName", p.getAuthor()); // 作者昵称
				mBundle.putString("score", p.getSourceScore()); // 原始评分
				mBundle.putString("logo_url", p.getLogo_url()); // 版本logo图片url路径
				mBundle.putString("size", p.getSize()); // 大小(字符串型)
				mBundle.putString("desc", p.getDescription()); // 描述信息
				mBundle.putString("download_url", p.getDownLoadFileUrl()); // 下载安装包路径
				// 可以传递Bundle
				intent.putExtras(mBundle);
				// 通过Intent传递信息并启动
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
		// 上一页还在加载时不再加载
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount() && !mThread.isAlive()) {
			pBar1.setVisibility(View.VISIBLE);
			textpbr.setVisibility(View.VISIBLE);
			// 当到达最后一条记录时，设置分页
			page = String.valueOf((Integer.valueOf(page) + 1));
			// A started Thread cannot be restarted, so each page gets a new Thread running the
			// same runnable.
			mThread = new Thread(runnable);
			// 启动线程
			mThread.start();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 40 with 20 visible gives 60; with three pages (60 items) in the
		// adapter this meets the load condition.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
		if (totalItemCount == totalRows) {
			// With every server row in the grid, the index is forced to 0 so it no longer equals
			// the adapter count and no page past the end is requested.
			lastVisibleIndex = 0;
		}
	}
}
