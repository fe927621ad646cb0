/*
 * Home screen for remote car control. On create it builds the operation buttons, starts
 * ReceiveSocketMessageService, registers a receiver for "action_broadcast_msg_content" and
 * requests the user's car list, keeping the returned car number. A tap on a light, door or whistle
 * button sends an operation for that car through ControlCar, and that request's success callback
 * stores a command id. Results that come back later by broadcast are routed through mHandler.
 * There they become toast text, and the stored command id tells this screen's own command apart
 * from others for the debug log. Operations and the position screen both need the car number
 * first.
 */
package cn.sh.changxing.ct.zna.mobile.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.button.comm.BitmapTouchChecker;
import cn.sh.changxing.ct.zna.mobile.button.comm.IrregularButton;
import cn.sh.changxing.ct.zna.mobile.comm.ActivityEx;
import cn.sh.changxing.ct.zna.mobile.controlcar.ControlCar;
import cn.sh.changxing.ct.zna.mobile.controlcar.entity.ControlCarConst;
import cn.sh.changxing.ct.zna.mobile.dialog.comm.DialogDebugInfo;
import cn.sh.changxing.ct.zna.mobile.dialog.comm.DialogLoading;
import cn.sh.changxing.ct.zna.mobile.fragment.main.AdvertisementFragment;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.MyCarList;
import cn.sh.changxing.ct.zna.mobile.message.service.ReceiveSocketMessageService;
import cn.sh.changxing.ct.zna.mobile.message.service.entity.MsgControlCar;
import cn.sh.changxing.ct.zna.mobile.preference.GlobSharedPreference;
import cn.sh.changxing.ct.zna.mobile.view.comm.ToastLayout;

public class MainActivity extends ActivityEx implements
		View.OnClickListener {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * 公告
	 */
	private AdvertisementFragment mAdvertisementFragment;
	/**
	 * 广播内容
	 */
	private MsgContentReceiver mMsgContentReceiver;
	/**
	 * 监听消息服务
	 */
	private Intent mIntentMsgService;
	/**
	 * 车机操作
	 */
	private ControlCar mControlCar;
	/**
	 * 我的车辆
	 */
	private MyCarList mMyCarList;
	/**
	 * 车牌号
	 */
	private String mCarNumber;
	/**
	 * Time in ms of the last back press that did not leave the screen; read and written only by
	 * onBackPressed.
	 */
	private long mPressBackTime;

	/**
	 * what-code for a car operation result whose obj is a MsgControlCar.MsgContent; 101 is the
	 * delayed back-press prompt.
	 */
	private final int MSG_HANDLER_GET_OPT_CAR = 100;
	private final int MSG_HANDLER_BACK = 101;

	// Handler
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HANDLER_GET_OPT_CAR:
				Log.i(TAG, "mHandler MSG_HANDLER_GET_OPT_CAR");
				// Releases every pressed operation button before the result is shown, since the
				// result ends the wait the pressed image signalled.
				IrregularButton.setPressUpAll();

				MsgControlCar.MsgContent msgCon = (MsgControlCar.MsgContent) msg.obj;
				String strResult = getOptResultString(msgCon);
				// A result counts as this screen's own only when its command id equals the one
				// stored by mOnControlCarListener.onSuccess. mCommandId is null until the first
				// successful request, so every earlier result takes the else branch and opens the
				// debug dialog. Both branches show the same toast; only the log line differs.
				if (mCommandId != null && mCommandId.equals(msgCon.getCommandId())) {
					// Integer.valueOf throws NumberFormatException if operateResult is not a
					// decimal number.
					if (Integer.valueOf(msgCon.getOperateResult()) == ControlCarConst.OPT_RESULT_SUCCESS) {
						mToastLayout.makeText(strResult,
								ToastLayout.ShowType.PROMPT).show();
						mDialogDebugInfo.addLog("本次操作车机操作成功");
					} else {
						mToastLayout.makeText(strResult,
								ToastLayout.ShowType.PROMPT).show();
						mDialogDebugInfo.addLog("本次操作车机操作失败");
					}
				} else {
					mToastLayout.makeText(strResult,
							ToastLayout.ShowType.PROMPT).show();
					if (!mDialogDebugInfo.isShowing()) {
						mDialogDebugInfo.show();
					}
					mDialogDebugInfo.addLog("该账户中返回的车机操作结果");
				}
				break;
			case MSG_HANDLER_BACK:
				Toast.makeText(MainActivity.this, R.string.main_back_prompt, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private DialogDebugInfo mDialogDebugInfo;
	private ToastLayout mToastLayout;
	private DialogLoading mProgressDialog;
	
	/**
	 * Either outcome closes the loading dialog opened in setControlObject. On failure mCarNumber
	 * stays null, so every operation and the position button later show the no-bind warning
	 * instead.
	 */
	private MyCarList.OnMyCarListListener mOnMyCarListListener = new MyCarList.OnMyCarListListener() {
		
		@Override
		public void onSuccess(String carNumber) {
			dismissLoadDialog();
			mCarNumber = carNumber;
		}
		
		@Override
		public void onFail(String error) {
			dismissLoadDialog();
			mToastLayout.makeText(error, ToastLayout.ShowType.WARNING).show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Order matters: getControlObject creates mIntentMsgService and mMyCarList, which
		// setControlObject uses right away; swapping the calls would throw NullPointerException.
		getControlObject();
		setControlObject();
	}
	
	/**
	 * Starts the message service, shows the loading dialog with no message, and sends the car list
	 * request; its result arrives in mOnMyCarListListener.
	 */
	private void setControlObject(){
		startService(mIntentMsgService);
		// 我的车辆
		showLoadDialog();
		mMyCarList.setReqResultListener(mOnMyCarListListener);
		mMyCarList.myCarListReq();
	}

	private void initAdvertismentFragment() {
		mAdvertisementFragment = new AdvertisementFragment();
		replaceFragment(R.id.main_advertisement_container,
				mAdvertisementFragment);
	}

	private void getControlObject() {
		initAdvertismentFragment();

		mToastLayout = (ToastLayout) findViewById(R.id.view_layout_toast);

		// The position and quit buttons keep the default press mode; the six operation buttons
		// below get a selector, setPressMode(false) and their own bitmap touch checker.
		IrregularButton btnMainCarPosition = (IrregularButton) findViewById(R.id.btn_main_car_position);
		btnMainCarPosition.setOnClickListener(this);
		btnMainCarPosition.setTouchChecker(new BitmapTouchChecker(this).setTouchCheckerBitmap(R.drawable.main_car_position));

		IrregularButton btn_main_car_light_open = (IrregularButton) findViewById(R.id.btn_main_car_light_open);
		btn_main_car_light_open.setResId(R.drawable.selector_btn_main_car_light_open);
		btn_main_car_light_open.setPressMode(false);
		btn_main_car_light_open.setOnClickListener(this);
		btn_main_car_light_open.setTouchChecker(new BitmapTouchChecker(this).setTouchCheckerBitmap(R.drawable.main_car_light_open));

		IrregularButton btn_main_car_light_close = (IrregularButton) findViewById(R.id.btn_main_car_light_close);
		btn_main_car_light_close.setResId(R.drawable.selector_btn_main_car_light_close);
		btn_main_car_light_close.setPressMode(false);
		btn_main_car_light_close.setOnClickListener(this);
		btn_main_car_light_close.setTouchChecker(new BitmapTouchChecker(this).setTouchCheckerBitmap(R.drawable.main_car_light_close));

		IrregularButton btn_main_car_door_unlock = (IrregularButton) findViewById(R.id.btn_main_car_door_unlock);
		btn_main_car_door_unlock.setResId(R.drawable.selector_btn_main_car_door_unlock);
		btn_main_car_door_unlock.setPressMode(false);
		btn_main_car_door_unlock.setOnClickListener(this);
		btn_main_car_door_unlock.setTouchChecker(new BitmapTouchChecker(this).setTouchCheckerBitmap(R.drawable.main_car_door_unlock));

		IrregularButton btn_main_car_door_lock = (IrregularButton) findViewById(R.id.btn_main_car_door_lock);
		btn_main_car_door_lock.setResId(R.drawable.selector_btn_main_car_door_lock);
		btn_main_car_door_lock.setPressMode(false);
		btn_main_car_door_lock.setOnClickListener(this);
		btn_main_car_door_lock.setTouchChecker(new BitmapTouchChecker(this).setTouchCheckerBitmap(R.drawable.main_car_door_lock));

		IrregularButton btn_main_car_whistle_close = (IrregularButton) findViewById(R.id.btn_main_car_whistle_close);
		btn_main_car_whistle_close.setResId(R.drawable.selector_btn_main_car_whistle_close);
		btn_main_car_whistle_close.setPressMode(false);
		btn_main_car_whistle_close.setOnClickListener(this);
		btn_main_car_whistle_close.setTouchChecker(new BitmapTouchChecker(this).setTouchCheckerBitmap(R.drawable.main_car_whistle_close));

		IrregularButton btn_main_car_whistle_open = (IrregularButton) findViewById(R.id.btn_main_car_whistle_open);
		btn_main_car_whistle_open.setResId(R.drawable.selector_btn_main_car_whistle_open);
		btn_main_car_whistle_open.setPressMode(false);
		btn_main_car_whistle_open.setOnClickListener(this);
		btn_main_car_whistle_open.setTouchChecker(new BitmapTouchChecker(this).setTouchCheckerBitmap(R.drawable.main_car_whistle_open));

		IrregularButton btn_main_quit = (IrregularButton) findViewById(R.id.btn_main_quit);
		btn_main_quit.setOnClickListener(this);
		btn_main_quit.setTouchChecker(new BitmapTouchChecker(this).setTouchCheckerBitmap(R.drawable.main_quit));

		// Created before any button can be clicked, because both the handler and ControlCarOptReq
		// write to it.
		mDialogDebugInfo = new DialogDebugInfo(this);

		mMyCarList = new MyCarList(this);

		mIntentMsgService = new Intent(this, ReceiveSocketMessageService.class);

		// 发送车机操作返回结果对象
		mControlCar = new ControlCar(this);
		// The listener is attached before any request can be sent, so no onSuccess or onFail
		// result is missed.
		mControlCar.setReqResultListener(mOnControlCarListener);

		// 广播初始化
		mMsgContentReceiver = new MsgContentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_broadcast_msg_content");
		// From API 33 the flag form is used, so the receiver does not accept broadcasts from other
		// apps; older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMsgContentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMsgContentReceiver, filter);
		}
	}

	/**
	 * 广播接收者
	 */
	class MsgContentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter holds one action, so the equality check passes for every delivery through
			// this registration.
			String action = intent.getAction();
			Log.i(TAG, "MsgContentReceiver");
			if (action.equals("action_broadcast_msg_content")) {
				Bundle bundle = intent.getExtras();
				if (bundle == null) {
					Log.i(TAG, "MsgContentReceiver bundle is null error");
					return;
				}

				// The payload is read from the "msg" extra; a missing bundle or a missing or wrong
				// extra is logged and dropped.
				MsgControlCar.MsgContent msgCon = (MsgControlCar.MsgContent) bundle.getParcelable("msg");
				if (msgCon == null) {
					Log.i(TAG, "MsgContentReceiver get msg error");
					return;
				}

				// GPS position replies are dropped here. Because this parse runs first, a type
				// that is not numeric throws before the "0" check below.
				if (Integer.valueOf(msgCon.getType()) == ControlCarConst.OPT_TYPE_GET_GPS_POS) {
					Log.i(TAG, "is gps pos info return");
					return;
				}

				// Only types other than "0" reach the handler, carrying the content object itself
				// as obj.
				if (!msgCon.getType().equals("0")) {
					Log.i(TAG, "MsgContentReceiver send data to handle");
					Message msg = Message.obtain();
					msg.what = MSG_HANDLER_GET_OPT_CAR;
					msg.obj = msgCon;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Clears any pressed button state left from before the screen was hidden, so no button
		// comes back drawn as pressed.
		IrregularButton.setPressUpAll();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases the touch checker cache, unregisters the receiver and stops the service started
		// in setControlObject.
		BitmapTouchChecker.cleanCache();
		if (mMsgContentReceiver != null) {
			unregisterReceiver(mMsgContentReceiver);
		}

		stopService(mIntentMsgService);
		super.onDestroy();
	}

	/**
	 * Id of the last command accepted by the server; each new successful request overwrites it, so
	 * only results for the latest command match in mHandler.
	 */
	private String mCommandId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens LbsActivity with the car number in the "carNumber" extra; without a bound car it
		// warns and releases the button instead.
		case R.id.btn_main_car_position:
			if ((mCarNumber == null) || (mCarNumber.isEmpty())) {
				IrregularButton.setPressUpAll();
				mToastLayout.makeText(
								R.string.lbs_my_car_list_error_no_bind,
								ToastLayout.ShowType.WARNING).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LbsActivity.class);
				intent.putExtra("carNumber", mCarNumber);
				startActivity(intent);
			}
			break;
		case R.id.btn_main_car_light_open:
			ControlCarOptReq(ControlCarConst.OPT_TYPE_LIGHT, ControlCarConst.OPT_CONTENT_OPEN,
					(IrregularButton) v);
			break;
		case R.id.btn_main_car_light_close:
			ControlCarOptReq(ControlCarConst.OPT_TYPE_LIGHT, ControlCarConst.OPT_CONTENT_CLOSE,
					(IrregularButton) v);
			break;
		case R.id.btn_main_car_door_unlock:
			ControlCarOptReq(ControlCarConst.OPT_TYPE_LOCK_DOOR, ControlCarConst.OPT_CONTENT_OPEN,
					(IrregularButton) v);
			break;
		case R.id.btn_main_car_door_lock:
			ControlCarOptReq(ControlCarConst.OPT_TYPE_LOCK_DOOR, ControlCarConst.OPT_CONTENT_CLOSE,
					(IrregularButton) v);
			break;
		case R.id.btn_main_car_whistle_close:
			ControlCarOptReq(ControlCarConst.OPT_TYPE_WHISTLE, ControlCarConst.OPT_CONTENT_CLOSE,
					(IrregularButton) v);
			break;
		case R.id.btn_main_car_whistle_open:
			ControlCarOptReq(ControlCarConst.OPT_TYPE_WHISTLE, ControlCarConst.OPT_CONTENT_OPEN,
					(IrregularButton) v);
			break;
		// Clears the login flag, opens LoginActivity and finishes this screen, so onDestroy then
		// stops the message service.
		case R.id.btn_main_quit:
			GlobSharedPreference.setIsLogin(false);
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			
			this.finish();
			break;
		}
	}

	/**
	 * 车机操作请求
	 * 
	 * @param operateType
	 *            操作类型（1车门，2灯光，3喇叭）
	 * @param operateContent
	 *            操作内容（1开，2关）
	 * @param btn
	 *            被点击的按钮
	 */
	private void ControlCarOptReq(final int operateType,
			final int operateContent, IrregularButton btn) {
		// No bound car: nothing is sent, and buttons are released so the tapped one does not stay
		// pressed.
		if ((mCarNumber == null) || (mCarNumber.isEmpty())) {
			IrregularButton.setPressUpAll();
			mToastLayout.makeText(R.string.lbs_my_car_list_error_no_bind,
					ToastLayout.ShowType.WARNING).show();
			return;
		}
		// Closed by either callback of mOnControlCarListener.
		showLoadDialog(R.string.main_waitting);
		// Swaps the tapped button to the pressed drawable for its type and content; an unknown
		// type returns before any request is sent.
		switch (operateType) {
		case ControlCarConst.OPT_TYPE_LOCK_DOOR: // 1车门
			if (operateContent == ControlCarConst.OPT_CONTENT_OPEN) {
				btn.setImageResource(R.drawable.main_car_door_unlock_press);
			} else {
				btn.setImageResource(R.drawable.main_car_door_lock_press);
			}
			break;
		case ControlCarConst.OPT_TYPE_LIGHT: // 2灯光
			if (operateContent == ControlCarConst.OPT_CONTENT_OPEN) {
				btn.setImageResource(R.drawable.main_car_light_open_press);
			} else {
				btn.setImageResource(R.drawable.main_car_light_close_press);
			}
			break;
		case ControlCarConst.OPT_TYPE_WHISTLE: // 3 喇叭
			if (operateContent == ControlCarConst.OPT_CONTENT_OPEN) {
				btn.setImageResource(R.drawable.main_car_whistle_open_press);
			} else {
				btn.setImageResource(R.drawable.main_car_whistle_close_press);
			}
			break;
		default:
			return;
		}
		
		// The debug log is cleared per request, so it shows only this command's trace.
		mDialogDebugInfo.cleanLog();
		mDialogDebugInfo.show();
		
		mDialogDebugInfo.addLog("请求控制命令");
		
		// ControlCar takes car number, content and then type, which is a different order from this
		// method's own parameters; a non-null return string is added to the log.
		String strReq = mControlCar.ControlCarOptReq(mCarNumber, operateContent, operateType);
		if (strReq != null) {
			mDialogDebugInfo.addLog(strReq);
		}
	}

	/**
	 * Both callbacks release the buttons and close the loading dialog. Only onSuccess stores the
	 * command id that mHandler later matches against.
	 */
	private ControlCar.OnControlCarListener mOnControlCarListener = new ControlCar.OnControlCarListener() {
		
		@Override
		public void onSuccess(String commandId) {
			mCommandId = commandId;
			Log.i(TAG, "mCommandId:" + mCommandId);
			
			mDialogDebugInfo.addLog("请求控制命令成功 CarNumber:" + mCarNumber);
			mDialogDebugInfo.addLog("CommandId:" + mCommandId);
			
			IrregularButton.setPressUpAll();
			dismissLoadDialog();
			Toast.makeText(MainActivity.this, R.string.main_car_opt_send_sucess, Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onFail(String error) {
			IrregularButton.setPressUpAll();
			dismissLoadDialog();
			mDialogDebugInfo.addLog("请求控制命令失败");
            mToastLayout.makeText(error,ToastLayout.ShowType.WARNING).show();
		}
	};

	/**
	 * Builds the text in two parts: the action string chosen by content and type, then the result
	 * string. Example: content OPEN, type LIGHT, result SUCCESS gives main_car_opt_light_open
	 * followed by main_car_opt_success. Unknown values add nothing, a null msgCon gives "", and
	 * non-numeric fields throw NumberFormatException.
	 */
	private String getOptResultString(MsgControlCar.MsgContent msgCon) {
		String strResult = "";
		if (msgCon != null) {
			int nContent = Integer.valueOf(msgCon.getContent());
			int nType = Integer.valueOf(msgCon.getType());
			int nResult = Integer.valueOf(msgCon.getOperateResult());
			if (nContent == ControlCarConst.OPT_CONTENT_OPEN) {
				switch (nType) {
				case ControlCarConst.OPT_TYPE_LOCK_DOOR: // 1车门
					strResult += getString(R.string.main_car_opt_lock_open);
					break;
				case ControlCarConst.OPT_TYPE_LIGHT: // 2灯光
					strResult += getString(R.string.main_car_opt_light_open);
					break;
				case ControlCarConst.OPT_TYPE_WHISTLE: // 3 喇叭
					strResult += getString(R.string.main_car_opt_whistle_open);
					break;
				}
			} else if (nContent == ControlCarConst.OPT_CONTENT_CLOSE) {
				switch (nType) {
				case ControlCarConst.OPT_TYPE_LOCK_DOOR: // 1车门
					strResult += getString(R.string.main_car_opt_lock_close);
					break;
				case ControlCarConst.OPT_TYPE_LIGHT: // 2灯光
					strResult += getString(R.string.main_car_opt_light_close);
					break;
				case ControlCarConst.OPT_TYPE_WHISTLE: // 3 喇叭
					strResult += getString(R.string.main_car_opt_whistle_close);
					break;
				}
			}
			switch (nResult) {
			case ControlCarConst.OPT_RESULT_SUCCESS:
				strResult += getString(R.string.main_car_opt_success);
				break;
			case ControlCarConst.OPT_RESULT_FAILE:
				strResult += getString(R.string.main_car_opt_fail);
				break;
			}
		}
		return strResult;
	}

	/**
	 * 显示正在加载对话框
	 */
	protected void showLoadDialog() {
		// -1 is not a valid resource id, so the string_id > 0 check skips setMessage and the
		// dialog keeps whatever message it already had.
		showLoadDialog(-1);
	}

	/**
	 * 显示正在加载对话框
	 * 
	 * @param string_id
	 *            提示信息的字符串资源ID
	 */
	protected void showLoadDialog(int string_id) {
		// The dialog is created once and reused. While it is showing, a second call changes
		// nothing, not even the message.
		if (mProgressDialog == null) {
			mProgressDialog = new DialogLoading(this);
		}
		if (!mProgressDialog.isShowing()) {
			if (string_id > 0) {
				mProgressDialog.setMessage(string_id);
			}
			mProgressDialog.setCancelable(true);
			// An exception from show() is printed and ignored, so the caller carries on without
			// the dialog.
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭正在加载对话框
	 */
	protected void dismissLoadDialog() {
		// Does nothing before the first showLoadDialog call has created the dialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		long curTime = System.currentTimeMillis();
		// Press-twice-to-exit: a second press leaves when it comes before the prompt or while it
		// shows (from 300 ms after the first press, for Toast.LENGTH_SHORT's 2 s). mPressBackTime
		// starts at 0, so the first press always takes the else branch.
		if((curTime - mPressBackTime) <= 300 + 2000){
			// Drops a prompt still pending from the first press, so it does not appear after the
			// screen is left.
			mHandler.removeMessages(MSG_HANDLER_BACK);
			super.onBackPressed();
		}else{
			mPressBackTime = curTime;
			// The prompt is posted with a 300 ms delay, so it shows only when no quick second press
			// followed.
			mHandler.sendEmptyMessageDelayed(MSG_HANDLER_BACK, 300);
		}
	}
}
