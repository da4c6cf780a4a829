/*
 * Runs user account checks against the SDK user API as a chain of TestTasks queued on the shared
 * list. The chain points the request layer at a config URL, logs in, auto-logs in, loads and
 * updates the profile, requests a verification code, signs up, resets the password, logs out and
 * auto-logs in again. The steps share state through swUser, which the profile-load step fills and
 * the update step reads. Steps that finish synchronously call doNext straight away; network steps
 * call it from their callbacks, some only on success.
 */
package net.dortatra.app.sdk.test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dortatra.app.sdk.api.SWApiImpl;
import net.dortatra.app.sdk.bean.SWJtiModel;
import net.dortatra.app.sdk.bean.SWUser;
import net.dortatra.app.sdk.bean.SWVerificationType;
import net.dortatra.app.sdk.helper.SharedPreferencesHelper;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;
import net.dortatra.app.sdk.utils.Logger;

public class UserTester extends BaseTester {

	/** The SDK setting that holds the config URL of the first step. */
	public static final String CONFIG_URL = "config_url";

	public UserTester(List<TestTask> tasks) {
		super(tasks);
	}

	/**
	 * Null until loadUserInfo succeeds; updateUserInfo serializes whatever it holds when that task
	 * runs.
	 */
	public SWUser swUser = null;

	/**
	 * autoLogin is queued twice, so the second run checks it after the logout step.
	 */
	@Override
	public void test() {

		//设置路由地址
		setConfigUrl(tasks);
		//登录
		login(tasks);
		//自动登录
		autoLogin(tasks);
		//加载用户信息
		loadUserInfo(tasks);
		//更新用户信息
		updateUserInfo(tasks);

		//获取验证码
		getVerifyCode(tasks);
		//注册
		register(tasks);
		//重置密码
		resetPwd(tasks);
		//退出登录
		logout(tasks);
		//退出登录后自动登录
		autoLogin(tasks);

		doNext();
	}

	private void resetPwd(List<TestTask> tasks) {
		tasks.add(new TestTask() {
			@Override
			public void execute() {
				INetCallBack<Boolean> netCallBack = new INetCallBack<Boolean>() {
					@Override
					public void onResponse(Boolean response) {
						Logger.d("重置密码成功 onResponse" + "=" + response);
						doNext();
					}

					@Override
					public void onError(Exception e, int code) {
						Logger.d("重置密码失败 code=" + code);
						doNext();
					}
				};
				SWApiImpl.getInstance().getUserApi().resetPassword("123456", "13800000000", "l", netCallBack);
			}
		});
	}

	private void logout(List<TestTask> tasks) {
		tasks.add(new TestTask() {
			@Override
			public void execute() {
				Logger.d("退出登录");
				// logout takes no callback, so doNext is called right after it returns.
				SWApiImpl.getInstance().getUserApi().logout();

				doNext();
			}
		});
	}

	private void register(List<TestTask> tasks) {
		tasks.add(new TestTask() {
			@Override
			public void execute() {
				INetCallBack<Boolean> netCallBack = new INetCallBack<Boolean>() {
					@Override
					public void onResponse(Boolean response) {
						Logger.d("注册成功 onResponse" + "=" + response);
						doNext();
					}

					@Override
					public void onError(Exception e, int code) {
						Logger.d("注册失败 code=" + code);
						doNext();
					}
				};
				// Left empty, so signUp receives no extra fields.
				HashMap<String, Object> map = new HashMap<>();

				SWApiImpl.getInstance().getUserApi().signUp("13800000000", "123456", "l234", map, netCallBack);
			}
		});
	}

	private void getVerifyCode(List<TestTask> tasks) {
		tasks.add(new TestTask() {
			@Override
			public void execute() {
				SWVerificationType type = SWVerificationType.REGISTER;
				INetCallBack<String> netCallBack = new INetCallBack<String>() {
					@Override
					public void onResponse(String response) {
						Logger.d("获取验证码成功 onResponse" + "=" + response);
						doNext();
					}

					@Override
					public void onError(Exception e, int code) {
						Logger.d("获取验证码失败 code=" + code);
							// On failure the chain goes on only when the message equals this exact
							// text; for any other error doNext is not called here.
							if("用户已存在，无需注册".equals(e.getMessage())) {
								doNext();
							}
					}
				};
				SWApiImpl.getInstance().getUserApi().getVerificationCode("13800000000", type, netCallBack);
			}
		});

	}

	private void updateUserInfo(List<TestTask> tasks) {
		tasks.add(new TestTask() {
			@Override
			public void execute() {
				INetCallBack<SWUser> netCallBack = new INetCallBack<SWUser>() {
					@Override
					public void onResponse(SWUser response) {
						Logger.d("修改用户信息成功 onResponse" + "=" + response);
						doNext();
					}

					@Override
					public void onError(Exception e, int code) {
						Logger.d("修改用户信息失败 code=" + code);
						doNext();
					}
				};
				// Round-trips swUser through fastjson to get a key-value view of its fields.
				JSONObject userInfoObj = JSON.parseObject(JSON.toJSONString(swUser));
				Map map = new HashMap<>();
				// If parsing gives null, the map carries only the address entry added below.
				if (userInfoObj != null) {
					Set<String> keys = userInfoObj.keySet();
					for (String key : keys) {
						Object v = userInfoObj.get(key);
						// Every value is sent as a string: null becomes the empty string and
						// others go through string concatenation, so a number 42 becomes "42".
						String value = "";
						if (v != null) {
							value = value + v;
						}
						map.put(key, value);
					}
				}
				// Appending the current time in milliseconds makes each run send a different
				// address.
				map.put("address", "地址地址哈哈哈"+System.currentTimeMillis());

				SWApiImpl.getInstance().getUserApi().updateUserInfo(map, netCallBack);
			}
		});

	}

	public void loadUserInfo(List<TestTask> tasks) {
		tasks.add(new TestTask() {
			@Override
			public void execute() {
				INetCallBack<SWUser> netCallBack = new INetCallBack<SWUser>() {
					@Override
					public void onResponse(SWUser response) {
						// Stored for the update step, which is queued right after this one.
						swUser = response;
						Logger.d("获取用户信息成功 onResponse" + "=" + response);
						doNext();
					}

					@Override
					public void onError(Exception e, int code) {
						Logger.d("获取用户信息失败 code=" + code);
						doNext();
					}
				};
				SWApiImpl.getInstance().getUserApi().getUserInfo(netCallBack);
			}
		});
	}

	private void login(List<TestTask> tasks) {
		tasks.add(new TestTask() {
			@Override
			public void execute() {
				INetCallBack<SWJtiModel> callback = new INetCallBack<SWJtiModel>() {
					@Override
					public void onError(Exception e, int code) {
						Logger.d("登录失败 onError code=" + code);
						e.printStackTrace();

					}

					@Override
					public void onResponse(SWJtiModel model) {
						Logger.d("登录成功 onResponse SWJtiModel=" + model);

						doNext();
					}

				};
				HashMap<String, Object> extras = new HashMap<>();
				SWApiImpl.getInstance().getUserApi().loginWithMobile("13800000000", "123456", "", null, extras, callback);
			}
		});
	}

	private void autoLogin(List<TestTask> tasks) {
		tasks.add(new TestTask() {
			@Override
			public void execute() {
				INetCallBack<SWJtiModel> callback = new INetCallBack<SWJtiModel>() {
					@Override
					public void onError(Exception e, int code) {
						Logger.d("自动登录失败 onError code=" + code);
						e.printStackTrace();

					}

					@Override
					public void onResponse(SWJtiModel model) {
						Logger.d("自动登录成功 onResponse SWJtiModel=" + model);
						doNext();
					}
				};
				SWApiImpl.getInstance().getUserApi().autoLogin(callback);
			}
		});

	}

	private void setConfigUrl(List<TestTask> tasks) {
		tasks.add(new TestTask() {
			@Override
			public void execute() {
				// Reads the URL saved under CONFIG_URL in shared preferences, falling back to the
				// built-in default when none is stored. It then continues at once, since this call
				// takes no callback.
				SWApiImpl.getInstance().getRequest().initWithConfigUrl(SharedPreferencesHelper.getInstance().getSP()
						.getString(CONFIG_URL, "https://api.example:11443/ehome-gateway/config"));
				doNext();
			}
		});
	}
}
