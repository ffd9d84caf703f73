/*
 * Base for the screens that share a sliding layout with a side menu. onCreate sizes a SlidingView
 * from the default display, builds a MenuView, links the menu to the slider and exposes the menu's
 * view as menuView. Subclasses therefore call super.onCreate first, then pass their own content
 * and menuView to slidingView.initScreenSize. Index and article list instances are kept in a
 * static list from creation until onDestroy. closeArticleList reads that list together with the
 * static mArticleListActivity reference. The back key closes the right panel if it is open, and
 * otherwise finishes the screen.
 */
package com.vallavex.qiye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;

import com.vallavex.qiye.view.MenuView;
import com.vallavex.qiye.view.SlidingView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends Activity {

        //功能布局
        public View menuView;

        //滑动布局
        public SlidingView slidingView;
        //Button
        public MenuView menu = null;

        /**
         * This reference is assigned outside this class. closeArticleList finishes the activity it
         * points to and then resets it to null.
         */
        public static ArticleListActivity mArticleListActivity = null; //调用方法，BaseActivity.mArticleListActivity.xxx();
        /**
         * Stays null until the first IndexActivity or ArticleListActivity is created, so every
         * reader checks it for null.
         */
        public static List<BaseActivity> activities = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // The full display size in pixels is what SlidingView receives, and subclasses
                // later give it their layouts through initScreenSize.
                Display display = this.getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();

                //创建滑动布局
                this.slidingView = new SlidingView(this.getApplicationContext(), width,height);
                // The menu is built after the slider so that setSlidingView can link the two, and
                // menuView is the view subclasses pass to initScreenSize.
                this.menu = new MenuView(this);
                menu.setSlidingView(this.slidingView);
                menuView = menu.getView();
                
                if (this instanceof IndexActivity  //如果是首页或者文章列表页，存入列表中
                		|| this instanceof ArticleListActivity) {
                	// The list is created lazily, so it exists only after a tracked screen has
                	// been created.
                	if (BaseActivity.activities == null) 
                		BaseActivity.activities = new ArrayList<BaseActivity>();
                	BaseActivity.activities.add(this);
                }

        }
                
        @Override
        public  void onResume(){
        	super.onResume();
        	if (this.menu != null) {
        		// Runs on every return to the foreground, so a login made on another screen shows
        		// up in the menu.
        		menu.changeLoginText(); //登录状态改变
        	}
        }

        @Override
        public void onStop() {
                super.onStop();
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                if (BaseActivity.activities != null) {
                	// Removing the finished activity stops the static list from holding it. For an
                	// activity that was never added, List.remove simply returns false.
                	BaseActivity.activities.remove(this);
                }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {

                boolean handled = false;
                //返回按键
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                        //测试
                        System.out.print("keyCode=" + keyCode);

                        // STATE_RIGHT means the right panel is shown. Back then
                        // returns to the main page instead of leaving, and any other state finishes the
                        // screen. Both branches consume the key.
                        if (slidingView.getNowState() == SlidingView.STATE_RIGHT) {
                                //显示页面
                                slidingView.showLeftOrMain();
                                handled = true;
                        } else {
                                finish();
                                handled = true;
                        }
                } else {
                        // Keys other than back get the default Activity handling.
                        handled = super.onKeyDown(keyCode, event);
                }

                return handled;
        }
        
    /**
     * 关闭文章列表页
     */
    public static void closeArticleList() {
    	// Acts only when the first tracked entry is an IndexActivity and an article list reference
    	// is set. Clearing the reference afterwards means a second call does nothing.
    	if (BaseActivity.activities != null
    			&& BaseActivity.activities.size() > 0 //IndexActivity在第0个
    			&&(BaseActivity.activities.get(0) instanceof IndexActivity)
    			&& BaseActivity.mArticleListActivity != null
    			) {
    		BaseActivity.mArticleListActivity.finish();
        	BaseActivity.mArticleListActivity = null;
    	}
    }
    


}
