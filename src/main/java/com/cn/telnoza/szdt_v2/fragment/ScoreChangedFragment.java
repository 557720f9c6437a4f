/*
 * Shows one subject's score history as a pull-to-refresh list with a line chart above it. initData
 * reads the screen width, the student id and the subject passed in the arguments, then either
 * loads cached data when offline or requests page one. Each server page goes through pLsit, which
 * appends to scoreMs, feeds ScoreChinAdapter2 and rebuilds the chart from the first eight entries.
 * A second path, getData or getCache into scorePro, parses a per-subject summary, caches its raw
 * JSON in preferences under the summary URL and draws its own chart.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ScoreBean;
import com.cn.telnoza.szdt_v2.bean.ScoreMore;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.ChartView;
import com.cn.telnoza.szdt_zh.R;
import com.cn.telnoza.szdt_zh.ScoreDesActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/*
*成绩动态fragment
*/
public class ScoreChangedFragment extends BaseFragment{
	
	  @ViewInject(R.id.ll_chart)
	  private LinearLayout ll_chaLayout;
	  private ScoreBean scoreBean;
	  private ScoreChinAdapter scoreAdapter;
	  private ViewHolder holder;
	  private ScoreBean.ScoreItem item;
	  private List<ScoreBean.ScoreItem> list=new ArrayList<ScoreBean.ScoreItem>();
	  private List<ScoreBean.ScoreItem.ScoreL> listScoreL=new ArrayList<ScoreBean.ScoreItem.ScoreL>();
	  /**
	   * Flattened ScoreN points from every item in list, rebuilt on each scorePro call.
	   */
	  public List<ScoreBean.ScoreItem.ScoreN> listScoreN=new ArrayList<ScoreBean.ScoreItem.ScoreN>();
	  
	  private ScoreChinAdapter2 scoreMAdapter;
	  /**
	   * Chart labels and values handed to ChartView; x[i] and d[i] describe the same point, and
	   * both arrays are replaced whole each time a chart is built.
	   */
	  public String [] x = null; 
	  public String [] d = null;
	  /**
	   * Horizontal pixels per chart point: Xlength divided by the number of points.
	   */
	  private int XScale; 
	  private int Xlength; 
	  private int scoreNum;
	  private int scoreTotal;
	  private int width;
	  private ScoreBean.ScoreItem.ScoreL scorel;
	  public  ScoreBean.ScoreItem.ScoreN scoren;
	  
	  private String skey;
	  private String stuId="1";
	  private String urlStr;
	  private String subjectId;
	  private DecimalFormat df;
		
	  @ViewInject(R.id.score_changed_lv)
	  private PullToRefreshListView scoreListView;
	  private ScoreMore scoreMore;
    /**
     * Every page fetched since the last pull-down, in arrival order; ScoreChinAdapter2 is built
     * over this same list, so changes show after notifyDataSetChanged.
     */
    public List<ScoreMore.ScoreM> scoreMs=new ArrayList<ScoreMore.ScoreM>();
    
	  /**
	   * Page number sent with each list request; starts at 1, is raised by pull-up and is reset by
	   * pull-down.
	   */
	  private int pageIndex=1;
	
	  
	/* (non-Javadoc)
	 * @see com.cn.telnoza.szdt_v2.base.BaseFragment#initView(android.view.LayoutInflater)
	 */
	@Override
	public View initView(LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.score_changed_fl, null);
		// Fills the @ViewInject fields from root; ll_chaLayout and scoreListView stay null until
		// this runs.
		ViewUtils.inject(this,root);
		return root;
		}

	/* (non-Javadoc)
	 * @see com.cn.telnoza.szdt_v2.base.BaseFragment#initData(android.os.Bundle)
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();	
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width=dm.widthPixels;
		// Chart drawing width is the screen width minus 75 px, e.g. 1080 gives 1005.
		Xlength=width-45-30;
		stuId=SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
		urlStr="https://a.telnoza.com.cn/interface/astudent/queryResultsChange.do";
		Bundle bundle=getArguments();
		// These are the two keys ScoreFragment puts into each page's arguments.
		skey=bundle.getString("key");
		subjectId=bundle.getString("subjectId");
		 // Percent values in pLsit get exactly three decimals, e.g. 90 becomes "90.000".
		 df=new DecimalFormat("0.000");
		 
		 int net=NetWorkUtil.hasNetWork(getActivity());
			if(net==0){
				Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
				getCache();
			}else{
				// Cleared before the first page so running initData again does not duplicate rows.
				scoreMs.clear();
				getLsit();
			}
		 // BOTH lets the list be pulled down to reload page one and pulled up to load the next
		 // page.
		 scoreListView.setMode(PullToRefreshBase.Mode.BOTH);
		 scoreListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					int net=NetWorkUtil.hasNetWork(getActivity());
					if(net==0){
						getCache();
						Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
					}else{
						// Pull-down restarts from page one: drop loaded rows, refresh the list at
						// once, then request page 1.
						scoreMs.clear();
						if(scoreMAdapter != null){
							scoreMAdapter.notifyDataSetChanged();
						}
						pageIndex=1;
						getLsit();}
					// The spinner closes after a fixed 1600 ms, whether or not the request has
					// returned.
					scoreListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							scoreListView.onRefreshComplete();
						}
					}, 1600);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					int net=NetWorkUtil.hasNetWork(getActivity());
					if(net==0){
						getCache();
						Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
					}else{
					// The next page is appended to scoreMs by pLsit rather than replacing the
					// rows.
					pageIndex++;
					getLsit();}
					
					scoreListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							scoreListView.onRefreshComplete();
						}
					}, 1600);
				}
			});
	}
	
	public void getLsit(){
		HttpUtils http= new HttpUtils();
		RequestParams params=new RequestParams();
		String urlStr2="https://a.telnoza.com.cn/interface/astudent/queryScoreList.do";
		params.addBodyParameter("stuId", stuId); 
		params.addBodyParameter("subjectId", subjectId); 
		params.addBodyParameter("pageIndex",String.valueOf(pageIndex)); 
		// Asynchronous POST; pLsit runs in the success callback, and a failure leaves the list and
		// chart as they were.
		http.send(HttpRequest.HttpMethod.POST, urlStr2, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
			pLsit(responseInfo.result);	
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	
	
	public void pLsit(String result){
		scoreMore=GsonUtil.jsonToBean(result, ScoreMore.class);
		// An empty page changes nothing: no rows, no chart rebuild, no new click listener.
		if(scoreMore.scoreList.size()>0){
			scoreMs.addAll(scoreMore.scoreList);
			// The adapter is created once over scoreMs; later pages only notify it.
			if(scoreMAdapter == null){
				scoreMAdapter =new ScoreChinAdapter2(context,scoreMs);
				scoreListView.setAdapter(scoreMAdapter);
			}else{
				scoreMAdapter.notifyDataSetChanged();
			}
		
			// The chart uses at most the first eight entries of scoreMs, reversed: x[0] comes from
			// index 7 and x[7] from index 0, or with n entries index n-1 goes first. Entries
			// loaded beyond the first eight do not change it.
			if(scoreMs.size()>8){
				x = new String[8]; 
				d = new String[8];
				XScale = Xlength/8; 
				for(int i = 0; i < 8; i++){ 
					x[i] = scoreMs.get(7-i).scoreDate;
					scoreNum=Integer.parseInt(scoreMs.get(7-i).scoreNum);
					scoreTotal =Integer.parseInt(scoreMs.get(7-i).scoreTnum);
					// Percent of the total, e.g. scoreNum 45 and scoreTnum 50 give 45/50*100 =
					// "90.000"; the float cast stops integer division from truncating to 0.
					d[i] = df.format(((float)scoreNum/scoreTotal)*100);
				} 
			}else{
				x = new String[scoreMs.size()]; 
				d = new String[scoreMs.size()];
				// E.g. 5 entries with Xlength 1005 give XScale 201.
				XScale = Xlength/scoreMs.size(); 
				for(int i = 0; i < scoreMs.size(); i++){ 
					x[i] = scoreMs.get(scoreMs.size()-1-i).scoreDate;
					scoreNum=Integer.parseInt(scoreMs.get(scoreMs.size()-1-i).scoreNum);
					scoreTotal =Integer.parseInt(scoreMs.get(scoreMs.size()-1-i).scoreTnum);
					d[i] = df.format(((float)scoreNum/scoreTotal)*100);
				} 
			}
				ChartView line = new ChartView(context,x,d,XScale,Xlength); 
				// The old chart is removed so each page load leaves a single chart.
				ll_chaLayout.removeAllViews();
				ll_chaLayout.addView(line);
				
				// Set again on every non-empty page; it reads scoreMs at click time, so rows added
				// later are included.
				scoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						Intent intent=new Intent(context, ScoreDesActivity.class);
						// the pull-to-refresh header takes position 0
						intent.putExtra("scoreId", scoreMs.get(position-1).scoreId);
						startActivity(intent);
					}
				});
		}	
	}

	
	public void getCache() {
		// The cache key is the summary URL, the same key scorePro writes under; nothing is drawn
		// if no summary was ever saved.
		String cache=SharedPreferencesUtil.getStringData(getActivity(), urlStr,null);
		if(!TextUtils.isEmpty(cache)){
			scorePro(cache);
		}
	}
	  
	public void getData() {
		HttpUtils http= new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("stuId", stuId); 
		http.send(HttpRequest.HttpMethod.POST, urlStr, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				scorePro(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	
	public void scorePro(String result){
		list.clear();
		scoreBean=GsonUtil.jsonToBean(result, ScoreBean.class);
		// The raw JSON is saved before its contents are checked, so an empty response also
		// replaces the cache.
		SharedPreferencesUtil.saveStringData(getActivity(), urlStr, result);
		if(scoreBean.data.size()>0){
			list.addAll(scoreBean.data);
			
			  listScoreN.clear();
			  // Each item adds its whole scoreNum list, so points follow item order and then their
			  // order inside each item.
			  for(int i=0;i<list.size();i++){
				 listScoreN.addAll(list.get(i).scoreNum);
				}
			
			if(listScoreN.size()>0){
				Toast.makeText(getActivity(), listScoreN.size()+"", Toast.LENGTH_LONG).show();
				// Unlike pLsit, the first eight points are taken in stored order and the score
				// strings are passed on unchanged.
				if(listScoreN.size()>8){
					x = new String[8]; 
					d = new String[8];
					XScale = Xlength/8; 
					for(int i = 0; i < 8; i++){ 
						x[i] = listScoreN.get(i).date; 
						d[i] = listScoreN.get(i).score ; 
					} 
				}else{
					x = new String[listScoreN.size()]; 
					d = new String[listScoreN.size()];
					XScale = Xlength/listScoreN.size(); 
					for(int i = 0; i < listScoreN.size(); i++){ 
						x[i] = listScoreN.get(i).date; 
						d[i] = listScoreN.get(i).score ; 
					} 
				}
					ChartView line = new ChartView(context,x,d,XScale,Xlength); 
					ll_chaLayout.addView(line);
			}
			
		}
	}

	/**
	 * Binds ScoreL rows into score_item: subject, score with a 分 suffix, and date.
	 */
	public class ScoreChinAdapter extends MyBaseAdapter<ScoreBean.ScoreItem.ScoreL>{
		public ScoreChinAdapter(Context context, List<ScoreBean.ScoreItem.ScoreL> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// The holder is kept in the row's tag, so inflation and injection happen only for new
			// rows; the shared holder field just points at the row being bound.
			if (v == null) {
				v = View.inflate(context, R.layout.score_item,null);
				holder = new ViewHolder();
				ViewUtils.inject(holder,v);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			holder.tv_sub.setText(list.get(position).subjectName);
			holder.tv_score.setText(list.get(position).score+"分");
			holder.tv_date.setText(list.get(position).scoreDate);
			return v;
		}
		
	}
	
	/**
	 * Same row layout and binding as ScoreChinAdapter, for the ScoreM rows held in scoreMs.
	 */
	public class ScoreChinAdapter2 extends MyBaseAdapter<ScoreMore.ScoreM>{
		public ScoreChinAdapter2(Context context, List<ScoreMore.ScoreM> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = View.inflate(context, R.layout.score_item,null);
				holder = new ViewHolder();
				ViewUtils.inject(holder,v);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			holder.tv_sub.setText(list.get(position).subjectName);
			holder.tv_score.setText(list.get(position).score+"分");
			holder.tv_date.setText(list.get(position).scoreDate);
			return v;
		}
		
	}
	
	public class ViewHolder {
		@ViewInject(R.id.sc_tv_subject)
	    private TextView tv_sub;
		@ViewInject(R.id.sc_tv_score)
		private TextView tv_score;
		@ViewInject(R.id.sc_tv_date)
		private TextView tv_date;
	}
	


}
