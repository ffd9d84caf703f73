/*
 * Builds a title bar from the plug_head layout with a left button, a right button and two title
 * lines, one Chinese and one English. When the host is a BaseActivity, both buttons open that
 * activity's slidingView to the left or right panel. In that case the soft keyboard is also hidden
 * whenever the sliding panel changes state. The title, visibility and right-button methods act on
 * the views found once in init. getInst keeps one instance and returns it even when a different
 * Activity asks later.
 */
package com.vallavex.qiye.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavex.qiye.activity.BaseActivity;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.util.CommonTool;

public class HeadView extends RelativeLayout { 

	private static HeadView _inst; // 单例
	private View headView;
	private Context context;
	public static final int IDX_LEFT = 0;  
	public static final int IDX_RIGHT = 1;  
	
	// 中英文标题  
	private TextView chineseTitle;
	private TextView englishTitle;
    private Button leftMenu;  
 // 右边按钮  
    private Button rightMenu;  
      
    //输入法管理，收起输入法  
    private InputMethodManager imm;
       
    /**
     * This array is indexed with arithmetic on IDX_LEFT and IDX_RIGHT. ids[0] is the left button
     * and ids[IDX_LEFT + 1] = ids[1] is the Chinese title. ids[IDX_RIGHT + 1] = ids[2] is the
     * English title and ids[IDX_RIGHT + 2] = ids[3] is the right button.
     */
    private int ids [] = new int[]{  
            R.id.btn_plug_leftmenu,  
            R.id.txt_china_title,  
            R.id.txt_english_title,  
            R.id.btn_plug__rightmenu,  
    };  
    
    //单例获得实例
	public static synchronized HeadView getInst(Activity c, AttributeSet attr) {
		if (_inst == null)
			_inst = new HeadView(c, attr);
		return _inst;
	}
	
	private HeadView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public HeadView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		init();
	}
	
	private void init(){
		//滑动菜单状态变化时收起软键盘
		if(context instanceof BaseActivity){
			final BaseActivity bActivity = (BaseActivity) context;
			// This reads bActivity.slidingView during construction, so the activity must assign it
			// before this view is created or inflated.
			bActivity.slidingView.setOnStateChangeListener(new SlidingView.onStateChangeListener() {
				@Override
				public boolean stateChange() {
					// The InputMethodManager is fetched on the first state change and reused after
					// that.
					if(imm == null){
						imm = (InputMethodManager)bActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					}
					imm.hideSoftInputFromWindow(bActivity.slidingView.getWindowToken(),0);
					return false;
				}
			});
		}
		
		headView = LayoutInflater.from(context).inflate(R.layout.plug_head,null);
		
		leftMenu = (Button) headView.findViewById(ids[IDX_LEFT]);
		leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				set(IDX_LEFT);
			}
		});
		
		
        rightMenu = (Button) headView.findViewById(ids[IDX_RIGHT + 2]);  
        rightMenu.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                set(IDX_RIGHT);  
                // 右按钮事件  
            }  
        });  
          
        chineseTitle=(TextView) headView.findViewById(ids[IDX_LEFT + 1]);  
        englishTitle=(TextView) headView.findViewById(ids[IDX_RIGHT + 1]);
        
        headView.setLayoutParams(new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.FILL_PARENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT));
        
        addView(headView);
	}
	
	/**
	 * Returns the button itself. A caller that sets its own click listener replaces the one from
	 * init that calls set(IDX_RIGHT).
	 */
	public View getRightButton(int backGroundId) {  
        rightMenu.setBackgroundResource(backGroundId);  
        return rightMenu;  
    }
	
	public void set(int idx) { 
		// With any other context, both buttons do nothing.
		if(context instanceof BaseActivity){
			BaseActivity bActivity = (BaseActivity) context;
			switch (idx) {  
	            case IDX_LEFT:  
	            	bActivity.slidingView.showLeftOrMain();  
	                break;  
	            case IDX_RIGHT:  
	            	bActivity.slidingView.showRightOrMain();  
	                break;  
	        }  
		}
	}
	
	public void dismissBothMenu(){
		leftMenu.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
	}
	
	public void showBothMenu(){
		leftMenu.setVisibility(View.VISIBLE);
		rightMenu.setVisibility(View.VISIBLE);
	}
	
	public void showLeftMenu(){
		leftMenu.setVisibility(View.VISIBLE);
		rightMenu.setVisibility(View.GONE);
	}
	
	public void showRightMenu(){
		rightMenu.setVisibility(View.VISIBLE);
		leftMenu.setVisibility(View.GONE);
	}
	
	public void updateRightStyle(int id){
		rightMenu.setBackgroundResource(id);
	}
	
	public void setTextLayoutLeft(){
	}
	
	/**
	 * Resolves both string resources through the stored context, then applies the same rule as the
	 * String overload, where an empty title hides its line.
	 */
	public void setTitle(int aChineseTitleId ,int aEnglishTitleId){  
		setChineseTitle(context.getString(aChineseTitleId));
		setEnglishTitle(context.getString(aEnglishTitleId));
    } 
	
	public void setRightButtonText(String str){
		if(str != null){
			// Text of four or more characters is right-aligned and vertically centred, while
			// shorter text is centred. So "Save" sits at the right edge and "OK" sits in the
			// middle. A null text leaves the button untouched.
			if(str.length()>= 4){
				rightMenu.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}else{
				rightMenu.setGravity(Gravity.CENTER);
			}
			rightMenu.setText(str);
		}
	}
	
	public void setTitle(String aChineseTitle ,String aEnglishTitle){  
         setChineseTitle(aChineseTitle);
         setEnglishTitle(aEnglishTitle);
    }
    public void setChineseTitle(String aChineseTitle ) {
    	// An empty title, as judged by CommonTool.isEmpty, hides the line. A non-empty one only
    	// sets the text and does not change visibility.
    	if(!CommonTool.isEmpty(aChineseTitle)){
    		chineseTitle.setText(aChineseTitle);
    	}else{
    		chineseTitle.setVisibility(View.GONE);
    	}
    }
    public void setEnglishTitle(String aEnglishTitle ){
    	if(!CommonTool.isEmpty(aEnglishTitle)){
    		englishTitle.setText(aEnglishTitle);
    	}else{
    		englishTitle.setVisibility(View.GONE);
    	}
    }
    
    
}
