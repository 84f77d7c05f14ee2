/*
 * Shows the newest games in a grid, narrowed by the type_id from the launching Intent's extras
 * when one is present. onCreate shows a cancelable progress dialog and starts a worker thread,
 * which fetches up to 20 "latest" entries into the shared list field and then messages the
 * handler. On the UI thread the handler binds the list, shows a toast that the category is empty,
 * or shows a connection-failure alert, and it dismisses the dialog in each case. Tapping a cell
 * opens GamesInfoDetail with that game's fields in a Bundle.
 */
package com.cymevik.twan;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.cymevik.twan.adapter.GamesInfoListAdapter;
import com.cymevik.twan.bo.GameInfo;
import com.cymevik.twan.util.WebHelper;

import java.util.ArrayList;

/**
 * 服务器返回的下载列表
 * ClassName:ListMyData
 */
public class ListMyData extends ActivityGroup implements View.OnClickListener {
	/** 分别为请求成功和失败的消息标识 */
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;
	private Thread mThread;
	private ProgressDialog progressDialog;
	private ArrayList<GameInfo> list;
	private GridView gridview;
	private GamesInfoListAdapter adapter;
	// 处理handler接收到的消息的
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				// From the worker's side a non-null empty result counts as success, but here it
				// produces the "no games in this category" toast instead of an empty grid.
				if (list != null && list.size() != 0) {
					adapter.setList(list);
					gridview.setAdapter(adapter);
				} else {
					Toast.makeText(getApplicationContext(), "该类型栏目下还没有添加相关的游戏",
							Toast.LENGTH_SHORT).show();
				}
				progressDialog.dismiss();
				break;
			case MSG_FAILURE:
				progressDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ListMyData.this);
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
	 * 多线程内异步获取服务器上的下载列表，通过handler去刷新ui操作。
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				String typeId = null;
				// A missing extras bundle or a missing type_id leaves typeId null, and it is
				// passed unchanged as the last getGameList argument.
				Bundle mBundle = ListMyData.this.getIntent().getExtras();
				if (mBundle != null) {
					typeId = mBundle.getString("type_id");
				}
				// The page argument is null here, unlike the paged top-games screen that sends a
				// page number.
				list = WebHelper.getGameList(ListMyData.this, "latest", null,
						"20", null, typeId);
				if (list != null) {
					mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
				} else {
					mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
				}
			} catch (Exception e) {
				// Any exception from the fetch ends in the same failure alert as a null result.
				e.printStackTrace();
				mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listdata);
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		progressDialog.setIcon(R.drawable.icon);
		if (mThread == null) {
			mThread = new Thread(runnable);
			// 启动线程
			mThread.start();
		}
		gridview = (GridView) findViewById(R.id.gridview1);
		adapter = new GamesInfoListAdapter(this);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list directly; the adapter was given this same list, so cell i
				// is entry i.
				GameInfo p = list.get(position);
				// 使用Intent携带参数传递
				Intent intent = new Intent();
				intent.setClass(ListMyData.this, GamesInfoDetail.class);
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

	public void onClick(View v) {
	}
}
