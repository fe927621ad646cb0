/*
 * Levels whose declaration order is the threshold order Log compares against; priority is the
 * value handed to android.util.Log.println.
 */
package cn.sh.changxing.module.socketchannel.log;

/**
 * 日志级别，由低到高
 */
public enum LogLevel {
	VERBOSE(android.util.Log.VERBOSE),
	INFO(android.util.Log.INFO),
	WARN(android.util.Log.WARN),
	ERROR(android.util.Log.ERROR);

	/**
	 * 对应 android.util.Log 的优先级
	 */
	final int priority;

	LogLevel(int priority) {
		this.priority = priority;
	}
}
