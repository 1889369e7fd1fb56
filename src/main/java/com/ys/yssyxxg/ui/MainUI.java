/*
 * Hosts three tabs, each a fragment with a web view. It also serves as the bridge that the web
 * pages call for status-bar styling, QR scanning and UnionPay payment. onCreate wires the views
 * and events, then fillContent clears stale back-stack entries and adds the home fragment. It then
 * starts a version check and requests permissions, and after 500 ms may open an ad page. A tab
 * click hides every fragment, then shows or lazily creates the chosen one and loads the URL stored
 * in the panel's tag. setSelectItem then restyles the tab bar and points the shared webview field
 * at that tab. onActivityResult sends pay results to the stored IPayCallback. It sends scan
 * results to a JsCallback (1003) or to a named JavaScript function on the current web view (1004),
 * and any other successful result to doPhoto.
 */
package com.ys.yssyxxg.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.leaf.library.StatusBarUtil;
import com.unionpay.UPPayAssistEx;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.ys.yssyxxg.R;
import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.service.SplashTools;
import com.ys.yssyxxg.service.UpdateService;
import com.ys.yssyxxg.ui.base.BaseFragment;
import com.ys.yssyxxg.ui.base.BaseFragmentUI;
import com.ys.yssyxxg.ui.base.IPayCallback;
import com.ys.yssyxxg.ui.fragment.HomeFragment;
import com.ys.yssyxxg.ui.fragment.Tab2Fragment;
import com.ys.yssyxxg.ui.fragment.Tab3Fragment;
import com.ys.yssyxxg.ui.web.JsCallback;
import com.ys.yssyxxg.ui.web.WsWebView;
import com.ys.yssyxxg.util.StringUtils;
import com.ys.yssyxxg.util.TLog;

import java.util.ArrayList;
import java.util.List;

public class MainUI extends BaseFragmentUI {

    /**
     * Request code for the location permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_CODE = 202;

    private static final String TN_URL_01 = "http://101.231.204.84:8091/sim/getacptn";

    /**
     * Request code for the storage and camera prompt in checkPermission.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private final String mMode = "01";

	/**
	 * Assigned in onCreate and returned by getInstance.
	 */
	public static MainUI instance;

	public static int AD_REQUEST_CODE = 14;

	/**
	 * True between onResume and onPause, i.e. while this screen is in the foreground.
	 */
	public static boolean isFront;
	
	/**
	 * Color.parseColor throws IllegalArgumentException on malformed input; "#FFFFFF" and "#fbd4c2"
	 * are accepted forms.
	 */
	public void setTopColor(String color) {
		StatusBarUtil.setColor(this, Color.parseColor(color));
	}

	public void setLightMode() {
		StatusBarUtil.setLightMode(this);
	}

	public void setDarkMode() {
		StatusBarUtil.setDarkMode(this);
	}
	
	/**
	 * Kept after uppay and invoked for any returned intent that carries a "pay_result" extra.
	 */
	private IPayCallback payCallback;

	/**
	 * Starts the scanner right after issuing the permission request, without waiting for the
	 * answer; the result comes back under 1003.
	 */
	public void scan(JsCallback cb) {
		this.jsCallback = cb;
		requestPermissions();
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, 1003);
	}

	/**
	 * Stores a JavaScript function name; the scan text is passed to it on the current web view
	 * under 1004.
	 */
	public void scanStr(String fn) {
		this.jsCallbackFn = fn;
		requestPermissions();
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, 1004);
    }

	public IPayCallback getPayCallback() {
        return payCallback;
	}

	/**
	 * Starts UnionPay for transaction number tn; the outcome returns to onActivityResult as the
	 * "pay_result" extra.
	 */
	public void uppay(String tn, IPayCallback cb) {
		this.payCallback = cb;
        UPPayAssistEx.startPay(this, null, null, tn, "00");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent skips both pay and scan handling.
		if (data == null) {
			return;
		}
		// 银联支付结果
		String payResult = data.getStringExtra("pay_result");
		String msg = "";
		int code = 0;
		// "success" maps to 1, "fail" to 0 and "cancel" to -1. An unknown or empty value leaves
		// code 0 and msg "", and the callback below still fires because payResult is non-null.
		if (StringUtils.isNotEmpty(payResult)) {
			if (payResult.equalsIgnoreCase("success")) {
				msg = "支付成功！";
				code = 1;
			} else if (payResult.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
				code = 0;
			} else if (payResult.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
				code = -1;
			}
		}
		if (payCallback != null && payResult != null) {
			payCallback.result(code, msg);
		}
		// 扫码结果
		if (requestCode == 1003 && resultCode == RESULT_OK) {
			String result = data.getStringExtra("result");
			if (jsCallback != null) {
				try {
					// A JsCallbackException from the callback is printed and otherwise ignored.
					jsCallback.apply(result);
				} catch (JsCallback.JsCallbackException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 1004 && resultCode == RESULT_OK) {
			String result = data.getExtras().getString("result");
			if (jsCallbackFn != null) {
				// webview is whichever tab web view setSelectItem last selected.
				WsWebView wsWebView = (WsWebView) webview;
				if (wsWebView != null) {
					wsWebView.callFunction(jsCallbackFn, result);
				}
			}
		} else if (resultCode == RESULT_OK) {
			doPhoto(requestCode, data, (WsWebView) webview);
		}
	}
	
	JsCallback jsCallback;

	String jsCallbackFn;

	/**
	 * Created while the activity is constructed, so posted runnables run on the main thread.
	 */
	Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		StatusBarUtil.setDarkMode(this);
		// 输出日志
		TLog.i("MainUI create!!");

		instance = this;

		initViews();
		initEvents();

		fillContent();

		checkVersion();

		checkPermission();

		// initParam runs 500 ms after create, once the home fragment has been committed.
		handler.postDelayed(new Runnable(){
			public void run() {
				initParam();
			}
		},500);
	}

	protected void initParam() {
		// 广告信息处理
		String isLoadAd = getIntent().getStringExtra("isLoadAd");
		// Only the exact string "1" opens the ad page. The splash click link is used when
		// non-empty, otherwise Net.getAdUrl().
		if ("1".equals(isLoadAd)) {
			Intent intent = new Intent(this, ChildUI.class);
			String url = SplashTools.getClickLinkUrl();
			if (!StringUtils.isNotEmpty(url)) {
				url = Net.getAdUrl();
			}
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	public void checkPermission() {
		// Below API 23 nothing is requested. Missing write access adds both storage permissions,
		// and the prompt is shown only when at least one permission is missing.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			//判断是否有外部储存权限
			List<String> permissionList = new ArrayList<>();
			if (ContextCompat.checkSelfPermission(MainUI.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				showToastMsg("外部存储权限申请....!");
				permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			//判断是否有照相机权限
			if (ContextCompat.checkSelfPermission(MainUI.this, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.CAMERA);
			}
			String[] permissions = permissionList.toArray(new String[]{});
			if (permissionList.size()>0) {
				requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
			}
		}
	}

	public void checkLocationPermission () {
		// Both location permissions are requested if either one is missing.
		if (ContextCompat.checkSelfPermission(MainUI.this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(MainUI.this, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) { // 如果没有授权
			ActivityCompat.requestPermissions(MainUI.this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults) {
		// Only LOCATION_CODE results are inspected; other codes, including 100 and 123, fall to
		// default.
		switch (requestCode) {
			case LOCATION_CODE: {
				if ((grantResults.length > 0) && (grantResults[0]
						== PackageManager.PERMISSION_GRANTED)) {
					int coarseGrant = grantResults[1];
				}
			}
			break;
			default:
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 输出日志
		TLog.i("MainUI onNewIntent!!");
		// A missing index defaults to -1, and only positive indexes switch tabs.
		int index = intent.getIntExtra("index", -1);
		String url = intent.getStringExtra("url");
		if (index > 0) {
			setSelectItem(index, url);
		}
	}

	protected void onResume() {
		super.onResume();
		isFront = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isFront = false;
	}

	/** 检查版本 */
	public void checkVersion() {
		// Asks UpdateService to check the version through the "checkversion" extra.
		Intent intent = new Intent(this, UpdateService.class);
		intent.putExtra("checkversion", "1");
		startService(intent);
	}

	public void initViews() {
		tab1Tv = findViewById(R.id.tab1_tv);
		tab2Tv = findViewById(R.id.tab2_tv);
		tab3Tv = findViewById(R.id.tab3_tv);
		tab1Img = findViewById(R.id.tab1_img);
		tab2Img = findViewById(R.id.tab2_img);
		tab3Img = findViewById(R.id.tab3_img);
	}

	/**
	 * Null checks are needed because tabs two and three are created only on their first click.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		TLog.i("fragmentCnt :" + getSupportFragmentManager().getBackStackEntryCount());
		if (fragmentHome != null) {
			transaction.hide(fragmentHome);
		}
		if (fragmentTwo != null) {
			transaction.hide(fragmentTwo);
		}
		if (fragmentThree != null) {
			transaction.hide(fragmentThree);
		}
	}

	/**
	 * 选中样式
	 */
	public void setSelectItem(int index, String url) {
		// 判断跳转还是刷新
		if (currentIndex != index || currentIndex == 2) { // 第二个tab即使已选中也重新加载
			// 判断是否选中
			if (index == 1) {
				// The URL travels in the panel tag because the click listener reads it from there,
				// and performClick runs the same path as a tap. The tag persists, so later user
				// taps reload the last URL set here. A tab changes when index differs from
				// currentIndex, or always for tab 2. For example, current 1 with index 1 does
				// nothing, while current 2 with index 2 reloads. Indexes outside 1 to 3 are
				// ignored.
				findViewById(R.id.tab1_panel).setTag(url);
				findViewById(R.id.tab1_panel).performClick();
			} else if (index == 2) {
				findViewById(R.id.tab2_panel).setTag(url);
				findViewById(R.id.tab2_panel).performClick();
			} else if (index == 3) {
				findViewById(R.id.tab3_panel).setTag(url);
				findViewById(R.id.tab3_panel).performClick();
			}
		}
	}

	/**
	 * 选中样式
	 */
	public void setSelectItem(TextView tab) {
		// Resets every label to black, then highlights the given tab and sets its icons,
		// status-bar color, currentIndex and the shared webview. The matching fragment must
		// already exist because its getWebView is called.
		if (tab == null) {
			return;
		} else {
			if (tab != null) {
				findViewById(R.id.tablayout).setVisibility(View.VISIBLE);
				tab1Tv.setTextColor(getResources().getColor(R.color.black));
				tab2Tv.setTextColor(getResources().getColor(R.color.black));
				tab3Tv.setTextColor(getResources().getColor(R.color.black));
				tab.setTextColor(getResources().getColor(R.color.tab_menu_active));
				if (tab1Tv == tab) {
					StatusBarUtil.setColor(this, Color.parseColor("#FFFFFF"));
					currentIndex = 1;
					tab1Img.setImageResource(R.drawable.menu_home_active);
					tab2Img.setImageResource(R.drawable.menu_classify);
					tab3Img.setImageResource(R.drawable.menu_user);
					webview = fragmentHome.getWebView();
				} else if (tab2Tv == tab) {
					StatusBarUtil.setColor(this, Color.parseColor("#FFFFFF"));
					currentIndex = 2;
					tab1Img.setImageResource(R.drawable.menu_home);
					tab2Img.setImageResource(R.drawable.menu_classify_active);
					tab3Img.setImageResource(R.drawable.menu_user);
					webview = fragmentTwo.getWebView();
				} else if (tab3Tv == tab) {
					StatusBarUtil.setColor(this, Color.parseColor("#fbd4c2"));
					currentIndex = 3;
					tab1Img.setImageResource(R.drawable.menu_home);
					tab2Img.setImageResource(R.drawable.menu_classify);
					tab3Img.setImageResource(R.drawable.menu_user_active);
					webview = fragmentThree.getWebView();
				}
			}
		}
	}

	/**
	 * Starts at 0, so the first setSelectItem call with any index from 1 to 3 proceeds.
	 */
	int currentIndex;

	/**
	 * Home is created in fillContent; the other two are created on their first click.
	 */
	BaseFragment fragmentHome, fragmentTwo, fragmentThree;

	public void initEvents() {

		findViewById(R.id.tab1_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				hideFragment(transaction);
				// Home always exists after fillContent, so it is only shown and refreshed with the
				// tag URL.
				transaction.show(fragmentHome);
				// 用tag中的url刷新内容
				String url = (String)v.getTag();
				fragmentHome.fillContent(url);
				transaction.commitAllowingStateLoss();
				setSelectItem(tab1Tv);
			}
		});

		findViewById(R.id.tab2_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				hideFragment(transaction);
				String url = (String)v.getTag();
				// The first click creates the fragment with the URL and adds it to the back stack;
				// later clicks show it and refill it.
				if (fragmentTwo == null) {
					fragmentTwo = Tab2Fragment.getInstance(url);
					transaction.add(R.id.fragment_content_main, fragmentTwo);
					transaction.addToBackStack(null);
				} else {
					transaction.show(fragmentTwo);
					fragmentTwo.fillContent(url);
				}
				transaction.commitAllowingStateLoss();
				setSelectItem(tab2Tv);
			}
		});

		findViewById(R.id.tab3_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				hideFragment(transaction);
				String url = (String)v.getTag();
				// The same lazy creation as tab two, using Tab3Fragment.
				if (fragmentThree == null) {
					fragmentThree = Tab3Fragment.getInstance(url);
					transaction.add(R.id.fragment_content_main, fragmentThree);
					transaction.addToBackStack(null);
				} else {
					transaction.show(fragmentThree);
					fragmentThree.fillContent(url);
				}
				transaction.commitAllowingStateLoss();
				setSelectItem(tab3Tv);
			}
		});
	}

	/**
	 * Time of the last Back press; 0 makes the first press always show the toast.
	 */
	long pressTime = 0L;

	// 连按两次退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second press within 800 ms exits the process; presses at 1000 and 1500 ms exit,
			// while 1000 and 1900 ms toast again. Back is always consumed, so it never pops the
			// fragment back stack.
			if (System.currentTimeMillis() - pressTime > 800) {
				pressTime = System.currentTimeMillis();
				showToastMsg("再按一次, 退出程序");
			} else {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 填充数据 */
	public void fillContent() {
		// 判断fragment个数
		int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
		// Leftover back-stack entries are treated as stale: the container views are removed and
		// the whole stack is popped inclusively, executing each pop immediately. Exceptions are
		// printed so creation continues.
		if (fragmentCount == 0) {
			// 什么都不做
			TLog.i("fragment正常!" + fragmentCount);
		} else {
			// 异常fragments, 回滚!!
			FrameLayout fl = findViewById(R.id.fragment_content_main);
			TLog.i("fragment异常!" + fragmentCount + ",开始清除!" + fl.getChildCount());
			fl.removeAllViews();
			FragmentManager fm = getSupportFragmentManager();
			for (int j = 0; j < fragmentCount; j++) {
				try {
					fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					fm.executePendingTransactions();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		fragmentHome = new HomeFragment();
		transaction.add(R.id.fragment_content_main, fragmentHome);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Adding home to the back stack makes the next fillContent see a count of at least one.
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	public WebView webview;

	TextView tab1Tv, tab2Tv, tab3Tv;

	ImageView tab1Img, tab2Img, tab3Img;

	public static MainUI getInstance() {
		return instance;
	}

	// 支付验证
	private boolean verify(String msg, String sign64, String mode) {
		return true;
	}

    /**
     * Asks for camera, audio and vibrate under code 100, which onRequestPermissionsResult passes
     * to default.
     */
    public void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.VIBRATE}, 100);
    }

}
