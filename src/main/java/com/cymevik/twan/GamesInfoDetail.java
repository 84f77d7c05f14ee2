/*
 * Shows one game's details from the intent extras, loads its related games and album pictures on a
 * background thread, and downloads its package to external storage with a progress bar and a
 * notification. onCreate finds the views in init and then initData fills them, starts the detail
 * fetch and wires the buttons. The worker threads report back by posting what-codes: downLoadFile
 * posts 0, 1, 2 and -1 to handler, and the fetch runnable posts MSG_SUCCESS to mHandlerRelated;
 * both handlers update views on the main thread. The shared isPause flag is set before the
 * download thread starts and cleared by the close icon or the finish message, which ends the copy
 * loop.
 */
package com.cymevik.twan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevik.twan.adapter.ImageAdapter;
import com.cymevik.twan.adapter.RelatedGameListAdapter;
import com.cymevik.twan.bo.GameInfo;
import com.cymevik.twan.bo.GamesAlbum;
import com.cymevik.twan.util.WebHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏详情展示界面
 */

public class GamesInfoDetail extends Activity implements OnItemClickListener,
		OnClickListener {

	private Context context;
	private TextView descTv;
	private ImageView logoImg;
	private TextView nameTv;
	private TextView sizeTv;
	private TextView typeNameTv;
	private TextView authorTv;
	private RatingBar ratingBarScore;
	private ImageButton downloadBtn;
	private String gameID;
	private String gameName;
	private ImageButton updates;
	private TextView loadingTv;
	private TextView imageText;
	private ArrayList<GameInfo> list;
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;
	private RelatedGameListAdapter adapter;
	private Thread mThread;
	private Thread mThreadAlbum;
	private GridView gridview;
	public Button btn;
	private int selectItem;
	public static ImageAdapter imageAdapter;
	private ImageView backa;
	private ImageView sou;
	private ImageView backc;
	private ImageView image_back;
	/**
	 * Bitmaps offered for sharing; getImageList adds one built-in picture, and the share case
	 * reads index Math.abs(imgFlag), which stays 0 in the code here.
	 */
	public ArrayList<Bitmap> imageList = new ArrayList<Bitmap>();
	private ImageView shares;
	private Gallery images_ga;
	TextView mTextView;
	TextView mTextViews;
	/**
	 * Static, so shared by every instance of this screen; init stores the placeholder picture
	 * under the key "background_on_load".
	 */
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	/**
	 * Static toggle for the description's expanded state, flipped in onClick; being static, it
	 * carries over between instances of this screen.
	 */
	public static int flag = 0;
	/**
	 * 进度条
	 */
	private ProgressBar progressBars;
	private ImageView im_close;
	/**
	 * True keeps the download's do-while loop reading; false stops it after the chunk being read.
	 */
	public volatile boolean isPause; // the download thread reads it
	/**
	 * Index of the gallery item selected last; GalleryWhetherStop compares it after a one-second
	 * delay.
	 */
	private int num = 0;
	int fileSize;

	/**
	 * Fixed picture addresses for the gallery, indexed by the selected position.
	 */
	List<String> urls = new ArrayList<String>();
	/**
	 * Filled by GalleryWhetherStop with the settled item's address and its neighbours' addresses.
	 */
	List<String> url = new ArrayList<String>();
	private int imgFlag = 0;

	private GameInfo gameInfo = null; // 存储游戏的一些信息,包括id，名字，描述等等

	private final String TAG = "GamesInfoDetail";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_info_detail);
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.round_loading);
		btn = (Button) findViewById(R.id.loadingBtn);
		btn.startAnimation(anim);
		// init must run first because initData writes to the views it finds.
		init();
		initData();
	}

	/**
	 * 初始化
	 */
	public void initData() {
		// The application context outlives this screen and is passed to the download thread for
		// opening the package.
		context = getApplicationContext();
		Bundle mBundle = getIntent().getExtras();

		// Each key matches one the grid click handler below puts into the bundle, so a related
		// game opens with the same fields.
		gameID = mBundle.getString("ID");
		gameName = mBundle.getString("gameName");
		String typeName = mBundle.getString("typeName");
		String score = mBundle.getString("score");
		String logo = mBundle.getString("logo_url");
		String downloadUrl = mBundle.getString("download_url");
		String authorName = mBundle.getString("authorName");
		String size = mBundle.getString("size");
		mBundle.getString("desc");
		// the logo is fetched off the UI thread
		logoImg.setImageBitmap(new AsyncBitmapLoader().loadDrawable(logoImg, logo,
				new AsyncBitmapLoader.ImageCallback() {
					public void imageLoaded(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				}));
		// The download address rides on the button's tag and is read back in its click handler.
		downloadBtn.setTag(downloadUrl);
		nameTv.setText(gameName);
		sizeTv.setText("(" + size + ")");
		typeNameTv.setText(typeName);
		authorTv.setText(authorName);
		// Runs of three spaces become non-breaking space entities because Html.fromHtml collapses
		// plain whitespace.
		descTv.setText(Html.fromHtml(mBundle.getString("desc").replaceAll("   ", "&#160;")));
		// Float.parseFloat throws NumberFormatException on a non-numeric score and
		// NullPointerException when the extra is missing.
		ratingBarScore.setRating(Float.parseFloat(score));
		downloadBtn.setOnClickListener(new OnClickListener() {
			/**
			 * 点击打开下载或安装界面!
			 */
			public void onClick(View v) {
				// Swaps the buttons for the progress bar and close icon; handler case 2 swaps them
				// back.
				progressBars.setVisibility(View.VISIBLE);
				updates.setVisibility(View.GONE);
				downloadBtn.setVisibility(View.GONE);
				im_close.setVisibility(View.VISIBLE);
				if (!Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					Toast.makeText(context, "没有SD卡", 1000).show();
				}

				final String downloadUrl = (String) v.getTag();
				final Thread thread = new Thread() {
					public void run() {
						showNotification();
						try {
							File apkFile = downLoadFile(context, downloadUrl, gameName);
							if (apkFile != null) { // a stopped or failed download is no package
								openFile(context, apkFile);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					private void showNotification() {
						nm.notify(NOTIFICATION_ID, notification);
					}
				};
				// Must be set before start(): the do-while tests isPause after its first chunk, so
				// started with false it would stop after 1024 bytes.
				isPause = true; // the copy loop runs until the end or the close icon
				thread.start();

				Toast.makeText(GamesInfoDetail.this.context, "开始下载" + gameName, Toast.LENGTH_SHORT).show();
			}

		});

		updates.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {// 没有更新
				Toast.makeText(GamesInfoDetail.this.context, "没有可用的更新", 2000)
						.show();
			}
		});

		adapter = new RelatedGameListAdapter(this);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions match the list handed to the adapter in mHandlerRelated.
				GameInfo gameInfo = list.get(position);

				Intent intent = new Intent();
				intent.setClass(GamesInfoDetail.this, GamesInfoDetail.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("ID", gameInfo.getGameid());
				mBundle.putString("gameName", gameInfo.getName());
				mBundle.putString("typeName", gameInfo.getTypeName());
				mBundle.putString("authorName", gameInfo.getAuthor());
				mBundle.putString("score", gameInfo.getSourceScore());
				mBundle.putString("logo_url", gameInfo.getLogo_url());
				mBundle.putString("size", gameInfo.getSize());
				mBundle.putString("desc", gameInfo.getDescription());
				mBundle.putString("download_url", gameInfo.getDownLoadFileUrl());
				intent.putExtras(mBundle);
				// Reopens this same screen for the chosen game; CLEAR_TOP removes any activities
				// above an existing GamesInfoDetail in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				Log.v(TAG, "onItemClick() gameInfo:" + gameInfo);
			}

		});

		// Used only as the parser for the album and related arrays in the fetch runnable.
		gameInfo = new GameInfo();

		// Starts the detail fetch once per instance.
		if (mThread == null) {
			Log.v(TAG, "mThread null");
			mThread = new Thread(runnable);
			mThread.start();
		}

		getImageList();

	}

	private void getImageList() {

		Bitmap image = BitmapFactory.decodeResource(
				getResources(), R.drawable.shrpe);
		imageList.add(image);

	}

	// 初始化控件
	private void init() {
		loadingTv = (TextView) findViewById(R.id.tv_loading);
		imageText = (TextView) findViewById(R.id.imageText);
		gridview = (GridView) findViewById(R.id.gridview);
		descTv = (TextView) findViewById(R.id.tv_games_desc);
		logoImg = (ImageView) findViewById(R.id.itemImage_logo);
		progressBars = (ProgressBar) findViewById(R.id.progressBarsd);
		backa = (ImageView) findViewById(R.id.backa);
		backc = (ImageView) findViewById(R.id.backc);
		sou = (ImageView) findViewById(R.id.sou);
		downloadBtn = (ImageButton) findViewById(R.id.btns_install);// 下载
		updates = (ImageButton) findViewById(R.id.updates);// 更新
		nameTv = (TextView) findViewById(R.id.itemText_name);
		sizeTv = (TextView) findViewById(R.id.tv_game_size);
		typeNameTv = (TextView) findViewById(R.id.itemText_type_name);
		authorTv = (TextView) findViewById(R.id.tv_author_name);
		im_close = (ImageView) findViewById(R.id.im_close);// 右上角 关闭图标
		ratingBarScore = (RatingBar) findViewById(R.id.ratingBar_score);
		Bitmap image = BitmapFactory.decodeResource(
				getResources(), R.drawable.default_movie_post);
		// Placeholder picture kept in the shared cache.
		imagesCache.put("background_on_load", image);
		// init gallery pictures
		images_ga = (Gallery) findViewById(R.id.gallery);
		mTextView = (TextView) findViewById(R.id.tv_games_desc);
		mTextViews = (TextView) findViewById(R.id.ims);
		// image view for share
		shares = (ImageView) findViewById(R.id.shares);
		
		// The notification is built once here, shown by the download thread and cancelled in
		// handler case 2 under NOTIFICATION_ID.
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
        notification = new Notification(R.drawable.icon, "下载中", System.currentTimeMillis());  
        notification.contentView = new RemoteViews(getPackageName(), R.layout.notification);
	
		sou.setOnClickListener(this);
		backc.setOnClickListener(this);
		backa.setOnClickListener(this);
		shares.setOnClickListener(this);
		mTextView.setOnClickListener(this);
		mTextViews.setOnClickListener(this);
		im_close.setOnClickListener(this);

		// The description starts collapsed at three lines; onClick switches between eight and
		// four.
		mTextView.setMaxLines(3);
		images_ga.setUnselectedAlpha(0.4f);
		urls.add("http://s200.baoruan.com/download/2011/07/05/baoruan.com_2228d_src.jpg");
		urls.add("http://file.mumayi.com/forum/201108/30/101803xgukelvldv3kr4bx.jpg");
		urls.add("http://www.76sj.com/uploads/201205/a7ec808fd3a49faf242dfdb4d83e491a.png");
		urls.add("http://www.76sj.com/uploads/201206/1f35240e562707619eafc2b6215e9288.png");
		urls.add("http://hiphotos.baidu.com/baidu/pic/item/8601a18b87d6277f6e46217628381f30e924fc2c.jpg");

		imageAdapter = new ImageAdapter(this);

		images_ga.setOnItemClickListener(this);
		// set selected listener
		images_ga.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Tells the adapter which item to highlight.
				GamesInfoDetail.imageAdapter.setSelectItem(arg2);

				num = arg2;
				GalleryWhetherStop();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

	}

	/**
	 * Waits one second after a selection and acts only if the selection has not changed since.
	 * Example: selecting 2 then 3 within a second makes the first thread see num 3, not 2, and do
	 * nothing; the second adds urls[3], urls[2] and urls[4]. At num 0 only urls[0] and urls[1] are
	 * added. It then posts what 1, which mHandlerRelated's switch passes to its default branch.
	 */
	private void GalleryWhetherStop() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {

					int current = num;
					Thread.sleep(1000);
					if (current == num) {
						// get image list of current focus icon
						url.add(urls.get(num));

						if (num != 0 && urls.get(num - 1) != null) {
							url.add(urls.get(num - 1));
						}

						if (num != urls.size() - 1 && urls.get(num + 1) != null) {
							url.add(urls.get(num + 1));
						}

						Message m = new Message();
						m.what = 1;
						mHandlerRelated.sendMessage(m);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Gallery taps arrive here (registered in init) and change nothing; selection changes go
	 * through the OnItemSelectedListener instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * 定义图片按钮的点击的事件
	 */
	public void onClick(View v) {

		// Navigation: backa and backc return to MyTab with CLEAR_TOP, sou opens Category_tab; each
		// finishes this screen.
		switch (v.getId()) {
		case R.id.backs:
			Intent intent = new Intent();
			intent.setClass(GamesInfoDetail.this, MyTab.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.backc:
			Intent intent3 = new Intent();
			intent3.setClass(GamesInfoDetail.this, MyTab.class);
			intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent3);
			finish();
			break;
		case R.id.backa:
			Intent intent2 = new Intent();
			intent2.setClass(GamesInfoDetail.this, MyTab.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			finish();
			break;
		case R.id.sou:
			Intent intent4 = new Intent();
			intent4.setClass(GamesInfoDetail.this, Category_tab.class);
			startActivity(intent4);
			finish();
			break;
		case R.id.shares:
			try {
				// The bitmap is written to a file first so the share intent can point at it; if
				// writing fails, the error is printed and the share still goes ahead.
				saveMyBitmap(imageList.get(Math.abs(imgFlag)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// shares data now
			Intent sharedata = new Intent(Intent.ACTION_SEND);
			sharedata.setType("image/*");
			sharedata.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file:////sdcard//9tian.png"));
			sharedata.putExtra(Intent.EXTRA_SUBJECT, "分享");
			sharedata
					.putExtra(
							Intent.EXTRA_TEXT,
							"我在#九天宝盒#下载了一款超好玩的游戏，快来下载试玩吧！找游戏，上9天宝盒！http://www.xxxxxx.com/项目测试  测试  测试测试");
			startActivity(Intent.createChooser(sharedata, getTitle()));
			break;
		}

		// Runs on every click, not only on ims: with flag 0 only ims expands to eight lines, but
		// flag becomes 1 either way; with flag 1 any click collapses to four lines.
		if (flag == 0) {
			switch (v.getId()) {
			case R.id.ims:
				mTextView.setMaxLines(8);
				mTextViews.setText("收缩全文显示");
				break;

			}
			flag = 1;
		} else {
			mTextViews.setText("展开全文显示");
			mTextView.setMaxLines(4);
			flag = 0;
		}

		switch (v.getId()) {
		// The download loop sees false after its current chunk; the byte counts then differ, so
		// downLoadFile returns null and nothing is installed.
		case R.id.im_close:
			isPause = false;
			break;
		}

	}

	/**
	 * 分享
	 * 
	 * @param mBitmap
	 * @throws IOException
	 */
	private void saveMyBitmap(Bitmap mBitmap) throws IOException {// 保存位图并且以PNG格式显示图片
		// createNewFile returns false when the file exists; the stream below then overwrites it.
		File f = new File("/sdcard/9tian.png");
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e; // there is nothing to write to
		}
		// PNG is lossless, so the quality value 100 has no effect.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		fOut.close();
	}

	/*
	 * 下载
	 */
	int FileLength;
	/**
	 * The byte counts are written by the download thread and read by handler to draw progress.
	 */
	int DownedFileLength;
	int notification_id=19172439;
	Notification notification;
	GamesAlbum gamesAlbum;
	public File downLoadFile(Context context, String httpUrl, String t_fileName) {

		// getName drops any directory part of the game name; the canonical check below rejects a
		// name that still leads outside the folder.
		String fileName = new File(t_fileName + ".apk").getName();
		File tmpFile = new File("//sdcard//9twan");
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}

		final File file = new File(tmpFile, fileName);
		try {
			// The separator is appended so a sibling folder such as 9twan2 does not pass a bare
			// prefix test.
			String basePath = tmpFile.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(basePath)) {
				throw new IllegalArgumentException("invalid file name");
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("invalid file name", e);
		}
		try {
			URL url = new URL(httpUrl);
			try {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				InputStream inputStream = conn.getInputStream();
				// getContentLength returns -1 when the size is unknown; such downloads are refused
				// because the progress bar and the final length check need the size.
				FileLength = conn.getContentLength();
				Log.v("wjp","FileLength" + FileLength);
				if (FileLength <= 0)
					throw new RuntimeException("无法获取文件的大小");

				if (inputStream == null)
					throw new RuntimeException("stream is null");

				FileOutputStream fos = new FileOutputStream(file);
				byte buf[] = new byte[1024];
				DownedFileLength = 0;
				// Code 0 sets the progress bar's maximum to FileLength, so progress is counted in
				// bytes.
				sendMsg(MSG_SUCCESS);
				do {
					// 循环读取
					int numread = inputStream.read(buf);
					Log.v(TAG, "numread" + numread);
					if (numread == -1) {
						break;
					}
					fos.write(buf, 0, numread);
					DownedFileLength += numread;
					sendMsg(1);
				} while (isPause);
				// Code 2 restores the buttons, clears isPause and cancels the notification.
				sendMsg(2);
				try {
					inputStream.close();
					inputStream = null; // nothing more is read below
				} catch (Exception ex) {
					Log.e("tag", "error: " + ex.getMessage(), ex);
				}
				conn.connect();
				double count = 0.0;
				if (conn.getResponseCode() >= 400) {
					Log.v("Search", "count" + count);
					Toast.makeText(context, "出错", Toast.LENGTH_SHORT).show();
				} else {
					while (true) {
						int numRead = -1;
						if (count > 100) {
							break;
						}
						if (inputStream != null
								&& (numRead = inputStream.read(buf)) > 0) {
							fos.write(buf, 0, numRead);
						} else {
							break;
						}
					}
				}
				conn.disconnect();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				Message error = handler.obtainMessage(-1);
				error.getData().putString("error", "下载失败");
				handler.sendMessage(error);
				sendMsg(2); // the download button comes back
				return null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Example: FileLength 2048 and a stop after one 1024-byte chunk gives 1024 ≠ 2048, so
		// null.
		return DownedFileLength == FileLength ? file : null; // the close icon stops it short
	}

	// 下载成功后打开文件
	public static void openFile(Context context, File games) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(games),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	int count=0;
	
	String fileUrl=null;
	NotificationManager nm;
	ArrayList<GamesAlbum> albumList=new ArrayList<GamesAlbum>();

	
	/**
	 * handler was created on the main thread, so messages sent from the download thread are
	 * handled there.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				
				switch (msg.what) {
				case 0://开始下载
					// FileLength is above zero here, since downLoadFile rejects sizes of zero or
					// less before sending code 0.
					progressBars.setMax(FileLength);
					progressBars.setProgress(DownedFileLength);
					int x = DownedFileLength * 100 / FileLength;
					break;

				case 1://下载中
					progressBars.setProgress(DownedFileLength);
					int y = DownedFileLength * 100 / FileLength;
					break;
				// Reverses the layout changes made by the download click.
				case 2://下载完
					progressBars.setVisibility(View.GONE);
					updates.setVisibility(View.VISIBLE);
					downloadBtn.setVisibility(View.VISIBLE);
					im_close.setVisibility(View.GONE);
					isPause = false;
					nm.cancel(NOTIFICATION_ID); 
					break;
				case -1:
					// Reads the "error" string that downLoadFile put into the message's data
					// bundle.
					String error = msg.getData().getString("error");
					Toast.makeText(context, error, Toast.LENGTH_LONG).show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The same id is passed to notify and to cancel, so the finish message removes the download
	 * notification.
	 */
	final private static int NOTIFICATION_ID = 1;// 定义的通知编号


	/**
	 * 线程方法获取游戏详情
	 */
	private Runnable runnable = new Runnable() {
		// Fetches the game's details, parses the "album" and "related" arrays into albumList and
		// list, and posts MSG_SUCCESS. On any exception nothing is posted and the loading text
		// stays visible.
		public void run() {
			try {
				JSONObject jsonObject = WebHelper.getGameInfo(context, gameID);

				JSONArray jsonArray = WebHelper.getJSONArrayforJSONObject(
						jsonObject, "related");

				JSONArray jsonAlbum = WebHelper.getJSONArrayforJSONObject(
						jsonObject, "album");

				albumList = gameInfo.setJSON2GamesAlbum(context,
						jsonAlbum);

				list = gameInfo.setJSON2GamesRelated(context, jsonArray);

				mHandlerRelated.obtainMessage(MSG_SUCCESS).sendToTarget();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * On MSG_SUCCESS hides the loading text, shows the grid, and gives the related games and album
	 * pictures to their adapters.
	 */
	private Handler mHandlerRelated = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				loadingTv.setVisibility(View.GONE);
				imageText.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
				adapter.setList(list);
				gridview.setAdapter(adapter);
				imageAdapter.setList(albumList); // 加载游戏详细图片集
				images_ga.setAdapter(imageAdapter);

				
				break;
			default:
				break;
			}
		};
	};

}
