/*
 * Hosts the tabbed main screen: on creation it sets up push and instant messaging, uploads device
 * info once, checks for an app update and for a blacklisted account, then swaps a new fragment
 * into fl_main whenever a tab in rg_main is checked. The network calls are asynchronous POSTs, and
 * their callbacks may open the login or school-binding screen, show an update dialog, or download
 * an APK and launch its installer. gettoken requests a messaging token and ProcessData parses it,
 * stores it under "Token" and passes it to connectRongyun; onResume reuses a stored token or
 * requests a new one. CISHU is shared by the token-fetch retries and the connect retries, so both
 * draw on one limit of attempts. Preference flags such as isDeviceInfoSaved, isDownLoading,
 * tempApkPath, rb_nav and TK carry state between runs and between screens.
 */
package com.cn.telnoza.szdt_zh;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.TokenBean;
import com.cn.telnoza.szdt_v2.bean.VersionBean;
import com.cn.telnoza.szdt_v2.fragment.ChildFragment;
import com.cn.telnoza.szdt_v2.fragment.CommunityFragment;
import com.cn.telnoza.szdt_v2.fragment.ContactFragment;
import com.cn.telnoza.szdt_v2.fragment.HomeFragment;
import com.cn.telnoza.szdt_v2.fragment.UserCenterFragment;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.util.SimCardInfoUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectCallback;
import io.rong.imlib.RongIMClient.ErrorCode;

import java.io.File;
import java.util.UUID;

/**
 * 主界面Activity
 *
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Bottom tab group; its checked id decides which fragment fills fl_main.
	 */
	private RadioGroup rg_main;
	private FragmentManager supportFragmentManager;
	/**
	 * Fragment most recently created by the tab listener; each tab switch builds a new instance
	 * and stores it here.
	 */
	private Fragment fragment;
	/**
	 * Assigned only by gettoken; the other request methods use their own local HttpUtils.
	 */
	private HttpUtils httpUtils;
	// 判断是否有版本更新
	private VersionBean versionBean;
	/**
	 * Last parsed token response; a null or empty token is left unused.
	 */
	private TokenBean tokenBean;
	/**
	 * Messaging token passed to connectRongyun, taken from a fresh response or from the "Token"
	 * preference.
	 */
	private String Token;



	/**
	 * Identity values read from preferences; userId, stuId and userType are re-read on every
	 * onResume.
	 */
	private String userId;
	private String stuId;
	private String userType;
	/**
	 * Values built by gettoken and sent to the token endpoint: the id, display name and avatar
	 * path of the chat user.
	 */
	private String userIdtoken;
	private String username;
	private String icon;

	/**
	 * Optional intent extra that chooses the starting tab after the rb_nav preference has been
	 * applied.
	 */
	private String ctflag;
	// 记录获取token及重连次数
	private int CISHU = 1;

	/**
	 * Setup order matters: the window feature comes before the content view, userId is loaded
	 * before checkBlackList reads it, and the tab listener is attached before any tab is checked,
	 * so the first check already shows a fragment.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 *  隐藏系统标题栏
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before the content is set, or the framework throws.
		this.setContentView(R.layout.activity_main);
		// 将当前Activity交给MyApplication管理
		MyApplication.getInstance().addActivity(this);
		// 判断是应发送设备信息
		String isDeviceInfoSaved = SharedPreferencesUtil.getStringData(getApplicationContext(), "isDeviceInfoSaved", "0");
		//未连接时打开debug模式
		boolean connectionState = JPushInterface.getConnectionState(getApplicationContext());
		// Push debug logging is turned on only while the push connection is down.
		if (!connectionState) {
			JPushInterface.setDebugMode(true);
		}
		//推送初始化
		JPushInterface.init(getApplicationContext());

		// 获取registrationID
		String registrationID = SharedPreferencesUtil.getStringData(getApplicationContext(), "registrationID", null);
		stuId =SharedPreferencesUtil.getStringData(getApplicationContext(), "stuId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		// The registration id is fetched from the push library only when none is cached, and
		// whatever it returns is cached.
		if (TextUtils.isEmpty(registrationID)) {
			registrationID = JPushInterface.getRegistrationID(getApplicationContext());
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "registrationID", registrationID);
		}
		LogUtils.e("registrationID:" + registrationID);
		//向服务端发送设备信息
		if (isDeviceInfoSaved.equals("0")) {
			// 发送设备信息
			sendDeviceInfo();
		}

		// 设置发送消息监听器
		if (RongIM.getInstance() != null) {
			// The send listener is set only when an IM instance exists; the receive and click
			// listeners use static setters and are always registered.
			RongIM.getInstance().setSendMessageListener(new MySendMessageListener());
		}
		// 设置消息接收监听器。
		RongIM.setOnReceivePushMessageListener(new MyReceivePushMessageListener());
		RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
		//融云点击事件监听。
		RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());

		//获取融云token
		gettoken();
		// 创建一个FragmentManager来管理中心显示的Fragment
		supportFragmentManager = getSupportFragmentManager();

		// Works out a thumbnail width so three images fit across the screen, and saves it for
		// other screens.
		WindowManager wm = this.getWindowManager();
		//获取屏幕的宽
		int sWidth = wm.getDefaultDisplay().getWidth();
		// Margin per image by screen width; widths above 1080 keep 0. For example, 720 px gives
		// 720/3 - 30 = 210, 480 px gives 160 - 20 = 140, and 1440 px gives 480 - 0 = 480.
		int tempInt = 0;
		// WVGA800 :480*800,HVGA320 :320*480,QHD960 :540*960,WXGA1280 :720*1280,FHD1920:1080*1920
		if (sWidth <= 480) {
			tempInt = 20;
		} else if (sWidth < 720) {
			tempInt = 25;
		} else if (sWidth <= 1080) {
			tempInt = 30;
		}
		//刚好放下三张
		int imgWidth = sWidth / 3 - tempInt;
		// Stored as a string under "imgWidth" for screens that lay out image rows.
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "imgWidth", String.valueOf(imgWidth));
		// 先移除消息推送的订单条目
		SharedPreferencesUtil.removeStringData(getApplicationContext(), "JUMP_ORDER");
        //再移除TK标记
		SharedPreferencesUtil.removeStringData(getApplicationContext(), "TK");
		LogUtils.i(JPushInterface.getRegistrationID(getApplicationContext()) + "getRegistrationID-----------------");
		//检测版本更新
		checkUpdate();
		// Must be loaded before checkBlackList, which returns early when userId is empty.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		// 检查是否是黑名单
		checkBlackList();

		rg_main = (RadioGroup) findViewById(R.id.rg_main);
		// Each checked tab creates a new fragment and replaces whatever fl_main holds, so fragment
		// state is not kept between tab switches.
		rg_main.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_home:
					// 点击首页
					fragment = new HomeFragment();
					// 点击哪个将哪个显示出来
					supportFragmentManager.beginTransaction().remove(fragment).replace(R.id.fl_main, fragment).commit();
					break;

				case R.id.rb_community:
				{
					LogUtils.i("rb_community");
					// 点击社区
					fragment = new CommunityFragment();
					// 点击哪个将哪个显示出来
					supportFragmentManager.beginTransaction().remove(fragment).replace(R.id.fl_main, fragment).commit();
				}
					break;

				case R.id.rb_child:
				{
					LogUtils.i("rb_child");
					// The child tab needs a logged-in user; otherwise LoginActivity opens with
					// login="child" and the current fragment stays in place.
					if(!TextUtils.isEmpty(userId)) {
						//点击孩子
							fragment = new ChildFragment();
							// 点击哪个将哪个显示出来
							supportFragmentManager.beginTransaction().remove(fragment).replace(R.id.fl_main, fragment).commit();
					}else{
						Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
						intent.putExtra("login","child");
						startActivity(intent);
					}

				}
					break;
				case R.id.rb_contact: {
					// 联系人界面
					fragment = new ContactFragment();
					// 点击哪个将哪个显示出来
					supportFragmentManager.beginTransaction().remove(fragment).replace(R.id.fl_main, fragment).commit();
				}
					break;

				case R.id.rb_usercenter: {
					// 点击用户中心
					fragment = new UserCenterFragment();
					// 点击哪个将哪个显示出来
					supportFragmentManager.beginTransaction().remove(fragment).replace(R.id.fl_main, fragment).commit();
				}
					break;

				default:
					break;
				}
			}
		});
		//根据rb_nav标记选中对应页面
		String data = SharedPreferencesUtil.getStringData(getApplicationContext(), "rb_nav", "0");
		// rb_nav lets another screen pick the tab: 0 home, 1 child, 2 community, 3 contact, 4 user
		// center. The stored value must be a decimal integer string, and values outside 0-4 check
		// nothing.
		switch (Integer.valueOf(data)) {
			case 0:
				rg_main.check(R.id.rb_home);
				break;
			case 1:
				rg_main.check(R.id.rb_child);
				break;
			case 2:
				rg_main.check(R.id.rb_community);
				break;
			case 3:
				rg_main.check(R.id.rb_contact);
				break;
			case 4:
				rg_main.check(R.id.rb_usercenter);
				break;
			default:
				break;
		}
		// Cleared right away so the requested tab applies to this launch only.
		SharedPreferencesUtil.removeStringData(getApplicationContext(), "rb_nav");
		//用于指定其他界面跳到主界面不同的RadioButton
		ctflag = getIntent().getStringExtra("ctflag");
		// ctflag "1" selects the child tab and "5" the user center; any other non-null value
		// leaves the rb_nav choice. A null ctflag checks home, which replaces a tab already picked
		// from rb_nav.
		if (ctflag != null) {
			if (ctflag.equals("1")) {
				rg_main.check(R.id.rb_child);
			} else if (ctflag.equals("5")) {
				rg_main.check(R.id.rb_usercenter);
			}
		} else {
			rg_main.check(R.id.rb_home);
		}

	}

	// 检查是否是黑名单 -1未绑定
	public void checkBlackList() {
		// Runs only for a logged-in user whose userType is "23"; the server's msg decides what
		// follows.
		LogUtils.e("------------------------------------------");
		LogUtils.e(userId + userType);
		LogUtils.e("------------------------------------------");
		if(!TextUtils.isEmpty(userId)) {
			//userType为23时才检查是否是黑名单
			if(userType.equals("23")) {
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter("userId", userId);
				params.addBodyParameter("userType", userType);
				params.addBodyParameter("stuId", stuId);
				// Asynchronous POST of userId, userType and stuId; the callback runs after
				// onCreate has finished.
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.campus-app.example/interface/auser/isBlacklistV2.do", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
						// msg "0" means the account may not log in: show a toast, open login with
						// login="uc" and close this screen. msg "-1" means no school is bound:
						// clear stuId and open BindSchoolActivity. Any other msg changes nothing.
						if (commenBean.msg.equals("0")) {
							// 该账号无法登录
							Toast.makeText(getApplicationContext(), "登录异常", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.putExtra("login", "uc");
							startActivity(intent);
							finish();
						} else if (commenBean.msg.equals("-1")) {
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "stuId", null);
							Intent intent = new Intent(getApplicationContext(), BindSchoolActivity.class);
							startActivity(intent);
						}
				}

				// Network failures are only logged, so the user stays on the main screen.
				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.e("error:" + msg);
				}
			});
		}
		}

	}

	// 上传数据发送到服务器
	public void sendDeviceInfo() {
		// Sends the install record: app type "0", device model, an empty address, the school id
		// and the SIM's phone number.
		SimCardInfoUtil simCardInfoUtil = new SimCardInfoUtil(getApplicationContext());
		String phoneNumber = simCardInfoUtil.getNativePhoneNumber();
		LogUtils.i("phoneNumber:" + phoneNumber);
		String deviceName = Build.DEVICE;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "0");// app类型
		params.addBodyParameter("deviceName", deviceName);// 设备名称
		params.addBodyParameter("address", "");// 地址
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));// 学校id
		params.addBodyParameter("deviceTel", phoneNumber);// 本机号码
		// The isDeviceInfoSaved flag is written right after this call starts, without waiting for
		// the response, so an upload that fails is not sent again on a later launch.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.campus-app.example/interface/iappstatistics/saveInstallInfo.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						System.out.println("设备信息发送成功");
					}

					// Failures are ignored on purpose; nothing is retried here.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
		// 保存设备信息已发送的标识
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "isDeviceInfoSaved", "1");
	}

	//检测更新
	public void checkUpdate() {
		// version is null when the package lookup fails, and is still sent.
		String version = getSysVersion();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "0");// app类型
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));// 学校id
		params.addBodyParameter("version", version);// 当前版本
		// A new random UUID is sent on every check.
		params.addBodyParameter("uuid", UUID.randomUUID().toString());// 随机uuid
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.campus-app.example/interface/auser/checkUpdate.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("-------------------------" + responseInfo.result);
				// The callback runs on the UI thread, so processData may build a dialog directly.
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * msg "true" means a newer version exists. Any APK left by an earlier download is deleted,
	 * then either the update dialog or a "downloading" toast is shown.
	 */
	public void processData(String result) {
		LogUtils.i("result:" + result);
		versionBean = GsonUtil.jsonToBean(result, VersionBean.class);
		if (versionBean.msg.equals("true")) {
			String isDownLoading = SharedPreferencesUtil.getStringData(getApplicationContext(), "isDownLoading", "0");
			String tempApkPath = SharedPreferencesUtil.getStringData(getApplicationContext(), "tempApkPath", null);
			// tempApkPath is set only after a download succeeds, so this removes the installer
			// from the last completed update.
			if (tempApkPath != null) {
				File file = new File(tempApkPath);
				if (file.exists()) {
					file.delete();
				}
			}
			// isDownLoading "1" marks a download in progress; it is set when the user accepts, and
			// removed on both success and failure.
			if (!isDownLoading.equals("1")) {
				AlertDialog.Builder builder = new Builder(this);
				// The dialog cannot be dismissed by tapping outside it; the user must choose a
				// button.
				builder.setCancelable(false);
				builder.setTitle("更新提示");
				builder.setMessage(versionBean.versionDes);
				builder.setPositiveButton("立刻更新", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferencesUtil.saveStringData(getApplicationContext(), "isDownLoading", "1");
						Toast.makeText(getApplicationContext(), "正在下载，稍后会自动安装...", Toast.LENGTH_SHORT).show();
						//产生文件名
						final String urlFileName = getUrlFileName(versionBean.url);
						// The file is saved in the root of external storage under the last path
						// segment of the download URL.
						final String apkSavePath = Environment.getExternalStorageDirectory() + "/" + urlFileName;
						HttpUtils httpUtils = new HttpUtils();
						// The boolean argument turns on resuming, so a partial file at apkSavePath
						// is continued rather than restarted.
						httpUtils.download(versionBean.url, apkSavePath, true, new RequestCallBack<File>() {
							@Override
							public void onLoading(long total, long current, boolean isUploading) {
								super.onLoading(total, current, isUploading);
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								SharedPreferencesUtil.removeStringData(getApplicationContext(), "isDownLoading");
								// The path is saved so the next update check can delete this
								// installer.
								SharedPreferencesUtil.saveStringData(getApplicationContext(), "tempApkPath", apkSavePath);
								LogUtils.i("urlFileName:" + urlFileName);
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								File file = new File(apkSavePath);
								// Opens the downloaded file with the package-installer MIME type
								// so the system offers to install it.
								Uri dataUri = Uri.fromFile(file);
								intent.setDataAndType(dataUri, "application/vnd.android.package-archive");
								startActivity(intent);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								SharedPreferencesUtil.removeStringData(getApplicationContext(), "isDownLoading");
								LogUtils.i("下载失败" + msg);
								Toast.makeText(getApplicationContext(), "下载失败" + msg, Toast.LENGTH_SHORT).show();
							}
						});

					}
				});
				// Declining only closes the dialog; the check runs again on the next onCreate.
				builder.setNegativeButton("下次再说", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			} else {
				Toast.makeText(getApplicationContext(), "正在下载新版本...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 获取下载文件的名称
	public String getUrlFileName(String url) {
		// Returns everything after the last '/': "a/b/app.apk" gives "app.apk". With no '/',
		// lastIndexOf is -1 and the whole string is returned.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	//连接服务器，根据token登陆
    private void connectRongyun(){
	    // Connects the IM client with the current Token.
	    RongIM.connect(Token, new ConnectCallback() {
            @Override
            public void onSuccess(String userId) {//userId 当前 token 对应的用户 ID。
                System.out.println("token成功---------------connect onSuccess");
            }
            @Override
            public void onError(ErrorCode error) {//错误编码
                System.out.println("token失败-----------------connect onError");
                String tk = SharedPreferencesUtil.getStringData(getApplicationContext(), "Token", null);
                // On an error it retries only while a token is stored and CISHU is at most 4. Each
                // retry adds one to CISHU, so retries already used by ProcessData leave fewer
                // here.
                if (!TextUtils.isEmpty(tk) && CISHU <= 4) {
                    CISHU ++ ;
                    connectRongyun();
                }
            }

            @Override
            public void onTokenIncorrect() {
                // A rejected token is only logged; no new token is requested here.
                System.out.println("token失效重新获取-----------------onTokenIncorrect");

            }
        });
    }

    // 获取当前的版本号
	public String getSysVersion() {
		// Returns the versionName from the package manager, or null if the lookup throws.
		String version = null;
		PackageManager pManager = getPackageManager();
		String packageName = this.getPackageName();
		PackageInfo packageInfo;
		try {
			packageInfo = pManager.getPackageInfo(packageName, 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	//获取token
	private void gettoken() {
		// This local userType hides the field and is re-read from preferences; it is sent as
		// isCoutomService.
		String userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		// First run: the device id becomes the chat user id, with the name "游客" and the bundled
		// default avatar. Later runs reuse the stored id and fall back to "临时用户" and the default
		// avatar when no nickname or header image is stored.
		if(SharedPreferencesUtil.getStringData(getApplicationContext(), "userIdtoken", null)==null){
			TelephonyManager tm = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);
			userIdtoken = tm.getDeviceId();
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "userIdtoken", userIdtoken);
			username ="游客";
			icon ="assets/contactpersonhead.png";
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "nickNametoken", username);
		}else {
			userIdtoken = SharedPreferencesUtil.getStringData(getApplicationContext(), "userIdtoken", null);
			if (TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getApplicationContext(), "nickNametoken", null))){
				username = "临时用户";
			}else{
				username = SharedPreferencesUtil.getStringData(getApplicationContext(), "nickNametoken", null);
			}
			if (SharedPreferencesUtil.getStringData(getApplicationContext(), "headerImg", null) == null) {
				icon ="assets/contactpersonhead.png";
			} else {
				icon = SharedPreferencesUtil.getStringData(getApplicationContext(), "headerImg", null);
			}
			// Both values are saved back, so a fallback nickname becomes the stored one.
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "userIdtoken", userIdtoken);
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "nickNametoken", username);
		}
		httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userId", userIdtoken);
		requestParams.addBodyParameter("username", username);
		requestParams.addBodyParameter("icon", icon);
		// 区分用户身份
		requestParams.addBodyParameter("isCoutomService", userType);
		// Asynchronous POST; the result reaches ProcessData on success. On failure, TK="onError"
		// is stored and a toast is shown; ProcessData and onCreate later remove TK.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.campus-app.example/interface/rongcloud/getToken.do?", requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProcessData(responseInfo.result);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						SharedPreferencesUtil.saveStringData(getApplicationContext(), "TK", "onError");
						Toast.makeText(getApplicationContext(),"网络不稳定",Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * On a non-empty token it stores the token, clears TK and connects. An empty token is only
	 * logged. Any exception, such as a null bean from unparseable JSON, starts a retry.
	 */
	private void ProcessData(String result) {
	try {
		tokenBean = GsonUtil.jsonToBean(result, TokenBean.class);
		if (TextUtils.isEmpty(tokenBean.token)) {
			LogUtils.i("获取token为空-----------------------");
		} else {
			Token = tokenBean.token;
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "Token", Token);
			SharedPreferencesUtil.removeStringData(getApplicationContext(), "TK");
			// 连接融云的服务器
			connectRongyun();
		}
	} catch (Exception e) {
		// CISHU starts at 1. Three failures in a row raise it to 2, 3 and 4, each followed by
		// another gettoken; a fourth failure raises it to 5, and the method then falls back to the
		// stored token without connecting.
		CISHU ++ ;
		if(CISHU<=4){
			System.out.println("重新获取token-----------------------"+CISHU);
			gettoken();
		}else {
			Token = SharedPreferencesUtil.getStringData(getApplicationContext(), "Token", null);
			LogUtils.i("获取token出错-----------------------"+CISHU);
		}
		}
	}
	/**
	 * Also runs right after onCreate. When no token was stored before, onCreate's request has not
	 * answered yet, so a second token request can be sent from here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read so a login or school binding done in another screen is seen when this screen
		// returns; checkBlackList is not run again.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		stuId = SharedPreferencesUtil.getStringData(getApplicationContext(), "stuId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);

		// A stored token is reused and connected at once; otherwise a new token is requested.
		if(TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getApplicationContext(), "Token", null))) {
			gettoken();
		}else
		{
			Token = SharedPreferencesUtil.getStringData(getApplicationContext(), "Token", null);
			// 连接融云的服务器
			connectRongyun();
		}

	}

}
