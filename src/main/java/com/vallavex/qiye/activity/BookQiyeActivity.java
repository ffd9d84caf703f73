/*
 * Collects a booking (name, phone, head count, note and a date-time) for the one baike id read
 * from resources, and posts it to a remote API on a worker thread. Toasts and the call dialog are
 * routed back to the UI thread through the shared handler. A header button fetches and caches the
 * contact info on another thread, then sends message 2 so the handler can offer to dial. The date
 * field opens a wheel-based picker panel that slides in and out. Focus changes and taps on the
 * text fields scroll the form so the active field stays visible.
 */
package com.vallavex.qiye.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.vallavex.qiye.datapicker.OnWheelChangedListener;
import com.vallavex.qiye.datapicker.WheelView;
import com.vallavex.qiye.datapicker.adapter.NumericWheelAdapter;
import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.BookQiyeInfo;
import com.vallavex.qiye.model.ContactInfo;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.HeadView;
import com.mobclick.android.MobclickAgent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every text field, the date picker panel and the network results meet in this one activity, which
 * also serves as the click listener for three of the input fields.
 */
public class BookQiyeActivity extends BaseActivity implements OnClickListener {

	/**
	 * Kept as a field so onDestroy can dismiss the call dialog if it is still showing.
	 */
	private AlertDialog popupWaringInfo;
	/**
	 * Filled by the first successful contact lookup and reused afterwards; it stays null after a
	 * failed lookup, so the next tap fetches again.
	 */
	ContactInfo mQiyeContactInfo;
	
	private EditText editName;
	private EditText editTel;
	private EditText editPersonCount;
	private EditText editNote;

	private String mBaikeName;
	/**
	 * Zero means the resource was missing or not numeric, and onCreate stops the screen in that
	 * case.
	 */
	private int app_baike_id;
	
	private Animation mAnimationPushUpIn;
	private Animation mAnimationPushUpOut;

	/**
	 * Holds whichever Runnable was assigned last: either the submit worker or the most recent
	 * toast posted by setBookQiyeView. onDestroy removes that one from the handler queue.
	 */
	private Runnable runnable;
	
	/**
	 * Passed to CommonTool.checkNetWorkStatus when a submit starts.
	 */
	final int mRequestCode = 10003;
	
	ScrollView scrollView = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mainView = LayoutInflater.from(this).inflate(R.layout.woyaoyuyue,
				null);
		slidingView.initScreenSize(mainView, menuView, null);
		menu.setCurrentButtonId(R.id.menu_btn_yuyue);
		menu.setLayoutVisiable(R.id.menu_yuyue_iv, R.id.menu_layout_yuyue_child);
		this.setContentView(slidingView);

		mAnimationPushUpIn = AnimationUtils
				.loadAnimation(this, R.anim.slide_up_in);
		mAnimationPushUpOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_down_out);

		// A resource value that is not numeric is treated the same as zero.
		try {
			app_baike_id = Integer.parseInt(getString(R.string.app_baike_id));// 百科id
		} catch (NumberFormatException e1) {
			app_baike_id = 0;
		}

		// When the id is zero the screen closes at once and no listeners are set, so onDestroy
		// must cope with a null runnable and no dialog.
		if (0 == app_baike_id) {
			CommonTool.showToastTip(getBaseContext(), "参数传递失败");
			finish();
		} else {
			HeadView headView = (HeadView) mainView
					.findViewById(R.id.layout_nav);
			headView.showBothMenu();
			headView.setTitle("我要预约", null);
			headView.setRightButtonText("电话预约");
			headView.getRightButton(R.drawable.article_list_mulu)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// The contact lookup runs off the UI thread; the handler's case 2 then
							// picks the branch from mQiyeContactInfo, whether it is null or its
							// phone is empty.
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (mQiyeContactInfo == null) {
										mQiyeContactInfo = DealDataTool
												.getQiyeContactInfo(
														app_baike_id,
														BookQiyeActivity.this);
									}
									Message message = handler.obtainMessage();
									message.what = 2;
									handler.sendMessage(message);
								}
							}).start();
						}
					});
			
			scrollView = (ScrollView) mainView.findViewById(R.id.layout_scrollview);
			
			mBaikeName = getString(R.string.app_name);

			final TextView txtBookDate = (TextView) mainView
					.findViewById(R.id.txt_book_date);

			// The text set here must match the pattern that showDateTimePicker parses, or the
			// picker refuses to open.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			txtBookDate
					.setText(sdf.format(new Date(System.currentTimeMillis())));
			txtBookDate.requestFocus();

			// A tap opens the picker and hides the keyboard; gaining focus only hides the
			// keyboard.
			OnClickListener onDateTimePickerOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDateTimePicker();
					dealShowKeyboard(false, v);
				}
			};

			OnFocusChangeListener onDateTimePickerFocusChangeListener = new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						dealShowKeyboard(false, v);
					}
				}
			};

			txtBookDate.setOnClickListener(onDateTimePickerOnClickListener);
			txtBookDate
					.setOnFocusChangeListener(onDateTimePickerFocusChangeListener);

			editName = (EditText) mainView.findViewById(R.id.edittxt_book_name);
			editTel = (EditText) mainView.findViewById(R.id.edittxt_book_tel);
			editPersonCount = (EditText) mainView
					.findViewById(R.id.edittxt_book_person_count);
			editNote = (EditText) mainView.findViewById(R.id.edittxt_book_note);

			// Shared by all four text fields: it closes the picker and shows the keyboard for the
			// focused field, then scrolls the form.
			OnFocusChangeListener onEditTextFocusChangeListener = new OnFocusChangeListener() {

				@Override
				public void onFocusChange(final View v, boolean hasFocus) {
					if (hasFocus) {
						BookQiyeActivity.this
								.dealShowDateTimePickerLayout(false, v);
						// UNSPECIFIED specs give each field its natural height, whatever its
						// current layout.
						int w = MeasureSpec.makeMeasureSpec(0,
								MeasureSpec.UNSPECIFIED);
						int h = MeasureSpec.makeMeasureSpec(0,
								MeasureSpec.UNSPECIFIED);

						editName.measure(w, h);
						editTel.measure(w, h);
						editPersonCount.measure(w, h);
						editNote.measure(w, h);

						// For example, if the head-count box measures 96 px and the note box 144
						// px, the phone field scrolls to 96 and the head-count field to 240.
						final int h3 = editPersonCount.getMeasuredHeight();
						final int h4 = editNote.getMeasuredHeight();
						// 延迟滚动，使获得焦点的输入框可见
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Two nested 200 ms delays let the keyboard and layout settle for
								// about 400 ms before the scroll.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										switch (v.getId()) {
										case R.id.edittxt_book_name:
											// Measured heights are already in pixels. The note
											// box does not scroll.
											scrollView.scrollTo(0, dip2px(getApplicationContext(),0));
											
											break;
										case R.id.edittxt_book_tel:
											scrollView.scrollTo(0, h3);
											break;
										case R.id.edittxt_book_person_count:
											scrollView.scrollTo(0, h3+h4);
											break;
										case R.id.edittxt_book_note:
											break;

										default:
											break;
										}
									}
								}, 200);
							}
						}, 200);
					}
				}
			};

			editName.setOnFocusChangeListener(onEditTextFocusChangeListener);
			// Taps are routed to this activity's onClick, so a field that already has focus still
			// scrolls when tapped again; the note field is not registered.
			editName.setOnClickListener(this);
			editName.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Returning false leaves the default handling of the keyboard action in place.
					return false;
				}
			});
			editTel.setOnFocusChangeListener(onEditTextFocusChangeListener);
			editTel.setOnClickListener(this);
			editTel.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					return false;
				}
			});
			editPersonCount
					.setOnFocusChangeListener(onEditTextFocusChangeListener);
			editPersonCount.setOnClickListener(this);
			editPersonCount.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					return false;
				}
			});
			editNote.setOnFocusChangeListener(onEditTextFocusChangeListener);

			Button btnSubmit = (Button) mainView
					.findViewById(R.id.btn_book_submit);
			btnSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = editName.getText().toString().trim();
					String tel = editTel.getText().toString().trim();
					String person_count = editPersonCount.getText().toString()
							.trim();
					String note = editNote.getText().toString().trim();
					// Name and phone are required and checked in that order; the first empty one
					// gets focus and nothing is sent.
					if (TextUtils.isEmpty(name)) {
						CommonTool.showToastTip(getApplicationContext(),
								"必须填写姓名");
						editName.requestFocus();
					} else if (TextUtils.isEmpty(tel)) {
						CommonTool.showToastTip(getApplicationContext(),
								"必须填写手机号");
						editTel.requestFocus();
					} else {
						BookQiyeInfo bqi = new BookQiyeInfo();
						bqi.baikeid = app_baike_id;
						bqi.name = name;
						bqi.time = txtBookDate.getText().toString().trim();
						bqi.telephone = tel;
						// An empty head count leaves bqi.count as it was, and submitUI sends that
						// value.
						if (!TextUtils.isEmpty(person_count)) {
							bqi.count = Integer.parseInt(person_count);
						}
						bqi.remark = note;

						// The time field sends the display text unchanged, in the yyyy-MM-dd HH:mm
						// form.
						submitUI(bqi);
					}
				}
			});

			Button btnBack = (Button) mainView.findViewById(R.id.btn_nav_back);
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BookQiyeActivity.this.finish();
					startExitAnimation();
				}
			});
		}
	}
	
	
	
	/**
	 * Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 + 0.5 = 15.5, truncated to 15; 0
	 * dp always gives 0.
	 */
	private int dip2px(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}

	protected void startExitAnimation() {
	}

	/**
	 * The resume and pause calls are both passed on to MobclickAgent, so they stay paired.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// The Runnable is taken off this handler's queue only if it is still waiting there.
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		if (popupWaringInfo != null && popupWaringInfo.isShowing()) {
			popupWaringInfo.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Created when the activity is constructed, so it runs on the UI thread; worker threads only
	 * post to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Three outcomes: a phone number opens a confirm dialog, an empty number gives a short
			// toast, and a null contact (failed lookup) gives a long error toast.
			case 2:
				if (mQiyeContactInfo != null
						&& !TextUtils.isEmpty(mQiyeContactInfo.phone)) {
					popupWaringInfo = new Builder(BookQiyeActivity.this)
							.create();
					popupWaringInfo.show();
					// The custom layout is set after show(), because the dialog window and its
					// views must exist before findViewById can reach the buttons.
					popupWaringInfo.getWindow().setContentView(
							R.layout.popup_warning_window);
					TextView txtWariningInfo = (TextView) popupWaringInfo
							.findViewById(R.id.txt_waring_info);
					txtWariningInfo.setText("是否拨打企业电话：\n"
							+ mQiyeContactInfo.phone + "？");
					Button btnOk = (Button) popupWaringInfo
							.findViewById(R.id.btn_ok);
					Button btnCancel = (Button) popupWaringInfo
							.findViewById(R.id.btn_cancel);
					btnOk.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// ACTION_CALL dials directly instead of only opening the dialer.
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + mQiyeContactInfo.phone));
							startActivity(intent);
							popupWaringInfo.dismiss();
						}
					});
					btnCancel.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							popupWaringInfo.dismiss();
						}
					});
				} else if (mQiyeContactInfo != null
						&& TextUtils.isEmpty(mQiyeContactInfo.phone)) {
					CommonTool.showToastTip(getApplicationContext(), "该企业暂无联系电话");
				} else {
					CommonTool.showToastLongTip(getApplicationContext(),
							"获得企业电话号码出错:(");
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void submitUI(final BookQiyeInfo bqi) {
		// When the network check fails, no thread starts and nothing is sent.
		if (!CommonTool.checkNetWorkStatus(BookQiyeActivity.this, mRequestCode)) {
			return;
		}
		runnable = new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("m", "app_reserve"));
				nvps.add(new BasicNameValuePair("a", "save"));
				nvps.add(new BasicNameValuePair("datatype", "json"));
				nvps.add(new BasicNameValuePair("baikeid", String
						.valueOf(bqi.baikeid)));
				nvps.add(new BasicNameValuePair("time", bqi.time));
				nvps.add(new BasicNameValuePair("name", bqi.name));
				nvps.add(new BasicNameValuePair("telephone", bqi.telephone));
				nvps.add(new BasicNameValuePair("count", String
						.valueOf(bqi.count)));
				// The remark is sent only when it is not empty; every other field is always sent.
				if (!TextUtils.isEmpty(bqi.remark)) {
					nvps.add(new BasicNameValuePair("remark", bqi.remark));
				}

				String strRet = CommonTool.postDataToUrl(
						"http://api.example/api.php", BookQiyeActivity.this, nvps,
						null);
				// CommonTool.postDataToUrl reports transport failures as these marker strings, and
				// they are checked before any JSON parsing.
				if ("NETWORK_ERROR".equals(strRet)) {
					setBookQiyeView("提交出现异常，请重试");
				} else if ("NETWORK_NOT_CONNECT".equals(strRet)) {
					setBookQiyeView("没有网络连接，请设置网络后重试");
				} else {
					try {
						JSONObject jsonobjSaveNoLogin = new JSONObject(strRet);
						// Status 0 shows the server's msg; status 1 shows success and closes the
						// screen. Any other status, or a missing status, shows nothing.
						if (jsonobjSaveNoLogin != null
								&& !jsonobjSaveNoLogin.isNull("status")) {
							String strMsg = jsonobjSaveNoLogin.getString("msg");
							int intFlag = jsonobjSaveNoLogin.getInt("status");
							if (0 == intFlag) {
								setBookQiyeView(strMsg);
							} else if (1 == intFlag) {
								setBookQiyeView("发布预约成功");
								// Calling finish from the worker thread comes after the success
								// toast is posted; the toast uses the application context, so it
								// can still show after the activity goes.
								BookQiyeActivity.this.finish();
							}
						}
					} catch (JSONException e) {
						Log.e(BookQiyeActivity.class.getName(), e
								.getMessage(), e);
						setBookQiyeView("系统忙，请稍候再试:(");
					}
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Safe to call from any thread: the toast is posted to the handler, and the posted Runnable
	 * also replaces the runnable field.
	 */
	protected void setBookQiyeView(final String info) {
		handler.post(runnable = new Runnable() {
			@Override
			public void run() {
				CommonTool.showToastTip(getApplicationContext(), info);
			}
		});
	}
	
	/**
	 * true focuses the view and forces the keyboard open; false hides it using the view's window
	 * token.
	 */
	void dealShowKeyboard(boolean flag,View et){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(flag){
			et.requestFocus();
			imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		}else{
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}
	
	/**
	 * Showing the picker hides the keyboard for v, and hiding it brings the keyboard back for v. A
	 * null v leaves the keyboard as it is, which is what the picker buttons and the back key rely
	 * on.
	 */
	void dealShowDateTimePickerLayout(boolean flag, View v) {
		if (flag) {// flag为true时的操作
			if (findViewById(R.id.layout_datepicker).getVisibility() == View.GONE) {
				findViewById(R.id.layout_datepicker).setVisibility(
						View.VISIBLE);
				findViewById(R.id.layout_datepicker).startAnimation(
						mAnimationPushUpIn);
			}
			if (v != null) {
				dealShowKeyboard(false, v);
			}
		} else {// flag为false时的操作
			// The slide-out animation is started and the panel is set to GONE straight after, in
			// that order.
			if (findViewById(R.id.layout_datepicker).getVisibility() == View.VISIBLE) {
				findViewById(R.id.layout_datepicker).startAnimation(
						mAnimationPushUpOut);
				findViewById(R.id.layout_datepicker).setVisibility(View.GONE);
			}
			if (v != null) {
				dealShowKeyboard(true, v);
			}
		}
	}
	
	/**
	 * The year wheel holds offsets from startYear, so item index plus startYear gives the calendar
	 * year; the month index is used as the zero-based Calendar month.
	 */
	void updateDays(int startYear,WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year.getCurrentItem()+startYear);
		// 先定在1日，免得今天的日期在较短的月份里滚入下个月
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		// getActualMaximum gives 28 to 31, and the day wheel is rebuilt to show 1 to that number.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new NumericWheelAdapter(this, 1, maxDays, null, "日"));
	}
	
	/**
	 * These bound a twelve-year window for the year wheel, from three years before the shown date
	 * to eight after it, and are set each time the picker opens.
	 */
	private int startYear;
    private int endYear;
	
	/**
	 * The wheels start from the date field's current text, so reopening the picker shows the last
	 * confirmed choice; a text that won't parse shows a toast and keeps the panel closed.
	 */
	private void showDateTimePicker() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dateInput;
		try {
			dateInput = sdf.parse(((TextView) findViewById(R.id.txt_book_date))
					.getText().toString().trim());
		} catch (ParseException e1) {
			CommonTool.showToastTip(getApplicationContext(), "预约时间解析错误:(");
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateInput);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		View view = findViewById(R.id.layout_datepicker);
		
		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		startYear = year - 3;
		endYear = year + 8;
		wv_year.setViewAdapter(new NumericWheelAdapter(this, startYear,
				endYear,null, "年"));
		// With the window starting three years back, the shown year is always at index 3.
		wv_year.setCurrentItem(year - startYear);
		
		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setViewAdapter(new NumericWheelAdapter(this, 1, 12,null,
				"月"));
		wv_month.setCyclic(true);
		wv_month.setCurrentItem(month);
		
		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		// Days are filled before the day index is set, so that the index is within the rebuilt
		// range.
		updateDays(startYear,wv_year,wv_month, wv_day);
		wv_day.setCyclic(true);
		wv_day.setCurrentItem(day - 1);
		
		final WheelView wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setViewAdapter(new NumericWheelAdapter(this, 0, 23,
				null,"时"));
		wv_hours.setCyclic(true);
		wv_hours.setCurrentItem(hour);

		final WheelView wv_mins = (WheelView) view.findViewById(R.id.mins);
		wv_mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d","分"));
		wv_mins.setCyclic(true);
		wv_mins.setCurrentItem(minute);
		
		// 添加change事件
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(startYear, wv_year, wv_month, wv_day);
			}
		};
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(startYear, wv_year, wv_month, wv_day);
			}
		};
		// Listeners are added again on each opening of the picker, so the same wheels can hold
		// several of them.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		// 设置确定、取消按钮的点击事件
		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view
				.findViewById(R.id.btn_datetime_cancel);
		btn_sure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StringBuffer sb = new StringBuffer();
				DecimalFormat decimal = new DecimalFormat("00");
				// Wheel indexes become calendar values: month and day add 1, hour and minute are
				// used as they are, and DecimalFormat "00" pads each one, so month index 0 and day
				// index 4 give "01" and "05".
				int intYear = wv_year.getCurrentItem() + startYear;
				String strMonth = decimal.format(wv_month.getCurrentItem() + 1);
				String strDay = decimal.format(wv_day.getCurrentItem() + 1);
				String strHour = decimal.format(wv_hours.getCurrentItem());
				String strMinute = decimal.format(wv_mins.getCurrentItem());
				
				sb.append(intYear).append("-").append(strMonth).append("-").append(strDay)
						.append(" ").append(strHour).append(":").append(strMinute);
				((TextView) findViewById(R.id.txt_book_date))
						.setText(sb.toString());

				dealShowDateTimePickerLayout(false, null);
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dealShowDateTimePickerLayout(false, null);
			}
		});

		// The panel is shown only after all the wheels and buttons are set up.
		dealShowDateTimePickerLayout(true, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.layout_datepicker).getVisibility() == View.VISIBLE) {
				dealShowDateTimePickerLayout(false, null);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.layout_datepicker).getVisibility() == View.VISIBLE) {
				dealShowDateTimePickerLayout(false, null);
				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(final View v) {
		Log.d("ss","onClick");
		int w = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);

		editName.measure(w, h);
		editTel.measure(w, h);
		editPersonCount.measure(w, h);
		editNote.measure(w, h);

		final int h3 = editPersonCount.getMeasuredHeight();
		final int h4 = editNote.getMeasuredHeight();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				switch (v.getId()) {
				case R.id.edittxt_book_name:
					
					scrollView.scrollTo(0, dip2px(getApplicationContext(),0));
					
					break;
				case R.id.edittxt_book_tel:
					scrollView.scrollTo(0, h3);
					break;
				case R.id.edittxt_book_person_count:
					scrollView.scrollTo(0, h3+h4);
					break;
				case R.id.edittxt_book_note:
					break;

				default:
					break;
				}
			}
		}, 200);
	}
}
