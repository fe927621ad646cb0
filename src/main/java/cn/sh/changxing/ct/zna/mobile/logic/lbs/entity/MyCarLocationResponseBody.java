/*
 * Bean for the car location response. Latitude, longitude and time are kept as the strings
 * received, so callers must parse them before use.
 */
package cn.sh.changxing.ct.zna.mobile.logic.lbs.entity;

/**
 * @Description : 获取爱车位置返回的Body信息
 * @className MyCarLocationResponseBody
 */
public class MyCarLocationResponseBody {

	/**
	 * 纬度
	 */
	private String lat;
	/**
	 * 经度
	 */
	private String lon;
	/**
	 * 位置时间，格式"yyyyMMdd HHmm"
	 */
	private String time;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
