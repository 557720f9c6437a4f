/*
 * Builds a trial-lesson booking form from subject and campus options. Those options come from the
 * JSON cached under "JUMP_ORDER" or, when online with no cache, from a POST request, and
 * processData parses them before addData lays out the subject buttons and campus spinner. Picker
 * dialogs on the date and time labels write the year, month, dayOfMonth, mHour and mMinute fields.
 * On submit, the checked subject tags, spinner campus id and form text are validated in a fixed
 * order, and only then does SubmitSend post them, with the reply handled by processSubmitData.
 */
package com.cn.telnoza.szdt_zh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
import com.cn.telnoza.szdt_v2.bean.JumpOrderBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyButton;
import com.cn.telnoza.szdt_v2.view.MyGridView;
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
import java.util.Calendar;
import java.util.List;

public class OrderActivity extends Activity {

	@ViewInject(R.id.gridview)
	private MyGridView gridview;

	@ViewInject(R.id.tv_subjectid)
	private TextView tv_subjectid;

	@ViewInject(R.id.sp_schoolarea)
	private Spinner sp_schoolarea;

	/**
	 * httpUtils serves the submit request and httpUtils2 the option load; each gets a new instance
	 * on every call.
	 */
	private HttpUtils httpUtils;
	private HttpUtils httpUtils2;

	@ViewInject(R.id.et_name)
	private EditText et_name;

	@ViewInject(R.id.et_number)
	private EditText et_number;
	private Button bt_submit;
	/**
	 * Both this and schoolId are recomputed on every submit click from the spinner's current
	 * position.
	 */
	private int selectedItemPosition;
	private String schoolId;

	@ViewInject(R.id.contentView)
	private LinearLayout contentView;

	/**
	 * childBtns buffers the buttons of the row being built and is cleared after each row is added,
	 * while childBtnsto keeps every subject button in optSubject order so the submit loop can read
	 * them by index.
	 */
	private ArrayList<MyButton> childBtns;
	private ArrayList<MyButton> childBtnsto;

	private List<JumpOrderBean.optSubjectsItem> optSubject = new ArrayList<JumpOrderBean.optSubjectsItem>();
	private List<JumpOrderBean.optSchoolAreaItem> schoolareas = new ArrayList<JumpOrderBean.optSchoolAreaItem>();

	/**
	 * The adapter shows arrayList, and arrayList2 holds the campus id at the same index, which is
	 * how a spinner position becomes schoolId.
	 */
	private ArrayAdapter<String> arrayAdapter;
	private List<String> arrayList = new ArrayList<String>(); // 名称数据
	private List<String> arrayList2 = new ArrayList<String>(); // id数据

	/**
	 * Comma-joined ids of the pressed subject buttons, rebuilt from empty on each submit click.
	 */
	public String subjectIdStr = null;
	private List<String> subjectIds = new ArrayList<String>();
	private TextView tv_datedisplay;
	private AlertDialog.Builder builder;
	/**
	 * month is 1-based, from 1 to 12; the submit checks compare these fields and mHour/mMinute,
	 * not the label text.
	 */
	private int year;
	private int month;
	private int dayOfMonth;
	private TextView tv_timedisplay;
	private int mHour;
	private int mMinute;
	/**
	 * Set by addData to the subject count; while it is still zero the submit loop never reads
	 * childBtnsto, which stays null until addData runs.
	 */
	private int size;
	private String userId;
	private TextView tv_main_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order);
		MyApplication.getInstance().addActivity(this);
		// Fills the @ViewInject fields and binds the @OnClick handler; it must follow
		// setContentView and precede processData, because addData uses contentView and
		// sp_schoolarea.
		ViewUtils.inject(this);

		tv_main_title = (TextView) findViewById(R.id.tv_main_title);
		tv_main_title.setText("预约试听");
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);

		// With no network (hasNetWork returns 0), only a cached copy can fill the form and no
		// request is sent; the toast is shown either way.
		if (NetWorkUtil.hasNetWork(this) == 0) {
			String result = SharedPreferencesUtil.getStringData(
					getApplicationContext(), "JUMP_ORDER", null);
			if (result != null) {
				processData(result);
			}
			Toast.makeText(this, "网络连接异常", Integer.MIN_VALUE).show();

		} else {
			String result = SharedPreferencesUtil.getStringData(
					getApplicationContext(), "JUMP_ORDER", null);

			// Online, the request is made only when nothing is cached; with a cached string
			// present, no request is sent and the cache is used as is.
			if (result == null) {
				initgetData();
			} else {
				result = SharedPreferencesUtil.getStringData(
						getApplicationContext(), "JUMP_ORDER", null);
				processData(result);
			}
		}

		// 日期
		Calendar date = Calendar.getInstance();
		int Nyear = date.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so the +1 matches the 1 to 12 range used by the label and
		// by the DatePicker conversion below.
		int Nmonth = date.get(Calendar.MONTH) + 1;
		int Nday = date.get(Calendar.DAY_OF_MONTH);
		year = Nyear;
		month = Nmonth;
		dayOfMonth = Nday;
		tv_datedisplay = (TextView) findViewById(R.id.tv_datedisplay);
		// Single digits get a leading zero, so a month of 3 prints as "03" and the label always
		// reads yyyy-MM-dd.
		tv_datedisplay.setText(Nyear + "-"
				+ ((Nmonth < 10) ? ("0" + Nmonth) : Nmonth) + "-"
				+ ((Nday < 10) ? ("0" + Nday) : Nday));

		tv_datedisplay.setOnClickListener(new View.OnClickListener() {
			@SuppressLint({"NewApi", "InflateParams"})
			@Override
			public void onClick(View v) {
				// A new builder and dialog view are created on each click, so each opening gets a
				// fresh picker.
				builder = new AlertDialog.Builder(OrderActivity.this);
				View dView = getLayoutInflater()
						.inflate(R.layout.date_dialog, null);
				final DatePicker datePicker = (DatePicker) dView
						.findViewById(R.id.date_picker);
				// Hides the calendar view so that only the date picker's field selectors are
				// shown.
				datePicker.setCalendarViewShown(false);
				builder.setView(dView);
				builder.setTitle("设置日期信息");
				builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The picker's month is also 0-based, hence the +1 before it is
								// stored and printed.
								year = datePicker.getYear();
								month = datePicker.getMonth() + 1;
								dayOfMonth = datePicker.getDayOfMonth();
								tv_datedisplay.setText(year
										+ "-"
										+ ((month < 10) ? ("0" + month) : month)
										+ "-"
										+ ((dayOfMonth < 10) ? ("0" + dayOfMonth)
												: dayOfMonth));
								dialog.cancel();
							}
						});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
			}
		});

		// 时间
		int Nhour = date.get(Calendar.HOUR_OF_DAY);
		int Nminute = date.get(Calendar.MINUTE);
		mHour = Nhour;
		mMinute = Nminute;
		tv_timedisplay = (TextView) findViewById(R.id.tv_timedisplay);
		// Padded the same way, so an hour of 9 and a minute of 5 show as "09:05".
		tv_timedisplay.setText(((Nhour < 10) ? ("0" + Nhour) : Nhour) + ":"
				+ ((Nminute < 10) ? ("0" + Nminute) : Nminute));
		tv_timedisplay.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				builder = new AlertDialog.Builder(OrderActivity.this);
				View tView = getLayoutInflater()
						.inflate(R.layout.time_dialog, null);
				final TimePicker timePicker = (TimePicker) tView
						.findViewById(R.id.time_picker);
				// A 24-hour picker makes getCurrentHour return 0 to 23, the same range as
				// HOUR_OF_DAY used in the submit checks.
				timePicker.setIs24HourView(true);
				builder.setView(tView);
				builder.setTitle("设置时间信息");
				builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mHour = timePicker.getCurrentHour();
								mMinute = timePicker.getCurrentMinute();
								tv_timedisplay
										.setText(((mHour < 10) ? ("0" + mHour)
												: mHour)
												+ ":"
												+ ((mMinute < 10) ? ("0" + mMinute)
														: mMinute));
								dialog.cancel();
							}
						});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
			}
		});

		// 提交监听
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reset on each click so that repeated submits do not pile up ids from earlier
				// clicks.
				subjectIdStr = "";
				subjectIds.clear();
				// Collects the tags (subject ids) of the buttons whose checkPress() is true; with
				// tags 3 and 7 pressed the string becomes "3,7," and the trim below turns it into
				// "3,7".
				for (int i = 0; i < size; i++) {
					if (childBtnsto.get(i).checkPress()) {
						subjectIds.add(String.valueOf(childBtnsto.get(i)
								.getTag()));
						subjectIdStr += String.valueOf(childBtnsto.get(i)
								.getTag()) + ",";
					}
				}
				if (!TextUtils.isEmpty(subjectIdStr)) {
					subjectIdStr = subjectIdStr.substring(0,
							subjectIdStr.length() - 1);
				}

				// An empty spinner reports position -1, which falls outside arrayList2, so
				// schoolId becomes null and the campus check below rejects the form.
				selectedItemPosition = sp_schoolarea.getSelectedItemPosition();
				schoolId = (selectedItemPosition >= 0 && selectedItemPosition < arrayList2.size())
						? arrayList2.get(selectedItemPosition) : null;

				// 时间判断
				Calendar date = Calendar.getInstance();
				int Nyear = date.get(Calendar.YEAR);
				int Nmonth = date.get(Calendar.MONTH) + 1;
				int Nday = date.get(Calendar.DAY_OF_MONTH);
				int Nhour = date.get(Calendar.HOUR_OF_DAY);
				int Nminute = date.get(Calendar.MINUTE);

				// 姓名只允许字母、数字和下划线
				String regex = "^\\w+$";
				boolean matches = et_name.getText().toString().matches(regex);

				// 提交判定
				if (TextUtils.isEmpty(et_name.getText())) {
					Toast.makeText(getApplication(), "您还没有填写姓名", Integer.MIN_VALUE).show();
				} else if (!matches) {
					Toast.makeText(getApplication(), "姓名不能包含特殊字符", Integer.MIN_VALUE).show();
				} else if (TextUtils.isEmpty(et_number.getText())) {
					Toast.makeText(getApplication(), "您还没有填写手机号", Integer.MIN_VALUE).show();
				} else if (!CommenUtil.isPhoneNum(String.valueOf(et_number.getText()))) {
					Toast.makeText(getApplicationContext(), "请填写正确的手机号", Integer.MIN_VALUE).show();
				} else if (TextUtils.isEmpty(subjectIdStr)) {
					Toast.makeText(getApplication(), "您还没有选择科目", Integer.MIN_VALUE).show();
				} else if (TextUtils.isEmpty(schoolId)) {
					Toast.makeText(getApplication(), "您还没有选择校区", Integer.MIN_VALUE).show();
				} else if (TextUtils.isEmpty(tv_datedisplay.getText().toString())) {
					Toast.makeText(getApplication(), "请选择日期", Integer.MIN_VALUE).show();
				} else if (year < Nyear) {
					Toast.makeText(getApplication(), "日期不能选择过去的日期", Integer.MIN_VALUE).show();
				} else if (year <= Nyear && month < Nmonth) {
					Toast.makeText(getApplication(), "日期不能选择过去的日期", Integer.MIN_VALUE).show();
				} else if (year <= Nyear && month <= Nmonth && dayOfMonth < Nday) {
					Toast.makeText(getApplication(), "日期不能选择过去的日期", Integer.MIN_VALUE).show();
				} else if (TextUtils.isEmpty(tv_timedisplay.getText().toString())) {
					Toast.makeText(getApplication(), "请选择时间", Integer.MIN_VALUE).show();
				} else if (year <= Nyear && month <= Nmonth && dayOfMonth <= Nday && mHour < Nhour) {
					Toast.makeText(getApplication(), "时间不能选择过去的时间", Integer.MIN_VALUE).show();
				} else if (year <= Nyear && month <= Nmonth && dayOfMonth <= Nday && mHour <= Nhour && mMinute <= Nminute) {
					Toast.makeText(getApplication(), "时间不能选择过去的时间", Integer.MIN_VALUE).show();
				} else {
					// 提交
					SubmitSend();				}
			}
		});
	}

	public void SubmitSend() {
		// 获取userId
		userId = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userId", null);

		// 提交
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("aptName", et_name.getText().toString());
		params.addBodyParameter("aptTel", et_number.getText().toString());
		// Date and time are sent as the label text, in the yyyy-MM-dd and HH:mm forms built above.
		params.addBodyParameter("aptDate", tv_datedisplay.getText().toString());
		params.addBodyParameter("aptTime", tv_timedisplay.getText().toString());
		params.addBodyParameter("aptSubject", subjectIdStr);
		params.addBodyParameter("aptSchoolArea", schoolId);

		// The request is asynchronous and onFailure is empty, so feedback only appears when a
		// response reaches onSuccess.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.example/interface/aAudition/addAudition.do?",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processSubmitData(responseInfo.result);
					}
				});
	}

	private void processSubmitData(String result) {
		ErrorCodeBean jsonToBean2 = GsonUtil.jsonToBean(result,
				ErrorCodeBean.class);
		// Only an errorCode of "1" counts as success and closes the form; any other code keeps the
		// form open with a failure toast.
		if (jsonToBean2.errorCode.equals("1")) {
			Toast.makeText(getApplication(), "提交成功", Integer.MIN_VALUE).show();
			finish();
		} else {
			Toast.makeText(getApplication(), "提交失败", Integer.MIN_VALUE).show();
		}
	}

	private void addData() {
		LinearLayout parentLL = contentView;
		// Also read by the submit loop as the number of buttons in childBtnsto.
		size = optSubject.size();

		// 主LinearLayout params
		LinearLayout.LayoutParams horizParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		horizParams.setMargins(0, 5, 0, 5); // left, top, right, bottom

		childBtns = new ArrayList<MyButton>();
		childBtnsto = new ArrayList<MyButton>();

		// Counts weight units in the current row, and a row is flushed once it reaches 4; names of
		// length 2, 5 and 3 give weights 1, 2 and 1, totals 1, 3 and 4, so those three buttons
		// share one row.
		int totoalBtns = 0;
		// 生成所有子Buttons
		for (int i = 0; i < size; i++) {
			MyButton childBtn;
			String item = optSubject.get(i).subjectName;
			//child params
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 80);
			int length = item.length();
			// A name of 9 or more characters matches neither branch, so its weight keeps the
			// default and it adds nothing to the count.
			if (length < 4) {
				// 文字较短时占一份宽度
				buttonParams.weight = 1.0f;
				totoalBtns++;
			} else if (length < 9) {
				// 文字较长时占两份宽度
				buttonParams.weight = 2.0f;
				totoalBtns += 2;
			}

			// A width of 0 lets the weights alone divide the row's width.
			buttonParams.width = 0; // 宽度按权重分配
			buttonParams.setMargins(15, 5, 15, 10); //left, top, right, bottom
			// 实例化Button
			childBtn = (MyButton) LayoutInflater.from(this).inflate(R.layout.item_button, null);
			childBtn.setText(item);
			childBtn.setTextSize(15);
			// The tag holds the subject id that the submit loop joins into subjectIdStr.
			childBtn.setTag(optSubject.get(i).subjectId);
			childBtn.setLayoutParams(buttonParams);
			childBtns.add(childBtn);
			childBtnsto.add(childBtn);
			if (totoalBtns >= 4) {
				LinearLayout horizLL = new LinearLayout(this);
				horizLL.setOrientation(LinearLayout.HORIZONTAL);
				horizLL.setLayoutParams(horizParams);
				// 将占满一行的Button添加到horizLinearLayout中
				for (MyButton addBtn: childBtns) {
					horizLL.addView(addBtn);
				}
				// 将horizLinearLayout添加到父LL中
				parentLL.addView(horizLL);
				childBtns.clear();
				totoalBtns = 0;
			}
		}

		//加入剩余子标签的LinearLayout
		if(!childBtns.isEmpty()){
			LinearLayout horizLL = new LinearLayout(this);
			horizLL.setOrientation(LinearLayout.HORIZONTAL);
			horizLL.setLayoutParams(horizParams);
			for(MyButton addBtn: childBtns){
				horizLL.addView(addBtn);
			}
			parentLL.addView(horizLL);
			childBtns.clear();
		}

		// Names and ids are appended in the same order, keeping the two lists aligned by index.
		for (int i = 0; i < schoolareas.size(); i++) {
			arrayList.add(schoolareas.get(i).schoolAreaName);
			arrayList2.add(schoolareas.get(i).schoolAreaId);
		}

		arrayAdapter = new ArrayAdapter<String>(OrderActivity.this,
				android.R.layout.simple_spinner_item, arrayList);

		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp_schoolarea.setAdapter(arrayAdapter);

	}

	private void initgetData() {
		httpUtils2 = new HttpUtils();
		RequestParams params = new RequestParams();
		// The option list is requested for the school id taken from BaseApi.SCHOOL_ID.
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		// Asynchronous; on success processData parses and caches the reply, and a failure leaves
		// the form without options.
		httpUtils2.send(HttpRequest.HttpMethod.POST,
				"http://api.example/interface/aAudition/jumpAudition.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processData(responseInfo.result);
					}
				});
	}

	private void processData(String result) {
		// Subjects are cleared before the refill, and the raw string is cached before it is
		// parsed, so the next launch reuses whatever string was passed in.
		optSubject.clear();
		SharedPreferencesUtil.saveStringData(getApplicationContext(),
				"JUMP_ORDER", result);
		JumpOrderBean jsonToBean = GsonUtil.jsonToBean(result,
				JumpOrderBean.class);
		schoolareas.addAll(jsonToBean.optSchoolArea);
		optSubject.addAll(jsonToBean.optSubjects);
		// Builds the button rows and the spinner adapter from the lists just filled.
		addData();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens a confirmation whose confirm button finishes the activity; the event
		// is still passed to super.onKeyDown afterwards, for back as for every other key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(this).setTitle("退出编辑提示").setMessage("是否退出编辑？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					}).setNegativeButton("取消", null).show();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bound to the iv_back icon, made visible in onCreate, by ViewUtils.inject; the cancel button
	 * has no listener and only closes the dialog.
	 */
	@OnClick(R.id.iv_back)
	public void OnClick(View v) {

		new AlertDialog.Builder(this).setTitle("退出编辑提示").setMessage("是否退出编辑？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				}).setNegativeButton("取消", null).show();
	}

}
