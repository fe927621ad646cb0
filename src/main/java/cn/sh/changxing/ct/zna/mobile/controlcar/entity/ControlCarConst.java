/*
 * Integer codes for a car-control message: one message type, four operation types, door operation
 * contents, and success or failure result codes.
 */
package cn.sh.changxing.ct.zna.mobile.controlcar.entity;

public class ControlCarConst {
	// 消息类型
	public static final int MSG_TYPE_CONTROL_CAR          = 5;
	
	// 操作类型
	public static final int OPT_TYPE_GET_GPS_POS          = 0;
	public static final int OPT_TYPE_LOCK_DOOR            = 1;
	public static final int OPT_TYPE_LIGHT                = 2;
	public static final int OPT_TYPE_WHISTLE              = 3;
	
	// 车门操作内容.
	public static final int OPT_CONTENT_NULL              = 0;
	public static final int OPT_CONTENT_OPEN              = 1;
	public static final int OPT_CONTENT_CLOSE             = 2;
	
	// 车辆操作返回结果
	public static final int OPT_RESULT_SUCCESS            = 1;
	public static final int OPT_RESULT_FAILE              = 2;
}
