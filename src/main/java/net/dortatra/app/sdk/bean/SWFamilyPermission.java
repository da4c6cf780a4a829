/*
 * Maps each family role to a numeric code and a Chinese label: CREATOR 0, MANAGER 1, COMMON 2.
 * They are declared in reverse order, so ordinal() does not equal getCode().
 */
package net.dortatra.app.sdk.bean;

/**
 * 0:创建者 1:管理员 2:普通用户
 */
public enum SWFamilyPermission {
	COMMON(2, "普通用户"), MANAGER(1, "管理员"), CREATOR(0, "创建者"),
	;

	private int code;
	private String name;

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	private SWFamilyPermission(int code, String name) {
		this.code = code;
		this.name = name;
	}
}
