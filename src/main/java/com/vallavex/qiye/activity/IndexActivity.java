/*
 * Shows two switchable pull-to-refresh lists of offer articles, current and past, inside the
 * sliding-menu layout from BaseActivity, and pages them in from the network. Each list takes the
 * same path: a reload method resets the page to 1 and sets replace mode, a page method checks the
 * network and starts an AsyncTask, the task fetches JSON and parses articles on a background
 * thread, and onPostExecute clears (in replace mode) and appends the results on the UI thread. The
 * header's right button on each list switches to the other list. mIsload gates real fetches per
 * list, so switching back and forth reuses data that is already loaded.
 */
package com.vallavex.qiye.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.vallavex.qiye.adapter.IndexTuiguangItemImageAdapter;
import com.vallavex.qiye.adapter.IndexTuiguangOverDueItemImageAdapter;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.AppParcelable;
import com.vallavex.qiye.model.Article;
import com.vallavex.qiye.tools.AppConnect;
import com.vallavex.qiye.tools.AppLog;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.util.UITool;
import com.vallavex.qiye.view.HeadView;
import com.vallavex.qiye.view.PullToRefreshBase;
import com.vallavex.qiye.view.PullToRefreshListView;
import com.vallavex.qiye.view.SlidingView;

import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends BaseActivity {
	/**
	 * Set from the tab_isRefresh extra in noticeRefresh and reset to false after the reload it
	 * triggers.
	 */
	private boolean isTuiGuangRefresh = false;

	/**
	 * Parsed from the app_baike_id string resource in onCreate and passed to every list request; a
	 * non-numeric resource makes parseInt throw at startup.
	 */
	private int mBaikeId;

	/**
	 * Only the start page posts to this handler, once, delayed by MENU_SHOW_TIME; handling the
	 * message slides the menu away to show the main content.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			slidingView.showMain();
			
			super.handleMessage(msg);
		}
	};

	
	/**
	 * Container of the current-offers list; reloadUI shows it and hides mOverDueView, and
	 * reloadOverDueUI does the opposite.
	 */
	private View mNewView;
	private View mOverDueView;
	
	private ViewGroup mIndex;

	private PullToRefreshListView mNewsPullRefreshListView;
	private PullToRefreshListView mOverDuePullRefreshListView;
	/**
	 * True when the next finished load should replace the list instead of appending; the reload
	 * methods set it and a pull from the bottom clears it.
	 */
	private boolean mNewsIsRefresh;
	private boolean mOverDueIsRefresh;
	
	/**
	 * Next page to request, starting at 1; reset to 1 on reload and advanced only after a page
	 * returns at least one article.
	 */
	private int mNewsPageIndexGlobal;
	private int mOverDuePageIndexGlobal;

	private List<Article> mNewsLstTuiguangData;
	private List<Article> mOverDueLstTuiguangData;
	private ListView mNewsListView;
	private ListView mOverDueListView;
	private IndexTuiguangItemImageAdapter mNewsImageAdapter;
	private IndexTuiguangOverDueItemImageAdapter mOverDueImageAdapter;
	/**
	 * Index 0 is the current list and 1 the past list: true means the next reload call really
	 * fetches, and the reload clears it so later tab switches only show the cached list.
	 */
	public boolean[] mIsload = { true, true };
	
	/**
	 * Raw JSON of the last request, written on the background thread by getData and read by
	 * onPostExecute to detect network errors.
	 */
	private String mNewsLstTuiguangDatajsonData;
	private String mOverDueLstTuiguangDatajsonData;

	/**
	 * Empty-state views, shown when the matching adapter holds no items after a load.
	 */
	private View mNewsViewNoSpecialOffers;
	private View mOverDueViewNoSpecialOffers;
	


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only when LoadImage made this the start page: turn on logging and connect with the
		// stored user id.
		if (Constant.FIRSTPAGEFLAG == R.id.menu_btn_index) {
			AppLog.enableLogging(true);
			String uid = CommonTool.getGlobal("User", "userId", this);
			AppConnect.getInstance(this, uid);
		}

		mBaikeId = Integer.parseInt(this.getString(R.string.app_baike_id));
		
		View mainView = LayoutInflater.from(this).inflate(R.layout.index, null);
		if (Constant.FIRSTPAGEFLAG == R.id.menu_btn_index) {
			slidingView.initScreenSize(mainView, this.menuView, null,1);
		} else {
			slidingView.initScreenSize(mainView, this.menuView, null);
		}
		menu.setCurrentButtonId(R.id.menu_btn_index);
		// The sliding view wraps mainView together with the menu, so it becomes the content view
		// rather than mainView.
		this.setContentView(this.slidingView);
		
		if (Constant.FIRSTPAGEFLAG == R.id.menu_btn_index) {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(), Constant.MENU_SHOW_TIME);
		}

		mIndex = (ViewGroup) findViewById(R.id.index);

		// The past view must be set up first: initNewsView ends with reloadUI, which hides
		// mOverDueView and needs it already assigned.
		initOverDueView();
		initNewsView();
	}

	
	private void initNewsView() {
		mNewView = findViewById(R.id.newsSpecialOffers);
		HeadView headView = (HeadView) mNewView.findViewById(R.id.layout_nav);
		headView.setVisibility(View.VISIBLE);
		headView.setTitle("最新优惠", "Special Offers");
		headView.showBothMenu();
		headView.setRightButtonText("往期优惠");

		Button btn = (Button)headView.findViewById(R.id.btn_plug__rightmenu);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadOverDueUI();
			}
		});

		mNewsViewNoSpecialOffers = mNewView.findViewById(R.id.layout_no_special_offers);
		
		mNewsPullRefreshListView = (PullToRefreshListView) mNewView.findViewById(R.id.index_pull_refresh_list);

		mNewsPullRefreshListView.invalidate();

		mNewsListView = mNewsPullRefreshListView.getRefreshableView();
		mNewsLstTuiguangData = new ArrayList<Article>();

		mNewsImageAdapter = new IndexTuiguangItemImageAdapter(mNewsLstTuiguangData, this);
		mNewsListView.setAdapter(mNewsImageAdapter);

		mNewsPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh gestures are ignored while the sliding menu has moved.
				if (!slidingView.getIsMoved()) {
					if (mNewsPullRefreshListView.hasPullFromTop()) {
						// Forces a real fetch, since reloadUI only stops the spinner when this
						// flag is false.
						mIsload[0] = true;
						reloadUI();
					} else {
						// A pull from the bottom appends the next page instead of clearing the
						// list.
						mNewsIsRefresh = false;
						onPageChanging();
					}
				}
			}
		});

		mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Article art = mNewsImageAdapter.getItem(position);
				dealItemClick(position, view, art);
			}
		});
		
		// mIsload[0] starts true, so this first call fetches page 1.
		reloadUI();
	}
	

	/**
	 * Type 0 articles open in SiteArticleViewActivity with the article parcelled under
	 * ART_PARCELABLE and the special-offers flag set; any other type opens advertise_url with
	 * ACTION_VIEW, and an exception from starting it is only printed. Null articles do nothing.
	 */
	protected void dealItemClick(int position, View view, Article art) {
		if (art != null)
		{
			if (art.type == 0)
			{
				Intent intent = new Intent();

				Bundle bundle = new Bundle();
				AppParcelable parcelable = new AppParcelable(art);
				bundle.putParcelable("ART_PARCELABLE", parcelable);
				
				intent.setClass(view.getContext(), SiteArticleViewActivity.class);
				intent.putExtra("is_special_offers", true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else
			{
				if (art.advertise_url != null && !TextUtils.isEmpty(art.advertise_url)) {
					try {
						final Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(art.advertise_url));
						startActivity(myIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void reloadUI() {
		mNewView.setVisibility(View.VISIBLE);
		mOverDueView.setVisibility(View.GONE);
		// Already loaded and not forced: just show the list and stop the refresh spinner.
		if (!mIsload[0]) {
			mNewsPullRefreshListView.onRefreshComplete();
			return;
		}
		
		// Returning here leaves mIsload[0] true, so the next reload tries the fetch again.
		if (!CommonTool.checkNetWorkStatus(this, Constant.REQUEST_CODE)) {
			mNewsPullRefreshListView.onRefreshComplete();
			return;
		}

		mIsload[0] = false;
		
		
		// Show the refresh header, then set replace mode and restart at page 1.
		mNewsPullRefreshListView.showHeadView();
		mNewsIsRefresh = true;
		mNewsPageIndexGlobal = 1;
		onPageChanging();
	}



	/**
	 * Requests page mNewsPageIndexGlobal; the counter moves on only when onPostExecute receives
	 * articles.
	 */
	public void onPageChanging() {
		if (!CommonTool.checkNetWorkStatus(this, Constant.REQUEST_CODE)) {
			mNewsPullRefreshListView.onRefreshComplete();
			return;
		}
		
		//此处处理分页
		// 启动异步 加载网络
		LoadBindData load = new LoadBindData(mNewsPageIndexGlobal);
		load.execute();
	}
	
	/**
	 * Fetches one page of current offers off the UI thread and merges it into the shared adapter
	 * list on the UI thread.
	 */
	public class LoadBindData extends AsyncTask<Void, Integer, String> {
		private int pageIndex;
		private List<Article> LstTuiguangData;

		public LoadBindData(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		@Override
		protected String doInBackground(Void... params) {
			LstTuiguangData = getData(pageIndex);
			return LstTuiguangData != null && LstTuiguangData.size() > 0 ? "OK" : null;
		}

		// 运行在UI线程中，在doInBackground()执行完毕后执行
		protected void onPostExecute(String result) {
			mNewsPullRefreshListView.onRefreshComplete();
			// 更新ui
			String info_tip = CommonTool.dealNetworkError(mNewsLstTuiguangDatajsonData);
			// A non-null tip means the stored JSON signalled a network problem; the list is then
			// left unchanged.
			if (info_tip != null) {
				CommonTool.showToastTip(getApplicationContext(), info_tip);
			} else {
				// In replace mode the list is cleared first, so a pull from the top that returns
				// results shows only page 1.
				if (mNewsIsRefresh) {
					mNewsLstTuiguangData.clear();//下拉刷新
					mNewsImageAdapter.notifyDataSetChanged();
				}

				// Branches in order: results are appended and the page advances; otherwise an
				// empty shared list gives the no-offers toast, an empty page the no-more toast,
				// and a null page the retry toast. Example: with 10 items shown and page 3
				// returning an empty list, the no-more toast appears.
				if (LstTuiguangData != null && !LstTuiguangData.isEmpty()) {
					mNewsLstTuiguangData.addAll(LstTuiguangData);
					mNewsPageIndexGlobal = mNewsPageIndexGlobal + 1;
					mNewsImageAdapter.notifyDataSetChanged();
					CommonTool.setIsRefreshIndex(false, IndexActivity.this);
				} else if (mNewsLstTuiguangData != null && mNewsLstTuiguangData.isEmpty()) {
					CommonTool.showToastTip(IndexActivity.this, "暂无优惠信息!");
				} else if (LstTuiguangData != null && LstTuiguangData.isEmpty()) {
					CommonTool.showToastTip(IndexActivity.this, "没有更多优惠信息!");
				} else if (LstTuiguangData == null) {
					CommonTool.showToastTip(IndexActivity.this, "获取更多优惠信息出错，请稍候重试!");
				}
				
				// Follows the adapter count, so a refresh that returned nothing also shows the
				// empty-state view.
				if(mNewsImageAdapter.getCount()==0){
					mNewsViewNoSpecialOffers.setVisibility(View.VISIBLE);
				}else{
					mNewsViewNoSpecialOffers.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Runs on the background thread; false selects the current listing (getOverDueData passes
	 * true), and the raw JSON is kept for the error check in onPostExecute.
	 */
	public List<Article> getData(int pageIndex) {
		mNewsLstTuiguangDatajsonData = DealDataTool.getJsonIndexTuiguangImageList(mBaikeId, pageIndex, this,false);
		return DealDataTool.getIndexTuiguangImageList(mNewsLstTuiguangDatajsonData,
				this);
	}
	

	/**
	 * Same setup as initNewsView for past offers, but with no initial load; the first fetch
	 * happens when the user switches to this list.
	 */
	private void initOverDueView() {
		mOverDueView = findViewById(R.id.overdueSpecialOffers);
		HeadView headView = (HeadView) mOverDueView.findViewById(R.id.layout_nav);
		headView.setVisibility(View.VISIBLE);
		headView.setTitle("往期优惠", "Special Offers");
		headView.showBothMenu();
		headView.setRightButtonText("最新优惠");
		
		Button btn = (Button)headView.findViewById(R.id.btn_plug__rightmenu);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadUI();
			}
		});

		mOverDueViewNoSpecialOffers = mOverDueView.findViewById(R.id.layout_no_special_offers);
		
		mOverDuePullRefreshListView = (PullToRefreshListView) mOverDueView.findViewById(R.id.index_pull_refresh_grid);

		mOverDuePullRefreshListView.invalidate();

		mOverDueListView = mOverDuePullRefreshListView.getRefreshableView();
		mOverDueLstTuiguangData = new ArrayList<Article>();

		mOverDueImageAdapter = new IndexTuiguangOverDueItemImageAdapter(mOverDueLstTuiguangData, this);
		mOverDueListView.setAdapter(mOverDueImageAdapter);

		mOverDuePullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!slidingView.getIsMoved()) {
					if (mOverDuePullRefreshListView.hasPullFromTop()) {
						mIsload[1] = true;
						reloadOverDueUI();
					} else {
						mOverDueIsRefresh = false;
						onPageOverDueChanging();
					}
				}
			}
		});
		
		mOverDueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Article art = mOverDueImageAdapter.getItem(position);
				dealItemClick(position, view, art);
			}
		});
	}

	/**
	 * Same flow as reloadUI, using mIsload[1] and the past-offers fields.
	 */
	public void reloadOverDueUI() {
		mNewView.setVisibility(View.GONE);
		mOverDueView.setVisibility(View.VISIBLE);
		if (!mIsload[1]) {
			mOverDuePullRefreshListView.onRefreshComplete();
			return;
		}
		
		if (!CommonTool.checkNetWorkStatus(this, Constant.REQUEST_CODE)) {
			mOverDuePullRefreshListView.onRefreshComplete();
			return;
		}
		mIsload[1] = false;
		mOverDuePullRefreshListView.showHeadView();
		mOverDueIsRefresh = true;
		mOverDuePageIndexGlobal = 1;
		onPageOverDueChanging();
	}

	public void onPageOverDueChanging() {
		if (!CommonTool.checkNetWorkStatus(this, Constant.REQUEST_CODE)) {
			mOverDuePullRefreshListView.onRefreshComplete();
			return;
		}
		
		//此处处理分页
		// 启动异步 加载网络
		LoadOverDueBindData load = new LoadOverDueBindData(mOverDuePageIndexGlobal);
		load.execute();
	}

	/**
	 * Past-offers counterpart of LoadBindData, reading and writing the mOverDue fields.
	 */
	public class LoadOverDueBindData extends AsyncTask<Void, Integer, String> {
		private int pageIndex;
		private List<Article> LstTuiguangData;

		public LoadOverDueBindData(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		@Override
		protected String doInBackground(Void... params) {
			LstTuiguangData = getOverDueData(pageIndex);
			return LstTuiguangData != null && LstTuiguangData.size() > 0 ? "OK" : null;
		}

		// 运行在UI线程中，在doInBackground()执行完毕后执行
		protected void onPostExecute(String result) {
			mOverDuePullRefreshListView.onRefreshComplete();
			
			// 更新ui
			String info_tip = CommonTool.dealNetworkError(mOverDueLstTuiguangDatajsonData);
			if (info_tip != null) {
				CommonTool.showToastTip(getApplicationContext(), info_tip);
			} else {
				if (mOverDueIsRefresh) {
					mOverDueLstTuiguangData.clear();
					mOverDueImageAdapter.notifyDataSetChanged();
				}
				
				// Same branch order and toasts as LoadBindData, worded for past offers.
				if (LstTuiguangData != null && !LstTuiguangData.isEmpty()) {
					mOverDueLstTuiguangData.addAll(LstTuiguangData);
					mOverDuePageIndexGlobal = mOverDuePageIndexGlobal + 1;
					mOverDueImageAdapter.notifyDataSetChanged();
					CommonTool.setIsRefreshIndex(false, IndexActivity.this);
				} else if (mOverDueLstTuiguangData != null && mOverDueLstTuiguangData.isEmpty()) {
					CommonTool.showToastTip(IndexActivity.this, "暂无往期优惠信息!");
				} else if (LstTuiguangData != null && LstTuiguangData.isEmpty()) {
					CommonTool.showToastTip(IndexActivity.this, "没有更多往期优惠信息!");
				} else if (LstTuiguangData == null) {
					CommonTool.showToastTip(IndexActivity.this, "获取更多往期优惠信息出错，请稍候重试!");
				}

				
				if(mOverDueImageAdapter.getCount()==0){
					mOverDueViewNoSpecialOffers.setVisibility(View.VISIBLE);
				}else{
					mOverDueViewNoSpecialOffers.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * true selects the past-offers listing.
	 */
	public List<Article> getOverDueData(int pageIndex) {
		mOverDueLstTuiguangDatajsonData = DealDataTool.getJsonIndexTuiguangImageList(mBaikeId, pageIndex, this,true);
		return DealDataTool.getIndexTuiguangImageList(mOverDueLstTuiguangDatajsonData,
				this);
	}
	
		
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Store the new intent first so noticeRefresh reads its extras instead of the launching
		// intent's.
		setIntent(intent);
		noticeRefresh();
	}

	@Override
	protected void onStart() {
		// The current intent is checked on every start, not only on creation.
		noticeRefresh();
		super.onStart();
	}

	public void noticeRefresh() {
		isTuiGuangRefresh = getIntent().getBooleanExtra("tab_isRefresh", false);
		// A true extra closes the menu, forces a page-1 fetch and switches back to the current
		// list.
		if (isTuiGuangRefresh) {
			slidingView.showMain();
			
			mIsload[0] = true;
			reloadUI();
			isTuiGuangRefresh = false;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent e) {
		boolean flag = false;
		// On the start page, Back first closes an open menu and
		// otherwise goes to UITool. Either way the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Constant.FIRSTPAGEFLAG == R.id.menu_btn_index) {
				// 1: 侧滑菜单处于展开状态
				if(slidingView.getNowState()== SlidingView.STATE_LEFT){
					slidingView.showMain();
				}else{
					UITool.onBackButtonPressedAtTabIndex(this);					
				}
				
				flag =  true;
			} else {
				// On other pages Back is left to BaseActivity.
				flag = super.onKeyDown(keyCode, e);
			}
		}
		else
		{
			flag = super.onKeyDown(keyCode, e);
		}

		return  flag;
	}

}
