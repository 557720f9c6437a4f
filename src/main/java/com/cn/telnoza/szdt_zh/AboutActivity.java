/*
 * Shows the installed version name and asks a server whether a newer version exists, once on
 * creation and again whenever the check-update row is tapped. checkUpdate posts the current
 * version, the school id and a fresh random UUID, and the response string goes to processData,
 * which parses it into versionBean. When msg is "true", processData deletes any package saved
 * earlier under the "tempApkPath" preference and offers a dialog that cannot be cancelled.
 * Accepting sets the "isDownLoading" preference to "1" and downloads the package to external
 * storage. On success it clears the flag, stores the path and opens the installer; on failure it
 * clears the flag and shows the message. While the flag is "1", a new check only shows a toast.
 */
package com.cn.telnoza.szdt_zh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.VersionBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.UUID;

@SuppressLint("ShowToast")
public class AboutActivity extends Activity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;// 返回

	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;// 主页面标题

	@ViewInject(R.id.tv_current_version)
	private TextView tv_current_version;// 显示当前版本

	@ViewInject(R.id.tv_new_version)
	private TextView tv_new_version;// 显示最新版本

	@ViewInject(R.id.rl_checkupdate)
	private RelativeLayout rl_checkupdate;

	@ViewInject(R.id.tv_agreement)
	private TextView tv_agreement;

	/**
	 * Holds the last parsed server reply; it is a field because the dialog's download button reads
	 * its url after processData has returned.
	 */
	private VersionBean versionBean;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		MyApplication.getInstance().addActivity(this);

		// Fills the @ViewInject fields and binds the @OnClick handler; it needs the layout set
		// above, and the fields are null until it runs.
		ViewUtils.inject(this);

		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("关于");

		String sysVersion = getSysVersion();
		tv_current_version.setText(sysVersion);
		// The check runs every time the screen opens, so the update dialog can appear without the
		// user tapping anything.
		checkUpdate();

	}

	@OnClick(value = { R.id.rl_checkupdate, R.id.tv_agreement, R.id.iv_back })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_checkupdate:
			checkUpdate();
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_agreement:
			Intent intent = new Intent(getApplicationContext(),
					ServiceAgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 检查更新
	 */
	public void checkUpdate() {
		String version = getSysVersion();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "0");
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("version", version);
		// A new random UUID is made per request, so two checks never send the same value.
		params.addBodyParameter("uuid", UUID.randomUUID().toString());
		httpUtils.send(HttpMethod.POST,
				"https://api.service.example/interface/auser/checkUpdate.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	public void processData(String result) {
		try {
			versionBean = GsonUtil.jsonToBean(result, VersionBean.class);
			// Any msg other than exactly "true" is treated as "no new version".
			if (versionBean.msg.equals("true")) {
				tv_new_version.setText("可更新");
				// Defaults to "0" when never saved, so the dialog is offered unless a download was
				// marked as started.
				String isDownLoading = SharedPreferencesUtil
						.getStringData(getApplicationContext(),
								"isDownLoading", "0");
				// 获取到的apk的存储路径,用来进行覆盖安装时候的apk的移除
				String tempApkPath = SharedPreferencesUtil.getStringData(
						getApplicationContext(), "tempApkPath",
						null);
				// 如果存在说明之前下载过安装包
				if (tempApkPath != null) {
					// An older downloaded package is removed before a new download is offered, so
					// only the newest file stays on storage.
					File file = new File(tempApkPath);
					// 当文件存在的时候删除文件
					if (file.exists()) {
						file.delete();
					}
				}
				// A flag of "1" means a download was started and has not finished or failed, so a
				// second download is not offered.
				if (!isDownLoading.equals("1")) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							this);
					// Back cannot dismiss the dialog; the user must pick one of the two buttons.
					builder.setCancelable(false);
					builder.setTitle("更新提示");
					builder.setMessage(versionBean.versionDes);
					builder.setPositiveButton("立刻更新",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferencesUtil
											.saveStringData(
													getApplicationContext(),
													"isDownLoading",
													"1");
									// 进行app安装包的下载
									Toast.makeText(
											getApplicationContext(),
											"正在下载，稍后会自动安装...",
											Toast.LENGTH_SHORT).show();
									// For a url ending in "/files/app.apk" the name is "app.apk",
									// saved at the external storage root as ".../app.apk".
									final String urlFileName = getUrlFileName(versionBean.url);
									final String apkSavePath = Environment
											.getExternalStorageDirectory()
											+ "/" + urlFileName;
									HttpUtils httpUtils = new HttpUtils();
									// 下载apk
									httpUtils
											.download(
													versionBean.url,
													apkSavePath,
													true,
													new RequestCallBack<File>() {
														/**
														 * 下载进度回调
														 *
														 * total 总的下载量
														 *
														 * current
														 * 当前已经下载多少
														 *
														 * isUploading
														 * 是否为上传
														 */
														@Override
														public void onLoading(
																long total,
																long current,
																boolean isUploading) {
															// Only passes progress to the superclass; no
															// progress is shown to the user.
															super.onLoading(
																	total,
																	current,
																	isUploading);
														}

														/**
														 * 下载完成后记录路径并启动安装
														 */
														@Override
														public void onSuccess(
																ResponseInfo<File> responseInfo) {
															// Clearing the flag lets a later check offer the
															// dialog again.
															SharedPreferencesUtil
																	.removeStringData(
																			getApplicationContext(),
																			"isDownLoading");
															// 将apk的存储地址写入,为版本号过低需要直接覆盖的时候作准备
															SharedPreferencesUtil
																	.saveStringData(
																			getApplicationContext(),
																			"tempApkPath",
																			apkSavePath);
															LogUtils.i("urlFileName:"
																	+ urlFileName);
															// ACTION_VIEW with the package-archive MIME type
															// hands the downloaded file to the system installer.
															Intent intent = new Intent();
															intent.setAction(Intent.ACTION_VIEW);
															File file = new File(
																	apkSavePath);
															Uri data = Uri
																	.fromFile(file);
															intent.setDataAndType(
																	data,
																	"application/vnd.android.package-archive");
															startActivity(intent);
														}

														@Override
														public void onFailure(
																HttpException error,
																String msg) {
															// The flag is also cleared on failure, so the next
															// check is not stuck on the "downloading" toast.
															SharedPreferencesUtil
																	.removeStringData(
																			getApplicationContext(),
																			"isDownLoading");
															LogUtils.i("下载失败"
																	+ msg);
															Toast.makeText(
																	getApplicationContext(),
																	"下载失败"
																			+ msg,
																	Toast.LENGTH_SHORT)
																	.show();
														}
													});
								}
							});
					builder.setNegativeButton("下次再说",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				} else {
					Toast.makeText(getApplicationContext(), "正在下载新版本...", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "没有新版本", Toast.LENGTH_SHORT).show();
				tv_new_version.setText("无新版");
			}

		} catch (Exception e) {
			// A reply that cannot be parsed is only printed, and the version labels keep their
			// previous text.
			e.printStackTrace();
		}

	}

	/**
	 * 获取下载的apk的名字
	 *
	 * @param url
	 *            apk的地址
	 */
	public String getUrlFileName(String url) {
		// lastIndexOf gives -1 when there is no slash, so the start index becomes 0 and the whole
		// url is returned; for "a/b/c.apk" it returns "c.apk".
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}

	/**
	 * 获取当前应用版本
	 *
	 * @return
	 */
	public String getSysVersion() {
		PackageManager pManager = getPackageManager();
		// Stays null if the package lookup throws, and that null is what callers receive.
		String version = null;
		String packageName = getPackageName();
		PackageInfo packageInfo;
		try {
			packageInfo = pManager.getPackageInfo(packageName, 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
