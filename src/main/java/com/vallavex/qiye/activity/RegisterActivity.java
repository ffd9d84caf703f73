/*
 * Registers a new account from the email, nickname and password fields, then sends the user on to
 * the login screen. A tap on the register button checks the input and builds a signed parameter
 * list. It posts that list on a background thread and hands the raw reply back to the UI thread.
 * There the reply's JSON is read, the returned user details are stored with CommonTool.setGlobal,
 * a result is set for the caller, and goLogin replaces this screen.
 */
package com.vallavex.qiye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.view.HeadView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新注册页
 * 
 */
public class RegisterActivity extends BaseActivity {

	/**
	 * Tag for the Log.e calls made when the reply's JSON is missing fields or fails to parse.
	 */
	static final String TAG = "NewRegisterActivity";
	HeadView headView;

	// COOKIE形式信息
	String mHDUserCookie = null;

	Activity mActivitySource = null;
	/**
	 * Text from the starting intent's "content" extra, used to prefill the email field.
	 */
	String content = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is inflated by hand rather than set directly because it is placed inside
		// slidingView next to menuView, and slidingView then becomes the content view.
		View mainView = LayoutInflater.from(this).inflate(
				R.layout.register, null);
		// 将布局放入滑动视图
		slidingView.initScreenSize(mainView, menuView, null);
		menu.setCurrentButtonId(R.id.menu_btn_login);
		// 设置根视图
		setContentView(slidingView);

		Intent intent = getIntent();
		if (intent != null) {
			content = intent.getStringExtra("content");
		}

		// 邮箱输入
		final EditText edittextEmail = (EditText) mainView
				.findViewById(R.id.reg_email_edittext);
		edittextEmail.setText(content);
		edittextEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edittextEmail.setCursorVisible(true);
			}
		});

		final EditText edittextNick = (EditText) mainView
				.findViewById(R.id.reg_nick_edittext);
		edittextNick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edittextNick.setCursorVisible(true);
			}
		});

		// 密码输入
		final EditText edittextPass = (EditText) mainView
				.findViewById(R.id.reg_pass_edittext);
		edittextPass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edittextPass.setCursorVisible(true);
			}
		});

		Button buttonNewRegister = (Button) mainView.findViewById(R.id.reg_button);
		Button tvLogin = (Button) mainView.findViewById(R.id.login_tip_textview);

		// 初始化界面元素
		headView = (HeadView)mainView.findViewById(R.id.layout_nav);
		headView.setTitle("注册","Register");
		headView.showLeftMenu();

		buttonNewRegister.setOnClickListener(new OnClickListener() {
			private String strInputEmail;

			@Override
			public void onClick(View v) {

				// The check runs on the untrimmed text, so a field of only spaces passes here and
				// is sent as an empty string after trim().
				if (TextUtils.isEmpty(edittextEmail.getText())
						|| TextUtils.isEmpty(edittextNick.getText())
						|| TextUtils.isEmpty(edittextPass.getText())) {
					CommonTool.showToastLongTip(RegisterActivity.this,
							"请输入邮箱、昵称或密码");
					return;
				}

				strInputEmail = edittextEmail.getText().toString().trim();
				String strInputNick = edittextNick.getText().toString().trim();
				String strInputPass = edittextPass.getText().toString().trim();
				// The source id comes from a string resource, and the device id comes from
				// CommonTool.getUUID; both go into the signature and the parameters.
				String strSourceId = getString(R.string.baike_id);
				String strId = CommonTool.getUUID(RegisterActivity.this);
				String strMobileType = "android";

				// STEP01：超强安全校验字段拼接
				StringBuffer sbURLCheck = new StringBuffer("");
				// The signature input repeats the post URL and the values in a fixed order (email,
				// password, nick, id, mobileType, sourceId), then privateKey. Only its MD5 leaves
				// the device, as "sign". The ip value is not part of it, so a change to any other
				// value must be made both here and in the parameter list.
				sbURLCheck.append("http://passport.example/mobile/registerAndLogin.do");
				sbURLCheck.append("?");
				sbURLCheck.append("email=" + strInputEmail + "&");
				sbURLCheck.append("password=" + strInputPass + "&");
				sbURLCheck.append("nick=" + strInputNick + "&");
				sbURLCheck.append("id=" + strId + "&");
				sbURLCheck.append("mobileType=" + strMobileType + "&");
				sbURLCheck.append("sourceId=" + strSourceId + "&");
				sbURLCheck.append("privateKey=YOUR_PRIVATE_KEY");

				// STEP02：超强安全校验字段加密
				String strMd5Check = CommonTool.getMD5Str(sbURLCheck.toString());

				// STEP03：设置传递参数
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("email", strInputEmail));
				nvps.add(new BasicNameValuePair("password", strInputPass));
				nvps.add(new BasicNameValuePair("nick", strInputNick));
				nvps.add(new BasicNameValuePair("sourceId", strSourceId));
				nvps.add(new BasicNameValuePair("id", strId));
				nvps.add(new BasicNameValuePair("mobileType", strMobileType));
				// A null client IP is sent as an empty string, since the field is optional.
				nvps.add(new BasicNameValuePair("ip",
						CommonTool.getIp() == null ? "" : CommonTool.getIp()));/*
																	 * 客户端Ip
																	 * （选填）
																	 */
				nvps.add(new BasicNameValuePair("sign", strMd5Check));

				// STEP04：在后台线程中获得返回结果（使用POST方法），结果回到UI线程处理
				new Thread() {
				@Override
				public void run() {
				// The blocking post runs off the UI thread. Its string result is handed to
				// runOnUiThread because every toast, setResult and activity start below must run
				// on the UI thread.
				String strRet = CommonTool.postDataToUrl(
						"http://passport.example/mobile/registerAndLogin.do",
						RegisterActivity.this, nvps, null);
				runOnUiThread(new Runnable() {
				@Override
				public void run() {

				// STEP05：结果初步判断-有无网络
				String strErrorInfo = CommonTool.judgeNetworkError(strRet);
				// A null from judgeNetworkError means a reply came back, and only then is the body
				// parsed as JSON.
				if (strErrorInfo == null)/* 有网络 */
				{
					try {

						JSONObject jsonobjNewRegister = new JSONObject(strRet);
						// If status or msg is missing, no message is shown at all.
						if (jsonobjNewRegister != null
								&& !jsonobjNewRegister.isNull("status")
								&& !jsonobjNewRegister.isNull("msg"))
						{
							String strMsg = jsonobjNewRegister
									.getString("msg");
							int intStatus = jsonobjNewRegister.getInt("status");

							// Status 0 shows the server's msg. Any other status goes on only when
							// "value" is present; without it, nothing is shown.
							if (intStatus == 0)/* 说明后台校验过程出错 */
							{
								CommonTool.showToastLongTip(
										RegisterActivity.this, strMsg);
							} else if (!jsonobjNewRegister.isNull("value"))
							{
								JSONObject jsonobjValue = jsonobjNewRegister
										.getJSONObject("value");

								if (jsonobjValue != null) {
									if (jsonobjValue.isNull("hduser")) {
										CommonTool.showToastLongTip(
												RegisterActivity.this,
												"系统忙，请稍后再试！");
										Log.e(TAG,
												"jsonobjValue From NewRegister Inteface: hduser Cookie is null!");

									} else {
										// Each getString throws JSONException when its key is
										// missing, and the catch below then shows the busy toast.
										// Keys stored before the missing one stay stored; for
										// example, hduser and userId are kept if userIden is
										// absent.
										mHDUserCookie = jsonobjValue
												.getString("hduser");
										CommonTool.setGlobal("User",
												"hduser", mHDUserCookie,
												RegisterActivity.this);
										CommonTool.setGlobal("User",
												"userId",
												jsonobjValue
														.getString("userId"),
												RegisterActivity.this);
										CommonTool.setGlobal("User",
												"userIden",
												jsonobjValue
														.getString("userIden"),
												RegisterActivity.this);
										CommonTool.setGlobal("User",
												"userNick", jsonobjValue
														.getString("userNick"),
												RegisterActivity.this);
										// The email is stored from the trimmed input, not from the
										// reply.
										CommonTool.setGlobal("User",
												"userEmail", strInputEmail,
												RegisterActivity.this);

										CommonTool.showToastLongTip(
												RegisterActivity.this,
												"注册成功！");

										// Sets the flag through CommonTool.setIsRefreshIndex
										// before leaving.
										CommonTool.setIsRefreshIndex(true,
												RegisterActivity.this);
										// 返回值
										Intent intent = new Intent();
										// The caller sees RESULT_OK with NewRegister_ok set to
										// true once goLogin finishes this activity.
										intent.putExtra("NewRegister_ok",
												true);
										RegisterActivity.this.setResult(
												RESULT_OK, intent);

										goLogin();
									}
								} else {
									CommonTool.showToastLongTip(
											RegisterActivity.this,
											"系统忙，请稍后再试！");
									Log.e(TAG,
											"jsonobjValue From NewRegister Inteface: jsonobjValue is null!");
								}// if (jsonobjValue != null)

							}

						}
					} catch (JSONException e) {
						// Also covers a body that is not JSON at all, which fails in the
						// JSONObject constructor.
						Log.e(TAG, e.getMessage(), e);
						CommonTool.showToastLongTip(RegisterActivity.this,
								"系统忙，请稍后再试！");
					}
				}// if (strErrorInfo == null)
				else {
					// Tells a missing connection apart from other network errors by comparing the
					// raw reply with "NETWORK_NOT_CONNECT".
					if (TextUtils.equals(
							"NETWORK_NOT_CONNECT", strRet)) {
						CommonTool.showToastLongTip(RegisterActivity.this,
								"无网络连接，请稍后再登录！");
					} else {
						CommonTool.showToastLongTip(RegisterActivity.this,
								"网络连接错误，请稍后再登录！");
					}
				}// else
				}
				});
				}
				}.start();

			}

		});

		tvLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goLogin();
			}
		});

	}

	/**
	 * Starts LoginActivity and finishes this one, so Back from login does not come back here. It
	 * is used both after a successful registration and by the login button.
	 */
	private void goLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	public void onResume() {
		// MobclickAgent.onResume and onPause are called as a pair in the matching lifecycle
		// methods.
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
