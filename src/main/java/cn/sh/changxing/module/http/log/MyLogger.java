/*
 * Thin per-tag wrapper over android.util.Log; getLogger builds a new instance on every call, and
 * that instance holds only the tag.
 */
package cn.sh.changxing.module.http.log;

import android.util.Log;

/**
 * 按TAG输出日志（基于android.util.Log）
 */
public class MyLogger {

	private final String mTag;

	private MyLogger(String tag) {
		mTag = tag;
	}

	/**
	 * 获取指定TAG的日志对象
	 */
	public static MyLogger getLogger(String tag) {
		return new MyLogger(tag);
	}

	public void d(String msg) {
		Log.d(mTag, msg);
	}

	public void e(String msg) {
		Log.e(mTag, msg);
	}

	public void e(Throwable tr) {
		// The message line is String.valueOf(tr), and the full trace follows it.
		Log.e(mTag, String.valueOf(tr), tr);
	}

	/**
	 * 逐行输出堆栈
	 */
	public void e(StackTraceElement[] stackTrace) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : stackTrace) {
			// Each frame becomes its own tab-indented "at" line, like a normal stack trace.
			sb.append("\tat ").append(element).append('\n');
		}
		Log.e(mTag, sb.toString());
	}
}
