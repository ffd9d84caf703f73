/*
 * Builds a bottom navigation bar from the plug_bottom layout with two entries, each of which
 * launches an activity. The constructors inflate the layout and wire both entries to set(). set()
 * starts the chosen activity from the stored context and then asks animation() for a custom
 * transition. getInst caches one instance for the process and returns it on later calls, whatever
 * context and attributes they pass.
 */
package com.vallavex.qiye.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vallavex.qiye.activity.QiyeMapByServerActivity;
import com.vallavex.qiye.activity.WendaQuestionListActivity;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.AnimationModel;

public class BottomView extends LinearLayout {

	private static BottomView _inst; // 单例
	private Context context;
	private View bottomView;
	
	public static final int IDX_CONSOLE = 0;  
	public static final int IDX_MAP = 1; 
	
	/**
	 * Resource ids indexed by IDX_CONSOLE and IDX_MAP. init looks each entry up by that index, so
	 * the order here must match the constants.
	 */
	private int ids [] = new int[]{
			R.id.layout_nav_conse,  
			R.id.layout_nav_map,
	};
	
	public static synchronized  BottomView getInst(Context c,AttributeSet attr) {
		if (_inst == null)
			_inst = new BottomView(c,attr);
		return _inst;
	}

	private BottomView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public BottomView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		init();
	}

	private void init() {
		// The layout is inflated with a null parent, so its root's own layout parameters are
		// dropped. The explicit FILL_PARENT width and WRAP_CONTENT height below replace them
		// before addView.
		bottomView = LayoutInflater.from(context).inflate(R.layout.plug_bottom,
				null);
		
		LinearLayout naviConsole = (LinearLayout) bottomView.findViewById(ids[IDX_CONSOLE]);
		naviConsole.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				set(IDX_CONSOLE);
			}
		});
		
		LinearLayout naviMap = (LinearLayout) bottomView.findViewById(ids[IDX_MAP]);
		naviMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				set(IDX_MAP);
			}
		});
		bottomView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(bottomView);
	}

	public void set(int idx) {
		// An index other than the two constants falls through the switch and starts nothing.
		switch (idx) {
			case IDX_CONSOLE:{
				Intent intent = new Intent();
				intent.setClass(context, WendaQuestionListActivity.class);
				context.startActivity(intent);
				animation();
				break;
			}
			case IDX_MAP:{
				Intent intentMap = new Intent();
				intentMap.setClass(context, QiyeMapByServerActivity.class);
				context.startActivity(intentMap);
				animation();
				break;
			}
		}
	}
	
	public void animation(){
		// A transition is requested only for an Activity context on API levels above DONUT. In any
		// other case nothing is requested.
		if(context instanceof Activity){
			Activity activity = (Activity) context;
			AnimationModel am;
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.DONUT){	
				am= new AnimationModel(activity);
				am.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		}
	}
}
