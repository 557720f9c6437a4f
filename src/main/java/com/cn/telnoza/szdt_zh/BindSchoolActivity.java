/*
 * Shows the school accounts bound to the signed-in user and lets the user add one, unbind one or
 * make one the current account. getData posts userId and the current stuId, then hands the reply
 * to processData. processData refills bItems, updates stored keys such as accountNum and bindName,
 * and refreshes the ListView. Tapping a row stores its position and isMain value in index and
 * isMainStr, then opens a popup whose buttons run the unbind request or switchBind. A successful
 * unbind or switch sets the isUnBind or isSwitch flag and reloads, and processData reads those
 * flags to choose follow-up steps, such as switching to the first row after the current account is
 * removed.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.BindSchoolList;
import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.BindSchoolPopupWindow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:绑定学校账号
 */
public class BindSchoolActivity extends Activity {
	@ViewInject(R.id.iv_back)//返回
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)//主标题
	private TextView tv_main_title;
	@ViewInject(R.id.iv_addalarm)//右上角'+'号
	private ImageView iv_addalarm;
	/**
	 * Both are read from preferences in onCreate. stuId is the current account: it is rewritten
	 * after a switch and cleared when the current account is unbound.
	 */
	private String userId, stuId;
	@ViewInject(R.id.lv_activity_bindschool)//学校账号展示的listView
	private ListView lv_activity_bindschool;
	private MyAdapter myAdapter;
	private BindSchoolList bList;
	private viewHolder vHolder;
	/**
	 * Backing list for the adapter. processData clears and refills this same list instead of
	 * replacing it.
	 */
	private List<BindSchoolList.BindSchoolItem> bItems = new ArrayList<>();
	private BindSchoolPopupWindow bindSchoolPopupWindow;
	@ViewInject(R.id.tv_alert_bindschool_bg1)//空白框
	private TextView tv_alert_bindschool_bg1;

	@ViewInject(R.id.tv_alert_bindschool_unbind)//解除连接
	private TextView tv_alert_bindschool_unbind;

	@ViewInject(R.id.tv_alert_bindschool_switch)//设为当前账号
	private TextView tv_alert_bindschool_switch;
	/**
	 * Position of the row that the popup or an automatic switch acts on. switchBind's success
	 * handler and processData both read the row at this position.
	 */
	private int index = 0;
	/**
	 * isMain of the tapped row: "1" marks the current account and "0" any other.
	 */
	private String isMainStr = null;
	/**
	 * Set by the last successful unbind or switch, with only one of them true at a time.
	 * processData reads them after each reload.
	 */
	private boolean isUnBind = false;
	private boolean isSwitch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bindschool);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		iv_addalarm.setVisibility(View.VISIBLE);
		tv_main_title.setText("绑定校方账号");

		stuId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"stuId", null);

		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
		// onResume also calls getData, so after creation the list is requested from both places.
		getData();
		lv_activity_bindschool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// These are stored before the popup opens because its click handler gets no row
				// argument and works only from index and isMainStr.
				index = arg2;
				isMainStr = bItems.get(arg2).isMain;
				bindSchoolPopupWindow = new BindSchoolPopupWindow(BindSchoolActivity.this, itemsOnClick);
				bindSchoolPopupWindow.showAtLocation((View) findViewById(R.id.ll_activity_bindschool), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

		});
	}
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup is dismissed before either request, so it closes whichever button was
			// pressed.
			bindSchoolPopupWindow.dismiss();
			switch (v.getId()) {
				case R.id.tv_alert_bindschool_unbind: {//解除连接
					// The stored push registration ID is used first; when none is stored, JPush's
					// own ID is used.
					String registrationID = SharedPreferencesUtil.getStringData(getApplicationContext(),"registrationID",null);
					if (TextUtils.isEmpty(registrationID)) {
						registrationID = JPushInterface.getRegistrationID(getApplicationContext());
					}
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addBodyParameter("userId", userId);
					params.addBodyParameter("stuId", bItems.get(index).stuId);
					// stuId is the row to remove and mainStuId is the current account, which may
					// be that same row.
					params.addBodyParameter("mainStuId", stuId);
					params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
					params.addBodyParameter("registrationId", registrationID);
					httpUtils.send(HttpRequest.HttpMethod.POST,"http://api.campus-app.example/interface/iuser/removeBinding_2.do",
							params, new RequestCallBack<String>() {
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									System.out.println(responseInfo.result);
									ErrorCodeBean bean = GsonUtil
											.jsonToBean(responseInfo.result,
													ErrorCodeBean.class);
									// Only errorCode "0" counts as success. Any other code, or a
									// failed request, leaves the list and the flags unchanged.
									if (bean.errorCode.equals("0")) {
										isUnBind = true;
										isSwitch = false;
										// Removing the current account clears the stored stuId.
										// The reload then sees isUnBind with isMainStr "1" and
										// switches to the first remaining row, or clears bindName
										// if no rows remain.
										if (isMainStr.equals("1")) {
											stuId = null;
											SharedPreferencesUtil.saveStringData(getApplicationContext(), "stuId", stuId);
										}
										getData();
									}

								}

								@Override
								public void onFailure(
										HttpException error, String msg) {

								}
							});
					break;
				}
				case R.id.tv_alert_bindschool_switch://设置为当前账号
					// Switching applies only to a row that is not already current, so pressing
					// switch on the current row does nothing.
					if (isMainStr.equals("0")) {
						switchBind(userId, bItems.get(index).stuId);
					}
					break;
				default:
					break;
			}
		}
	};

	public void switchBind(String uId, String sId) {
		String registrationID = SharedPreferencesUtil.getStringData(getApplicationContext(), "registrationID", null);
		if (TextUtils.isEmpty(registrationID)) {
			registrationID = JPushInterface.getRegistrationID(getApplicationContext());
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", uId);
		params.addBodyParameter("stuId", sId);
		params.addBodyParameter("type", "1");
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		LogUtils.e("registrationID:-----"+registrationID);
		params.addBodyParameter("registrationId", registrationID);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.campus-app.example/interface/iuser/changeMainAccount_2.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);
						ErrorCodeBean bean = GsonUtil.jsonToBean(responseInfo.result,ErrorCodeBean.class);
						// Codes "0" and "-2" run the same steps: store the row at index as the new
						// stuId, drop the cached GET_TEACHER entry and reload. On that reload
						// isSwitch makes processData save the row's stuName as bindName. For
						// example, with index 1 the second row becomes current and its name is
						// saved. Other codes change nothing.
						if (bean.errorCode.equals("0")) {
							// Clearing isUnBind stops processData from starting another automatic
							// switch on this reload.
							isUnBind = false;
							isSwitch = true;
							stuId = bItems.get(index).stuId;
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "stuId", stuId);
							SharedPreferencesUtil.removeStringData(getApplicationContext(), "GET_TEACHER");
							getData();
						}else if(bean.errorCode.equals("-2")){
							//设备号获取失败，仍按切换成功处理
							Toast.makeText(getApplicationContext(), "设备号获取失败", Toast.LENGTH_SHORT).show();
							isUnBind = false;
							isSwitch = true;
							stuId = bItems.get(index).stuId;
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "stuId", stuId);
							SharedPreferencesUtil.removeStringData(getApplicationContext(), "GET_TEACHER");
							getData();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	@Override
	protected void onResume() {
		// Reloading here refreshes the list on return from AddBindSchoolActivity.
		getData();
		super.onResume();
	}

	@OnClick({ R.id.iv_back, R.id.iv_addalarm })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: {
			finish();
			break;
		}
		// The new binding is made in AddBindSchoolActivity, and onResume reloads the list when it
		// returns.
		case R.id.iv_addalarm: {
			Intent intent = new Intent(getApplicationContext(),
					AddBindSchoolActivity.class);
			startActivity(intent);
		}
		break;

		}
	}

	// 数据
	public void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		// stuId is null once the current account has been unbound and no other account has been
		// made current yet.
		params.addBodyParameter("stuId", stuId);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.campus-app.example/interface/auser/queryBindingAccount.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						System.out.println(responseInfo.result);
						processData(responseInfo.result);

					}

					// Failures are ignored, so the list keeps its previous contents.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	public void processData(String result) {
		bItems.clear();
		bList = GsonUtil.jsonToBean(result, BindSchoolList.class);
		SharedPreferencesUtil.saveStringData(getApplicationContext(),
				"accountNum", bList.accountNum);
		// accountNum is stored as received, and "0" also sets binded to "0".
		if (bList.accountNum.equals("0")) {
			SharedPreferencesUtil.saveStringData(getApplicationContext(),
					"binded", "0");
		}
		bItems.addAll(bList.Accountlist);
		// firstAddBind "1" makes the first row current once. Both this key and binded are then
		// removed so later reloads skip this step. This path reads bItems.get(0), so it expects at
		// least one row.
		String firstAddBindStr = SharedPreferencesUtil.getStringData(getApplicationContext(), "firstAddBind", "0");
		if(firstAddBindStr.equals("1")){
			index = 0;
			switchBind(userId, bItems.get(0).stuId);
			SharedPreferencesUtil.removeStringData(getApplicationContext(), "binded");
			SharedPreferencesUtil.removeStringData(getApplicationContext(), "firstAddBind");
		}
		// After the current account is unbound, index is reset to 0 so that switchBind's success
		// handler stores the first row. For example, if rows B and C remain, B becomes current.
		if (isUnBind&&isMainStr.equals("1")) {
			if(bItems.size()>0){
				index = 0;
				switchBind(userId, bItems.get(0).stuId);
			}else{
				SharedPreferencesUtil.saveStringData(getApplicationContext(), "bindName", "");
			}
		}
		// isSwitch stays true until the next unbind, so every later reload, including those from
		// onResume, rewrites bindName from the row at index.
		if(isSwitch){
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "bindName", bItems.get(index).stuName);
		}
		// An empty list clears bindName.
		if (bItems.size() == 0) {
			SharedPreferencesUtil.saveStringData(getApplicationContext(),
					"bindName", "");
		}

		// The adapter is built once over bItems. Later reloads only notify it after the in-place
		// refill.
		if (myAdapter == null) {
			myAdapter = new MyAdapter(getApplicationContext(), bItems);
			lv_activity_bindschool.setAdapter(myAdapter);
		} else {
			myAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Holds a row's name text and the icon and text that mark the current account. It is kept as
	 * the row view's tag.
	 */
	public class viewHolder {
		public TextView tv_bind_schoolitem_name, tv_bind_schoolitem_state;
		public ImageView iv_bind_schoolitem_state;

	}

	public class MyAdapter extends MyBaseAdapter<BindSchoolList.BindSchoolItem> {

		public MyAdapter(Context context,
				List<BindSchoolList.BindSchoolItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			vHolder = new viewHolder();
			// Views are looked up only for a newly inflated row. A recycled row gets its holder
			// back from its tag.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.bind_school_item, null);
				vHolder.tv_bind_schoolitem_name = (TextView) convertView
						.findViewById(R.id.tv_bind_schoolitem_name);
				vHolder.iv_bind_schoolitem_state = (ImageView) convertView
						.findViewById(R.id.iv_bind_schoolitem_state);
				vHolder.tv_bind_schoolitem_state = (TextView) convertView
						.findViewById(R.id.tv_bind_schoolitem_state);
				convertView.setTag(vHolder);
			} else {
				vHolder = (viewHolder) convertView.getTag();
			}
			vHolder.tv_bind_schoolitem_name
					.setText(list.get(position).stuName);
			System.out.println(list.get(position).isMain.equals("0"));
			// isMain "0" hides both current-account markers, and any other value shows them.
			if (list.get(position).isMain.equals("0")) {
				vHolder.iv_bind_schoolitem_state.setVisibility(View.GONE);
				vHolder.tv_bind_schoolitem_state.setVisibility(View.GONE);
			} else {
				vHolder.iv_bind_schoolitem_state.setVisibility(View.VISIBLE);
				vHolder.tv_bind_schoolitem_state.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

}
