/*
 * Pairs a decoded advertisement bitmap with its link URL string.
 */
package cn.sh.changxing.ct.zna.mobile.advertisement.entity;

import android.graphics.Bitmap;

public class AdvertisementInfo {
	public Bitmap mBmp;
	public String mLinkUrl;
}
