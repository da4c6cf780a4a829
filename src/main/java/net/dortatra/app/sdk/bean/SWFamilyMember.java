/*
 * Plain holder for one family member: a mobile string, an int uin, an alias and an int permission,
 * each read and written only through its own getter and setter, with no checks.
 */
package net.dortatra.app.sdk.bean;

public class SWFamilyMember {
	private String mobile;
	private int uin;
	private String alias;
	private int  permission;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getUin() {
		return uin;
	}

	public void setUin(int uin) {
		this.uin = uin;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}


	
	

}
