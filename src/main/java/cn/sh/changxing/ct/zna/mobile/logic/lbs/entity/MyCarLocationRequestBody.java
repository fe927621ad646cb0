/*
 * Request body for a car-location query that names the car by its number and gives the coordinate
 * format, both as plain strings.
 */
package cn.sh.changxing.ct.zna.mobile.logic.lbs.entity;

/**
 * @Description : 获取爱车位置请求的Body信息
 * @className MyCarLocationRequestBody
 */
public class MyCarLocationRequestBody {
	
	private String carNumber;
	private String coordinateFormat;

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	
	public String getCoordinateFormat() {
		return coordinateFormat;
	}

	public void setCoordinateFormat(String coordinateFormat) {
		this.coordinateFormat = coordinateFormat;
	}

}
