/*
 * Maps the pushed JSON shown above: the outer object holds only msgContent, whose four fields all
 * arrive as strings. MsgContent is Parcelable so it can ride in a broadcast Intent. writeToParcel
 * and the private Parcel constructor must use the same field order, or values end up in the wrong
 * fields.
 */
package cn.sh.changxing.ct.zna.mobile.message.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送的车机操作结果消息
 * JSON：{"msgContent":{"commandId":"12","type":"2","content":"1","operateResult":"1"}}
 */
public class MsgControlCar {

	private MsgContent msgContent;

	public MsgContent getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(MsgContent msgContent) {
		this.msgContent = msgContent;
	}

	/**
	 * 消息内容，通过广播传给界面
	 */
	public static class MsgContent implements Parcelable {

		/**
		 * 命令id
		 */
		private String commandId;
		/**
		 * 操作类型：0位置 1车门 2灯光 3喇叭
		 */
		private String type;
		/**
		 * 操作内容：1开 2关
		 */
		private String content;
		/**
		 * 操作结果：1成功；位置时为"0:lon,lat,time"
		 */
		private String operateResult;

		/**
		 * A public no-argument constructor, kept alongside the private Parcel one.
		 */
		public MsgContent() {
		}

		/**
		 * Reads the fields in the order writeToParcel writes them: commandId, type, content,
		 * operateResult.
		 */
		private MsgContent(Parcel in) {
			commandId = in.readString();
			type = in.readString();
			content = in.readString();
			operateResult = in.readString();
		}

		public String getCommandId() {
			return commandId;
		}

		public void setCommandId(String commandId) {
			this.commandId = commandId;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getOperateResult() {
			return operateResult;
		}

		public void setOperateResult(String operateResult) {
			this.operateResult = operateResult;
		}

		@Override
		public int describeContents() {
			// Returns 0 because the parcel carries no file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(commandId);
			dest.writeString(type);
			dest.writeString(content);
			dest.writeString(operateResult);
		}

		/**
		 * Android looks up a static field with exactly the name CREATOR to rebuild MsgContent from
		 * a parcel.
		 */
		public static final Parcelable.Creator<MsgContent> CREATOR = new Parcelable.Creator<MsgContent>() {

			@Override
			public MsgContent createFromParcel(Parcel in) {
				return new MsgContent(in);
			}

			@Override
			public MsgContent[] newArray(int size) {
				return new MsgContent[size];
			}
		};
	}
}
