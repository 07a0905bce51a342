/*
 * Splash screen that shows a two-page swipeable intro and then sends the user on: to the login
 * screen, or to the main screen after a silent login with the stored account. onCreate reads the
 * last stored user row and the saved version marker. onResume posts delayed messages so the screen
 * size is stored first, then the pager is built, then initParam chooses the route. The handler
 * treats message 2 as the login reply, which LoginResultAnalysis parses into the static
 * OverallSituationData before it rewrites the local user row. The isEntry and isCancel flags let
 * the cancel button and late replies avoid opening two screens.
 */
package com.dalrivel.xhdlsm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivel.db.DBxhdlHelper;
import com.dalrivel.util.CommonUtil;
import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.util.SharedHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpalshActivity extends Activity{
	
	public static final String TAG ="SpalshActivity";
	private ViewPager viewPager;
	private TextView textView;
	/**
	 * True only when the version saved under "spalsLogo" by an earlier run equals this build's
	 * versionName; auto-login is skipped otherwise.
	 */
	private boolean isStrkey = false;
	String versionName = null;
	private Context mContext;
	private ViewGroup group;
	private ImageView imageView;
	private ImageView[] imageViews;
	private ArrayList<View> pageview;
	private SharedHelper sh = null;
	private Animation animation;
	private Button spalshbutton;
	private List<String> userListMsg = new ArrayList<String>();
	/**
	 * Set just before the main screen is opened after a successful login; while it is true, the
	 * cancel button only shows a toast.
	 */
	private boolean isEntry = false;
	/**
	 * Set by the cancel button so a later login reply (2) or message 1000 does not open a screen
	 * over the login screen.
	 */
	private boolean isCancel = false;//控制取消
	private TextView tv_login_cancel;
	private DBxhdlHelper dBxhdlHelper ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spalsh); 
		mContext = getApplicationContext();
		OverallSituationData.AndroidVersion =String.valueOf(Build.VERSION.SDK_INT);
		sh = new SharedHelper(mContext);	
		isEntry = false;
		isCancel = false;
		String strkey = sh.readPS("spalsLogo");
		try {
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		Log.d(TAG,"onCreate strkey:-"+strkey+"- versionName:-"+versionName+"-");
		// If versionName stayed null because the package lookup failed, equals returns false and
		// auto-login is off for this run.
		if(strkey.equals(versionName)){
			isStrkey = true;
		}else{
			isStrkey = false;
		}
		dBxhdlHelper = new DBxhdlHelper(this);
		// initParam reads these values by index, and loginUserData writes them in the same order:
		// 0 key, 1 phone, 2 project, 3 password, 4 user name, 5 area IDs, 6 to 8 capability flags,
		// 9 login time, 10 login state.
		userListMsg = dBxhdlHelper.queryUserDescMessage();
	
	    tv_login_cancel = (TextView)findViewById(R.id.tv_login_cancel);
	    tv_login_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isEntry){	
					PublicFunction.getToast(getApplicationContext(), "正在登录中..");		
				}else{
					Intent intent = new Intent(SpalshActivity.this,ELoginActivity.class);
					// NEW_TASK with CLEAR_TASK removes this splash and anything beneath it from
					// the task, so back from the login screen does not return here.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					isCancel = true;//控制取消登录
					finish();	
				}
			}
		});
        viewPager = (ViewPager) findViewById(R.id.viewPager);
		textView  = (TextView) findViewById(R.id.textViewtime);
		group = (ViewGroup) findViewById(R.id.viewGroup);
	
	}
	Handler spalshHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1313:	
				initViewPager();
				break;
			case 1329:	
				initParam();
				break;	
			case 2:
				// Reply time in milliseconds, paired with time1, which is set just before the
				// request is sent.
				time2 = System.currentTimeMillis();
				String respMsg = (String)msg.obj;
				if(!isCancel){
					LoginResultAnalysis(respMsg);
				}
				break;
			case 1000:
				// After a cancel, this message only clears the flag instead of opening the login
				// screen a second time; without a cancel it sends the user to login.
				if(isCancel){
					isCancel = false;
				}else{
					Intent intent = new Intent(SpalshActivity.this,ELoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;	
			case 1297:
				// Stores the display size in pixels in the shared OverallSituationData for use by
				// other screens.
				WindowManager wm = SpalshActivity.this.getWindowManager();
				 DisplayMetrics dm = new DisplayMetrics();
			        wm.getDefaultDisplay().getMetrics(dm);
			  //手机分辨率的宽度
			  OverallSituationData.width= dm.widthPixels;  
			  //手机分辨率的高度
			  OverallSituationData.height= dm.heightPixels; 
			break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG,"onResume");
		// The 0, 20 and 50 ms delays queue the steps in order: display size, then pager, then the
		// login decision in initParam.
		spalshHandler.sendEmptyMessage(1297);//获取手机分辨率
		spalshHandler.sendEmptyMessageDelayed(1313, 20);//初始化启动页图片
		spalshHandler.sendEmptyMessageDelayed(1329, 50);//网络请求自动登录
		// Both flags are reset each time the screen comes back to the foreground.
		isEntry = false;
		isCancel = false;
	}
	private void initParam(){
		// An empty list means no stored user, so the login screen opens; otherwise the row must
		// hold at least 11 values, because indexes up to 10 are read.
		if(userListMsg.size() != 0){
			OverallSituationData.phoneNumber = userListMsg.get(1);//手机号
			OverallSituationData.ProjectDesc = userListMsg.get(2);//用户名
    	    OverallSituationData.UserPW = userListMsg.get(3);//密码
    	    OverallSituationData.UserName = userListMsg.get(4);//用户名 
	    	OverallSituationData.AORIDArray = userListMsg.get(5);	
    	    // Flags are stored as the strings "1" or "0", so comparing with "1" turns them back
    	    // into booleans; for example, a stored "0" at index 7 gives DGStation false.
    	    boolean lineStation = userListMsg.get(6).equals(String.valueOf(1));
    	    boolean dgStation = userListMsg.get(7).equals(String.valueOf(1));
    	    boolean highFaultLine = userListMsg.get(8).equals(String.valueOf(1));
	    	boolean UserLoginState = userListMsg.get(10).equals(String.valueOf(1));           		
			OverallSituationData.Linestation = lineStation;
			OverallSituationData.DGStation = dgStation;
			OverallSituationData.highFaultLine = highFaultLine;
			OverallSituationData.lgoinTime = userListMsg.get(9);		
			Log.v("lgoinTime0", String.valueOf(userListMsg.get(9)));	
			OverallSituationData.UserLoginState = UserLoginState;//用户状态
										
	    	// When offline, the login screen opens with a toast and no request is sent.
	    	if(!isConnect(SpalshActivity.this)){
	    		Intent intent = new Intent(SpalshActivity.this,ELoginActivity.class);
	    		startActivity(intent);
	    		OverallSituationData.getToast(getApplicationContext(),"网络异常,请检查网络");
	    		finish(); 
		    }else{
		    	 Log.d(TAG,"initParam userlogin:"+UserLoginState+" isStrkey:"+isStrkey);
		    	/**
	    	     * 上次为已登录状态且版本未变时自动登录
	    	     */
		    	if(UserLoginState && isStrkey){
		    	    // time1 marks when the request goes out; the device id is the third argument,
		    	    // and spalshHandler is passed along to receive message 2.
		    	    time1 = System.currentTimeMillis();	    	    
		    	    String phoneNum = CommonUtil.getDeviceId(this);
				  	//发网络请求登陆
				  	NetWorkFunctionUtils.getUserLogintDataReq(spalshHandler,OverallSituationData.ProjectDesc,OverallSituationData.UserPW,phoneNum);
		    	}else{
		    		Intent intent = new Intent(SpalshActivity.this,ELoginActivity.class);
		    		startActivity(intent);
		    		finish();
		    	}
		    }   
		}else{
    		Intent intent = new Intent(SpalshActivity.this,ELoginActivity.class);
    		startActivity(intent);
    		finish();
    	}		
		// Runs on every path, even after finish(), so the next launch of the same build finds a
		// matching version and may auto-login.
		sh.savePS("spalsLogo",versionName);	
	}	
	/**
	 * 创建ViewPager
	 */
	private void initViewPager(){
		LayoutInflater mLi = getLayoutInflater();
		View content1 = mLi.inflate(R.layout.spalshitem1, null);
		View content2 = mLi.inflate(R.layout.spalshitem2, null);	

		pageview = new ArrayList<View>();
		pageview.add(content1);
		pageview.add(content2);
		// One indicator dot per page; onPageSelected relies on this array having the same length
		// as pageview.
		imageViews = new ImageView[pageview.size()];
		// Clears dots left from an earlier onResume so they are not added twice.
		group.removeAllViews();
        for (int i = 0; i < pageview.size(); i++) {  
            imageView = new ImageView(SpalshActivity.this);  
            imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));  
            imageView.setPadding(20, 0, 20, 0);  
            imageViews[i] = imageView;  
            if (i == 0) {  
                imageViews[i].setBackgroundResource(R.mipmap.page_indicator_focused);  
            } else {  
                imageViews[i].setBackgroundResource(R.mipmap.page_indicator_unfocused);  
            }  
  
            group.addView(imageViews[i]);  
        }  
		// The adapter is attached only here, after pageview is filled, because getCount reads it.
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	/**
	 * ViewPager适配器
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter(){
		@Override
		public int getCount() {
			return pageview.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key is its stored View object, so an identity check matches a page to
			// its key.
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageview.get(position));
		}
		// Adds the pre-inflated page for this position and returns that same View as its key;
		// destroyItem removes it again.
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageview.get(position));
			return pageview.get(position);
		}
	};
	/**
	 * ViewPager切换导向监听器
	 */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {  
        public void onPageScrollStateChanged(int arg0) {  
  
        }  
  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
  
        }  
  
        /**
         * Marks the dot at the selected index as focused and every other dot as unfocused;
         * selecting page 1 of 2 focuses dot 1 and unfocuses dot 0.
         */
        @Override  
        public void onPageSelected(int arg0) {  
            for (int i = 0; i < imageViews.length; i++) {  
                imageViews[arg0].setBackgroundResource(R.mipmap.page_indicator_focused);  
                if (arg0 != i) {  
                    imageViews[i].setBackgroundResource(R.mipmap.page_indicator_unfocused);  
                }  
            }  
        }  
    }
		/**
		 * 判断当前wifi,GPRS是否连接可用
		 */
	public static boolean isConnect(Context context){   
        // Returns true at the first network reported as CONNECTED; a missing manager, an empty
        // network list or any exception gives false.
        try{   
            ConnectivityManager connect = (ConnectivityManager) context   
                    .getSystemService(Context.CONNECTIVITY_SERVICE);   
            if(connect!=null){   
                NetworkInfo[] info = connect.getAllNetworkInfo();   
                if(info!=null&&info.length>0){   
                    for(int i=0;i<info.length;i++){   
                        if(info[i].getState()==NetworkInfo.State.CONNECTED){   
                            return true;   
                        }   
                    }   
                }   
            }   
        }catch(Exception ex){   
             Log.v("error", ex.toString());   
        }   
        return false ;   
    }
	private void loginUserMsg(){
   		if(userListMsg.size() != 0){
	    	OverallSituationData.phoneNumber = userListMsg.get(1);//手机号
    	    OverallSituationData.ProjectDesc = userListMsg.get(2);//用户名
    	    OverallSituationData.UserPW = userListMsg.get(3);//密码
    	    OverallSituationData.UserName = userListMsg.get(4);//用户名 
	    	OverallSituationData.AORIDArray = userListMsg.get(5);
    	    boolean lineStation = userListMsg.get(6).equals(String.valueOf(1));
    	    boolean dgStation = userListMsg.get(7).equals(String.valueOf(1));
    	    boolean highFaultLine = userListMsg.get(8).equals(String.valueOf(1));
	    	boolean UserLoginState = userListMsg.get(10).equals(String.valueOf(1));           		
			OverallSituationData.Linestation = lineStation;
			OverallSituationData.DGStation = dgStation;
			OverallSituationData.highFaultLine = highFaultLine;
			OverallSituationData.lgoinTime = userListMsg.get(9);	
			/**
		     * 0:未登录，1：已登录
		     */
			OverallSituationData.UserLoginState = UserLoginState;//用户状态
			if(UserLoginState){		
				startActivity(new Intent(SpalshActivity.this,MainEntranceActivity.class));
			}else{
		    	startActivity(new Intent(SpalshActivity.this,ELoginActivity.class));	
	     	 }
		}else{
	    	startActivity(new Intent(SpalshActivity.this,ELoginActivity.class));
     	 }
		finish();
   	}
	/**
	 * Millisecond timestamps: time1 is set before the auto-login request, time2 when message 2
	 * arrives and time3 just before the main screen opens.
	 */
	public static long time1 =0;
	public static long time2 =0;
	public static long time3 =0;
	public static long time4 =0;

	/**
	 * 登录结果解析
	 * @param respMsg 服务器返回的登录结果
	 */
	private void LoginResultAnalysis(String respMsg) {
		Log.d(TAG,"LoginResultAnalysis respMsg:"+respMsg);
		// An empty reply shows a service-unavailable toast, and the user stays on this screen.
		if (!respMsg.equals("")) {
			JSONObject json;
			try {
				json = new JSONObject(respMsg);
				int resultCode = json.getInt("resultCode");
				// "data" is read before resultCode is checked, so a reply without it ends in the
				// JSONException toast whatever its code.
				JSONObject data = json.getJSONObject("data");
				// A non-zero resultCode only shows a toast; the splash stays open.
				if (resultCode == 0) {
					JSONObject capability;
					boolean result = data.getBoolean("result");
					if(result){
						 String AORIDArray = data.getString("AORIDArray");	
						 OverallSituationData.AORIDArray = AORIDArray;
						 OverallSituationData.phoneNumber = data.getString("phoneNumber");
						 OverallSituationData.UserName = data.getString("userName");
						 OverallSituationData.isTasAdminRole = data.getBoolean("isTasAdminRole");
						 OverallSituationData.macAddressDiff = data.getBoolean("macAddressDiff");
						 OverallSituationData.appRegistered = data.getInt("appRegistered");
						 OverallSituationData.userONOFFPW = data.getString("tasPWTeleCtrl");
						 OverallSituationData.tasRegisteredMAC = data.getString("tasRegisteredMAC");
						 data.getString("navigationTitle");
						 capability = data.getJSONObject("capability");
						 OverallSituationData.isFAThreshold = capability.getBoolean("isFAThreshold");
						 OverallSituationData.isTeleCtrl = capability.getBoolean("isTeleCtrl");				 		 
						 OverallSituationData.macAddressStr = CommonUtil.getDeviceId(this);
						 // With no responsibility-area IDs the user gets a toast and stays here;
						 // only a non-empty AORIDArray leads to saving the user and opening the
						 // main screen.
						 if(AORIDArray.equals("")){
						 	OverallSituationData.getToast(SpalshActivity.this, "责任区无可供用户浏览的数据,请联系运维");
						 }else{
						 	OverallSituationData.Linestation = capability.getBoolean("10KVLine");
						 	OverallSituationData.DGStation = capability.getBoolean("DGStation");
						 	OverallSituationData.highFaultLine = capability.getBoolean("highFaultLine");
						 	loginUserData();//本地数据库
						 	// Set before startActivity so a cancel tap in the gap shows a toast
						 	// instead of opening the login screen.
						 	isEntry = true;
					   		time3 = System.currentTimeMillis();	    
							startActivity(new Intent(SpalshActivity.this,MainEntranceActivity.class));
							finish();
						 }
				    }else{
				    	// The server rejected the credentials, so a toast is shown and the login
				    	// screen opens.
				    	OverallSituationData.getToast(getApplicationContext(), "认证失败.请核对用户名和密码");
				    	startActivity(new Intent(SpalshActivity.this,ELoginActivity.class));
				    	finish();
				    }				
				} else {
					OverallSituationData.getToast(SpalshActivity.this, "认证失败,请退出应用程序稍后再试");
				}

			} catch (JSONException e) {
				//-------认证失败-------			
				OverallSituationData.getToast(SpalshActivity.this, "认证失败,请稍后再试");
			}
		} else {
			// -------访问失败-------
			OverallSituationData.getToast(SpalshActivity.this, "请稍等,服务暂不可用");
		}
	}
	/**
	 * 登陆成功后：把新用户信息保存本地SQLite数据库
	 */
	private void loginUserData(){
		// Login time in milliseconds since the epoch, stored as a string at index 9.
		Long lgoinTimeLong = new Date().getTime();//毫秒时间戳
		
		// Booleans become 1 or 0 so that initParam can restore them by comparing with "1".
		int Linestation = OverallSituationData.Linestation?1:0;
		int DGStation = OverallSituationData.DGStation?1:0;
		int highFaultLine = OverallSituationData.highFaultLine?1:0;
		//本地数据库存储的用户信息
        String[] userStr={OverallSituationData.phoneNumber+OverallSituationData.ProjectDesc,OverallSituationData.phoneNumber,OverallSituationData.ProjectDesc,OverallSituationData.UserPW,OverallSituationData.UserName,OverallSituationData.AORIDArray,String.valueOf(Linestation),String.valueOf(DGStation),String.valueOf(highFaultLine),String.valueOf(lgoinTimeLong),"1"};//"1"UserLoginState,0:未登录，1：已登录       		
        // The key is phoneNumber followed by ProjectDesc; for example, "123" and "proj" give
        // "123proj". A row already stored under this key is deleted before the new one is
        // inserted.
        if(dBxhdlHelper.judgeUserMessage(OverallSituationData.phoneNumber+OverallSituationData.ProjectDesc)){//判断本地数据库中是否已存在
        	dBxhdlHelper.deleteUserMessage(OverallSituationData.phoneNumber+OverallSituationData.ProjectDesc);	
        }
        dBxhdlHelper.insertUserMessage(userStr);
	}
}
