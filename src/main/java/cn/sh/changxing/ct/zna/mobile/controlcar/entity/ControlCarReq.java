/*
 * Plain bean for the control command body: the car number plus the operate content and operate
 * type codes, read and written through getters and setters.
 */
package cn.sh.changxing.ct.zna.mobile.controlcar.entity;

/**
 * @Description : 控车请求的Body信息（加密前）
 * @className ControlCarReq
 */
public class ControlCarReq {
	/**
	 * 车辆编号
	 */
	private String carNumber;
	/**
	 * 操作内容（ControlCarConst.OPT_CONTENT_*）
	 */
	private int operateContent;
	/**
	 * 操作类型（ControlCarConst.OPT_TYPE_*）
	 */
	private int operateType;

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public int getOperateContent() {
		return operateContent;
	}

	public void setOperateContent(int operateContent) {
		this.operateContent = operateContent;
	}

	public int getOperateType() {
		return operateType;
	}

	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}
}
