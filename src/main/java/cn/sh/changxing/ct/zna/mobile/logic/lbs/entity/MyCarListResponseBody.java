/*
 * Holds the car list returned by the car-list request, with one nested entry per car giving its
 * number, licence details, name, notify info and bind flag as plain strings.
 */
package cn.sh.changxing.ct.zna.mobile.logic.lbs.entity;

import java.util.ArrayList;

/**
 * @Description : 获取爱车列表返回的Body信息
 * @className MyCarListResponseBody
 */
public class MyCarListResponseBody {
	
	/**
	 * Null until setCarList is called; no empty list is created here, so callers should check for
	 * null before iterating.
	 */
	private ArrayList<MyCarInfoEntity> carList;

	public ArrayList<MyCarInfoEntity> getCarList() {
		return carList;
	}

	public void setCarList(ArrayList<MyCarInfoEntity> carList) {
		this.carList = carList;
	}
	/**
	 * 爱车详细信息
	 *
	 */
	public static class MyCarInfoEntity
	{
		private String carNumber;
		private String licenseBelong;
		private String carName;
		private String licenseNumber;
		private String notifyInfo;
		/**
		 * Kept as a String, so flag values are compared as text rather than read as a boolean.
		 */
		private String bindFlg;
		
		public String getCarNumber() {
			return carNumber;
		}
		
		public void setCarNumber(String carNumber) {
			this.carNumber = carNumber;
		}
		
		public String getLicenseBelong() {
			return licenseBelong;
		}
		
		public void setLicenseBelong(String licenseBelong) {
			this.licenseBelong = licenseBelong;
		}
		
		public String getCarName() {
			return carName;
		}
		
		public void setCarName(String carName) {
			this.carName = carName;
		}
		
		public String getLicenseNumber() {
			return licenseNumber;
		}
		
		public void setLicenseNumber(String licenseNumber) {
			this.licenseNumber = licenseNumber;
		}
		
		public String getNotifyInfo() {
			return notifyInfo;
		}
		
		public void setNotifyInfo(String notifyInfo) {
			this.notifyInfo = notifyInfo;
		}
		
		public String getBindFlg() {
			return bindFlg;
		}
		
		public void setBindFlg(String bindFlg) {
			this.bindFlg = bindFlg;
		}
	}
}
