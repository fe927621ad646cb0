/*
 * Leveled logger with one shared instance per level and a single process-wide threshold. Each call
 * first checks its instance's level against the threshold, then fills the "{}" placeholders,
 * appends any exception trace, and prints under a tag taken from the source object's class.
 */
package cn.sh.changxing.module.socketchannel.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * socket 通道模块的日志，输出到 android.util.Log。
 * 低于当前级别（默认 INFO）的日志不输出；tag 为来源对象的类名。
 */
public class Log {

	public static final Log v = new Log(LogLevel.VERBOSE);
	public static final Log i = new Log(LogLevel.INFO);
	public static final Log w = new Log(LogLevel.WARN);
	public static final Log e = new Log(LogLevel.ERROR);

	/**
	 * Volatile, so a level set by setLevelByContext on one thread applies on every logging thread.
	 */
	private static volatile LogLevel level = LogLevel.INFO;

	private final LogLevel self;

	private Log(LogLevel self) {
		this.self = self;
	}

	/**
	 * 按应用是否可调试设置日志级别
	 *
	 * @param debug 可调试时的级别
	 * @param release 不可调试时的级别
	 */
	public static void setLevelByContext(Context context, LogLevel debug,
			LogLevel release) {
		boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		level = (debuggable ? debug : release);
	}

	public boolean isLoggable(Object source) {
		// Compares by enum order: with the threshold at INFO, Log.v is dropped and Log.w is
		// printed.
		return self.compareTo(level) >= 0;
	}

	/**
	 * 输出日志，pattern 中的 {} 依次替换为 args
	 */
	public void format(Object source, String pattern, Object... args) {
		format(source, (Throwable) null, pattern, args);
	}

	/**
	 * 输出日志和异常，pattern 中的 {} 依次替换为 args
	 */
	public void format(Object source, Throwable t, String pattern,
			Object... args) {
		if (!isLoggable(source)) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int index = 0;
		int found;
		// Placeholders are filled left to right; extra args are ignored and unfilled "{}" stay
		// literal, so "a {} b {}" with the single arg 1 gives "a 1 b {}".
		while (index < args.length && (found = pattern.indexOf("{}", start)) >= 0) {
			sb.append(pattern, start, found).append(args[index++]);
			start = found + 2;
		}
		sb.append(pattern, start, pattern.length());
		print(source, t, sb.toString());
	}

	public void message(Object source, String message) {
		if (isLoggable(source)) {
			print(source, null, message);
		}
	}

	private void print(Object source, Throwable t, String message) {
		if (t != null) {
			message = message + '\n' + android.util.Log.getStackTraceString(t);
		}
		android.util.Log.println(self.priority, tag(source), message);
	}

	/**
	 * 来源对象的类名，匿名/内部类取外部类名
	 */
	private static String tag(Object source) {
		String name = source.getClass().getName();
		// For "x.y.Foo$1" this strips the package to give "Foo$1", and the next step cuts the
		// inner suffix to give "Foo"; a name that starts with '$' is kept whole.
		name = name.substring(name.lastIndexOf('.') + 1);
		int inner = name.indexOf('$');
		return (inner > 0 ? name.substring(0, inner) : name);
	}
}
