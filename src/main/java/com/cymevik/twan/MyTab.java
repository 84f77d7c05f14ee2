/*
 * Runs the home screen: a paged banner that advances on a timer, a grid of recommended games
 * loaded page by page from the server, tab buttons that swap embedded activities into a
 * ViewFlipper, and an options menu. onCreate shows a progress dialog, starts a background fetch,
 * registers the device and reads banner titles, then builds the views. The fetch thread appends to
 * the shared list and posts to mHandler, which fills the grid on the UI thread. Scrolling to the
 * end bumps page and starts another fetch, onStart and onStop start and stop the banner timer, and
 * a second Back press within two seconds exits.
 */
package com.cymevik.twan;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cymevik.twan.adapter.GamesInfoListAdapter;
import com.cymevik.twan.bo.BannerBitmap;
import com.cymevik.twan.bo.GameInfo;
import com.cymevik.twan.log.Logger;
import com.cymevik.twan.util.WebHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MyTab extends ActivityGroup implements View.OnClickListener,GestureDetector.OnGestureListener,View.OnTouchListener,AbsListView.OnScrollListener {
	
	/**
	 * The ids of the options menu's items: Menu.FIRST is 1, so these run 1 to 4.
	 */
	public static final int ITEM0 = Menu.FIRST;
	public static final int ITEM1 = Menu.FIRST + 1;
	public static final int ITEM2 = Menu.FIRST + 2;
	public static final int ITEM3 = Menu.FIRST + 3;
	/**
	 * These are the msg.what values the fetch runnable posts to mHandler: success fills the grid,
	 * failure shows the error dialog.
	 */
	private static final int MSG_SUCCESS=0;// 获取游戏目录成功的标识
	private static final int MSG_FAILURE=1;// 获取游戏目录失败的标识
	/**
	 * Static, so other classes can reach the flipper and the embedded activity manager; onClick
	 * replaces the flipper's child with an embedded activity's decor view.
	 */
	public static ViewFlipper bodyFlipper;
	private  ImageButton imdownload;
	private  ImageButton imcategory;
	public static LocalActivityManager m_ActivityManager;
	private Button btn_sorting;
	private Button btn_date;
	private Button btn_hot;
	private Button btn_groom;
	/**
	 * Static and shared by exit() and mHandlerexit: true only during the two seconds after the
	 * first Back press.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	public  Logger logger;
	private File cache;
	/**
	 * Total game count reported by the server; the fetch thread writes it and onScroll compares it
	 * against the grid's item count.
	 */
	private int totalRows;
	
	private boolean binded;
	
	private DownloadService.DownloadBinder binder;

	BannerBitmap bannerbitmap;
	GestureDetector mGestureDetector;
	
	public Context context;
	
	MyAutoUpdate mMyAutoUpdate;

	public ArrayList<Bitmap> imageList=new ArrayList<Bitmap>();

	private 	ImageView appraise_a,appraise_b,appraise_c,appraise_d;
	
	private static final String TAG = "IndexActivity";
	
	private ViewPager viewPager;//滚动图片

	private GridView gridview;
	
	private GamesInfoListAdapter adapter;
	
	private ProgressBar pb;
	
	/**
	 * Index of the banner page shown; ScrollTask advances it and MyPageChangeListener overwrites
	 * it when the user swipes.
	 */
	private int currentItem=0;//当前图片的索引号
	private String url = "http://203.0.113.10/example/pic/item/f141247490d0e96fb251b963.jpg";
	

	
	int str_id = 0;
	private int imgFlag = 0;
	
	
	private ScheduledExecutorService scheduledExecutorService;
	
	ArrayList<BannerBitmap> GamesBanner=new ArrayList<BannerBitmap>();
	/**
	 * Sized 3 here, so titles also gets length 3, because field initialisers run in order;
	 * onCreate later assigns a new array but titles keeps that length.
	 */
	int[] imageResId=new int[3];//图片id(drawable目录下)
	private String[] titles=new String[imageResId.length];//图片标题
	

	
	private List<View> dots;//图片标题正文的那些点
	
	
	private int lastVisibleIndex; 
	
	
	private TextView tv_title;//图片标题
	
	
	Timer iExit=new Timer();
	/**
	 * Sets isExit back to false and hasTask to true when run.
	 */
	TimerTask task=new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
	
		}
	};
	
	
	/**
	 * Gets the empty messages ScrollTask posts from its executor thread and applies currentItem on
	 * the UI thread, because ViewPager may only be touched there.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(currentItem);//切换当前显示的图片
		};
	};
    
    private Thread mThread;
    
    private List<ImageView> imageViews;//滚动的图片视图集合
    
	/**
	 * Runs on the UI thread after each fetch: the list is handed to the adapter, and the adapter
	 * is attached on page "1" or told the data changed on later pages; either way the progress
	 * dialog is dismissed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SUCCESS:// 获取目录成功
				adapter.setList(list);				
				if(page=="1")
				{
					gridview.setAdapter(adapter);}
				else
				{
					adapter.notifyDataSetChanged();
				}
				progressDialog.dismiss();
				break;
			// Failure closes the spinner and shows a dialog with one confirm button and no
			// listener, so the user can only dismiss it.
			case MSG_FAILURE:// 获取失败
				progressDialog.dismiss();
				
				AlertDialog.Builder builder = 
			          new AlertDialog.Builder(MyTab.this);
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
     * Accumulates every page fetched so far; the grid adapter and the item click listener both
     * index into it.
     */
    private ArrayList<GameInfo> list;

	
	private Handler handlers = new Handler(){
		public void handleMessage(android.os.Message msg) {
			int process = msg.arg1;
		};
	};
    
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		context = this;
		 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
        {

			 setContentView(R.layout.home_tab);
			 
			 
			 // The dialog must exist before the fetch thread starts, because mHandler dismisses it
			 // when the thread posts its result.
			 progressDialog=ProgressDialog.show(MyTab.this, "请稍等...", "获取数据中...", true);
				progressDialog.setIcon(R.drawable.icon);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
			 list=new ArrayList<GameInfo>();
			 //load网络数据
			 mThread=new Thread(runnable);
			 mThread.start();
			 // Registration runs once per process: the static WebHelper flags stay set after a
			 // successful call, so later onCreate calls skip the network request.
			 if (!WebHelper.REGISTER_FLAG_EQUIPMENT)
				{
					
					// The channel, IMEI, MAC and line number are sent with the "install" action.
					String channel ="1";
								
					TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
					String  imei =  tm.getDeviceId();
					String  mac = this.getLocalMacAddress();
					String  mobile_number = tm.getLine1Number();
					String  model = Build.MODEL;
					String  brand = Build.BRAND;
					
					boolean flag = WebHelper.regDevice(this,"install",imei,mac,mobile_number,model,brand,channel);
					
					if(flag)
					{
						WebHelper.REGISTER_FLAG_EQUIPMENT =true;
											}
				}
			// The login call sends today's run count from getRunNumber, and the banner list is
			// fetched inside the same block, so titles are only filled while REGISTER_FLAG is
			// still false.
			if (!WebHelper.REGISTER_FLAG)
			{
				TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
				String  imei =  tm.getDeviceId();
				String  mac = this.getLocalMacAddress();
				
				boolean flag = WebHelper.regDeviceLogin(context,"login",imei,mac,getRunNumber());
				if(flag)
				{
					WebHelper.REGISTER_FLAG =true;
				}

				GamesBanner = WebHelper.getBanner(context);				
				
			if(GamesBanner!=null)
			{
				
				// Each banner's description becomes the title at the same index, and
				// MyPageChangeListener shows it when that page is selected; banners past the
				// three pages have no title.
				for(int i=0;i<GamesBanner.size()&&i<titles.length;i++)
				{
					bannerbitmap=GamesBanner.get(i);
					titles[i]=bannerbitmap.getDescription();	
				}
			  
				
			}else
			{
				Log.i("TAG", "");
			}
			}
			
			
			
			// Creates a "test" directory on external storage if it is not already there.
			cache=new File(Environment.getExternalStorageDirectory(),"test");
			if(!cache.exists())
			cache.mkdirs();
			  

			
			//加载图片资源
			imageResId=new int[]{R.drawable.banner1,R.drawable.banner2,R.drawable.banner3};
					
		//广告条数组
		imageViews=new ArrayList<ImageView>();
	    
		// 点
		dots =new ArrayList<View>();
			
			ImageView imageView;
			// Builds one ImageView per drawable; MyAdapter hands back these same instances instead
			// of creating new ones, so the page count and imageViews.size() stay equal.
			for(int i=0;i<imageResId.length;i++){
			imageView=new ImageView(this);
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		}
		
		
		// Exactly three dots, indexed in step with the banner pages; MyPageChangeListener looks
		// them up by page position.
		dots.add(findViewById(R.id.v_dot0));
		dots.add(findViewById(R.id.v_dot1));
		dots.add(findViewById(R.id.v_dot2));
		
		tv_title=(TextView)findViewById(R.id.tv_title);
		// Shows the first banner's title right away, since onPageSelected does not fire for the
		// first page.
		tv_title.setText(titles[0]);
		
		viewPager=(ViewPager)findViewById(R.id.vp);
		viewPager.setAdapter(new MyAdapter());//设置填充ViewPager页面的适配器
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		
		bodyFlipper = (ViewFlipper)this.findViewById(R.id.body);  
		 m_ActivityManager =getLocalActivityManager();
		 btn_sorting=(Button)findViewById(R.id.btn_sorting);
		 btn_groom = (Button)findViewById(R.id.btn_groom);
		 btn_hot = (Button)findViewById(R.id.btn_hot);
		 btn_date = (Button)findViewById(R.id.btn_date);
		 imdownload = (ImageButton)findViewById(R.id.imdownload);
		 imcategory = (ImageButton)findViewById(R.id.imageButton1);
		 btn_sorting.setOnClickListener(this);
		 imcategory.setOnClickListener(this);
		 btn_groom.setOnClickListener(this);
		 btn_hot.setOnClickListener(this);
		 btn_date.setOnClickListener(this);
		 imdownload.setOnClickListener(this);
		 // The recommend tab starts highlighted; onClick resets and re-highlights the buttons from
		 // here on.
		 btn_groom.setBackgroundResource(R.drawable.weione);
		 btn_groom.setTextColor(getResources().getColor(R.color.black));
		 // Touches on the flipper go to this detector, which calls back onFling; setting
		 // long-clickable lets the flipper keep receiving the rest of each touch.
		 mGestureDetector=new GestureDetector(this);
		 bodyFlipper.setOnTouchListener(this);    
		 bodyFlipper.setLongClickable(true); 
		 
		 mMyAutoUpdate = new MyAutoUpdate(this);
	}
	
		 
	
		// The update check runs on every onCreate, and again from the "check update" menu item.
		mMyAutoUpdate.check();
		 
	    gridview = (GridView) findViewById(R.id.gridview);
	    gridview.setOnScrollListener(this);	    
	    adapter = new GamesInfoListAdapter(MyTab.this);
	    
	    // Copies the tapped game's fields into a bundle for the detail screen; position indexes
	    // the shared list, which the adapter was given.
	    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				GameInfo info=list.get(position);
				Intent intent = new Intent();
				intent.setClass(MyTab.this, GamesInfoDetail.class);
				Bundle mBundle = new Bundle();  
				mBundle.putString("ID", info.getGameid());
				mBundle.putString("gameName", info.getName());
				mBundle.putString("typeName", info.getTypeName());
				mBundle.putString("authorName", info.getAuthor());
				mBundle.putString("score", info.getSourceScore());
				mBundle.putString("logo_url",info.getLogo_url());
				mBundle.putString("size",info.getSize());
				mBundle.putString("desc",info.getDescription());
				mBundle.putString("download_url",info.getDownLoadFileUrl());
				intent.putExtras(mBundle);
				startActivity(intent);}
		});
	    
	}
	
    //创建菜单  
    public boolean onCreateOptionsMenu(Menu menu) {  
        super.onCreateOptionsMenu(menu);  
        menu.add(0, ITEM0, 0, "意见反馈")  
        .setIcon(R.drawable.settings_item_feedback);  
        menu.add(0, ITEM1, 0, "好友分享")  
        .setIcon(R.drawable.settings_item_share);  
        menu.add(0, ITEM2, 0, "检查更新")  
        .setIcon(R.drawable.settings_item_update);
        menu.add(0, ITEM3, 0, "关于我们")  
        .setIcon(R.drawable.settings_item_aboutus);
        menu.findItem(2);  
        return true;  
    }  
	
    /**
     * Each case sends one item of onCreateOptionsMenu to its handler.
     */
    public boolean onOptionsItemSelected(MenuItem item) {  
        switch (item.getItemId()) {  
        case ITEM0 :  
            actionClickMenuItem1();  
            break;  
        case ITEM1 :  
            actionClickMenuItem2();  
            break;  
        case ITEM2 :  
            actionClickMenuItem3();  
            break; 
        case ITEM3 :  
            actionClickMenuItem4();  
            break; 
        default :  
            break;  
        }  
        return super.onOptionsItemSelected(item);  
    }  
    private void actionClickMenuItem1() {             

				// The "message/rfc822" type limits the chooser to apps that can send email.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{"test@gmail.com"});
				i.putExtra(Intent.EXTRA_SUBJECT, "subject goes here");
				i.putExtra(Intent.EXTRA_TEXT, "body goes here");
				startActivity(Intent.createChooser(i, "Select email application."));

	    	
    }
    private void actionClickMenuItem2() {  
    	
    	// Adds the decoded share image on each call, so imageList grows by one entry per share;
    	// imgFlag is 0, so the first entry is the one always saved.
    	getImageList();
	
			try {
				saveMyBitmap(imageList.get(Math.abs(imgFlag)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		Intent intent=new Intent(Intent.ACTION_SEND); 
		
		 intent.setType("image/*"); 
		
		 // This path points at the file that saveMyBitmap has just written.
		 intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file:////sdcard//" +"9tian"+".png"));  

		 intent.putExtra(Intent.EXTRA_SUBJECT, "分享"); 
		
		 intent.putExtra(Intent.EXTRA_TEXT, "我在#九天宝盒#下载了一款超好玩的游戏，快来下载试玩吧！找游戏，上9天宝盒！http://www.xxxxxx.com/项目测试  测试  测试测试");  

		 startActivity(Intent.createChooser(intent, getTitle()));  
      	
    }    

    private void actionClickMenuItem3() {  
    	
		 mMyAutoUpdate.check();
      	
    }  
    
    private void actionClickMenuItem4() {
    	Intent intent = new Intent();
		intent.setClass(MyTab.this, WeDialog.class);
		startActivity(intent);
    	
    }  
    
/**
 * Reads the inflated item's children by position: child 0 is a LinearLayout holding a ProgressBar
 * and then a TextView, and child 1 is a Button; reordering gridview_item would throw
 * ClassCastException here.
 */
private void createDownload(String path){
		
		LayoutInflater inflater=(LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
		LinearLayout item = (LinearLayout) inflater.inflate(R.layout.gridview_item, null);
		LinearLayout progress = (LinearLayout) item.getChildAt(0);
		ProgressBar pb = (ProgressBar) progress.getChildAt(0);
		TextView download_name = (TextView)progress.getChildAt(1);
		Button bt_state = (Button) item.getChildAt(1);

	}

    private void getImageList() {
    	Bitmap image= BitmapFactory.decodeResource(getResources(), R.drawable.shrpe);
    	imageList.add(image);
    }
    /**
     * Writes the bitmap as a PNG to a fixed file on the SD card; createNewFile leaves any existing
     * file in place, and the stream overwrites it. The quality argument of 100 has no effect for
     * PNG.
     */
    private void saveMyBitmap(Bitmap mBitmap) throws IOException {
    	File f = new File("/sdcard/9tian.png");
    	f.createNewFile();
    	FileOutputStream fOut = null;
    	try {
    	fOut = new FileOutputStream(f);
    	} catch (FileNotFoundException e) {
    	e.printStackTrace();
    	throw e; // there is nothing to write to
    	}
    	mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
    	fOut.close();
    	} 
    
    
    /**监听程序下载进度 */
    private void listenProgress() {
		// Polls the bound service every 200 ms and posts each value in arg1; the loop ends when
		// the binder reports cancelled or right after it sends a progress of 100.
		new Thread() {
			
			public void run() {
				while (!binder.isCancelled() && binder.getProgress() <= 100) {
					int process = binder.getProgress();
					Message msg = handler.obtainMessage();
					msg.arg1 = process;
					handler.sendMessage(msg);
					if(process == 100)
						break;
					try {		
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			};
		}.start();
	}
    
    
    /**
     * 轮播切换任务
     */
	private class ScrollTask implements Runnable{
    	
        public void run() {
            synchronized (viewPager) {
            	
            	System.out.println("currentItem: "+currentItem);
            	// The index wraps with the modulo: with three images, 0 goes to 1, 1 to 2, and 2
            	// back to 0. The lock on viewPager keeps this update from running twice at once.
            	currentItem=(currentItem+1)%imageViews.size();
                handler.obtainMessage().sendToTarget();
            }
        }
        
    }
	
    
    
    
	/**
	 * 当Activity不可见时，停止自动展播
	 */
	
	protected void onStop() {
        // 当Activity不可见的时候停止切换
		scheduledExecutorService.shutdown();
		
        // The executor was created in onStart, so shutting it down here stops the timer while the
        // screen is hidden; onStart creates a new one next time.
        super.onStop();
    }
   
	
	/**
	 * 当Activity显示出来后，每两秒钟切换一次图片显示
	 */
	
	protected void onStart() {
        // 每隔2秒钟切换一张图片
    	scheduledExecutorService=Executors.newSingleThreadScheduledExecutor();
        // 当Activity显示出来后，每两秒钟切换一次图片显示
    	scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
        super.onStart();
        super.onStart();
    }
    
    /**
     * ViewPager适配器
     */
	private class MyAdapter extends PagerAdapter{

		
		//有多少个切换页
		
		public int getCount() {

			// The page count comes from the drawable ids, which have the same length as
			// imageViews.
			return imageResId.length;
		}

		/**
		 * 销毁条目
		 */
		
		public void destroyItem(View container, int position, Object object) {
			
	       ((ViewPager)container).removeView((View)object);
			
		}
		

		
		public void finishUpdate(View container) {
			
		}
		
		
	
		
		public Object instantiateItem(View container, int position){
		
			// Adds the prebuilt view to the pager and returns that same view as the page key,
			// which isViewFromObject then matches by identity.
			ImageView imageView=imageViews.get(position);
			((ViewPager)container).addView(imageView);
			return imageView;
			
		}
		
		
		public boolean isViewFromObject(View arg0, Object arg1) {
			
			return arg0==arg1;
		}
		
		public void restoreState(Parcelable state, ClassLoader loader) {
			
			
		}

		
		public Parcelable saveState() {
		
			return null;
		
		}
		
		public void startUpdate(View container) {
			
			
		}
		
	}


/**
 * 当ViewPager中页面的状态发生改变时调用
 */
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

		private int oldPosition=0;//表示上个广告
		
		/**
		 * This method will be invoked when a new page becomes selected. 
		 * position: Position index of the new selected page. 
		 */
	
		public void onPageSelected(int position) {
			
			// Syncing currentItem means the timer carries on from the page the user swiped to
			// instead of jumping back.
			currentItem=position;
			
			tv_title.setText(titles[position]);//设置图片标题
			//将上一个点设置为未选中状态
			
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			
			//将当前位置点设置为选中状态
			
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			// Remembers this page so the next selection can reset its dot.
			oldPosition=position;
		
		}
		/**
		 * 当滑动状态改变时调用
		 */
	
		public void onPageScrollStateChanged(int arg0) {
			
			
		}
		/**
		 * 当当前页面被滑动时调用
		 * arg0 :当前页面，及你点击滑动的页面 
		 * arg1:当前页面偏移的百分比
		 * arg2:当前页面偏移的像素位置 （滑动动画的像数值）
		 */
		
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
			
		}
		
	}

	
	/**
	 * Each tab check is independent: the clicked tab turns black on the highlight background, and
	 * every other tab in the chain is reset to white. The embedded activities are started under
	 * ids "1", "2" and "3", so the LocalActivityManager reuses each activity on later clicks
	 * instead of creating a new one.
	 */
	public void onClick(View v) {
		
		// The recommend tab only clears the flipper and adds no embedded activity, which leaves
		// the home content in view.
		if(v.getId()==R.id.btn_groom)
    	{
    	 	bodyFlipper.removeAllViews();
      		 m_ActivityManager =getLocalActivityManager();
      		 View view=bodyFlipper.getChildAt(0);
      		 btn_groom.setBackgroundResource(R.drawable.weione);
      		 btn_groom.setTextColor(getResources().getColor(R.color.black));
	
    	}else{
    		btn_groom.setBackgroundResource(R.drawable.wei);
    		btn_groom.setTextColor(getResources().getColor(R.color.white));
    	}
    
	if(v.getId()==R.id.btn_hot)
    	{
    	 bodyFlipper.removeAllViews();
    	 m_ActivityManager =getLocalActivityManager();
    	 bodyFlipper.addView(m_ActivityManager.startActivity("1",new Intent(this,HotActivity.class)).getDecorView());
    	 btn_hot.setBackgroundResource(R.drawable.weione);
    	 btn_hot.setTextColor(getResources().getColor(R.color.black));
    	}else{
    		btn_hot.setBackgroundResource(R.drawable.wei);
    		btn_hot.setTextColor(getResources().getColor(R.color.white));
    	}
      // The category and download buttons start separate activities and leave the flipper alone,
      // but the chain above still resets every tab button to white.
      if(v.getId()==R.id.imageButton1)
      {
    	Intent intent = new Intent();
		intent.setClass(MyTab.this, Category_tab.class);
		startActivity(intent);
      } 
	  if(v.getId()==R.id.btn_date)
      {    	  
      	 bodyFlipper.removeAllViews();
      	 m_ActivityManager =getLocalActivityManager();
      	bodyFlipper.addView(m_ActivityManager.startActivity("2", new Intent(this,MyDataActivity.class)).getDecorView());
      	 btn_date.setBackgroundResource(R.drawable.weione);
      	 btn_date.setTextColor(getResources().getColor(R.color.black));
      }else{
  		btn_date.setBackgroundResource(R.drawable.wei);
  		btn_date.setTextColor(getResources().getColor(R.color.white));
      }
      if(v.getId()==R.id.btn_sorting)
      {   	  
        bodyFlipper.removeAllViews();
      	m_ActivityManager =getLocalActivityManager();
      	bodyFlipper.addView(m_ActivityManager.startActivity("3",new Intent(this,ListView_tab.class)).getDecorView());
      	btn_sorting.setBackgroundResource(R.drawable.weione);
      	btn_sorting.setTextColor(getResources().getColor(R.color.black));
      }else{
    		btn_sorting.setBackgroundResource(R.drawable.wei);
    		btn_sorting.setTextColor(getResources().getColor(R.color.white));
      }
      
      if(v.getId()==R.id.imdownload)
      {
      	
    	Intent intent = new Intent();
		intent.setClass(MyTab.this, GetappinfoActivity.class);
		startActivity(intent);
      	
      }
      // An empty flipper would still take every touch over the banner and the grid.
      bodyFlipper.setVisibility(bodyFlipper.getChildCount() == 0 ? View.GONE : View.VISIBLE);
		
	}
	
public boolean onDown(MotionEvent e) { 
	return false; 
	} 


public void onShowPress(MotionEvent e) { 

	} 

public boolean onSingleTapUp(MotionEvent e) { 
	return false; 
	} 

public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, 
		float distanceY) { 
	return false; 
	} 

public void onLongPress(MotionEvent e) { 

	} 


/**
 * A horizontal fling of more than 120 in either direction changes the flipper's page: for example,
 * down at x=400 and up at x=200 gives 200, so showNext runs; down at 200 and up at 400 gives -200,
 * so showPrevious runs.
 */
public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, 
		float velocityY) { 
	boolean result = false; 
	
	
	if((e1.getX()-e2.getX())>120){
		bodyFlipper.showNext();
		result=true;
	}
	else if((e1.getX()-e2.getX())<-120)
	{
		bodyFlipper.showPrevious();
		result=true;
	}
	return result; 
	} 

public boolean onTouchEvent(MotionEvent event){ 
	return mGestureDetector.onTouchEvent(event); 
	} 
@Override 
public boolean onTouch(View v, MotionEvent event) { 
	return mGestureDetector.onTouchEvent(event); 
	} 

private ProgressDialog progressDialog;


@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean flag = true;
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		exit();
		flag = false;
	} else {
		flag = super.onKeyDown(keyCode, event);
	}
	return flag;
}


Handler mHandlerexit = new Handler() {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		isExit = false;
	}
};



/**
 * First press: set isExit, show a toast and post a delayed message that clears the flag after 2000
 * ms. A second press inside that window sends the user to the home screen and then ends the
 * process with System.exit(0).
 */
private void exit() {
	if (!isExit) {
		isExit = true;
		Toast.makeText(getApplicationContext(), "再按一次退出程序",
				Toast.LENGTH_SHORT).show();
		mHandlerexit.sendEmptyMessageDelayed(0, 2000);
	} else {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
		System.exit(0);
	}
}


/**
 * Page numbers are kept as strings because they are passed to WebHelper.getGameList as strings;
 * onScrollStateChanged adds one each time, so "1" becomes "2".
 */
private String  page = "1";

private String pageSize="8";
//对方法提供的参数
private String runNumber="1";

/**
 * Records one past the last visible row: first 4 plus 4 visible gives 8. When the grid holds as
 * many items as the server total, the value is forced to 0 so it can no longer match the adapter
 * count and no more pages are requested.
 */
public void onScroll(AbsListView view, int firstVisibleItem,
		int visibleItemCount, int totalItemCount) {
	this.lastVisibleIndex = firstVisibleItem + visibleItemCount;
	//记录当前最后显示项数	
	if(totalItemCount==totalRows)
	{//不能再滚动了，不用再加载图片
	lastVisibleIndex=0;
	Log.d(TAG, "onScroll():lastVisibleIndex: "+lastVisibleIndex);
	}
}




/**
 * A new page loads only when scrolling stops with the last row showing, meaning lastVisibleIndex
 * equals adapter.getCount(); with 8 items loaded and rows 4 to 7 in view, page goes from "1" to
 * "2".
 */
public void onScrollStateChanged(AbsListView view, int scrollState) {
	//当停止滚动时，开始执行线程 
	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
			&& lastVisibleIndex == adapter.getCount() && !mThread.isAlive()) {// 上一页已加载完
		page=String.valueOf(Integer.valueOf(page)+1);
		mThread=new Thread(runnable);
		mThread.start();
	}	
}

//开启线程需要运行的Runnable对象
Runnable runnable = new Runnable() {
	// Runs off the UI thread and requests page-sized batches of 8 "recommend" games, appends them
	// to the shared list, then posts the result to mHandler. If getGameList throws before it
	// returns a list, MSG_FAILURE is posted.
	public void run() {
		// 下载数组
		ArrayList<GameInfo> listTemp = null;
		try {
			listTemp = WebHelper.getGameList(MyTab.this, "recommend", page, pageSize, null, null);
			totalRows=WebHelper.total_sums;
		
		Iterator<GameInfo> it = listTemp.iterator();
		while (it.hasNext()) {	
			GameInfo p = it.next();
			
			list.add(p);
		}
		
		if (null != list)// 成功
		{	
			mHandler.obtainMessage(MSG_SUCCESS, gridview).sendToTarget();

		} else// 失败
		{
			mHandler.obtainMessage(MSG_FAILURE, gridview).sendToTarget();
		}
		} catch (Exception e) {
			if (null == listTemp)// 失败
			{
				page=String.valueOf(Integer.valueOf(page)-1);// 下次滚动重新加载失败的页
				mHandler.obtainMessage(MSG_FAILURE, gridview).sendToTarget();
			}

			e.printStackTrace();
		}
	}
	
};

/*获得运行次数*/
private String getRunNumber()
{
 //取得当前日期时间
 String strDateFormat = "%1$tY-%1$tm-%1$td";
 Date date=new Date();
 String strDate=String.format(strDateFormat, date);
 //取默认存储器SharedPreferences
 SharedPreferences sPreferences=getSharedPreferences("runNumber", Context.MODE_PRIVATE);
 String string =sPreferences.getString("runDate", "");
 int count = sPreferences.getInt("runCount", 0);
    //判断日期是否发生改变
 //保存记录的日期(注意（2条语句）必须同时执行)
 SharedPreferences.Editor editor=sPreferences.edit();
 if(string.equals(strDate))
 {
 //日期没变
  editor.putInt("runCount", ++count);
 }
 else
 {
  //日期改变
  count=1;
  editor.putInt("runCount", count);
  editor.putString("runDate",strDate);
 }
 // commit writes the count and the date together, so the saved date and count always stay paired.
 editor.commit();
//返回运行次数
 return String.format("%d", count);
}
 /*
 * 获取MAC地址
 * */
public String getLocalMacAddress() {      
    // The address comes from the current Wi-Fi connection info, and the result is sent to the
    // registration calls in onCreate.
    WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);     
    Log.v("TAG","wifi");
    WifiInfo info = wifi.getConnectionInfo();      
    return info.getMacAddress();      
}

/**
 * Once the download service binds, the binder is kept, the download starts, and listenProgress
 * begins polling it; binded records that the connection is up.
 */
ServiceConnection conn = new ServiceConnection(){
	public void onServiceConnected(ComponentName name, IBinder service) {
		binder = (DownloadService.DownloadBinder) service;
		binded = true;

		binder.start();
		
		listenProgress();
	}
	public void onServiceDisconnected(ComponentName name) {
	}
};


}
