/*
 * Binds a list of GameInfo rows to grid cells and runs per-row APK downloads. getView fills a
 * cached GridHolder and wires the row's button. The first press starts a thread running
 * downLoadFile, which copies the HTTP stream to /sdcard/9twan/<name>.apk and posts progress
 * through sendMsg to handler. A second press clears the row's flag, which ends the copy loop.
 * handler, bound to the Looper of the thread that built the adapter, updates the row's bar and
 * percentage, and once progress equals the length it resets the row and opens the package
 * installer. A separate path, startDownload and pauseDownload, keeps one DownLoader per URL and
 * reports chunk sizes to multidownloadHandler.
 */
package com.cymevik.twan.adapter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevik.twan.AsyncBitmapLoader;
import com.cymevik.twan.DownloadService;
import com.cymevik.twan.R;
import com.cymevik.twan.bo.GameInfo;
import com.cymevik.twan.dao.DownLoader;
import com.cymevik.twan.util.InstallReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamesInfoListAdapter extends BaseAdapter {
	private Context context;
	private Context mContext;

	private List<GameInfo> list;
	private LayoutInflater mInflater;
	private AsyncBitmapLoader asyncBitmapLoader;
	private DownloadService.DownloadBinder binder;

	private boolean binded;
	public static int flag = 0;
	String fileUrl = null;
	/**
	 * The row that handler touched last; handler overwrites it from msg.obj on every progress
	 * message, so it only ever holds the most recent row.
	 */
	GridHolder holders = new GridHolder();

	private NotificationManager notificationManager = null;
	private Intent intent = null;
	private PendingIntent pendingIntent = null;
	private Notification notification = null;
	int DownedFileLength;
	int FileLength;
	int fileSize;
 
	public volatile boolean isPause; // the download thread reads it

	public GamesInfoListAdapter(Context c) {
		context = c;
	}

	/**
	 * Must be called before the adapter is attached to a view, because getCount reads list and
	 * getView uses the inflater created here; before this call both are null.
	 */
	public void setList(List<GameInfo> list) {
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView through the GridHolder stored in its tag, so the findViewById lookups run
	 * only when a cell is first inflated; every call still rebinds the text, rating, icon and
	 * click listener because a recycled cell may have shown another game.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		asyncBitmapLoader = new AsyncBitmapLoader();
		
		// 通过converView判断是否加载资源
		final GridHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_item, null);
			// 获取图片资源的id
			holder = new GridHolder();
			holder.appImage = (ImageView) convertView.findViewById(R.id.itemImage_logo);

			holder.appName = (TextView) convertView.findViewById(R.id.itemText_name);
			holder.appNet = (TextView) convertView.findViewById(R.id.itemText_type_name);
			holder.btns = (ImageButton)convertView.findViewById(R.id.btns);
			holder.size = (TextView)convertView.findViewById(R.id.tv_game_size);
			holder.pro = (ProgressBar)convertView.findViewById(R.id.progressBar1);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_size);
			holder.ratingBarScore = (RatingBar) convertView.findViewById(R.id.ratingBar_score);
			convertView.setTag(holder);//保存到缓存里面
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		
		asyncBitmapLoader = new AsyncBitmapLoader();
		
		GameInfo gameInfo = list.get(position);
		// 显示名称
		holder.appName.setText(gameInfo.getName());
		// 显示种类名
		holder.appNet.setText(gameInfo.getTypeName());
		holder.size.setText(gameInfo.getSize());
		// The score string must parse as a float; any other text makes Float.parseFloat throw and
		// the cell is not built.
		holder.ratingBarScore.setRating(Float.parseFloat(gameInfo.getSourceScore()));
		// The download URL rides on the button's tag, and onClick reads it back with v.getTag(),
		// so the listener needs no reference to gameInfo.
		holder.btns.setTag(gameInfo.getDownLoadFileUrl());
		
	
		 final String gameName = gameInfo.getName(); 
		 final String gameID =gameInfo.getGameid();
		String iconFilePath=gameInfo.getLogo_url();
		// 去掉图片地址中的查询参数
		int queryIndex = iconFilePath.indexOf("?");
		if (queryIndex >= 0) {
			iconFilePath=iconFilePath.substring(0, queryIndex);
		}
		Bitmap iconFile = asyncBitmapLoader.loadDrawable(holder.appImage, iconFilePath,
				new AsyncBitmapLoader.ImageCallback() {

					public void imageLoaded(ImageView imageView, Bitmap imageDrawable) {
						holder.appImage.setImageBitmap(imageDrawable);//显示图片.绘制到imageView上.
						
					}
				});
		// A null from loadDrawable leaves the placeholder icon until the callback above sets the
		// bitmap; a non-null return shows gameInfo's own getDownloadBitmap() rather than the
		// returned bitmap.
		if (iconFile == null) {
			holder.appImage.setImageResource(R.drawable.icons);
		} else {
			if (iconFilePath!=null){
				holder.appImage.setImageBitmap(gameInfo.getDownloadBitmap());
			}
		}

		holder.btns.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				
				// A flag of 0 means the row is idle: the press swaps the rating for the progress
				// bar and percentage and then starts a worker thread for this row's URL.
				if (holder.flag == 0){
				holder.ratingBarScore.setVisibility(View.GONE);
				holder.pro.setVisibility(View.VISIBLE); 
				holder.textView.setVisibility(View.VISIBLE);

				
				boolean sdCardExist = Environment.getExternalStorageState()
						.equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
				
				final String downloadUrl = (String)v.getTag();
						final Thread run = new Thread(){
							int count = 0; 

						public void run(){
							Log.v("ccf", "onClick");
							try {
								downLoadFile(context,downloadUrl,gameID,gameName,holder);

							} catch (Exception e) {           
								e.printStackTrace();
							
							}
						}
					};
				
				// A press lets downloads run again after pause(); the row's flag is set before the
				// start, since the copy loop reads it.
				isPause=false;
				holder.flag = 1;
				run.start();    // 开启线程，启动DOWNLOAD
				Toast.makeText(context, "开始下载" + gameName, Toast.LENGTH_SHORT).show();
				
				holder.btns.setBackgroundResource(R.drawable.tab_out);
				
				}else {
					if(Thread.currentThread()!=null){ 
						isPause=false;
						Thread.interrupted();
					}
					// A press while flag is 1 sets it to 0, so the worker's copy loop exits after
					// its current chunk and the button shows the install image again.
					holder.btns.setBackgroundResource(R.drawable.tab_install);
					holder.flag = 0;
					}
			} 
		});

		return convertView;
	}

	public void saveBmpToSd(ImageView bm,String url) {
		Log.i("TAG", "saveBmpToSd" + url);
		if (bm==null){
			Log.w("TAG", " trying to savenull bitmap");
			return;
		}
	}
 
	/**
	 * Per-cell view cache kept in the cell's tag; it is also the message object that ties each
	 * progress message to the row it updates.
	 */
	private class GridHolder {

		ImageView appImage;// logo
		TextView appName;// 游戏名
		TextView appNet;// 种类名
		TextView size;
		ProgressBar pro;
		ImageButton btns;
		TextView textView;
		RatingBar ratingBarScore;
		volatile int flag; // 1 while this row's download runs; the download thread reads it

	}
 
	/**
	 * Sets the single flag that every row's copy loop checks, so one call stops all running
	 * downloads after their current chunk; the next button press clears it again.
	 */
	public void pause() {
		isPause = true;
	}

	public void resume() {
		isPause = false;
	}
	

	/**
	 * Runs on the worker thread and blocks until the copy ends. It records gameID in
	 * InstallReceiver.game_id before anything else and returns the target File whether the copy
	 * finished, stopped early or hit an IOException or malformed URL.
	 */
	public File downLoadFile(Context context,String httpUrl,String
			gameID,String gameName, final GridHolder holder) {
		InstallReceiver.game_id=gameID;
		
		String fileName = gameName+".apk";
		File tmpFile = new File("//sdcard//9twan");
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}
		
		final File file = new File("//sdcard//9twan//"+fileName);
		// Rejects names that resolve outside the folder: a gameName such as "../x" canonicalizes
		// to /sdcard/x.apk, which does not start with the folder path plus the separator.
		if (!isInDir(tmpFile, file)) {
			throw new RuntimeException("invalid file name");
		}
		
		try {
			URL myURL= new URL(httpUrl);
			try {
				HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
				InputStream is = conn.getInputStream();
				// Lengths of this download alone: other rows may download at the same time.
				int FileLength = conn.getContentLength();
				
				// A known length is required: it becomes the progress bar's maximum and the
				// divisor of the percentage in handler, so an unknown length (-1) stops here.
				if (FileLength <= 0) {
					throw new RuntimeException("无法获取文件的大小");
				}
				if (is == null) {	
					throw new RuntimeException("stream is null");
				}
				// 将网络资源写入FileOutputStream中的
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				// 将输入流中的内容写入输出流中...
				int DownedFileLength = 0;   // DownFileLength才是真正下载好的文件大小
				// Message 0 sets the bar maximum; each later message 1 carries the running total,
				// e.g. after three full 1024-byte reads arg1 is 3072.
				sendMsg(0, holder, DownedFileLength, FileLength); // 开始下载
				do {     
					int numread = is.read(buf);
					if (numread == -1) {
						break;
					} 
					fos.write(buf, 0, numread);
					DownedFileLength += numread;
					// 消息带着此刻已下载的长度，真正处理 UI 更新...会采用消息队列.
					sendMsg(1, holder, DownedFileLength, FileLength);
				} while (holder.flag == 1 && !isPause); // the row's button or pause() stops it
			
			
				try {
					// 完成后关闭流
					is.close();
					is = null; // nothing more is read below
		
					
				} catch (Exception ex) {
					Log.e("tag", "error: " + ex.getMessage(), ex);
				}
				
				
				conn.connect();
				double count = 0;
				if (conn.getResponseCode() >= 400) {
					Toast.makeText(context, "出错", Toast.LENGTH_SHORT)
							.show();
				} else {
					
					while (count <= 100 && is != null) {
						int numRead = is.read(buf);
						if (numRead <= 0) {
							break;
						}
						fos.write(buf, 0, numRead);
					}
				}
				conn.disconnect();
				fos.close();
				
				return file;
			} catch (IOException e) {

				e.printStackTrace();
			}
		} catch (MalformedURLException e) {

			e.printStackTrace();
		}
		return file;
	}
	

	/**
	 * Compares canonical paths; appending the separator keeps a sibling such as /sdcard/9twanX
	 * from passing as inside /sdcard/9twan. Any IOException counts as outside.
	 */
	private static boolean isInDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Packs one update: what is the phase (0 start, 1 progress), obj the row, arg1 the bytes so
	 * far and arg2 the total; sendMessage hands it to handler's thread, so views are only touched
	 * there.
	 */
	private void sendMsg(int flag , GridHolder holder, int downed, int length) {

		Message msg = new Message();
		msg.what = flag;
		msg.obj = holder;
		msg.arg1 = downed;
		msg.arg2 = length;
		handler.sendMessage(msg);
	
	}

	private Handler handler = new Handler(){

		
		public void handleMessage(Message msg) {

			if(!Thread.currentThread().isInterrupted()){
				 
			switch(msg.what){
			// Case 0 falls through into case 1, so the first message both sets the maximum and
			// shows 0%.
			case 0:	// 初始化
				holders = (GridHolder) msg.obj;
				holders.pro.setMax(msg.arg2);
				// 初始化后同样更新进度
			case 1:
			holders = (GridHolder) msg.obj;
			holders.pro.setProgress(msg.arg1);
			// Multiplying as a long avoids int overflow. With 30,000,000 of 40,000,000 bytes,
			// 30,000,000*100 exceeds Integer.MAX_VALUE, while the long result gives 75. arg2 is
			// positive because downLoadFile rejects lengths of zero or less.
			int result= (int) ((msg.arg1*100L)/msg.arg2);              // 长度（百分比）...
			holders.textView.setText(result+"%");
			
			// Progress reaches the maximum only when every byte of the content length has been
			// counted; a paused or stopped copy never gets here, so the install prompt opens only
			// after a full download.
			if(holders.pro.getProgress() == holders.pro.getMax()) {
				
				holders.ratingBarScore.setVisibility(View.VISIBLE);
				holders.pro.setVisibility(View.GONE);
				holders.textView.setVisibility(View.GONE);
				holders.btns.setBackgroundResource(R.drawable.uninstall);
				holders.flag = 0;

				// The path is rebuilt from the name text the row shows now, and the file is opened
				// only if that path stays inside the download folder.
				File files = new File("/sdcard/9twan/"+holders.appName.getText()+".apk");    //下载文件的地址
				if (isInDir(new File("/sdcard/9twan"), files)) {
					openFile(context,files);
				}
			   }

			break;	
		
			case 2: // 安装
				
				holders.ratingBarScore.setVisibility(View.VISIBLE);
				holders.pro.setVisibility(View.GONE);
				holders.textView.setVisibility(View.GONE);
				holders.btns.setBackgroundResource(R.drawable.tab_install);       //换成安装的图片...
				break;
			case -1:
				String error = msg.getData().getString("error");
				Toast.makeText(context, error, Toast.LENGTH_LONG).show();
				break;
			}
			}
			super.handleMessage(msg);
		}

	};
   
	
	/**
	 * Asks the system to install the APK through ACTION_VIEW with the package-archive MIME type;
	 * FLAG_ACTIVITY_NEW_TASK lets the call work from a context that is not an Activity.
	 */
	public static void openFile(Context context,File file){

	  Intent intent = new Intent();
	  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  //定义了行为，后续的内容根据这个行为进行操作的。
	  intent.setAction(android.content.Intent.ACTION_VIEW);
	  intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
	  context.startActivity(intent);
 }

	private static final String SD_DIR="/mnt/sdcard/9twan";
	/**
	 * Both maps are keyed by download URL; a bar and its DownLoader are removed together when that
	 * download completes.
	 */
	private Map<String, ProgressBar> bars = new HashMap<String, ProgressBar>();
	private Map<String, DownLoader> downLoaders = new HashMap<String, DownLoader>();

	
	 /**
	  * Handles only what 1, where arg2 is one chunk's byte count added to the URL's bar. When the
	  * bar is full it shows a toast, removes the bar from its LinearLayout parent, deletes the
	  * saved info for the URL and closes that loader's database. Other codes, such as the what 0
	  * from startDownload, do nothing here.
	  */
	 private Handler multidownloadHandler = new Handler() {
		 
		 @Override
		 public void handleMessage(Message msg) {
			 if(msg.what==1){
				 int size = msg.arg2;
				 String url = (String) msg.obj;
				 ProgressBar bar = bars.get(url);
				 if(bar!=null){
					 bar.incrementProgressBy(size);//增加进度条的进度...
					 
					 if(bar.getProgress()==bar.getMax()){ //下载完成后清除进度条并从map中移除
						 Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
						 LinearLayout layout = (LinearLayout) bar.getParent();//从父容器中把ProgressBar移除
						 layout.removeView(bar);
						 bars.remove(url);
						 downLoaders.get(url).deleteInfo(url);
						
						DownLoader loader = downLoaders.remove(url);//把DownLoader从downLoaders装载的map中移除
						loader.closeDB();//释放..系统资源
					 } 
				 }			
			 }
		 }};

	/**
	 * 启动下载,并设置这个下载任务的处理Handler.
	 * @param urlString // URL路径
	 */
	 public void startDownload(String urlString){
		 int threadCount = 3;
		 
		 // Reuses the URL's DownLoader across calls, and isDownloading keeps repeated clicks from
		 // starting it twice; getDownloadInfo runs before download so the loader starts from its
		 // stored state.
		 DownLoader downLoader = downLoaders.get(urlString);
		 if(downLoader==null){//第一次下载该资源
			 downLoader = new DownLoader(urlString,
		    SD_DIR, threadCount, context, multidownloadHandler);
			 downLoaders.put(urlString, downLoader);// 添加到下载器
		 }
		 if(!downLoader.isDownloading()){ //避免重复点击时重复启动下载
			 downLoader.getDownloadInfo();//从数据库中获取下载的信息
			 Message msg = new Message();
			 msg.what = 0;
			 multidownloadHandler.sendMessage(msg);
			 downLoader.download();//开始下载
		 }
	 }


	 /**
	  * Needs an earlier startDownload for the same URL, since only that call puts a loader into
	  * the map.
	  */
	 public void pauseDownload(String urlString){
		 DownLoader downloader = downLoaders.get(urlString);
		 downloader.pause();//停止下载
	 }
}
