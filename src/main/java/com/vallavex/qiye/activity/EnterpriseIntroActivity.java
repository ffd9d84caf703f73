/*
 * Shows the company introduction screen. onCreate reads the baike id, builds the sliding layout
 * like the other BaseActivity screens, and initView looks up the views before loadData starts a
 * background thread. That thread fetches a ContactInfo through DealDataTool and passes it to
 * setEnterPriseView, which posts to mHandler so the views are updated on the main thread. Phone
 * numbers are shown as TextViews that can start a call, and the address button opens
 * QiyeMapByServerActivity when the company has coordinates.
 */
package com.vallavex.qiye.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.AppParcelable;
import com.vallavex.qiye.model.ContactInfo;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.HeadView;

public class EnterpriseIntroActivity extends BaseActivity {
    private int mBaikeId;
    private TextView mTextEnterPriseName;
    private TextView mTextEnterPriseIntro;
    private TextView mTextEnterPriseAddress;
    private Button mBtnEnterPriseAddress;
    private Button mBtnEnterPriseTele;
    private LinearLayout mLayoutTele;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it. This
     * one is created while the activity is constructed on the main thread, so runnables posted to
     * it run on the UI thread. Its handleMessage adds nothing, and it is used only for post.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    Button btn_test;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadData uses this id for the fetch, and parseInt throws if the resource is not a valid
        // integer.
        mBaikeId = Integer.parseInt(getString(R.string.app_baike_id));
        View mainView = LayoutInflater.from(this).inflate(R.layout.enterprise_intro, null);

        slidingView.initScreenSize(mainView, menuView, null);

        this.menu.setCurrentButtonId(R.id.menu_btn_intro);

        setContentView(slidingView);
        // initView runs after setContentView so that its findViewById calls can reach the inflated
        // layout.
        initView(mainView);
    }

    private void initView(View view) {
        initViewNar();
        mTextEnterPriseName = (TextView)findViewById(R.id.text_enterprise_name);
        mTextEnterPriseIntro = (TextView)findViewById(R.id.text_enterprise_intro);

        mLayoutTele = (LinearLayout)findViewById(R.id.layout_enterprise_tele);
        mBtnEnterPriseTele = (Button)findViewById(R.id.btn_enterprise_tele);
        mTextEnterPriseAddress = (TextView)findViewById(R.id.text_enterprise_address);
        mBtnEnterPriseAddress = (Button)findViewById(R.id.btn_enterprise_address);

        // loadData is called last, so every view field is assigned before the background result
        // arrives.
        loadData();
    }

    private void initViewNar(){
    	HeadView hv = (HeadView) findViewById(R.id.layout_nav);
    	hv.setVisibility(View.VISIBLE);
    	hv.setTitle("企业介绍", "Introduction");
    }

    private void loadData(){
        // The fetch runs off the main thread. Its result may be null, and setEnterPriseView
        // handles that case.
        new Thread() {
            public void run() {
                final ContactInfo ci = DealDataTool.getQiyeContactInfo(mBaikeId, EnterpriseIntroActivity.this);
                setEnterPriseView(ci);
            }
        }.start();
    }

    protected void setEnterPriseView(final ContactInfo ci) {
        // Posting moves all view changes from the worker thread to the UI thread.
        mHandler.post(new Runnable() {
            public void run() {
                if (ci != null){
                    // Each field replaces the layout's text only when it is non-empty.
                    if(!CommonTool.isEmpty(ci.name)) mTextEnterPriseName.setText(ci.name);
                    if(!CommonTool.isEmpty(ci.intro)) mTextEnterPriseIntro.setText(ci.intro);
                    if(!CommonTool.isEmpty(ci.address)) mTextEnterPriseAddress.setText("地址："+ci.address);
                    if(!CommonTool.isEmpty(ci.phone)){

                        // several numbers are comma separated
                        String[] phones = ci.phone.split(",");
                        // With a single number, one TextView is added without a click listener, so
                        // the call button is the only way to dial it. For "111,222", two TextViews
                        // are added and each one dials its own number.
                        if(phones.length == 1){
                            createTextView(ci.phone);
                        }else{
                            for(int i = 0 ;  i<phones.length; i++){
                                final TextView textPhone =  createTextView(phones[i]);
                                textPhone.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        phone(textPhone.getText().toString());
                                    }
                                });
                            }
                        }

                    }
                } else CommonTool.showToastTip(EnterpriseIntroActivity.this.getBaseContext(), "获取企业信息失败");

                // These listeners are attached even when ci is null. In that case phone(ci) and
                // dealMap only show a toast.
                mBtnEnterPriseTele.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        phone(ci);
                    }
                });

                mBtnEnterPriseAddress.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dealMap(ci);
                    }
                });

                // The loading indicator is hidden after either success or failure.
                findViewById(R.id.layout_loading_progress).setVisibility(View.GONE);
            }
        });
    }

    public TextView createTextView(String  str){

        TextView textPhone = new TextView(this);
        // The TextView is added to the layout before its params are read, because addView gives it
        // LinearLayout params. Read before adding, getLayoutParams would return null and the
        // margin line would fail.
        mLayoutTele.addView(textPhone);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)textPhone.getLayoutParams();
        textPhone.setText(str);
        // The left margin value is in pixels.
        layoutParam.leftMargin = 10;
        textPhone.setLayoutParams(layoutParam);
        textPhone.setTextColor(getResources().getColor(R.color.introduction_common_text));
        return textPhone;
    }



    public void phone(String phone) {

        if(!CommonTool.isEmpty(phone)){
            // ACTION_CALL places the call directly instead of opening the dialer, which needs the
            // CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        }else CommonTool.showToastTip(this, "暂无公司联系电话");

    }

    public void phone(ContactInfo ci){
        if (ci != null) phone(ci.phone);
        else CommonTool.showToastTip(this, "未获取到公司电话");
    }

    private void dealMap(final ContactInfo ci) {
        if(ci == null)
            CommonTool.showToastTip(this, "未获取到公司地址");
        else{
            if (!CommonTool.isEmpty(ci.address)) {
                // A coordinate of exactly 0 on either axis is treated as having no map mark.
                if (ci.lat != 0. && ci.lon != 0.) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    AppParcelable appParcelable = new AppParcelable(ci);
                    // The map activity has to read the parcel with this same key.
                    bundle.putParcelable("CONTACT_INFO_PARCELABLE", appParcelable);
                    intent.putExtras(bundle);
                    intent.setClass(this, QiyeMapByServerActivity.class);
                    startActivity(intent);
                }else CommonTool.showToastTip(getApplicationContext(),"该企业无地图标注:(");
            } else CommonTool.showToastTip(this, "未获取到公司地址");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
