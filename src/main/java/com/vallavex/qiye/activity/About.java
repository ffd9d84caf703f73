/*
 * Shows an About screen inside the sliding layout that BaseActivity builds. onCreate inflates the
 * about layout, hands it to slidingView together with the menu view, marks the About menu button
 * as current, and then reads the app_baike_id string resource as an integer. If that value is
 * missing, non-numeric or zero, a toast is shown and the activity finishes before any view is
 * filled. Otherwise setAboutView fills in the logo, the app name, the description and the version
 * line. onResume and onPause forward to MobclickAgent after the base handling.
 */
package com.vallavex.qiye.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.view.HeadView;
import com.mobclick.android.MobclickAgent;

public class About extends BaseActivity{
    final int mRequestCode = 10008;
    TextView aboutRow12;
    private int app_baike_id;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View mainView = LayoutInflater.from(this).inflate(R.layout.about, null);

        slidingView.initScreenSize(mainView, menuView, null);

        this.menu.setCurrentButtonId(R.id.menu_btn_about);

        // The sliding view must become the content view before initViewNar runs, because
        // findViewById only searches views that are already attached to the content.
        setContentView(slidingView);
        initViewNar();

        // A NumberFormatException is turned into 0, so a non-numeric resource and a zero resource
        // share the same exit path below.
        try{
            app_baike_id = Integer.parseInt(getString(R.string.app_baike_id));
        }
        catch(NumberFormatException e){
            app_baike_id = 0;
        }
        if (app_baike_id == 0) {
            CommonTool.showToastTip(getBaseContext(), "参数传递失败");
            finish();
            // Returning here keeps setAboutView from touching views on an activity that is already
            // finishing.
            return;
        } else {
            setAboutView();
        }

    }

    private void initViewNar(){
        HeadView hv = (HeadView) findViewById(R.id.layout_nav);
        hv.setVisibility(View.VISIBLE);
        hv.setTitle("关于", "About");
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

    protected void setAboutView() {
        ((ImageView)findViewById(R.id.image_about_logo))
                .setImageResource(R.drawable.icon);
        ((TextView)findViewById(R.id.txt_about_app_name))
                .setText(this.getString(R.string.app_name));
        ((TextView)findViewById(R.id.txt_about_desc))
                .setText(this.getString(R.string.app_name) + this.getString(R.string.app_about_desc));
        setAboutRow12();

    }

    // Version line, e.g. "v1.0 for"
    private void setAboutRow12() {
        // The version line's TextView is kept in a field as well as being filled here.
        this.aboutRow12 = ((TextView)findViewById(R.id.about_row12));
        String appVer = this.getResources().getString(R.string.app_ver);
        String aboutRow12Content = "v" + appVer + " for";
        this.aboutRow12.setText(aboutRow12Content);
    }




}
