/*
 * Shows a paged grid of games for the type_id passed in the intent, and hosts tab views in a
 * ViewFlipper. runnable fetches one page with WebHelper.getGameList on a background thread,
 * appends it to list and posts MSG_SUCCESS or MSG_FAILURE to mHandler, which binds or refreshes
 * the adapter on the UI thread. onScroll and onScrollStateChanged decide when the next page is
 * fetched, sharing page, mThread and totalRows as state. Tapping a cell opens GamesInfoDetail with
 * that game's fields, and the tab and image buttons swap the embedded activity or open other
 * screens.
 */
package com.cymevik.twan;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cymevik.twan.adapter.GamesInfoListAdapter;
import com.cymevik.twan.bo.GameInfo;
import com.cymevik.twan.bo.GamesCategory;
import com.cymevik.twan.util.WebHelper;

import java.util.ArrayList;

public class listViewDetailed extends ActivityGroup implements View.OnClickListener,
		AbsListView.OnScrollListener {
	
	public static LocalActivityManager mActivityManager;// 管理类
	private ViewFlipper mViewFlipper;
	private GridView gridview;
	private Button list_btn_groom;// tab标签
	private Button list_btn_date1; 
	private Button list_btn_hot1;
	private ImageButton image_ls;// 返回到分类
	private ImageButton download_ls;// 返回到下载管理页面

	private ArrayList<GameInfo> list;
	private GamesInfoListAdapter adapter;
	private ArrayList<GamesCategory> gamesCategoryList = null;
    
	private ProgressDialog progressDialog; 
	private TextView textpbr;
	private ProgressBar pBar1;
	private Thread mThread;
	private static final int MSG_SUCCESS = 0;// 获取目标游戏成功的标识
	private static final int MSG_FAILURE = 1;// 获取目标游戏失败的标识
	   
	/**
	 * One past the last visible position, set by onScroll. A value equal to the adapter count
	 * means the grid is at the bottom, and 0 blocks further loading.
	 */
	private int lastVisibleIndex;
	/**
	 * Total number of games the server reports for this query, copied from WebHelper.total_sums
	 * after each fetch.
	 */
	private int totalRows;
	
	/**
	 * Runs on the UI thread; the background fetch only posts message codes here, so all view
	 * changes happen on this thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SUCCESS:
				if (list == null || list.size() == 0) {
               Toast.makeText(getApplicationContext(),"该类型栏目下还没有添加相关的游戏", Toast.LENGTH_SHORT).show();
				} else {
					// setList comes first because the adapter's getCount reads the list. The first
					// page attaches the adapter; later pages only refresh it, since list already
					// holds the appended rows.
					adapter.setList(list);
					if (page == "1") {
					gridview.setAdapter(adapter);
					} else {
					adapter.notifyDataSetChanged();
					}

				}
				progressDialog.dismiss();
				pBar1.setVisibility(View.GONE);
				textpbr.setVisibility(View.GONE);
				break;
			case MSG_FAILURE:
				progressDialog.dismiss();

				AlertDialog.Builder builder = new AlertDialog.Builder(
						listViewDetailed.this);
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
	 * Runs off the UI thread and reads page and pageSize when it starts, so onScrollStateChanged
	 * bumps page before starting it. Rows are appended to the same list the adapter shows, and the
	 * grid redraws only after the message to mHandler.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				String typeId = null;
			      Bundle mBundle = getIntent().getExtras();
			 if (mBundle != null) {
			    typeId = mBundle.getString("type_id");
				     } 
				ArrayList<GameInfo> listTemp = WebHelper.getGameList(
						listViewDetailed.this, "top",page,pageSize , null,typeId);
				
				totalRows=WebHelper.total_sums;
				for (GameInfo p : listTemp) {
					list.add(p);
				}
				Log.v("ccf", "totalRows:------------" +totalRows);
				if (list != null) {
					mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
				} else {
					
					mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
				// Undoes the page bump so the next bottom scroll asks for the same page again;
				// e.g. a failed page "3" goes back to "2", and the next scroll requests "3".
				page = String.valueOf(Integer.valueOf(page) - 1); // 下次滚动重新加载失败的页
				mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
			}
			
		}
	 };
	 private String page="1";
		private String pageSize="20";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.listview_detailed);
		
		
		//progressDialog进行下载文字的显示
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		progressDialog.setIcon(R.drawable.icon);
		pBar1 = (ProgressBar) findViewById(R.id.progressBars);
		textpbr = (TextView) findViewById(R.id.textpbr);
		textpbr.setVisibility(View.GONE);
		pBar1.setVisibility(View.GONE);
		
		// The list must exist before the thread starts, because runnable appends to it.
		list = new ArrayList<GameInfo>();
		if (mThread == null) {
			mThread = new Thread(runnable);
			mThread.start();
		}
		

		list_btn_groom = (Button) findViewById(R.id.list_btn_groom);
		list_btn_hot1 = (Button) findViewById(R.id.list_btn_hot1);
		list_btn_date1 = (Button) findViewById(R.id.list_btn_date1);
		image_ls = (ImageButton) findViewById(R.id.image_ls);
		download_ls = (ImageButton) findViewById(R.id.download_ls);
		mViewFlipper = (ViewFlipper) findViewById(R.id.list_body);
		mActivityManager = getLocalActivityManager();
		list_btn_date1.setOnClickListener(this);
		list_btn_groom.setOnClickListener(this);
		list_btn_hot1.setOnClickListener(this);
		image_ls.setOnClickListener(this);
		download_ls.setOnClickListener(this);
		
		list_btn_hot1.setBackgroundResource(R.drawable.weione);
		gridview = (GridView) findViewById(R.id.gridview1);
		adapter = new GamesInfoListAdapter(this);
		gridview.setOnScrollListener(this);
		// Looks up the clicked position in list, which matches the adapter rows because both use
		// the same list; each field goes to GamesInfoDetail as a string extra.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				GameInfo info = list.get(position);
				Intent intent=new Intent();
				intent.setClass(listViewDetailed.this, GamesInfoDetail.class);
				Bundle mBundle = new Bundle();  
				mBundle.putString("ID", info.getGameid());
				mBundle.putString("gameName", info.getName());
				mBundle.putString("typeName", info.getTypeName());
				mBundle.putString("authorName", info.getAuthor());
				mBundle.putString("score", info.getSourceScore());
				mBundle.putString("logo_url", info.getLogo_url());
				mBundle.putString("size", info.getSize());
				mBundle.putString("desc", info.getDescription());
				mBundle.putString("download_url", info.getDownLoadFileUrl());
				intent.putExtras(mBundle);

				startActivity(intent); 

			}

		});

	}
	protected void onResume() {
		super.onResume();
		Log.d("MyDataActivity", "onResume()");

	}
	/**
	 * Every press runs all three tab checks, so the pressed tab gets the highlighted background
	 * and the other two the plain one; the image and download buttons therefore also unhighlight
	 * all three tabs before opening their screen.
	 */
	public void onClick(View v) {

		if (v.getId() == R.id.list_btn_groom) {
			mViewFlipper.removeAllViews();
			mActivityManager = getLocalActivityManager();

			mViewFlipper.addView(mActivityManager.startActivity("",
					new Intent(this, ListView_tab.class)).getDecorView());
			list_btn_groom.setBackgroundResource(R.drawable.weione);

		} else {
			list_btn_groom.setBackgroundResource(R.drawable.wei);

		}

		if (v.getId() == R.id.list_btn_hot1) {
			mViewFlipper.removeAllViews();
			mActivityManager = getLocalActivityManager();

			mViewFlipper.getChildAt(0);
			list_btn_hot1.setBackgroundResource(R.drawable.weione);

		} else {
			list_btn_hot1.setBackgroundResource(R.drawable.wei);
		}

		if (v.getId() == R.id.list_btn_date1) {
			mViewFlipper.removeAllViews();
			mActivityManager = getLocalActivityManager();
			String typeId = null;
			Bundle mBundle = getIntent().getExtras();
			if (mBundle != null) {
				typeId = mBundle.getString("type_id");
				mBundle.putString("type_id", typeId);
			} 
			// The date tab forwards the intent's extras, including type_id, to the embedded
			// ListMyData.
			mViewFlipper.addView(mActivityManager.startActivity("",
					new Intent(this,ListMyData.class).putExtras(mBundle)).getDecorView());
			list_btn_date1.setBackgroundResource(R.drawable.weione);

		} else {
			list_btn_date1.setBackgroundResource(R.drawable.wei);
		}


		if (v.getId() == R.id.image_ls) {

			Intent intent = new Intent();
			intent.setClass(listViewDetailed.this, Category_tab.class);
			startActivity(intent);

		}
		if (v.getId() == R.id.download_ls) {

			Intent intent = new Intent();
			intent.setClass(listViewDetailed.this, GetappinfoActivity.class);
			startActivity(intent);

		}
	
	}
	/**
	 * Loads the next page only when scrolling has stopped, the last visible position equals the
	 * row count and the previous fetch thread has ended, so only one fetch runs at a time. With 20
	 * rows and onScroll giving 12+8=20, page "1" becomes "2" and a new thread fetches it.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount() && !mThread.isAlive()) {// 滚动停止且已到底部、上一页已加载完时加载下一页
			pBar1.setVisibility(View.VISIBLE);
			textpbr.setVisibility(View.VISIBLE);
			page=String.valueOf(Integer.valueOf(page) + 1);

			 
			mThread = new Thread(runnable);
			mThread.start();
		}

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Once the grid holds every server row (totalItemCount equals totalRows), the index is
		// forced to 0 so it cannot equal the row count and paging stops.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
    if( totalItemCount == totalRows){lastVisibleIndex=0;}
		
	}
}
