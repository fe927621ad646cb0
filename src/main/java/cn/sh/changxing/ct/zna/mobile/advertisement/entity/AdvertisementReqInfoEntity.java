/*
 * Holds one mutable version string for an advertisement info request.
 */
package cn.sh.changxing.ct.zna.mobile.advertisement.entity;

public class AdvertisementReqInfoEntity {
	private String mVersion;

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		mVersion = version;
	}
}
