/*
 * Runs on the IntentService worker thread once per pushed message. It parses the jsonData extra
 * into MsgControlCar and broadcasts its MsgContent. A message that fails to parse is logged and
 * dropped, with no broadcast.
 */
package cn.sh.changxing.ct.zna.mobile.message.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import cn.sh.changxing.ct.zna.mobile.message.service.entity.MsgControlCar;
import cn.sh.changxing.module.http.utils.JsonUtils;

/**
 * @Description : 解析推送的消息（extra "jsonData"），以应用内广播发给界面
 * @className MessageUpDateIntentService
 */
public class MessageUpDateIntentService extends IntentService {

	private String TAG = getClass().getSimpleName();

	public MessageUpDateIntentService() {
		super("MessageUpDateIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String jsonData = intent.getStringExtra("jsonData");
		MsgControlCar msgControlCar;
		try {
			msgControlCar = JsonUtils.fromJson(jsonData, MsgControlCar.class);
		} catch (Exception e) {
			Log.e(TAG, "parse message failed: " + jsonData, e);
			return;
		}

		// 广播消息内容（MainActivity、MapViewFragment 接收）
		Intent broadcast = new Intent("action_broadcast_msg_content");
		// Setting the package limits delivery to receivers inside this app.
		broadcast.setPackage(getPackageName());
		// MsgContent is Parcelable, which lets it travel as an Intent extra.
		broadcast.putExtra("msg", msgControlCar.getMsgContent());
		sendBroadcast(broadcast);
	}
}
