/*
 * Logs in through the SDK user API with the stored mobile number and password. Whether login
 * succeeds or fails, it then builds one task list, hands it to several testers so they share a
 * single queue, and starts the device checks from it.
 */
package net.dortatra.app.sdk.test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dortatra.app.sdk.api.SWApiImpl;
import net.dortatra.app.sdk.bean.SWJtiModel;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;
import net.dortatra.app.sdk.utils.Logger;

public class Tester {

	String mobile = "13900000000";
	String pwd = "123456";

	/**
	 * Replaces the default credential values with the given ones.
	 */
	public Tester(String mobile,String pwd) {
		this.mobile = mobile;
		this.pwd = pwd;
	}
	/**
	 * java 测试
	 */
	public static void main(String[] args) {
		// Standalone entry point that only prints a boolean and runs none of the API checks.
		Boolean b = false || true;

		System.out.println("xx"+b);
	}



	/**
	 * 执行测试
	 */
	public void test() {
		INetCallBack<SWJtiModel> callback = new INetCallBack<SWJtiModel>() {
			@Override
			public void onError(Exception e, int code) {
				Logger.d("登录失败 onError code=" + code);
				e.printStackTrace();

				//登录失败 也走一遍
				afterLogin();
			}

			@Override
			public void onResponse(SWJtiModel model) {
				Logger.d("登录成功 onResponse SWJtiModel=" + model);

				afterLogin();
			}

			/**
			 * 登录后
			 */
			private void afterLogin() {

				List<TestTask> tasks = new ArrayList<>();
				// Only the constructors of the room and user testers run here; their test methods
				// are not called.
				new RoomTester(tasks);
				new UserTester(tasks);
				
				DeviceApiTester deviceApiTester = new DeviceApiTester(tasks);
				FamilyTester familyTester = new FamilyTester(tasks);
				// The family lookup is passed the same shared list again.
				familyTester.getFamilies(tasks);

				deviceApiTester.getDeviceList();

				deviceApiTester.doNext();
			}
		};
		HashMap<String, Object> extras = new HashMap<>();
		SWApiImpl.getInstance().getUserApi().loginWithMobile(mobile, pwd, "", null, extras, callback);
	}



}
