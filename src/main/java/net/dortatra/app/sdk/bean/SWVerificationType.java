/*
 * Maps each purpose of a verification code to its numeric code, 1 to 4, and a Chinese label.
 * ordinal() is always code minus one.
 */
package net.dortatra.app.sdk.bean;

/**
 *
 * 1: 用户注册
 * 2: 重设密码验证码
 * 3: 绑定手机验证码
 * 4: 登陆验证码
 */
public enum SWVerificationType {
	REGISTER(1, "用户注册"), RESET_PWD(2, "重设密码验证码"), BAND_PHONE(3, "绑定手机验证码"),LOGIN(4,"登陆验证码");

	private int code;
	private String name;

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	private SWVerificationType(int code, String name) {
		this.code = code;
		this.name = name;
	}
}
