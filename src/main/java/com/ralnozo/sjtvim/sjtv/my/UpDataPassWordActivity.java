/*
 * Runs the change-password screen for the logged-in user, whose phone number is filled in from the
 * login info and cannot be edited. Tapping get-code checks that the number is an 11-digit mobile
 * number, then shows an image captcha panel. Confirming the captcha calls User/ImgCodeExist and,
 * on success, User/CreateCode; that stores a CreateCode and starts a 60-second countdown on the
 * get-code label. The finish button is enabled by the password text watchers and posts
 * DES-encrypted fields to User/BackPassword. On success it clears the saved login and opens
 * LoginActivity. Background threads and the UI thread share the fields phone, code, createCode,
 * task and period.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.CreateCode;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.LoadingDialog;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class UpDataPassWordActivity extends BaseActivity {

	private ImageButton imgbtn_left,imgbtn_right;
	private TextView tv_title, tv_get_code;
	private EditText edt_phone, edt_code, edt_password1, edt_password2;
	private Button btn_finish;
	/**
	 * The network threads and the UI thread write these fields. code holds the SMS token after
	 * CreateCode succeeds, but the finish handler replaces it with the edit box text before
	 * submitting.
	 */
	private String phone, code, password1, password2, sendCode;
	/**
	 * Stays null until a CreateCode request returns code 10000, and the finish handler refuses to
	 * submit while it is null.
	 */
	private CreateCode createCode;
	private LoadingDialog loadingDialog;
	private RelativeLayout rl_show;
	private ImageView image_clone;
	private ImageView image_check, img_show_pw2, img_show_pw3;
	private EditText et_check;
	private Button btn_check;
	private Bitmap bmp;
	/**
	 * One Timer serves the whole activity and is cancelled in onDestroy; period is the number of
	 * seconds left on the countdown, and task is null whenever no countdown is running.
	 */
	private Timer timer = new Timer();
	private long period = 60;
	private TimerTask task = null;
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and can
	 * touch views.
	 */
	private ImageHandler handler=new ImageHandler();

	/**
	 * 1 means the field is masked and 2 means it is shown as plain text; each click flips the
	 * value.
	 */
	private int show_pw_new = 1;
	private int show_pw_confirm = 1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updata_password_for_setting);
		loadingDialog = new LoadingDialog(this);

		// Must run first, because initView and onClick use the views that bindView looks up.
		bindView();// 绑定界面控件ID
		initView();
		onClick();
	}

	private void bindView() {
		rl_show = (RelativeLayout) findViewById(R.id.rl_show);
		image_clone = (ImageView) findViewById(R.id.image_clone);
		image_check = (ImageView) findViewById(R.id.image_check);
		et_check = (EditText) findViewById(R.id.et_check);
		btn_check = (Button) findViewById(R.id.btn_check);

		imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		imgbtn_right = (ImageButton) findViewById(R.id.imgbtn_right);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		edt_code = (EditText) findViewById(R.id.edt_code);
		edt_password1 = (EditText) findViewById(R.id.edt_password1);
		edt_password2 = (EditText) findViewById(R.id.edt_password2);
		btn_finish = (Button) findViewById(R.id.btn_finish);

		imgbtn_right.setVisibility(View.INVISIBLE);

		CommonUtils.limitTextLength(edt_code, 4);
		// The user cannot edit the number; initView fills it from the login info.
		edt_phone.setFocusable(false);

		img_show_pw2 = (ImageView) findViewById(R.id.img_show_pw_new);
		img_show_pw3 = (ImageView) findViewById(R.id.img_show_pw_confirm);
	}

	private void initView() {
		tv_title.setText("修改密码");
		// Needs AppState.loginInfo to be non-null, so this screen is only usable while logged in.
		edt_phone.setText(AppState.loginInfo.getData().getUsername());
		// Other handlers strip spaces before using the number, so a 13-character formatted value
		// with two spaces becomes 11 digits.
		CommonUtils.limitAndFormatText(edt_phone, 13);
		CommonUtils.limitTextLength(edt_code, 6);
		CommonUtils.limitTextLength(edt_password1, 18);

		// 设置完成按钮不可用
		btn_finish.setEnabled(false);

		// 点击显示密码输入格式
		img_show_pw2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swapping the transformation method switches between showing the password as dots
				// and as plain text.
				if (1 == show_pw_new) {
					img_show_pw2
							.setBackgroundResource(R.mipmap.img_password_on);
					edt_password1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					show_pw_new = 2;
				} else {
					img_show_pw2
							.setBackgroundResource(R.mipmap.img_password_off);
					edt_password1.setTransformationMethod(PasswordTransformationMethod.getInstance());
					show_pw_new = 1;
				}
				// Puts the caret back at the end of the text after the transformation method is
				// swapped.
				edt_password1.setSelection(edt_password1.getText().length());
			}
		});

		img_show_pw3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (1 == show_pw_confirm) {
					img_show_pw3
							.setBackgroundResource(R.mipmap.img_password_on);
					edt_password2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					show_pw_confirm = 2;
				} else {
					img_show_pw3
							.setBackgroundResource(R.mipmap.img_password_off);
					edt_password2.setTransformationMethod(PasswordTransformationMethod.getInstance());
					show_pw_confirm = 1;
				}
				edt_password2.setSelection(edt_password2.getText().length());
			}
		});
	}

	private void onClick() {

		image_clone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the panel also clears the typed captcha, so an old entry is not sent
				// next time.
				et_check.getText().clear();
				rl_show.setVisibility(View.GONE);
			}
		});

		image_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_check.getText().clear();
				// Tapping the image loads a new captcha for the same phone number.
				refreshImageCode();
			}
		});

		btn_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toString never returns null here, so the length test is what rejects an empty
				// captcha.
				if (et_check.getText().toString() != null&&et_check.getText().toString().length()>0) {
					checkImageCode();
				}else{
					Toast.makeText(UpDataPassWordActivity.this, "请输入图片验证码",Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 左上角返回按钮监听事件
		imgbtn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取验证码监听事件
		tv_get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = edt_phone.getText().toString();
				// Removes the spaces inserted by formatting before the length and number checks.
				phone = phone.replace(" ", "");
				hideKeyboard();
				if (CommonUtils.isEmptyString(phone)) {
					Toast.makeText(UpDataPassWordActivity.this, "请输入手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (11 != phone.length()) {
					Toast.makeText(UpDataPassWordActivity.this,
							"请输入正确的手机号码位数", Toast.LENGTH_SHORT).show();
				} else if (!NetworkUtil.isMobileNumber(phone)) {
					Toast.makeText(UpDataPassWordActivity.this, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				} else{
					// Only shows the captcha panel; the SMS is requested after the captcha is
					// confirmed in checkImageCode.
					showImageCode();
				}
			}
		});

		// 从密码1监听密码格式
		edt_password1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = s.toString();
				// Cuts the text to 18 characters. setText runs this watcher again, but the second
				// pass sees exactly 18 characters, so it does not loop.
				if (temp.length() > 18) {
					edt_password1.setText(temp.substring(0, 18));
					edt_password1.requestFocus();
					edt_password1.setSelection(edt_password1.getText()
							.length());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-checks the finish button state. It is enabled only when the phone text is 11
				// characters, the code is exactly 4 characters, password1 is non-empty and both
				// passwords are at most 18 characters.
				String phone = edt_phone.getText().toString();
				String code = edt_code.getText().toString();
				String password1 = edt_password1.getText().toString();
				String password2 = edt_password2.getText().toString();

				if (phone == null || "".equals(phone) || 11 != phone.length()) {
					btn_finish.setEnabled(false);
					btn_finish.setBackground(getResources().getDrawable(
							R.drawable.button_login_off_bg));
				} else {
					if (4 == code.length()) {
						// These empty branches leave the button in whatever state it already has.
						if (CommonUtils.isEmptyString(password1)) {

						} else if (password1.length() > 18) {

						} else if (password2.length() > 18) {

						} else {// 输入正确，点亮完成按钮
							btn_finish.setEnabled(true);
							btn_finish.setBackground(getResources().getDrawable(
									R.drawable.button_login_on_bg));
						}
					} else {
						btn_finish.setEnabled(false);
						btn_finish.setBackground(getResources().getDrawable(
								R.drawable.button_login_off_bg));
					}
				}
			}
		});

		// 从密码2监听密码格式
		edt_password2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Applies the same enabling rules as the first watcher, so a change to either
				// password field updates the button.
				String phone = edt_phone.getText().toString();
				String code = edt_code.getText().toString();
				String password1 = edt_password1.getText().toString();
				String password2 = edt_password2.getText().toString();

				if (phone == null || "".equals(phone) || 11 != phone.length()) {
					btn_finish.setEnabled(false);
					btn_finish.setBackground(getResources().getDrawable(
							R.drawable.button_login_off_bg));
				} else {
					if (4 == code.length()) {
						if (CommonUtils.isEmptyString(password1)) {
						} else if (password1.length() > 18) {

						} else if (password2.length() > 18) {
						} else {
							btn_finish.setEnabled(true);
							btn_finish.setBackground(getResources().getDrawable(
									R.drawable.button_login_on_bg));
						}
					} else {
						btn_finish.setEnabled(false);
						btn_finish.setBackground(getResources().getDrawable(
								R.drawable.button_login_off_bg));
					}
				}
			}
		});

		// "完成"按钮监听
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: code entered, SMS requested, new password, confirmation,
				// then the two passwords match. Only when all pass does a request go out.
				code = edt_code.getText().toString();
				if (CommonUtils.isEmptyString(code)) {
					Toast.makeText(UpDataPassWordActivity.this, "请输入验证码",
							Toast.LENGTH_SHORT).show();
				} else if (null == createCode) {
					Toast.makeText(UpDataPassWordActivity.this, "请获取验证码",Toast.LENGTH_SHORT).show();
				} else {

					password1 = edt_password1.getText().toString();
					if (CommonUtils.isEmptyString(password1)) {
						Toast.makeText(UpDataPassWordActivity.this, "请输入新密码",Toast.LENGTH_SHORT).show();
					} else {
						password2 = edt_password2.getText().toString();
						if (CommonUtils.isEmptyString(password2)) {
							Toast.makeText(UpDataPassWordActivity.this,
									"请输入确认密码", Toast.LENGTH_SHORT).show();
						} else if (!password2.equals(password1)) {
							Toast.makeText(UpDataPassWordActivity.this,
									"两次输入密码不一致,请检查", Toast.LENGTH_SHORT).show();
						} else {
							// The dialog is hidden again in both the response and the exception
							// paths.
							loadingDialog.showLoading();

							// 提交新密码
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										List<NameValuePair> params = new ArrayList<>();
										// Each value is DES-encrypted before posting; the numeric
										// user id is turned into a string with + "".
										params.add(new NameValuePair("userid",
												DesCipher
														.encrypt(AppState.loginInfo
																.getData()
																.getId()
																+ "")));
										params.add(new NameValuePair("code",
												DesCipher
														.encrypt(code)));
										params.add(new NameValuePair(
												"password", DesCipher
														.encrypt(password1)));
										// The smsTokens value from the CreateCode response links
										// this change to that SMS request.
										params.add(new NameValuePair(
												"smsTokens", DesCipher
														.encrypt(createCode
																.getData()
																.getSmsTokens())));
										params.add(new NameValuePair("token",DesCipher
												.encrypt(AppState.loginInfo
														.getData().getToken())));
										params.add(new NameValuePair("isPhone",DesCipher.encrypt("1")));

										final String responseJson = ApiClient.postApi("User/BackPassword", params);
										final Base_S_Bean response = GsonUtil.fromJson(
														responseJson,Base_S_Bean.class);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												loadingDialog.hideLoading();
												// 10000 is treated as success here and in every
												// other response check in this class.
												if (10000 == response.getCode()) {
													Toast.makeText(
															UpDataPassWordActivity.this,
															"修改成功",
															Toast.LENGTH_SHORT)
															.show();
													// 退出登录
													PrefsUtil
															.clearUserPrefs(getApplicationContext());
													AppState.loginInfo = null;
													// 跳转到登录界面
													Intent intent = new Intent(
															getApplicationContext(),
															LoginActivity.class);
													startActivity(intent);
													// Set before finish so the calling screen receives
													// RESULT_OK.
													setResult(RESULT_OK);

													finish();
												} else {
													Toast.makeText(
															UpDataPassWordActivity.this,
															response.getMsg(),
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										});
									} catch (Exception e) {
										// Any exception thrown while building, posting or parsing
										// ends here; the dialog is hidden and a generic failure
										// toast is shown.
										e.printStackTrace();
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												loadingDialog.hideLoading();
												Toast.makeText(UpDataPassWordActivity.this, "修改失败，请重试", Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
							}).start();
						}
					}
				}
			}
		});
	}

	/**
	 * Confirms the captcha in two stages on background threads: first User/ImgCodeExist, then, if
	 * that returns 10000, User/CreateCode. Each result is handled back on the UI thread.
	 */
	private void checkImageCode() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<>();
				try {
					// Spaces are stripped again because the field holds the formatted number.
					phone = edt_phone.getText().toString();
					phone = phone.replace(" ", "");
					Log.i("code","确认接口:"+phone+"  "+ et_check.getText().toString());
					params.add(new NameValuePair("phone",DesCipher.encrypt(phone)));
					params.add(new NameValuePair("imgcode",DesCipher.encrypt(et_check.getText().toString())));
					final String json = ApiClient.postApi("User/ImgCodeExist", params);
					final Base_S_Bean base_s_bean = GsonUtil.fromJson(json,Base_S_Bean.class);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.i("code","确认接口:"+phone+json);
                            // A valid captcha closes the panel and starts the SMS request with
                            // type "3" and the same captcha text.
                            if (10000 == base_s_bean.getCode()) {
								rl_show.setVisibility(View.GONE);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<NameValuePair> params = new ArrayList<>();
                                        try {
                                            String phone1 = DesCipher.encrypt(phone);

                                            params.add(new NameValuePair("username", phone1));
                                            params.add(new NameValuePair("type", DesCipher.encrypt("3")));
                                            // The captcha text is still present here because
                                            // clearing it happens later, in the finally block.
                                            params.add(new NameValuePair("imgcode", DesCipher.encrypt(et_check.getText().toString())));

                                            final String responseJson = ApiClient.postApi("User/CreateCode", params);
                                            final Base_S_Bean response = GsonUtil.fromJson(responseJson, Base_S_Bean.class);

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (10000 == response.getCode()) {
                                                        // The same JSON is parsed a second time as
                                                        // CreateCode to reach its data fields.
                                                        createCode = GsonUtil.fromJson(responseJson, CreateCode.class);

                                                        Toast.makeText(UpDataPassWordActivity.this, createCode.getMsg(), Toast.LENGTH_SHORT).show();
                                                        sendCode = createCode.getData().getCodeX();
                                                        code = createCode.getData().getSmsTokens();

                                                        try {
                                                            // A new TimerTask is built only when none exists.
                                                            // cancelTimer nulls it at the end of each countdown,
                                                            // so every new countdown gets a fresh task.
                                                            if (task == null) {
                                                                createTimerRunnable();
                                                            }
                                                            // The first tick runs after period milliseconds and
                                                            // later ticks every 1000 ms.
                                                            timer.schedule(task, period, 1000);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        Toast.makeText(UpDataPassWordActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(UpDataPassWordActivity.this, "获取验证码失败，请重试", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } finally {
                                            // Clears the captcha entry after both success and
                                            // failure of the SMS request.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    et_check.getText().clear();
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }else{
                                // A rejected captcha is cleared, a new image is loaded and the
                                // server message is shown.
                                et_check.getText().clear();
                                showImageCode();
                                Toast.makeText(UpDataPassWordActivity.this, base_s_bean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
						}
					});
				}catch (Exception e){
					// Failures in the first stage are only printed; the user sees no toast.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Each tick hops to the UI thread, decrements period and shows the remaining seconds on the
	 * disabled, greyed label. Starting from 60, the first tick shows 59; after 60 ticks period
	 * reaches 0. It is then reset to 60, the label is re-enabled and the task is cancelled.
	 */
	private void createTimerRunnable() {
		task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						period--;
						tv_get_code.setText("重新获取(" + String.valueOf(period) + ")");
						tv_get_code.setTextColor(Color.parseColor("#C2C5C9"));
						tv_get_code.setEnabled(false);

						if (period <= 0) {
							period = 60;
							tv_get_code.setEnabled(true);
							tv_get_code.setText("获取验证码");
							tv_get_code.setTextColor(Color.parseColor("#FF3418"));
							cancelTimer();
						}
					}
				});
			}
		};
	}

	/**
	 * A cancelled TimerTask cannot be scheduled again, so task is set to null and the next
	 * countdown creates a new one.
	 */
	private void cancelTimer() {
		if (task != null) {
			task.cancel();
			task.cancel();
			task = null;
		}
	}
	/**
	 * Shows the panel first, then loads the image on a background thread.
	 */
	private void showImageCode(){
		rl_show.setVisibility(View.VISIBLE);
		refreshImageCode();
	}
	/**
	 * Fetches the bitmap off the main thread and hands it to the handler with what = 0, because
	 * views may only be touched on the main thread.
	 */
	private void refreshImageCode() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = fetchImageCode();
				Message message=handler.obtainMessage();
				message.what=0;
				message.obj=bitmap;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Handles only what = 0. A null bitmap, from a failed fetch, leaves the previous image in
	 * place.
	 */
	class ImageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					bmp= (Bitmap) msg.obj;
					if (bmp!=null) {
						image_check.setImageBitmap(bmp);
					}
					break;
			}
		}
	}

	/**
	 * Sends a POST with the stripped phone number in the query string and a small JSON body, after
	 * passing the URL through HttpHelper.serverUrl. It returns the decoded image on HTTP 200 and
	 * null on any other status or on an IOException.
	 */
	private Bitmap fetchImageCode() {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			phone = edt_phone.getText().toString();
			phone = phone.replace(" ", "");
			URL url = new URL(com.ralnozo.sjtvim.business.HttpHelper.serverUrl("https://api.service.example/User/GetAuthCode?phone="+phone));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			// Connecting may take at most 6000 ms before an exception is thrown, which leads to a
			// null result.
			conn.setConnectTimeout(6000);
			// 设置输入输出流
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// 设置请求内容
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			conn.setRequestProperty("Charset", "UTF-8");
			conn.connect();

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			String content = "";

			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("picFormat", "jpg");
				jsonData.put("testParam", "9527");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			content = jsonData.toString();

			// writeBytes writes only the low byte of each char, which is enough for this
			// ASCII-only JSON.
			dos.writeBytes(content);
			dos.flush();
			dos.close();
			// Blocks until the server replies; only 200 leads to decoding.
			int res = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == res) {
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		}catch (IOException e){
			e.printStackTrace();
		} finally {
			// Runs on both success and failure so the connection is always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		// Cancels the shared Timer so no countdown tick runs against the views of a destroyed
		// activity.
		timer.cancel();
		super.onDestroy();
	}

	protected void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		// peekDecorView returns null when the window has no decor view yet, and then nothing is
		// hidden.
		View view = getWindow().peekDecorView();
		if (view != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
