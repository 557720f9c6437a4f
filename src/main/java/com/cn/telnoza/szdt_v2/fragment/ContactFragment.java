/*
 * Builds the contact page and sends each tap on its rows to the matching screen. `initView`
 * inflates the layout and lets xUtils inject the annotated views and bind the `@OnClick` handler.
 * `initData` reads `stuId` and `userType` from shared preferences to decide whether the "my
 * teacher" row is shown. Rows `ll_1`, `ll_2` and `ll_4` open activities directly. `ll_3` first
 * posts the school id to the server, and `processData` opens `OrderActivity` only when the reply
 * lists both school areas and subjects.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.bean.JumpOrderBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_zh.ContactOnlineActivity;
import com.cn.telnoza.szdt_zh.ContactSchoolActivity;
import com.cn.telnoza.szdt_zh.MyTeacherActivity;
import com.cn.telnoza.szdt_zh.OrderActivity;
import com.cn.telnoza.szdt_zh.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFragment {



	private Intent intent;
	private View contact_first;
	private List<JumpOrderBean.optSubjectsItem> optSubject = new ArrayList<JumpOrderBean.optSubjectsItem>();
	private HttpUtils httpUtils;
	@ViewInject(R.id.ll_contactmyteacher)
	private LinearLayout ll_contactmyteacher; // 联系我的教师
	@ViewInject(R.id.tv_cononline)
	private TextView tv_cononline;
	@ViewInject(R.id.tv_contactschool)
	TextView tv_contactschool; // 联系到校
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;

	private String stuId;

	private String userType;
	@Override
	@SuppressLint("InflateParams")
	public View initView(LayoutInflater inflater) {
		contact_first = inflater.inflate(R.layout.contact_first, null);
		// Injection must run before anything else touches the annotated fields, including
		// `tv_main_title` on the next line, because they stay null until then; it also wires
		// `Click` to the four row ids.
		ViewUtils.inject(this, contact_first);
		tv_main_title.setText("联系");
		
		return contact_first;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		 stuId=SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
		 userType=SharedPreferencesUtil.getStringData(getActivity(), "userType", null);
		// Hides the row when both values are empty, or when `stuId` is empty and `userType` is not
		// "24". Otherwise it shows the row: for example, an empty `stuId` with `userType` "24"
		// shows it, and so does any non-empty `stuId` with a non-null `userType`.
		if ((TextUtils.isEmpty(stuId)&&TextUtils.isEmpty(userType))) {//is游客
			ll_contactmyteacher.setVisibility(View.GONE);
		}else if (!userType.equals("24")&&TextUtils.isEmpty(stuId)) {
			ll_contactmyteacher.setVisibility(View.GONE);
		}else {
			ll_contactmyteacher.setVisibility(View.VISIBLE);
		}
	}

	@OnClick({ R.id.ll_1, R.id.ll_2, R.id.ll_4, R.id.ll_3 })
	public void Click(View v) {
		
		switch (v.getId()) {
		case R.id.ll_1:
			intent = new Intent(getActivity(), ContactSchoolActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_2:
			intent = new Intent(getActivity(), ContactOnlineActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_3:
			// Taps that `isFastDoubleClick` reports as too quick are dropped, so rapid repeat taps
			// do not send duplicate requests.
			if (!CommenUtil.isFastDoubleClick()) {

				httpUtils = new HttpUtils();
				RequestParams requestParams = new RequestParams();

				requestParams.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));

				httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/interface/aAudition/jumpAudition.do",
						requestParams, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								processData(responseInfo.result);
							}

							// A failed request is ignored, so the user sees no message and stays
							// on this page.
							@Override
							public void onFailure(HttpException error,
									String msg) {
							}

						});

			}
			break;
		case R.id.ll_4:
			intent = new Intent(getActivity(), MyTeacherActivity.class);
			startActivity(intent);
			break;
		}
		
	}
	
	private void processData(String data) {
		try {
			optSubject.clear();
			// Any exception from parsing or from the bean checks below is swallowed by the empty
			// catch, so a malformed reply does nothing visible.
			JumpOrderBean jsonToBean = GsonUtil.jsonToBean(data,
					JumpOrderBean.class);
			// Both lists must be present; if either is null, the toast below appears instead of
			// the order screen. The intent carries no extras.
			if (jsonToBean.optSchoolArea != null
					&& jsonToBean.optSubjects != null) {
				intent = new Intent(getActivity(),
						OrderActivity.class);
				
				startActivity(intent);
				
			} else {
				Toast.makeText(context, "后台暂无校区、科目，无法预约",Integer.MAX_VALUE)
						.show();
			}
		} catch (Exception e) {

		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	

}
