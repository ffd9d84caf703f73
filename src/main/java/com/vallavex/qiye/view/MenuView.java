/*
 * Drives the side menu built from the public_menu layout and acts as the one click listener for
 * its buttons. Each navigation entry does four things: closes the sliding panel, starts its
 * activity, finishes the current one unless currentButtonId equals Constant.FIRSTPAGEFLAG, and
 * calls BaseActivity.closeArticleList(). Clicking the entry already marked current only toggles
 * the panel. setSlidingView must be called before any click, and setCurrentButtonId marks which
 * entry the hosting activity stands for.
 */
package com.vallavex.qiye.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vallavex.qiye.activity.About;
import com.vallavex.qiye.activity.ArticleListActivity;
import com.vallavex.qiye.activity.BaseActivity;
import com.vallavex.qiye.activity.BookQiyeActivity;
import com.vallavex.qiye.activity.EnterpriseIntroActivity;
import com.vallavex.qiye.activity.IndexActivity;
import com.vallavex.qiye.activity.LoginActivity;
import com.vallavex.qiye.activity.QiyeMapByServerActivity;
import com.vallavex.qiye.activity.WendaQuestionListActivity;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.util.UITool;
import com.feedback.UMFeedbackService;

public class MenuView implements View.OnClickListener{

	Activity mContext;
	View menuView;
	LayoutInflater mInflater;
	
	Button btn_index;
	Button btn_article;
	Button btn_map;
	Button btn_taolun;
	Button btn_yuyue;
	
	
	Button btn_intro;
	Button btn_about;
	Button btn_exit;
	Button btn_feedback;
	Button btn_login;
	
	ImageView yuyue_iv;
	LinearLayout layout_yuyue_child;
	RelativeLayout layout_yuyue_parent;
	
	
	private SlidingView slidingView = null;
	private int currentButtonId = 0;
	
	public MenuView(Activity context){
		this.mContext = context;
		menuView = LayoutInflater.from(mContext).inflate(R.layout.public_menu, null);
		initWidget();
	}

	private void initWidget() {
		btn_index = (Button)initView(R.id.menu_btn_index);
		btn_article = (Button)initView(R.id.menu_btn_article);
		btn_map = (Button)initView(R.id.menu_btn_map);
		btn_login = (Button)initView(R.id.menu_btn_login);
		btn_intro = (Button)initView(R.id.menu_btn_intro);
		btn_feedback = (Button)initView(R.id.menu_btn_feedback);
		
		btn_about = (Button)initView(R.id.menu_btn_about);
		btn_exit = (Button)initView(R.id.menu_btn_exit);
		
		layout_yuyue_parent = (RelativeLayout)initView(R.id.menu_layout_yuyue_parent);
		// The arrow image and the expandable child layout are only looked up, not passed through
		// initView. Clicks on them are therefore not handled here, and the parent row handles the
		// toggle.
		yuyue_iv = (ImageView) menuView.findViewById(R.id.menu_yuyue_iv);
		layout_yuyue_child = (LinearLayout) menuView.findViewById(R.id.menu_layout_yuyue_child);
		btn_taolun = (Button)initView(R.id.menu_btn_taolun);
		btn_yuyue = (Button)initView(R.id.menu_btn_yuyue);
		
		// When a user is logged in, the login button shows the stored nickname. Otherwise the
		// layout's own text stays until changeLoginText runs.
		if(CommonTool.isLogin(mContext)){
			btn_login.setText("注销("+ CommonTool.getGlobal("User","userNick", mContext)+")");	
		}
	}
	
	public View getView(){
		return menuView;
	}
	
	public void changeLoginText(){
		if(CommonTool.isLogin(mContext)){
			btn_login.setText("注销("+CommonTool.getGlobal("User","userNick", mContext)+")");
		}else{
			btn_login.setText("登录注册");
		}
	}
	
	/**
	 * Every id passed here must exist in public_menu, or findViewById yields null and registering
	 * the listener fails.
	 */
	private View initView(int id) {
		View view = menuView.findViewById(id);
		view.setOnClickListener(this);
		return view;
	}
	
	public void setSlidingView(SlidingView slidingView){
		this.slidingView = slidingView;
	}
	
	/**
	 * Also highlights that entry with the menu_button_3 background. onClick compares each clicked
	 * id against the stored value.
	 */
	public void setCurrentButtonId(int id){
		currentButtonId = id;
		menuView.findViewById(currentButtonId).setBackgroundResource(R.drawable.menu_button_3);
	}
	
	/**
	 * Expands the given group and points its arrow down. closeParents does the reverse.
	 */
	public void setLayoutVisiable(int ivId, int id){
		View view = menuView.findViewById(id);
		ImageView iv = (ImageView)menuView.findViewById(ivId);
		iv.setImageResource(R.drawable.arrow_blue_down);
		view.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onClick(View v) {
		// Clicking the current entry again only toggles between the left menu and the main view,
		// and no activity is started.
		if(currentButtonId==v.getId()){
			slidingView.showLeftOrMain();
			return;
		}else{
			switch (v.getId()) {
			case R.id.menu_btn_index:
			{
				slidingView.showMain();
				
				Intent intent = new Intent();
				intent.setClass(mContext, IndexActivity.class);
				mContext.startActivity(intent);		
				// The first page stays alive under the new activity, while any other page is
				// finished.
				if(currentButtonId!=Constant.FIRSTPAGEFLAG)
					mContext.finish();
				BaseActivity.closeArticleList();
				break;
			}
			case R.id.menu_btn_article:
			{
				
				slidingView.showMain();
				
				Intent intent = new Intent();
				intent.setClass(mContext, ArticleListActivity.class);
				mContext.startActivity(intent);
				if(currentButtonId!=Constant.FIRSTPAGEFLAG)
					mContext.finish();
				BaseActivity.closeArticleList();
				break;
			}
			case R.id.menu_btn_map:
			{
				
				slidingView.showMain();
				//通过服务器请求数据 QiyeMapByServerActivity
				Intent intent = new Intent();
				intent.setClass(mContext, QiyeMapByServerActivity.class);
				mContext.startActivity(intent);
				if(currentButtonId!=Constant.FIRSTPAGEFLAG)
					mContext.finish();
				BaseActivity.closeArticleList();
				break;
			}
			case R.id.menu_layout_yuyue_parent:
			{
				// Toggles the booking group. When collapsed, it shows the children with a down
				// arrow; when expanded, it collapses them with a right arrow. The panel stays open
				// either way.
				if(layout_yuyue_child.getVisibility() == View.GONE){
					yuyue_iv.setImageResource(R.drawable.arrow_blue_down);
					layout_yuyue_child.setVisibility(View.VISIBLE);
				}else{
					closeParents(layout_yuyue_child, yuyue_iv);
				}
				
				break;
			}
			case R.id.menu_btn_taolun:
			{
				
				slidingView.showMain();
				
				Intent intent = new Intent();
				intent.setClass(mContext, WendaQuestionListActivity.class);
				mContext.startActivity(intent);
				if(currentButtonId!=Constant.FIRSTPAGEFLAG)
					mContext.finish();
				BaseActivity.closeArticleList();
				break;
			}
			case R.id.menu_btn_yuyue:
			{
				
				slidingView.showMain();
				
				Intent intent = new Intent();
				intent.setClass(mContext, BookQiyeActivity.class);
				mContext.startActivity(intent);
				if(currentButtonId!=Constant.FIRSTPAGEFLAG)
					mContext.finish();
				BaseActivity.closeArticleList();
				break;
			}
			case R.id.menu_btn_intro:
			{
				
				slidingView.showMain();
				
				Intent intent = new Intent();
				intent.setClass(mContext, EnterpriseIntroActivity.class);
				mContext.startActivity(intent);		
				if(currentButtonId!=Constant.FIRSTPAGEFLAG)
					mContext.finish();
				BaseActivity.closeArticleList();
				break;
			}
			case R.id.menu_btn_login:
			{
				// Logout removes the three stored user values and flags the index page for
				// refresh. The text changes to 登录注册 only once isLogin confirms that no user
				// remains. The panel stays open and no activity is started.
				if(CommonTool.isLogin(mContext)){
					CommonTool.removeGlobal("User", "hduser", mContext);
					CommonTool.removeGlobal("User", "userNick", mContext);
					CommonTool.removeGlobal("User", "userEmail", mContext);
					CommonTool.setIsRefreshIndex(true, mContext);
					if(!CommonTool.isLogin(mContext))
						btn_login.setText("登录注册");
				}else{
					
					slidingView.showMain();
					
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					mContext.startActivity(intent);		
					if(currentButtonId!=Constant.FIRSTPAGEFLAG)
						mContext.finish();
					BaseActivity.closeArticleList();
				}
				
				break;
			}
			// Feedback opens the Umeng feedback screen rather than an intent, but it still
			// finishes the current page under the same first-page rule.
			case R.id.menu_btn_feedback:
				
				slidingView.showMain();
				
				UMFeedbackService.openUmengFeedbackSDK(mContext);
				if(currentButtonId!=Constant.FIRSTPAGEFLAG)
					mContext.finish();
				BaseActivity.closeArticleList();
				break;
			case R.id.menu_btn_about:
			{
				
				slidingView.showMain();
				
				Intent intent = new Intent();
				intent.setClass(mContext, About.class);
				mContext.startActivity(intent);		
				if(currentButtonId!=Constant.FIRSTPAGEFLAG)
					mContext.finish();
				BaseActivity.closeArticleList();
				break;
			}
			case R.id.menu_btn_exit:
			{
				alertExit(mContext);
				break;
			}
			default:
				break;
			}
		}
	}
	
	private void closeParents(View view, ImageView iv){
		view.setVisibility(View.GONE);
		iv.setImageResource(R.drawable.arrow_blue_right);
	}
	
	/**
	 * Shows a yes/no dialog. Only the positive answer has effects; the neutral one just cancels
	 * the dialog.
	 */
	public void alertExit(final Activity context) {

		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(
				"提示").setMessage("是否退出?");
		b.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 向服务发送退出广播
				UITool.sendBroadCastToService(context, true);
				// Finishes every activity in the shared BaseActivity.activities list, then the
				// calling one, and nulls the list. Later readers must therefore allow for a null
				// list, as this check does.
				if (null != BaseActivity.activities)
					for (int i = 0; i < BaseActivity.activities.size(); i++)
						BaseActivity.activities.get(i).finish();
				context.finish();
				BaseActivity.activities = null;
			}
		}).setNeutralButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).show();
	}

}
