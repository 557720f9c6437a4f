/*
 * Turns a strong shake of the phone into a server request for one random wish and shows it as a
 * tappable card. The accelerometer listener is built in initSensor, registered in onResume and
 * removed in onPause. On a shake it plays a sound, picks a random avatar index, shows the progress
 * layout and, three seconds later, calls getData. getData posts the school id and passes the JSON
 * reply to shData, which fills the card and links it to CommunityResShakeActivity. The shakeReady
 * flag is shared by the listener and the network callbacks and blocks new shakes while a request
 * is pending; ShakeAdapter renders list rows in three layouts.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ShakeRes;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.view.NewListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 
 * 摇一摇  
 * 
 *
 */
public class CommunityShakeActivity extends Activity {

	@ViewInject(R.id.tv_main_title)
	private TextView tv_title;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.lv_shakewish)
	private NewListView newList;
	@ViewInject(R.id.img_ss)
	private ImageView img_ss;
	@ViewInject(R.id.tv_wtime)
	private TextView tv_wtime;
	@ViewInject(R.id.tv_tishi)
	private TextView tv_tishi;
	@ViewInject(R.id.rl_newListview)
	private RelativeLayout rl_newListview;
	@ViewInject(R.id.rl_pb)
	private RelativeLayout rl_pb;
	private Vibrator vibrator;//震动
	private SoundPool soundPool;//声音
	private int soundId;//声音id
	private SensorEventListener sensorEventListener;//传感器事件
	private ShakeRes shake;
	private SensorManager sensorManager;
	private Sensor sensor;
	private BitmapUtils img;
	private MediaPlayer player;
	/**
	 * Avatar index chosen for each accepted shake, from 0 to headimg.length - 1. It is passed
	 * through getData and shData and on to the detail screen.
	 */
	private int index;
	private String msentence;//文字
	private String wishId;//摇一摇id
	/**
	 * Holds the last type computed by getItemViewType; every call overwrites it.
	 */
	private int Ttype;
	/**
	 * The adapter keeps its row holders in these activity fields, and each getView call replaces
	 * them.
	 */
	private ViewHolder holder;
	private ViewHolder2 holder2;
	private ViewHolder3 holder3;
	private int[] headimg;//头像
	/**
	 * Created lazily by progressData on its first successful reply; later replies only call
	 * notifyDataSetChanged.
	 */
	private ShakeAdapter sAdapter;
	
	/**
	 * Backing data for ShakeAdapter; progressData clears it and then adds at most one parsed wish.
	 */
	private List<ShakeRes> list =new ArrayList<ShakeRes>();

	private static final int SENSOR_SHAKE=10;//检测到摇晃
	/**
	 * Set to false when a shake is accepted. Set back to true when there is no network, when the
	 * request fails, and in both branches of shData; while false, shakes are ignored.
	 */
	private boolean shakeReady=true;//摇一摇准备  在等待的时候屏蔽摇晃功能

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_shake);
		MyApplication.getInstance().addActivity(this);
		// Fills the @ViewInject fields from the layout, so it has to follow setContentView and
		// come before tv_title and the other views are used.
		ViewUtils.inject(this);
		tv_title.setText("摇一摇");
		iv_back.setVisibility(View.VISIBLE);
		img=new BitmapUtils(getApplicationContext());
		//背景透明
		rl_newListview.getBackground().setAlpha(50);
		//退出
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommunityShakeActivity.this.finish();
			}
		});

		// Three drawables, so the random index in the shake listener is 0, 1 or 2. This array must
		// exist before the sensor is registered in onResume.
		headimg = new int[] {R.drawable.h1,R.drawable.h2,R.drawable.h3};
		// Only builds the listener and fetches the SensorManager; the sensor itself is registered
		// in onResume.
		initSensor();//传感器
		initSoundPool();//声音

	}


	/**
	 * 初始化声音
	 * 
	 */
	public void initSoundPool(){
		// At most one stream plays at a time on the music stream. load returns the id at once
		// while decoding continues in the background.
		soundPool=new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
		soundId=soundPool.load(getApplicationContext(), R.raw.awe, 1);
		vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

	}


	/**
	 * 传感器事件   获取传送过来的数据
	 * 
	 */
	public void initSensor(){
		sensorEventListener=new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {
				//具体使用哪个参数可以自己打印一下event.values[]
				float x=Math.abs(event.values[0]);
				float y=Math.abs(event.values[1]);
				float z=Math.abs(event.values[2]);
				// A shake counts when at least two of the three absolute axis readings exceed 18
				// m/s². For example, (20, 19, 3) passes on x and y, while (25, 5, 9.8) fails
				// because only x is over 18. Gravity alone, about 9.8 on one axis, never passes.
				if(((x > 18)&&(y > 18)) || (y > 18)&&(z > 18)|| (x > 18)&&(z > 18)){
						// A single shake produces many events above the threshold; this flag lets
						// only the first of them start a request.
						if (shakeReady) {
							//关闭摇一摇功能
							shakeReady = false;
							//声音
							soundPool.play(soundId, 1, 1, 1, 0, 1);
							// nextInt(3) gives 0, 1 or 2, which indexes headimg directly.
							index=new Random().nextInt(headimg.length);
							// A result of 0 from hasNetWork is treated as offline. The flag is
							// re-armed at once so the user can shake again.
							if(NetWorkUtil.hasNetWork(getApplicationContext())==0){
								Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
								rl_pb.setVisibility(View.GONE);
								shakeReady = true;
							}else{
								// Hides the previous card while the progress layout is shown.
								rl_newListview.setVisibility(View.GONE);
								rl_pb.setVisibility(View.VISIBLE);
								//3秒后请求数据
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										// Runs 3000 ms after the shake. shakeReady stays false
										// during this wait, so shakes in that window are dropped.
										getData(index);
									}
								}, 3000);
								
							}
						}

				}
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

	}

/**
 * 
 * 网络请求
 * 
 * @param index
 */
	public void  getData(final int index){
		// Each call creates a new HttpUtils and sends a single POST form field, schoolId, taken
		// from BaseApi.
		HttpUtils http=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		http.send(HttpRequest.HttpMethod.POST, "http://community.example/interface/aCommunity/findWish.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The progress layout is hidden before parsing. The index is passed on unchanged,
				// so the card shows the avatar picked at shake time.
				rl_pb.setVisibility(View.GONE);
				shData(responseInfo.result,index);
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				rl_pb.setVisibility(View.GONE);
				// Re-arms shaking so the user can retry after a failed request.
				shakeReady=true;
				Toast.makeText(getApplicationContext(), "网络不稳定", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Parses the reply into the shared shake field. Only errorCode "1" shows the card; any other
	 * code re-arms shaking and shows a toast.
	 */
	public void shData(String result,final int index){

		shake=GsonUtil.jsonToBean(result, ShakeRes.class);
		if(shake.errorCode.equals("1")){
			tv_wtime.setText(shake.wishDate);
			img_ss.setImageResource(headimg[index]);
			// The label checks sound first, then image, then neither. A wish with both soundUrl
			// and wishImage is labelled [语音] here, while getItemViewType would give it the image
			// row type 0.
			if (!TextUtils.isEmpty(shake.soundUrl)) {
				tv_tishi.setText("[语音]");
				
			}else{
				if (!TextUtils.isEmpty(shake.wishImage)) {
					tv_tishi.setText("[图文]");
				}else{
					tv_tishi.setText("[文字]");
				}
			}
			rl_newListview.setVisibility(View.VISIBLE);
			shakeReady=true;

			// A new listener replaces the old one on each success. It reads the shake field when
			// clicked, so it sends the most recently parsed wish, plus the index captured in this
			// call.
			rl_newListview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommunityShakeActivity.this,CommunityResShakeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("wishId", shake.wishId);
					bundle.putString("imagePath", shake.imagePath);
					bundle.putString("audioPath", shake.audioPath);
					bundle.putInt("index", index);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}else{
			shakeReady=true;
			Toast.makeText(getApplicationContext(), "未获取信息", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Replaces the list with the single parsed wish. The first success creates and attaches the
	 * adapter; later successes notify the existing one.
	 */
	public void progressData(String result){
		list.clear();
		shake=GsonUtil.jsonToBean(result, ShakeRes.class);
		if(shake.errorCode.equals("1")){
			list.add(shake);
			if(sAdapter==null){
				sAdapter=new ShakeAdapter(CommunityShakeActivity.this, list);
				newList.setAdapter(sAdapter);
			}else{
				sAdapter.notifyDataSetChanged();
			}
		
		}else{
			Toast.makeText(getApplicationContext(), "未获取信息", Toast.LENGTH_SHORT).show();
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		// sensorManager is null only if initSensor has not run. SENSOR_DELAY_GAME sets the rate at
		// which events are delivered.
		if(sensorManager!=null){// 注册监听器
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			//第一个参数是Listener，第二个参数是所得传感器类型，第三个参数值获取传感器信息的频率
			sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(sensorManager!=null){// 取消监听器
			// Stops accelerometer callbacks while the activity is not in the foreground.
			sensorManager.unregisterListener(sensorEventListener);
		}

	}

	/**
	 * 
	 * 
	 * 摇一摇列表适配器
	 */

	public class ShakeAdapter extends MyBaseAdapter<ShakeRes> {

		public ShakeAdapter(Context context, List<ShakeRes> list) {
			super(context, list);
		}
		/**
		 * The row type is 0 when wishImage is set, 1 when only soundUrl is set, and 2 otherwise.
		 * For example, an empty wishImage with soundUrl "a.amr" gives 1.
		 */
		@Override
		public int getItemViewType(int position) {
			if (!TextUtils.isEmpty(list.get(position).wishImage)) {
				Ttype = 0;
			} else {
				if (!TextUtils.isEmpty(list.get(position).soundUrl)) {
					Ttype = 1;
				} else {
					Ttype = 2;
				}

			}
			return Ttype;
		}

		/**
		 * The first switch inflates a fresh row for the type and stores its holder as the tag. It
		 * ignores the convertView passed in. The second switch reads the holder back from the tag
		 * and binds the wish at this position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			switch (getItemViewType(position)) {
			case 0:
				convertView = View.inflate(getApplicationContext(),R.layout.shake_item, null);
				holder = new ViewHolder();
				holder.iv_shakepic1 = (ImageView) convertView.findViewById(R.id.iv_shakepic1);
				holder.iv_shakeuser1 = (ImageView) convertView.findViewById(R.id.iv_shakeuser1);
				holder.textView = (TextView) convertView.findViewById(R.id.textView_shake);
				holder.tv_shakecontent1 = (TextView) convertView.findViewById(R.id.tv_shakecontent1);
				holder.tv_shaketime1 = (TextView) convertView.findViewById(R.id.tv_shaketime1);
				holder.tCommentCount1 = (TextView) convertView.findViewById(R.id.shake_txt_plcount);
				convertView.setTag(holder);

				break;
			case 1:

				convertView = View.inflate(getApplicationContext(), R.layout.shake_item2, null);

				holder2 = new ViewHolder2();
				holder2.iv_shakeuser2 = (ImageView) convertView.findViewById(R.id.iv_shakeuser2);
				holder2.textView2 = (TextView) convertView.findViewById(R.id.textView2_shake);
				holder2.iv_shakecontent2 = (ImageView) convertView.findViewById(R.id.iv_shakecontent2);
				holder2.tv_shaketime2 = (TextView) convertView.findViewById(R.id.tv_shaketime2);
				holder2.tCommentCount2 = (TextView) convertView.findViewById(R.id.shake_txt_plcount2);
				holder2.tv_soundtime2 =(TextView) convertView.findViewById(R.id.tv_soundtime2);

				convertView.setTag(holder2);

				break;
			case 2:
				convertView = View.inflate(getApplicationContext(), R.layout.shake_item3, null);

				holder3 = new ViewHolder3();
				holder3.iv_shakeuser3 = (ImageView) convertView.findViewById(R.id.iv_shakeuser3);
				holder3.textView3 = (TextView) convertView.findViewById(R.id.textView3_shake);
				holder3.tv_shakecontent3 = (TextView) convertView.findViewById(R.id.tv_shakecontent3);
				holder3.tv_shaketime3 = (TextView) convertView.findViewById(R.id.tv_shaketime3);
				holder3.tCommentCount3 = (TextView) convertView.findViewById(R.id.shake_txt_plcount3);
				convertView.setTag(holder3);

				break;
			}

			switch (getItemViewType(position)) {
			case 0:
				holder = (ViewHolder) convertView.getTag();
				holder.textView.setText("匿名");
				holder.tv_shakecontent1.setText(list.get(position).wishContent);
				holder.tv_shaketime1.setText(list.get(position).wishDate);
				holder.tCommentCount1.setText(list.get(position).tCommentCount);
				// The full image URL is imagePath followed by wishImage; for example, "base/" plus
				// "p.jpg" gives "base/p.jpg".
				String url1=list.get(position).imagePath+list.get(position).wishImage;
				img.display(holder.iv_shakepic1, url1);
				// Every bound row replaces the ListView's single item-click listener. The listener
				// sends the wishId field as it stands at click time and the paths of the position
				// captured here. The clicked itemPosition is not used.
				wishId=list.get(position).wishId;
				newList.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterView, View view,
							int itemPosition, long id) {
						Intent intent = new Intent(CommunityShakeActivity.this,CommunityResShakeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("wishId", wishId);
						bundle.putString("imagePath", list.get(position).imagePath);
						bundle.putString("audioPath", list.get(position).audioPath);
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});
				break;

			case 1:
				holder2 = (ViewHolder2) convertView.getTag();
				holder2.textView2.setText("匿名");
				holder2.tv_shaketime2.setText(list.get(position).wishDate);
				holder2.tCommentCount2.setText(list.get(position).tCommentCount);
				// Appends a double-prime mark after the soundTime value, so 5 is shown as 5″.
				holder2.tv_soundtime2.setText(list.get(position).soundTime+"″");
				holder2.iv_shakecontent2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each tap creates a new MediaPlayer for audioPath followed by soundUrl.
						// prepare() blocks until the source is ready.
						player=new MediaPlayer();
						try {
							player.setDataSource(list.get(position).audioPath+list.get(position).soundUrl);
							player.prepare();
							player.setOnPreparedListener(new OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer mp) {
									player.start();	

								}
							});

						}catch (IllegalArgumentException e) {
							e.printStackTrace();
						}catch (SecurityException e) {
							e.printStackTrace();
						}catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				});
				// As in the image row, this overwrites the shared wishId and rebinds the
				// ListView's item-click listener for this position.
				wishId=list.get(position).wishId;
				newList.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterView, View view,
							int itemPosition, long id) {
						Intent intent = new Intent(CommunityShakeActivity.this,CommunityResShakeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("wishId", wishId);
						bundle.putString("imagePath", list.get(position).imagePath);
						bundle.putString("audioPath", list.get(position).audioPath);
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});
				break;
			case 2:
				holder3 = (ViewHolder3) convertView.getTag();
				holder3.textView3.setText("匿名");
				holder3.tv_shakecontent3.setText(list.get(position).wishContent);
				holder3.tv_shaketime3.setText(list.get(position).wishDate);
				holder3.tCommentCount3.setText(list.get(position).tCommentCount);

				// The text row sets the same shared wishId and item-click listener as the other
				// two row types.
				wishId=list.get(position).wishId;
				newList.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterView, View view,
							int itemPosition, long id) {
						Intent intent = new Intent(CommunityShakeActivity.this,CommunityResShakeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("wishId", wishId);
						bundle.putString("imagePath", list.get(position).imagePath);
						bundle.putString("audioPath", list.get(position).audioPath);
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});
				break;

			}
			return convertView;
		}

	}


	/**
	 * 
	 * 图片 类型0
	 * 
	 */

	public class ViewHolder {

		/**
		 * Views for type 0 rows, whose wish has an image. They are looked up in shake_item and
		 * stored as the row's tag.
		 */
		private ImageView iv_shakepic1;//图片
		private ImageView iv_shakeuser1;//头像
		private TextView textView;//匿名
		private TextView tv_shakecontent1;//内容
		private TextView tv_shaketime1;//时间
		private TextView tCommentCount1;//评论


	}
	/**
	 * 
	 * 语音 类型1
	 * 
	 */

	public class ViewHolder2 {

		/**
		 * Views for type 1 voice rows from shake_item2. iv_shakecontent2 is the tap target that
		 * starts audio playback, and tv_soundtime2 shows the clip length.
		 */
		private ImageView iv_shakeuser2;
		private TextView textView2;
		private ImageView iv_shakecontent2;
		private TextView tv_shaketime2;
		private TextView tCommentCount2;
		private TextView tv_soundtime2;
	}

	/**
	 * 
	 * 文字 类型2
	 * 
	 */

	public class ViewHolder3 {

		/**
		 * Views for type 2 rows from shake_item3, used when the wish has neither an image nor a
		 * sound.
		 */
		private ImageView iv_shakeuser3;//头像
		private TextView textView3;//匿名
		private TextView tv_shakecontent3;//内容
		private TextView tv_shaketime3;//时间
		private TextView tCommentCount3;//评论

	}


}
