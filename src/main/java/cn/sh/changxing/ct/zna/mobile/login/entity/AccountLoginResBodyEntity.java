/*
 * Login response body carrying account status, last login time and access token as strings.
 * AccountLogin hands it to its listener's onSuccess only when the result code is "0".
 */
package cn.sh.changxing.ct.zna.mobile.login.entity;

import cn.sh.changxing.module.http.entity.base.EmptyBody;

/**
 * @Description : 登录返回的Entity信息
 * @className AccountLoginResBodyEntity
 */
public class AccountLoginResBodyEntity  extends EmptyBody {
	/**
	 * 账号状态
	 */
	private String mAccountStatus;
	/**
	 * 用户最后一次登录时间
	 */
	private String mLastloginTime;
	/**
	 * Token信息
	 */
	private String mAccessToken;
	
	/**
	 * @Description : 获取Token信息
	 */
	public String getAccessToken() {
		return mAccessToken;
	}
	/**
	 * @Description : 设置Token信息
	 */
	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}
	/**
	 * @Description : 获取账号状态
	 */
	public String getAccountStatus() {
		return mAccountStatus;
	}
	/**
	 * @Description : 设置账号状态
	 */
	public void setAccountStatus(String accountStatus) {
		mAccountStatus = accountStatus;
	}
	/**
	 * @Description : 获取用户最后一次登录时间
	 */
	public String getLastloginTime() {
		return mLastloginTime;
	}
	/**
	 * @Description : 设置用户最后一次登录时间
	 */
	public void setLastloginTime(String lastloginTime) {
		mLastloginTime = lastloginTime;
	}

}
