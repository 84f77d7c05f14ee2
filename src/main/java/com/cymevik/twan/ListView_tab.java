/*
 * Lists game categories fetched from the server and, when one is tapped, opens listViewDetailed
 * with that category's type id. A worker thread started in onCreate stores the result of
 * WebHelper.getGameCategory in gamesCategoryList and messages the handler. The handler builds a
 * GamesCategoryAdapter over that list or shows a failure alert, and dismisses the progress dialog
 * either way. The click handler reads the same gamesCategoryList by position, so row positions
 * match list indexes.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.cymevik.twan.adapter.GamesCategoryAdapter;
import com.cymevik.twan.bo.GamesCategory;
import com.cymevik.twan.util.WebHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 程序TAB窗体的实现
 * ClassName:ListView_tab
 */
public class ListView_tab extends Activity implements AdapterView.OnItemClickListener {
	/** 分别为请求成功和失败的消息标识 */
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;

	private ProgressDialog progressDialog;
	private Thread mThread;
	ListView list;
	private GamesCategoryAdapter listViewAdapter;
	private List<Map<String, Object>> listItems;
	private ArrayList<GamesCategory> gamesCategoryList = null;
	private GamesCategoryAdapter categoryAdapter = null;
	String[] data = { "休闲", "射击游戏", "战争游戏", "自由", "火爆游戏", "角色扮演", "网页游戏",
			"体育竞技", "益智游戏", "动漫游戏" };
	private ArrayList<HashMap<String, Object>> mData;

	// 处理handler接收到的消息的
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				// 创建数据
				categoryAdapter = new GamesCategoryAdapter(ListView_tab.this,
						gamesCategoryList);
				list.setAdapter(categoryAdapter);
				progressDialog.dismiss();
				break;
			case MSG_FAILURE:
				progressDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ListView_tab.this);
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
	 * 多线程内异步获取服务器上的游戏分类，通过handler去刷新ui操作。
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// A null return and a thrown exception both lead to the failure alert.
				gamesCategoryList = WebHelper.getGameCategory(ListView_tab.this);
				if (gamesCategoryList != null) {
					// The ListView goes along as the message object, but the handler reads only
					// msg.what.
					mHandler.obtainMessage(MSG_SUCCESS, list).sendToTarget();
				} else {
					mHandler.obtainMessage(MSG_FAILURE, list).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.obtainMessage(MSG_FAILURE, list).sendToTarget();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_tab);
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
		progressDialog.setIcon(R.drawable.icon);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		if (mThread == null) {
			mThread = new Thread(runnable);
			// 启动线程
			mThread.start();
		}
		// The worker is already running here; the handler runs on the UI thread, so it cannot use
		// list before onCreate returns.
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row position indexes gamesCategoryList directly because the adapter was built from that
		// same list.
		GamesCategory p = gamesCategoryList.get(position);
		// 使用Intent携带参数传递
		Intent intent = new Intent();
		intent.setClass(ListView_tab.this, listViewDetailed.class);
		// Bundle方式传递
		Bundle mBundle = new Bundle();
		// Only the type id is passed on; the next screen gets nothing else about the category.
		mBundle.putString("type_id", p.getTypeId());
		// 可以传递Bundle
		intent.putExtras(mBundle);
		// 通过Intent传递信息并启动
		startActivity(intent);
	}
}
