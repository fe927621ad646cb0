package cn.sh.changxing.ct.zna.mobile.login.entity;

import cn.sh.changxing.module.http.entity.base.EmptyBody;

/**
 * @Description : 登陆的请求Entity信息
 * @className AccountLoginReqBodyEntity
 */
public class AccountLoginReqBodyEntity extends EmptyBody{
	/**
	 * 账号类型
	 */
	private String mAccountType;
	/**
	 * 登录的用户名
	 */
	private String mLoginName;
	/**
	 * 登录密码
	 */
	private String mPassWord;
	
	/**
	 * @Description : 获取登录用户名
	 */
	public String getLoginName() {
		return mLoginName;
	}
	/**
	 * @Description : 设置登录用户名
	 */
	public void setLoginName(String loginName) {
		this.mLoginName = loginName;
	}
	/**
	 * @Description : 获取账号类型
	 */
	public String getAccountType() {
		// AccountLogin never sets the account type, so its login requests carry null here.
		return mAccountType;
	}
	/**
	 * @Description : 设置账号类型
	 */
	public void setAccountType(String accountType) {
		this.mAccountType = accountType;
	}
	/**
	 * @Description : 获取登录密码
	 */
	public String getPassword() {
		return mPassWord;
	}
	/**
	 * @Description : 设置登录密码
	 */
	public void setPassword(String password) {
		// AccountLogin fills this from stored preferences or from its caller, without checking for
		// null or empty values.
		this.mPassWord = password;
	}

}
