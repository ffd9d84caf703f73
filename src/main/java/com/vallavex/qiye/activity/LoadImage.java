/*
 * Splash screen that stores the screen size in the application object, then on a worker thread
 * notifies the service, handles the advertise pull service and fetches page 1 of the offers JSON.
 * After a one-second pause it sets Constant.FIRSTPAGEFLAG and opens IndexActivity or
 * ArticleListActivity depending on that JSON, then finishes. Later activities compare
 * FIRSTPAGEFLAG with their own menu id to know whether they are the start page.
 */
package com.vallavex.qiye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.util.ApplicationEx;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.util.UITool;
import com.mobclick.android.MobclickAgent;

public class LoadImage extends Activity  
{  
    /**
     * Written and read only on the worker thread, to decide which page opens first.
     */
    private String mLstTuiguangDatajsonData;  
    private int mBaikeId;
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.load_image);
        mBaikeId = Integer.parseInt(this.getString(R.string.app_baike_id));
        
        // 友盟统计与错误上报
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.onError(this);
        ApplicationEx app = (ApplicationEx)getApplication();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stored on the application object before any later activity starts.
        app.screenWidth = dm.widthPixels;
        app.screenHeight = dm.heightPixels;
        
        new Thread()  
        {  
            public void run()  
            {  
            	UITool.sendBroadCastToService(LoadImage.this,false);

        		//processing advertise pull service
        		CommonTool.handleAdvertisePullService(LoadImage.this); 
        		
        		// All network work happens here, off the UI thread.
        		mLstTuiguangDatajsonData = DealDataTool.getJsonIndexTuiguangImageList(mBaikeId, 1, LoadImage.this);
                boolean isSwitchIndex = DealDataTool.isSwitchIndex(mLstTuiguangDatajsonData);
                
                try  
                {  
                    // Adds one second after the fetch, so the splash stays at least that long.
                    Thread.sleep(1000);  
                }   
                catch(InterruptedException e){e.printStackTrace( );}  
                
                if (isSwitchIndex)
                {
                    // Must be set before starting the target, whose onCreate checks it.
                    Constant.FIRSTPAGEFLAG = R.id.menu_btn_index;
                	startSpacialActivity(IndexActivity.class, 1);
                }
                else
                {
                    Constant.FIRSTPAGEFLAG = R.id.menu_btn_article;
                	startSpacialActivity(ArticleListActivity.class, 0);
                }
            }  
        }.start();  
    }  
    
    /**
     * Passes the choice as the flag extra (1 for the index, 0 for the article list) and finishes
     * so Back does not return to the splash.
     */
    public void startSpacialActivity(Class activityClass,int flag)
    {
        //界面跳转
        Intent intent = new Intent( );		     
        intent.setClass(this, activityClass);
        intent.putExtra("flag", flag);

	    startActivity(intent);
	    finish();
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call for analytics session tracking.
		MobclickAgent.onResume(this);
	}
	 
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);     
	}
       
}
