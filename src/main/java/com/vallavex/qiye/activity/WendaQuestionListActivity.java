/*
 * Shows a paged pull-to-refresh list of questions for the configured baike id, with an input bar
 * for posting a new question and buttons that open the booking screen or offer to call the company
 * phone. reloadUI resets to page 1 and marks a refresh, then onPageChanging starts
 * LoadWendaListDataTask. That task's background step calls getData and advances mPageIndexGlobal,
 * and its UI step merges the page into the list behind mAdapter. Posting a question and looking up
 * the contact run on plain threads and report back through handler messages 1 and 2, which do all
 * view work on the main thread. mIsRefresh, mPageIndexGlobal and mWendaQuestionListJsonData are
 * shared between the refresh listener, the task and the handler, so each load reads whatever the
 * previous step left in them.
 */
package com.vallavex.qiye.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.qiye.adapter.WendaQuestionListAdapter;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.AnimationModel;
import com.vallavex.qiye.model.ContactInfo;
import com.vallavex.qiye.model.WendaQuestion;
import com.vallavex.qiye.task.WeakAsyncTask;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.HeadView;
import com.vallavex.qiye.view.PullToRefreshBase.OnRefreshListener;
import com.vallavex.qiye.view.PullToRefreshListView;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约问答
 */
public class WendaQuestionListActivity extends BaseActivity {
	/**
	 * Passed to every CommonTool.checkNetWorkStatus call made by this screen.
	 */
	final int mRequestCode=10004;
	protected String mCookieHDUserValue; 
	/**
	 * Parsed in onCreate from a string resource. The value 0 means the resource was missing or not
	 * a number, and the activity then closes before any view is built.
	 */
	private int mBaikeId;
	/**
	 * Backing list shared with mAdapter. The load task clears it on a refresh and appends to it on
	 * later pages, then notifies the adapter.
	 */
	List<WendaQuestion> mWendaQuestionListData;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * True when the pending load came from reloadUI, so the list is replaced. False for a pull
	 * from the bottom, so the page is appended. It also picks which retry hint a network error
	 * toast shows.
	 */
	private boolean mIsRefresh;
	private WendaQuestionListAdapter mAdapter;
	private int mPagePerCount;
	/**
	 * Next page to request. reloadUI resets it to 1, and the task increments it only when a page
	 * returns at least one item, so an empty page is asked for again on the next pull.
	 */
	private int mPageIndexGlobal;
	/**
	 * Raw response of the last list request, written on the background thread and read by
	 * onPostExecute to detect a network error.
	 */
	private String mWendaQuestionListJsonData;
	/**
	 * Filled lazily on the first phone-button press and reused afterwards. If the lookup returns
	 * null, it is tried again on the next press.
	 */
	ContactInfo mQiyeContactInfo;
	private AlertDialog popupWaringInfo;
	private String mBaikeName=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			mBaikeId=Integer.parseInt(getString(R.string.app_baike_id));
		}catch(NumberFormatException e){
			mBaikeId=0;
		}
		// With no valid id the activity finishes here, so initViews never runs and none of the
		// view fields are set.
		if(mBaikeId==0){
			CommonTool.showToastTip(getBaseContext(), "参数传递失败!");
			finish();
		}else{
			mBaikeName=getString(R.string.app_name);
			View mainView = LayoutInflater.from(this).inflate(R.layout.wenda_question_list, null);
			//初始化slidingView
			slidingView.initScreenSize(mainView, menuView, null); 
			menu.setCurrentButtonId(R.id.menu_btn_taolun);
			menu.setLayoutVisiable(R.id.menu_yuyue_iv, R.id.menu_layout_yuyue_child);
			setContentView(slidingView);
			initViews();
			dealSoftKeyboard(true);
			reloadUI();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onDestroy(){
		// Empties the shared list and adapter and dismisses a still-showing call dialog before the
		// window goes away.
		if(mWendaQuestionListData!=null){
			mWendaQuestionListData.clear();
		}
		if(mAdapter!=null){
			mAdapter.clear();
		}
		if(popupWaringInfo!=null){
			if(popupWaringInfo.isShowing()){
				popupWaringInfo.dismiss();
			}
		}
		super.onDestroy();
	}
	private void initViews(){
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.listview_question_list);
		ListView mListView = mPullRefreshListView.getRefreshableView();
		mWendaQuestionListData = new ArrayList<WendaQuestion>();
		mAdapter = new WendaQuestionListAdapter(this, mWendaQuestionListData);
		mListView.setAdapter(mAdapter);
		// 绑定事件
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				// Pulls are ignored while the sliding menu is moved. A pull from the top reloads
				// page 1, and a pull from the bottom loads mPageIndexGlobal with mIsRefresh
				// cleared so the results are appended.
				if(slidingView.getIsMoved()==false){
					if(mPullRefreshListView.hasPullFromTop()){
						reloadUI();
					}else{
						mIsRefresh = false;
						onPageChanging();
					}
				}
			}
		});
		mPagePerCount = Integer.parseInt(getString(R.string.wenda_question_list_per_count));
		HeadView headView = (HeadView)findViewById(R.id.layout_nav);
		headView.setVisibility(View.VISIBLE);
		headView.setTitle(R.string.page_title_yuyuezixun, R.string.page_title_english_yuyuezixun);
		Button btnZaiXianZiXun = (Button)findViewById(R.id.btnZaiXianZiXun);
		btnZaiXianZiXun.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This button only reopens the input bar, rebinds the ask button and forces the
				// keyboard up.
				dealSoftKeyboard(true);
			}
		});
		Button btnWoYaoYuYue = (Button)findViewById(R.id.btnWoYaoYuYue);
		btnWoYaoYuYue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	Intent i=new Intent();
	            i.setClass(WendaQuestionListActivity.this, BookQiyeActivity.class);  
	            startActivity(i);
	        	// The custom transition is applied only above API level 4 (DONUT).
	        	if(Build.VERSION.SDK_INT>Build.VERSION_CODES.DONUT){
	        		new AnimationModel(WendaQuestionListActivity.this).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	        	}
			}
		});
		Button btnDianHuaYuYue = (Button)findViewById(R.id.btnDianHuaYuYue);
		btnDianHuaYuYue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The contact lookup runs off the main thread, then message 2 lets the handler
				// show the call dialog or a toast on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(mQiyeContactInfo==null){
							mQiyeContactInfo = DealDataTool.getQiyeContactInfo(mBaikeId, WendaQuestionListActivity.this);
						}
						Message message = handler.obtainMessage();
						message.what = 2;
						handler.sendMessage(message);
					}
				}).start();
			}
		});
	}
	
	/**
	 * 刷新
	 */
	protected void reloadUI() {
		// Without network it stops the spinner and returns, and the page index is left unchanged.
		// Otherwise it marks a refresh, resets to page 1 and loads.
		if(!CommonTool.checkNetWorkStatus(WendaQuestionListActivity.this, mRequestCode)){
			mPullRefreshListView.onRefreshComplete();
			return;
		}else{
			mPullRefreshListView.setRefreshing();
			mIsRefresh = true;
			mPageIndexGlobal = 1;
			onPageChanging();
		}
	}
	
	/**
	 * 下一页
	 */
	public void onPageChanging() {
		if(!CommonTool.checkNetWorkStatus(WendaQuestionListActivity.this, mRequestCode)){
			mPullRefreshListView.onRefreshComplete();
			return;
		}else{
			LoadWendaListDataTask load = new LoadWendaListDataTask(this);
			// The arguments are passed size first, then index, matching how doInBackground reads
			// params[0] and params[1].
			load.execute(mPagePerCount, mPageIndexGlobal);
		}
	}
	
	/**
	 * 获取问答列表
	 * 
	 * @return ArrayList<WendaQuestion>
	 */
	public ArrayList<WendaQuestion> getData(int pageIndex, int pageSize) {
		// Runs on the task's background thread. The raw JSON is kept in a field so onPostExecute
		// can check it for a network error. The cast relies on the parser returning an ArrayList.
		mWendaQuestionListJsonData = DealDataTool.getBaikeWendaQuestionListJsonData(this, pageIndex, pageSize, mBaikeId);
		List<WendaQuestion> lstQuestion = DealDataTool.getBaikeWendaQuestionListFromJsonData(mWendaQuestionListJsonData);
		return (ArrayList<WendaQuestion>)lstQuestion;
	}

	/**
	 * Each step receives the activity as target, and the list view is looked up from it again in
	 * onPostExecute rather than held across the request.
	 */
	private static class LoadWendaListDataTask extends
			WeakAsyncTask<Integer, Integer, ArrayList<WendaQuestion>, WendaQuestionListActivity> {
		protected WeakReference<PullToRefreshListView> mPullToRefreshListView;
		protected int pageIndex,pageSize;
		public LoadWendaListDataTask(WendaQuestionListActivity target) {
			super(target);
		}

		@Override
		protected ArrayList<WendaQuestion> doInBackground(
				WendaQuestionListActivity target, Integer... params) {
			this.pageSize = params[0];
			// pageIndex is kept so onPostExecute can scroll to the top when page 1 was loaded.
			this.pageIndex = params[1];
			ArrayList<WendaQuestion> questionList = target.getData(pageIndex,pageSize);
			// For example, if page 1 returns 10 items, the next bottom pull asks for page 2. If
			// page 3 comes back empty, the index stays at 3.
			if(questionList!=null && questionList.size()>0){
				target.mPageIndexGlobal++;
			}
			return questionList;
		}
		@Override
		protected void onPostExecute(WendaQuestionListActivity target,
				final ArrayList<WendaQuestion> questionList) {
			// The empty-state view is hidden first and shown again only when both the new page and
			// the current list are empty.
			target.findViewById(R.id.layout_no_content).setVisibility(View.GONE);
			mPullToRefreshListView = new WeakReference<PullToRefreshListView>(
					(PullToRefreshListView)target.findViewById(R.id.listview_question_list));
			if (mPullToRefreshListView != null) {
				PullToRefreshListView ptrlv = mPullToRefreshListView.get();
				if (ptrlv != null) {
					ptrlv.onRefreshComplete();
					// The checks run in order: a network error in the raw response, then a
					// non-empty page, then an empty page, and finally a null result from a failed
					// parse.
					String info_tip=CommonTool.dealNetworkError(target.mWendaQuestionListJsonData);
					if(info_tip!=null){
						if (!target.mIsRefresh) {
							CommonTool.showToastTip(target, info_tip+"，请稍后上拉加载更多重试");
						}else{
							CommonTool.showToastTip(target, info_tip+"，请稍后下拉刷新重试");
						}
					}else if(questionList!=null && questionList.isEmpty()==false){
						// Old items are cleared only once a new page has arrived, so a failed
						// reload leaves the previous list on screen.
						if (target.mIsRefresh
								&& target.mWendaQuestionListData != null) {
							target.mWendaQuestionListData.clear();
						}
						if(target.mWendaQuestionListData!=null){
							target.mWendaQuestionListData.addAll(questionList);
						}
						target.mAdapter.notifyDataSetChanged();
						if (pageIndex == 1) {
							// 刷新定位到第一项
							ptrlv.getRefreshableView().setSelection(0);
						}
					}else if(questionList!=null && questionList.isEmpty()){
						// An empty page with nothing listed shows the empty-state layout. With
						// items already listed, it only reports that there are no more.
						if(target.mWendaQuestionListData != null &&
								target.mWendaQuestionListData.isEmpty()){
							target.findViewById(R.id.layout_no_content).setVisibility(View.VISIBLE);
						}else if(target.mWendaQuestionListData!=null && target.mWendaQuestionListData.isEmpty()==false){
							CommonTool.showToastTip(target, "没有更多预约咨询列表");
						}
					}else{
						// The error wording depends on whether items are already listed: pull up
						// for more, or pull down to reload.
						if(target.mWendaQuestionListData!=null && target.mWendaQuestionListData.isEmpty()==false){
							CommonTool.showToastTip(target, "获取更多预约咨询列表出错，请上拉更多重试");
						}else{
							CommonTool.showToastTip(target, "获取预约咨询列表出错，请下拉刷后重试");
						}
					}
				}
			}
		}

	}
	/** 处理弹出键盘的问题 */
	public void dealSoftKeyboard(boolean flag) {
		// With true, it shows the bar, binds the ask button and forces the keyboard. With false,
		// it clears the text and hides the keyboard but leaves the bar visible.
		final View layoutKeyboard = findViewById(R.id.layout_ask_keyboard);
		final EditText edittxtQuestion = (EditText) findViewById(R.id.edit_question_content);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (flag) {
			if (layoutKeyboard.getVisibility() != View.VISIBLE) {
				layoutKeyboard.setVisibility(View.VISIBLE);
			}
			final Button btnAsk = (Button) findViewById(R.id.btn_ask);
			// Each call with true installs a fresh listener, replacing the one set before.
			btnAsk.setOnClickListener(new OnClickListener() {
				private String strUserId;
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(edittxtQuestion.getText())){
						CommonTool.showToastTip(v.getContext(), "请输入要咨询的问题！");
					}else{
						//问题区域
						btnAsk.setClickable(false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								String strInputQuestionContent = edittxtQuestion.getText().toString().trim();
								String sid=CommonTool.getUUID(WendaQuestionListActivity.this);
								StringBuffer sbURL=new StringBuffer("");
								sbURL.append("http://api.wiki-service.example/api.php?");
								sbURL.append("m=ask");
								sbURL.append("&a=question_add");
								sbURL.append("&question="+strInputQuestionContent);
								sbURL.append("&tags="+mBaikeName);
								sbURL.append("&baikeid="+mBaikeId);
								List<NameValuePair> nvps=new ArrayList<NameValuePair>();
								// sbURL is used only to compute the sign. The request itself is
								// posted as nvps, so the values and order appended here decide the
								// sign, and the two must carry the same fields.
								if(CommonTool.isLogin(WendaQuestionListActivity.this)==false){//未登录
									sbURL.append("&sid="+sid);
									sbURL.append("&product_code="+Constant.PRODUCT_CODE);
									sbURL.append("&datatype=json");
								}else{
									strUserId = CommonTool.getGlobal("User", "userId", getApplicationContext());
									sbURL.append("&userid="+strUserId);
									sbURL.append("&sid="+sid);
									sbURL.append("&product_code="+Constant.PRODUCT_CODE);
									sbURL.append("&datatype=json");
								}
								String sign=CommonTool.getMD5Str(sbURL.toString()+"YOUR_SIGN_SALT");
								sbURL.append("&sign="+sign);
								nvps.add(new BasicNameValuePair("m","ask"));
								nvps.add(new BasicNameValuePair("a","question_add"));
								nvps.add(new BasicNameValuePair("question",strInputQuestionContent));
								nvps.add(new BasicNameValuePair("tags",mBaikeName));
								nvps.add(new BasicNameValuePair("baikeid",String.valueOf(mBaikeId)));
								// isLogin is asked again here. strUserId was set only in the
								// logged-in branch above, so both checks must agree.
								if(CommonTool.isLogin(WendaQuestionListActivity.this)){
									nvps.add(new BasicNameValuePair("userid",strUserId));
								}
								nvps.add(new BasicNameValuePair("sid",sid));
								nvps.add(new BasicNameValuePair("product_code",Constant.PRODUCT_CODE));
								nvps.add(new BasicNameValuePair("datatype","json"));
								nvps.add(new BasicNameValuePair("sign",sign));
								Message message = handler.obtainMessage();
								String strRet=CommonTool.postDataToUrl("http://api.wiki-service.example/api.php",WendaQuestionListActivity.this,nvps,null);
								// Every outcome sends message 1. A failure carries error_info,
								// while success sends no bundle, and the handler reads that as
								// success.
								if("NETWORK_ERROR".equals(strRet)){
									message.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("error_info", "网络错误，提交出现异常，请重试");
									message.setData(bundle);
									handler.sendMessage(message);
								}else if("NETWORK_NOT_CONNECT".equals(strRet)){
									message.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("error_info", "没有网络连接，请设置网络后重试");
									message.setData(bundle);
									handler.sendMessage(message);
								}else{
									JSONObject jsonobjSaveNoLogin;
									try {
										jsonobjSaveNoLogin = new JSONObject(strRet);
										// Status 0 returns the server's msg as the error. Status 1
										// is success. Any other value, or a missing status, goes
										// to the catch block and shows a generic busy message.
										if(jsonobjSaveNoLogin!=null && jsonobjSaveNoLogin.isNull("status")==false){
											String strMsg=jsonobjSaveNoLogin.getString("msg");
											int intFlag=jsonobjSaveNoLogin.getInt("status");
											if(intFlag==0){
												// 提交失败，带回服务端提示
												message.what = 1;
												Bundle bundle = new Bundle();
												bundle.putString("error_info", strMsg);
												message.setData(bundle);
												handler.sendMessage(message);
											}else if(intFlag==1){
												// 提交成功
												message.what = 1;
												handler.sendMessage(message);
											}else{
												throw new JSONException("status: " + intFlag);
											}
										}else{
											throw new JSONException("no status");
										}
									} catch (JSONException e) {
										Log.e(WendaQuestionListActivity.class.getName(), e.getMessage(), e.fillInStackTrace());
										message.what = 1;
										Bundle bundle = new Bundle();
										bundle.putString("error_info", "系统忙，请稍候再试");
										message.setData(bundle);
										handler.sendMessage(message);
									}
								}
							}
						}).start();
					}
				}
			});
			edittxtQuestion.requestFocus();
			imm.showSoftInput(edittxtQuestion, InputMethodManager.SHOW_FORCED);
		} else {
			edittxtQuestion.setText("");
			imm.hideSoftInputFromWindow(edittxtQuestion.getWindowToken(), 0);// 隐藏键盘
		}
	}
	/**
	 * The handler is created while the activity is constructed on the main thread, so messages
	 * sent from the worker threads are handled on the UI thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					//提交留言分支
					Bundle bundle = msg.getData();
					// A missing or empty bundle means the post succeeded: it toasts, hides the
					// keyboard and reloads page 1. An error toasts and refocuses the input. In
					// both cases the ask button is re-enabled.
					if(bundle!=null && bundle.isEmpty()==false){
						String info = bundle.getString("error_info");
						if(TextUtils.isEmpty(info)==false){
							CommonTool.showToastTip(getApplicationContext(), info);
							EditText edittxtQuestion = (EditText) findViewById(R.id.edit_question_content);
							edittxtQuestion.requestFocus();
						}
					}else{
						CommonTool.showToastTip(getApplicationContext(), "发表咨询成功");
						dealSoftKeyboard(false);
						reloadUI();
					}
					findViewById(R.id.btn_ask).setClickable(true);
					break;
				case 2:
					// A contact with a phone opens the confirm dialog. A contact without a phone
					// gets a notice. A null contact means the lookup failed.
					if(mQiyeContactInfo!=null && TextUtils.isEmpty(mQiyeContactInfo.phone)==false){
						popupWaringInfo=new AlertDialog.Builder(WendaQuestionListActivity.this).create();
						popupWaringInfo.show();
						// The custom layout is set after show(), so it replaces the window content
						// the dialog installs when it is shown.
						popupWaringInfo.getWindow().setContentView(R.layout.popup_warning_window);
						TextView txtWariningInfo=(TextView)popupWaringInfo.findViewById(R.id.txt_waring_info);
						txtWariningInfo.setText("是否拨打企业电话：\n"+mQiyeContactInfo.phone+"？");
						Button btnOk=(Button)popupWaringInfo.findViewById(R.id.btn_ok);
						Button btnCancel=(Button)popupWaringInfo.findViewById(R.id.btn_cancel);
						btnOk.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// ACTION_CALL places the call directly rather than opening the
								// dialer, which needs the CALL_PHONE permission.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mQiyeContactInfo.phone));
							    startActivity(intent);
							    popupWaringInfo.dismiss();
							}
						});
						btnCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								popupWaringInfo.dismiss();
							}
						});
					}else if(mQiyeContactInfo!=null && TextUtils.isEmpty(mQiyeContactInfo.phone)){
						CommonTool.showToastTip(getApplicationContext(), "该企业暂无联系电话");
					}else{
						CommonTool.showToastLongTip(getApplicationContext(), "获得企业电话号码出错:(");
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both key overrides only delegate to the base class.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
}
