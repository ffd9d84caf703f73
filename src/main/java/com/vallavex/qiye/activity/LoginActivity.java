/*
 * Login and registration screen with email address suggestions and network submission to a
 * passport service. loginPage and registerPage each inflate their own layout into the shared
 * sliding view and rebind the shared fields listview, ll, list, adapter and tv_email_name_width,
 * so only the page shown last owns them. publicEmail carries the typed address from one page to
 * the other when the user switches. Both submit paths build form pairs on the UI thread, post them
 * from a new Thread, then parse the JSON reply inside runOnUiThread, store the user values through
 * CommonTool.setGlobal and report the outcome with setResult.
 */
package com.vallavex.qiye.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.qiye.adapter.EmailShowAdapter;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.view.HeadView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆的Activity
 */
public class LoginActivity extends BaseActivity implements OnClickListener{
	static final String TAG = "LoginActivity";
	private Button buttonLogin, buttonregister;
	private EditText edittextEmail, edittextPass;
	private ListView listview;
	/**
	 * Email pattern source, compiled once in onCreate into regex and shared by both pages' submit
	 * checks.
	 */
	private String check;
	private Pattern regex;
	private LinearLayout ll;
	private TextView tv_email_name;
	/**
	 * Screen height in pixels, refreshed by each page build and used to size the suggestion
	 * container.
	 */
	private int height;
	private Handler handler;//消息处理
	private EmailShowAdapter adapter;
	private CheckBox cb_remember_email;
	/**
	 * Measured width of the label beside the email field, passed to EmailShowAdapter; each page
	 * measures its own label and overwrites this.
	 */
	private int tv_email_name_width;
	/**
	 * 相关邮箱数组
	 */
	private final String[] emails = {"@163.com","@sina.com","@qq.com","@126.com","@yahoo.com.cn","@gmail.com","@hotmail.com"};
	/**
	 * Suggestion entries shown in listview; cleared and refilled on every click or length change,
	 * and read by the item click listener by position.
	 */
	private List<String> list = new ArrayList<String>();
	HeadView headView = null;

	/**
	 * Set only by a successful login, from the "hduser" value of the reply.
	 */
	String mHDUserCookie = null;
	String mUserId = null;
	String mUserIdEn = null;
	String mUserNick = null;
	
	/**
	 * Email handed between pages: set from the current field before switching pages or after
	 * registering, and copied into the next page's email field when not null.
	 */
	private String publicEmail = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		check = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
		regex = Pattern.compile(check);
		// Login is always the first page shown; the register page is only reached from its button.
		loginPage();
		
	}
	
	/**
	 * 登录界面
	 */
	private void loginPage() {
		// Inflated without a parent; the view only becomes visible once slidingView is set as the
		// content view below.
		View mainView = LayoutInflater.from(this).inflate(R.layout.login, null);
		slidingView.clearChild();
		slidingView.initScreenSize(mainView, menuView, null);
		menu.setCurrentButtonId(R.id.menu_btn_login);
		setContentView(slidingView);
		//Handler的消息处理
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Maps message codes to toasts: 100 means the nickname is taken, 101 a failed
				// login.
				switch (msg.what) {
				case 100:
					Toast.makeText(LoginActivity.this, "昵称已存在，请重新填写", Toast.LENGTH_SHORT).show();
					break;
				case 101:
					Toast.makeText(LoginActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show(); 
				default:
					break;
				}
			}
		};
		//屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example an 800 px tall screen gives height 800, so the suggestion container below is
		// 403 px high.
		height = dm.heightPixels;
		//邮箱填充ListView上面的TextView的名称
		tv_email_name = (TextView) mainView.findViewById(R.id.tv_email_name);
		// Measuring with UNSPECIFIED specs gives the label's natural width before any layout pass.
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		tv_email_name.measure(w, h);
		tv_email_name_width = tv_email_name.getMeasuredWidth();
		
		// Looked up on the activity, not on mainView, so these two lookups rely on setContentView
		// having already run above.
		listview = (ListView) findViewById(R.id.emaillist);
		ll = (LinearLayout) findViewById(R.id.ll_tianchong);
		// The container is fixed at 50.4% of the screen height, e.g. (int)(800*0.504f) = 403.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT , (int)(height*0.504f));
		ll.setLayoutParams(params);
		//给ListView的Item添加点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			// setText runs first because it fires the text watcher, which rebuilds the list and
			// can make it visible again; hiding afterwards leaves the list closed.
			// list.get(position) is read before the watcher clears the list.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//选择完Item后就将edittext里的内容设置为点中的邮箱
				edittextEmail.setText(list.get(position));
				//设置ListView不可见
				listview.setVisibility(View.GONE);
				ll.setVisibility(View.GONE);
			}
		});
		//登录中的邮箱edittext
		edittextEmail = (EditText) mainView.findViewById(R.id.login_email_edittext);
		//获得SharedPreferences的对象，记住邮箱功能
		final SharedPreferences settings = getSharedPreferences("emailset", MODE_PRIVATE);
		// Prefills the saved address only when the remember box was checked at the last successful
		// submit.
		if (settings.getBoolean("checkedstate", false)) {
			String  email = settings.getString("email", "");
			edittextEmail.setText(email);
		}
		//如果在注册界面点击登录过来的话，将注册的时候的邮箱设置到登录的邮箱中
		if (publicEmail != null) {
			// Runs after the saved address, so an email brought over from the register page takes
			// priority.
			edittextEmail.setText(publicEmail);
		}
		/**
		 * edittextEmail的监听事件
		 */
		//邮箱edittext的点击事件
		edittextEmail.setOnClickListener(new OnClickListener() {
			// The saved flag is read at each click, so with remember-email on a click never opens
			// the suggestions; typing still does through the text watcher.
			@Override
			public void onClick(View v) {
				//将光标可见性设置为true,光标可见
				edittextEmail.setCursorVisible(true);
				//判断是否点击记住邮箱的checkbox
				if (!settings.getBoolean("checkedstate", false)) {
					//获得当前edittext里的内容
					String content = edittextEmail.getText().toString();
					//将集合中的内容清空
					list.clear();
					//判断edittext里的内容中是否包含"@"，
					//如果没包含，默认将所有邮箱加入到集合中
					//如果包含，将"@"后面的字符串保存起来，去匹配数组中包含有此字符串的邮箱加入到list中
					if (!content.contains("@")) {
						for (int i = 0; i < emails.length; i++) {
							list.add(content+emails[i]);
						}
					}else {
						String end = content.substring(content.indexOf("@"));
						for (int i = 0; i < emails.length; i++) {
							if (emails[i].startsWith(end)) {
								list.add(content.substring(0, content.indexOf("@")) + emails[i]);
							}
						}
					}
					//将集合中的元素设置给ListView对应的adapter
					if(list.size() != 0){
						// A new adapter is built each time over the same list instance.
						adapter = new EmailShowAdapter(LoginActivity.this, list, tv_email_name_width);
						listview.setAdapter(adapter);
						listview.setVisibility(View.VISIBLE);
						ll.setVisibility(View.VISIBLE);
					}else {
						listview.setVisibility(View.GONE);
						ll.setVisibility(View.GONE);
					}
				}
			}
		});
		//邮箱edittext的内容改变事件
		edittextEmail.addTextChangedListener(new TextWatcher() {
			//记录改变前的文字长度和光标的位置
			int lengthBefore = 0;
			int location = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//获得改变前的长度
				lengthBefore = s.length();
				//获得改变前光标的位置
				location = edittextEmail.getSelectionStart();
			}
			// Rebuilds the suggestions only when the length changed, so an edit that replaces text
			// with text of the same length leaves the list as it was.
			@Override
			public void afterTextChanged(Editable s) {
				//获得改变后的内容
				String content = s.toString();
					// lengthBefore comes from beforeTextChanged of the same edit, so the two
					// callbacks must pair one-to-one.
					if(lengthBefore != content.length()){
						list.clear();
						//判断edittext里的内容中是否包含"@"，
						//如果没包含，默认将所有邮箱加入到集合中
						//如果包含，将"@"后面的字符串保存起来，去匹配数组中包含有此字符串的邮箱加入到list中
						if (!content.contains("@")) {
							for (int i = 0; i < emails.length; i++) {
								list.add(content+emails[i]);
							}
						}else {
							String end = content.substring(content.indexOf("@"));
							for (int i = 0; i < emails.length; i++) {
								if (emails[i].startsWith(end)) {
									list.add(content.substring(0, content.indexOf("@")) + emails[i]);
								}
							}
						}
						//将集合中的元素设置给ListView对应的adapter
						if (list.size() != 0) {
							adapter = new EmailShowAdapter(LoginActivity.this, list, tv_email_name_width);
							listview.setAdapter(adapter);
							listview.setVisibility(View.VISIBLE);
							ll.setVisibility(View.VISIBLE);
						}else {
							listview.setVisibility(View.GONE);
							ll.setVisibility(View.GONE);
						}
				}	
			}
		});
		//登录密码的edittext
		edittextPass = (EditText) mainView.findViewById(R.id.login_pass_edittext);
		// The password field only turns its cursor on when clicked; it takes no part in
		// suggestions.
		edittextPass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//将光标可见性设置为true,光标可见
				edittextPass.setCursorVisible(true);
			}
		});
		//登录和注册按钮
		buttonLogin = (Button) mainView.findViewById(R.id.login_button);
		buttonregister = (Button) mainView.findViewById(R.id.register_button);
		//记住邮箱的checkbox
		cb_remember_email = (CheckBox) mainView.findViewById(R.id.cb_email_remember);
		headView = (HeadView) mainView.findViewById(R.id.layout_nav);
		headView.setTitle("登录", "Login");
		headView.showLeftMenu();
		// Both buttons go to the activity's onClick, which switches on the view id.
		buttonLogin.setOnClickListener(this);
		buttonregister.setOnClickListener(this);
	}
	
	/**
	 * 注册界面
	 */
	private void registerPage() {
		// Builds the registration page the same way as loginPage and takes over the shared
		// suggestion fields, measured width and height for its own views.
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View mainView = layoutInflater.inflate(R.layout.register,null);
		slidingView.clearChild();
		slidingView.initScreenSize(mainView, menuView, null);
		menu.setCurrentButtonId(R.id.menu_btn_login);
		setContentView(slidingView);
		//屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		
		// Declared final because the listeners and the registration thread below read these
		// fields.
		final EditText reg_edittextEmail = (EditText) mainView.findViewById(R.id.reg_email_edittext);
		final EditText reg_edittextNick = (EditText) mainView.findViewById(R.id.reg_nick_edittext);
		TextView reg_email_textview = (TextView) mainView.findViewById(R.id.reg_email_textview);
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		reg_email_textview.measure(w, h);
		// Overwrites the width measured on the login page, so the adapter built on this page uses
		// this page's label width.
		tv_email_name_width = reg_email_textview.getMeasuredWidth();
		
		// Looked up through the activity after setContentView, like the login page's list.
		listview = (ListView) findViewById(R.id.reg_emaillist);
		ll = (LinearLayout) findViewById(R.id.reg_ll_tianchong);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT , (int)(height*0.504f));
		ll.setLayoutParams(params);
		//给ListView的Item添加点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			// As on the login page, hiding after setText keeps the watcher's refresh from leaving
			// the list open.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//选择完Item后就将edittext里的内容设置为点中的邮箱
				reg_edittextEmail.setText(list.get(position));
				//设置ListView不可见
				listview.setVisibility(View.GONE);
				ll.setVisibility(View.GONE);
			}
		});
		//如果在登录的页面点击注册过来的话，将登录页面中的邮箱数据加入到注册页面中的邮箱edittext中
		if (publicEmail != null) {
			// Carries over the address typed on the login page; null only while no page switch has
			// happened.
			reg_edittextEmail.setText(publicEmail);
		}
		/***
		 * reg_edittextEmail的相关监听事件
		 */
		//邮箱edittext的点击事件
		reg_edittextEmail.setOnClickListener(new OnClickListener() {
			// Unlike the login page there is no remember-email check here, so every click rebuilds
			// and shows the suggestions.
			@Override
			public void onClick(View v) {
				//将光标可见性设置为true,光标可见
				reg_edittextEmail.setCursorVisible(true);
				//获得当前edittext里的内容
				String content = reg_edittextEmail.getText().toString();
				//将集合中的内容清空
				list.clear();
				//判断edittext里的内容中是否包含"@"，
				//如果没包含，默认将所有邮箱加入到集合中
				//如果包含，将"@"后面的字符串保存起来，去匹配数组中包含有此字符串的邮箱加入到list中
				if (!content.contains("@")) {
					for (int i = 0; i < emails.length; i++) {
						list.add(content+emails[i]);
					}
				}else {
					String end = content.substring(content.indexOf("@"));
					for (int i = 0; i < emails.length; i++) {
						if (emails[i].startsWith(end)) {
							list.add(content.substring(0, content.indexOf("@")) + emails[i]);
						}
					}
				}
				//将集合中的元素设置给ListView对应的adapter
				if(list.size() != 0){
					adapter = new EmailShowAdapter(LoginActivity.this, list, tv_email_name_width);
					listview.setAdapter(adapter);
					listview.setVisibility(View.VISIBLE);
					ll.setVisibility(View.VISIBLE);
				}else {
					listview.setVisibility(View.GONE);
					ll.setVisibility(View.GONE);
				}
			}
		});
		//邮箱edittext的内容改变事件
		reg_edittextEmail.addTextChangedListener(new TextWatcher() {
			//记录改变前的文字长度和光标的位置
			int lengthBefore = 0;
			int location = 0;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//获得改变前的长度
				lengthBefore = s.length();
				//获得改变前光标的位置
				location = reg_edittextEmail.getSelectionStart();
			}
			@Override
			public void afterTextChanged(Editable s) {
				//获得改变后的内容
				String content = s.toString();
					// Same length-change rule and first-"@" prefix matching as the login field's
					// watcher.
					if(lengthBefore != content.length()){
						list.clear();
						//判断edittext里的内容中是否包含"@"，
						//如果没包含，默认将所有邮箱加入到集合中
						//如果包含，将"@"后面的字符串保存起来，去匹配数组中包含有此字符串的邮箱加入到list中
						if (!content.contains("@")) {
							for (int i = 0; i < emails.length; i++) {
								list.add(content+emails[i]);
							}
						}else {
							String end = content.substring(content.indexOf("@"));
							for (int i = 0; i < emails.length; i++) {
								if (emails[i].startsWith(end)) {
									list.add(content.substring(0, content.indexOf("@")) + emails[i]);
								}
							}
						}
						//将集合中的元素设置给ListView对应的adapter
						if (list.size() != 0) {
							adapter = new EmailShowAdapter(LoginActivity.this, list, tv_email_name_width);
							listview.setAdapter(adapter);
							listview.setVisibility(View.VISIBLE);
							ll.setVisibility(View.VISIBLE);
						}else {
							listview.setVisibility(View.GONE);
							ll.setVisibility(View.GONE);
						}
				}	
			}
		});
		/***
		 * reg_edittextNick 的相关监听事件
		 */
		//reg_edittextNick的点击事件
		reg_edittextNick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//将光标可见性设置为true,光标可见
				reg_edittextNick.setCursorVisible(true);
			}
		});
		// A local field with the same name as the login page's edittextPass; the member field is
		// not touched here.
		final EditText edittextPass = (EditText) mainView.findViewById(R.id.reg_pass_edittext);
		//reg_edittextPass的点击事件
		edittextPass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//将光标可见性设置为true,光标可见
				edittextPass.setCursorVisible(true);
			}
		});
		Button buttonNewRegister = (Button) mainView.findViewById(R.id.reg_button);
		// Declared as a Button although its id name says textview; the cast must match the
		// layout's view type.
		Button tvLogin = (Button) mainView.findViewById(R.id.login_tip_textview);
		HeadView headView = (HeadView) mainView.findViewById(R.id.layout_nav);
		headView.setTitle("注册", "Register");
		headView.showLeftMenu();
		//注册按钮的点击事件
		buttonNewRegister.setOnClickListener(new OnClickListener() {
			// Kept as a field of the listener so the reply handler can store the same trimmed
			// address as userEmail.
			private String strInputEmail;
			@Override
			public void onClick(View v){
				// All three fields must be non-empty before the email format is checked; otherwise
				// the prompt at the end is shown.
				if (!TextUtils.isEmpty(reg_edittextEmail.getText()) && !TextUtils.isEmpty(reg_edittextNick.getText()) && !TextUtils.isEmpty(edittextPass.getText())) {
					strInputEmail = reg_edittextEmail.getText().toString().trim();
					//匹配器
					Matcher matcher = regex.matcher(strInputEmail);
					//邮箱的正则表达式匹配
					if (!matcher.matches()) {
						// The pattern is applied to the trimmed address here.
						Toast.makeText(LoginActivity.this, "邮箱格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
					}else {
						String strInputNick = reg_edittextNick.getText().toString().trim();
						String strInputPass = edittextPass.getText().toString().trim();
						// sourceId comes from a string resource and id from CommonTool.getUUID;
						// both are sent and signed.
						String strSourceId = getString(R.string.baike_id);
						String strId = CommonTool.getUUID(LoginActivity.this);
						String strMobileType = "android";
						//注册Md5验证签名
						StringBuffer sbURLCheck = new StringBuffer("");
						sbURLCheck.append("http://passport.service.example/mobile/registerAndLogin.do");
						sbURLCheck.append("?");
						// The signed text lists email, password, nick, id, mobileType and sourceId
						// in this order, then the key; changing the order or any value changes the
						// digest.
						sbURLCheck.append("email="+strInputEmail+"&");
						sbURLCheck.append("password="+strInputPass+"&");
						sbURLCheck.append("nick="+strInputNick+"&");
						sbURLCheck.append("id="+strId+"&");
						sbURLCheck.append("mobileType="+strMobileType+"&");
						sbURLCheck.append("sourceId="+strSourceId+"&");
						// The key is only part of the digest input and is never sent as a form
						// field.
						sbURLCheck.append("privateKey=PRIVATE_KEY_PLACEHOLDER");
						// The digest covers the unencoded text; ip is sent below but is not part
						// of it.
						String strMd5Check = CommonTool.getMD5Str(sbURLCheck.toString());
						
						//http post
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				        // The registration form sends the password as trimmed plain text, unlike
				        // login, which sends its MD5.
				        nvps.add(new BasicNameValuePair("email",strInputEmail));
				        nvps.add(new BasicNameValuePair("password",strInputPass));
				        nvps.add(new BasicNameValuePair("nick",strInputNick));
				        nvps.add(new BasicNameValuePair("sourceId",strSourceId));
				        nvps.add(new BasicNameValuePair("id",strId));
				        nvps.add(new BasicNameValuePair("mobileType",strMobileType));
				        // An empty string is sent when CommonTool.getIp returns null.
				        nvps.add(new BasicNameValuePair("ip",CommonTool.getIp()==null?"":CommonTool.getIp()));
				        nvps.add(new BasicNameValuePair("sign",strMd5Check));
				        
				        // 网络请求在后台线程中进行，结果回到UI线程处理
				        new Thread() {
				        @Override
				        public void run() {
				        // Runs on the worker thread; everything that touches views or toasts is
				        // moved to the UI thread below.
				        String strRet = CommonTool.postDataToUrl("http://passport.service.example/mobile/registerAndLogin.do",LoginActivity.this,nvps,null);
				        runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
				        
				        // A null check result is treated as a usable reply; anything else is a
				        // network failure handled in the else branch.
				        String strRetCheck = CommonTool.judgeNetworkError(strRet);
				        if (strRetCheck == null) {
							try {
								JSONObject jsonobjNewRegister = new JSONObject(strRet);
								// Both "status" and "msg" must be present; if either is absent no
								// toast is shown.
								if(jsonobjNewRegister != null && !jsonobjNewRegister.isNull("status") && !jsonobjNewRegister.isNull("msg")) {
									String strMsg = jsonobjNewRegister.getString("msg");
									// Status 0 is a refusal and shows the server's own message;
									// any other status is read as success.
									if (jsonobjNewRegister.getInt("status") == 0) {
										CommonTool.showToastLongTip(LoginActivity.this, strMsg);
									}
									else {
										if(!jsonobjNewRegister.isNull("value")) {
											JSONObject jsonobjValue = jsonobjNewRegister.getJSONObject("value");
											if(jsonobjValue != null) {
												// Success also needs a non-null "hduser"; without it
												// the user sees a busy message and an error is
												// logged.
												if (!jsonobjValue.isNull("hduser")) {
													String rmHDUserCookie = jsonobjValue.getString("hduser");
													// getString on userId, userIden or userNick throws
													// JSONException when a key is missing, which the
													// catch turns into the busy message.
													CommonTool.setGlobal("User", "hduser", rmHDUserCookie, LoginActivity.this);
													CommonTool.setGlobal("User", "userId", jsonobjValue.getString("userId"), LoginActivity.this);
													CommonTool.setGlobal("User", "userIden", jsonobjValue.getString("userIden"), LoginActivity.this);
													CommonTool.setGlobal("User", "userNick", jsonobjValue.getString("userNick"), LoginActivity.this);
													CommonTool.setGlobal("User", "userEmail", strInputEmail, LoginActivity.this);
													CommonTool.showToastLongTip(LoginActivity.this, "注册成功！");
													// Marks the index for refresh before returning to
													// login.
													CommonTool.setIsRefreshIndex(true, LoginActivity.this);
													Intent intent = new Intent();
													// The activity result is set but the activity is not
													// finished; the user is moved to the login page
													// instead.
													intent.putExtra("NewRegister_ok",true);
													setResult(RESULT_OK, intent);
													// Read before loginPage so the new page fills its
													// email field with the registered address.
													publicEmail = reg_edittextEmail.getText().toString();
													loginPage();
												}
												else {
													CommonTool.showToastLongTip(LoginActivity.this, "系统忙，请稍后再试！");
													Log.e(TAG, "jsonobjValue From NewRegister Inteface: hduser Cookie is null!");		
												}
											}
											else {
												CommonTool.showToastLongTip(LoginActivity.this, "系统忙，请稍后再试！");
												Log.e(TAG, "jsonobjValue From NewRegister Inteface: jsonobjValue is null!");			
											}
										}
									}
								}						        
							} catch (JSONException e) {
								// Any JSON parse or key error ends in a logged exception and the
								// busy toast.
								Log.e(TAG, e.getMessage(),e);
								CommonTool.showToastLongTip(LoginActivity.this, "系统忙，请稍后再试！");
							}
				        } else {
				        	// CommonTool returns the literal "NETWORK_NOT_CONNECT" when there is
				        	// no connection; every other failure gets the generic error toast.
				        	if (TextUtils.equals("NETWORK_NOT_CONNECT",strRet)) {
				        		CommonTool.showToastLongTip(LoginActivity.this, "无网络连接，请稍后再登录！");
							}else {
								CommonTool.showToastLongTip(LoginActivity.this, "网络连接错误，请稍后再登录！");
							}
				        }
				        }
				        });
				        }
				        }.start();
					}
				} else {
					// Shown when any of email, nickname or password is empty.
					CommonTool.showToastLongTip(LoginActivity.this, "请输入邮箱、昵称或密码");
				}
			}
		});
		//登录的点击事件
		tvLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the untrimmed text to the login page.
				publicEmail = reg_edittextEmail.getText().toString();
				loginPage();
			}
		});
	
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Paired with the onPause call below so MobclickAgent sees each time the screen is shown
	    // and hidden.
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		boolean returnValue = false;
		// Back first closes an open suggestion list and consumes the key; only a second press
		// reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// listview belongs to whichever page was built last, so this checks the current page's
			// list.
			if (listview.getVisibility() == View.VISIBLE) {
				listview.setVisibility(View.GONE);
				returnValue = true;
			}else {
				returnValue = super.onKeyDown(keyCode, e);
			}
		}
		else {
			returnValue = super.onKeyDown(keyCode, e);
		}
		return returnValue;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_button:
				// Empty email or password skips validation and shows the prompt in the else
				// branch.
				if (!TextUtils.isEmpty(edittextEmail.getText().toString()) && !TextUtils.isEmpty(edittextPass.getText().toString())) {
					// Matched against the untrimmed text, which works because the pattern allows
					// surrounding whitespace.
					Matcher m = regex.matcher(edittextEmail.getText().toString());
					if (!m.matches()) {
						Toast.makeText(LoginActivity.this, "邮箱格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
					}else {
						//将记住邮箱的数据进行保存
						final SharedPreferences settings = getSharedPreferences("emailset", MODE_PRIVATE);
						// Saved before the request is sent, so the address and remember flag
						// persist even if the login then fails.
						SharedPreferences.Editor edit = settings.edit();
						edit.putString("email", edittextEmail.getText().toString().trim());
						// A later loginPage reads this flag to decide whether to prefill the email
						// field and whether clicks offer suggestions.
						edit.putBoolean("checkedstate", cb_remember_email.isChecked());
						edit.commit();
						// Trimmed, so the stored and sent address drops the surrounding spaces
						// that the pattern allowed.
						String strInputEmail = edittextEmail.getText().toString().trim();
						String strInputPass = edittextPass.getText().toString().trim();
						String strSourceId = getString(R.string.baike_id);
						String strId = CommonTool.getUUID(this);
						String strMobileType = "android";
						//http post
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				        nvps.add(new BasicNameValuePair("email",strInputEmail));
				        // Login sends the MD5 of the trimmed password and no sign field.
				        nvps.add(new BasicNameValuePair("password",CommonTool.getMD5Str(strInputPass)));
				        nvps.add(new BasicNameValuePair("sourceId",strSourceId));
				        nvps.add(new BasicNameValuePair("id",strId));
				        nvps.add(new BasicNameValuePair("mobileType",strMobileType));
				        // 网络请求在后台线程中进行，结果回到UI线程处理
				        new Thread() {
				        @Override
				        public void run() {
				        // Runs off the UI thread; unlike registration, the network check below
				        // also runs here before switching threads.
				        String strRet = CommonTool.postDataToUrl("http://passport.service.example/mobile/login.do",LoginActivity.this,nvps,null);
				        String strRetCheck = CommonTool.judgeNetworkError(strRet);
				        runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
				        // Null means the reply can be parsed; otherwise the else branch picks the
				        // toast from strRet.
				        if (strRetCheck == null) {
					        try {
								JSONObject jsonobjLogin = new JSONObject(strRet);
								// Needs both "status" and "msg"; status 0 shows the server
								// message, any other status expects a "value" object.
								if(jsonobjLogin != null && !jsonobjLogin.isNull("status") && !jsonobjLogin.isNull("msg")) {
									String strMsg = jsonobjLogin.getString("msg");
									if (jsonobjLogin.getInt("status") == 0) {
										CommonTool.showToastLongTip(LoginActivity.this, strMsg);
									}
									else {
										if(!jsonobjLogin.isNull("value")) {
											JSONObject jsonobjValue = jsonobjLogin.getJSONObject("value");
											if(jsonobjValue != null) {
												if (!jsonobjValue.isNull("hduser")) {
													// Stored in the field and in the global "User"
													// values along with userId, userIden, userNick and
													// the typed email.
													mHDUserCookie = jsonobjValue.getString("hduser");
													CommonTool.setGlobal("User", "hduser", mHDUserCookie, LoginActivity.this);
													CommonTool.setGlobal("User", "userId", jsonobjValue.getString("userId"), LoginActivity.this);
													CommonTool.setGlobal("User", "userIden", jsonobjValue.getString("userIden"), LoginActivity.this);
													CommonTool.setGlobal("User", "userNick", jsonobjValue.getString("userNick"), LoginActivity.this);
													CommonTool.setGlobal("User", "userEmail", strInputEmail, LoginActivity.this);
													CommonTool.showToastLongTip(LoginActivity.this, "登录成功！");
					
													//设置返回值
													Intent intent = new Intent();
													// The login_ok extra and RESULT_OK tell the caller
													// the login succeeded; finish then closes this
													// screen.
													intent.putExtra("login_ok",true);
													setResult(RESULT_OK, intent);
													CommonTool.setIsRefreshIndex(true, LoginActivity.this);									
													finish();
												}
												else {
													CommonTool.showToastLongTip(LoginActivity.this, "系统忙，请稍后再试！");
													Log.e(TAG, "jsonobjValue From Login Inteface: hduser Cookie is null!");		
												}
											}
											else {
												CommonTool.showToastLongTip(LoginActivity.this, "系统忙，请稍后再试！");
												Log.e(TAG, "jsonobjValue From Login Inteface: jsonobjValue is null!");			
											}
										}
									}
								}
							} catch (JSONException e) {
								Log.e(TAG, e.getMessage(),e);
								CommonTool.showToastLongTip(LoginActivity.this, "系统忙，请稍后再试！");
							}
				        } else {
				        	// The literal "NETWORK_NOT_CONNECT" reply means no connection; all
				        	// other failures get the generic network error toast.
				        	if (TextUtils.equals("NETWORK_NOT_CONNECT",strRet)) {
				        		CommonTool.showToastLongTip(LoginActivity.this, "无网络连接，请稍后再登录！");
							}else {
								CommonTool.showToastLongTip(LoginActivity.this, "网络连接错误，请稍后再登录！");
							}
				        }
				        }
				        });
				        }
				        }.start();
					}
				}
				else {
					// Shown when either field is empty; no preference is saved in that case.
					CommonTool.showToastLongTip(this, "请输入邮箱或密码");
				}
				break;
			case R.id.register_button:
				// Records a MobclickAgent event for the register click before the page switch.
				MobclickAgent.onEvent(v.getContext(), "BUTTON_REG_CLICK");
				// The untrimmed login email is handed to the register page through publicEmail.
				publicEmail = edittextEmail.getText().toString();
				registerPage();
				break;
		}
	}
}
