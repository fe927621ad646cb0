/*
 * Holds an advertisement response body: an update flag meant to hold one of the two constants, a
 * version string, and a list of picture entries whose order, name and link are all plain strings.
 */
package cn.sh.changxing.ct.zna.mobile.advertisement.entity;

import java.util.ArrayList;

public class AdvertisementBodyEntity {
	/**
	 * The setter stores any int, so nothing limits mUpdateFlg to these two values.
	 */
	public static final int UPDATE_FLG_NOT_UPDATE = 0;
	public static final int UPDATE_FLG_UPDATE = 1;

	private int mUpdateFlg;
	private String mVersion;
	private ArrayList<PicInfo> mPicList;

	public int getUpdateFlg() {
		return mUpdateFlg;
	}

	public void setUpdateFlg(int updateFlg) {
		mUpdateFlg = updateFlg;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		mVersion = version;
	}
	public ArrayList<PicInfo> getPicList() {
		return mPicList;
	}

	public void setPicList(ArrayList<PicInfo> listInfo) {
		mPicList = listInfo;
	}
	public static class PicInfo {
		public String picOrder;
		public String picName;
		public String linkUrl;
	}
}
