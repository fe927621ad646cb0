/*
 * Holds one mutable picture order string for an advertisement image request.
 */
package cn.sh.changxing.ct.zna.mobile.advertisement.entity;

public class AdvertisementReqImageEntity {
	private String mPicOrder;

	public void setPicOrder(String picOrder) {
		mPicOrder = picOrder;
	}

	public String getPicOrder() {
		return mPicOrder;
	}
}
