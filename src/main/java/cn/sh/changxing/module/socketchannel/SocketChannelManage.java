/*
 * Owns a two-thread scheduled pool that every channel it creates shares, plus the list of those
 * channels. start() must run before the pool is needed, since create() opens the channel at once;
 * stop() closes every channel and then shuts the pool down. The nested Threads pool remembers the
 * original Runnable behind each scheduled task, so that remove(Runnable) can cancel every run of
 * it.
 */
package cn.sh.changxing.module.socketchannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * socket 通道管理：定时任务线程池和创建的通道
 */
public class SocketChannelManage {

	private static final int THREAD_POOL_SIZE = 2;

	/**
	 * 通道的定时任务（发送队列、心跳、统计、回应超时），start 时创建
	 */
	protected volatile ScheduledThreadPoolExecutor threads;
	protected final List<SocketChannelAdapt> adapts = new ArrayList<SocketChannelAdapt>();

	public void start() {
		// Each call builds a new pool and replaces the field; volatile lets the channel threads
		// see the new reference.
		threads = new Threads(THREAD_POOL_SIZE);
	}

	/**
	 * 关闭创建的通道并停止线程池
	 */
	public void stop() {
		List<SocketChannelAdapt> list;
		synchronized (adapts) {
			// Copying and clearing under the lock, then closing outside it, keeps adapt.close()
			// from running while the lock is held.
			list = new ArrayList<SocketChannelAdapt>(adapts);
			adapts.clear();
		}
		for (SocketChannelAdapt adapt : list) {
			adapt.close();
		}
		// Null when start() was never called.
		if (threads != null) {
			threads.shutdownNow();
		}
	}

	/**
	 * 创建并打开通道
	 */
	public SocketChannelAdapt create(SocketChannel channel,
			SocketChannelArgument argument) {
		SocketChannelAdapt adapt = new SocketChannelAdapt(this, channel);
		synchronized (adapts) {
			adapts.add(adapt);
		}
		adapt.open(argument);
		return adapt;
	}

	/**
	 * ScheduledThreadPoolExecutor 的队列里保存的是包装后的任务，remove(Runnable) 找不到原任务；
	 * 这里记录每个任务对应的原 Runnable，remove 时取消它们（运行中的周期任务不再重复）。
	 * 停止后提交的任务被丢弃。
	 */
	private static class Threads extends ScheduledThreadPoolExecutor {

		private final Map<Future<?>, Runnable> tasks = new HashMap<Future<?>, Runnable>();

		Threads(int corePoolSize) {
			super(corePoolSize, new ThreadPoolExecutor.DiscardPolicy());
			// Cancelled tasks leave the work queue at once instead of waiting there until their
			// scheduled time.
			setRemoveOnCancelPolicy(true);
		}

		@Override
		protected <V> RunnableScheduledFuture<V> decorateTask(
				Runnable runnable, RunnableScheduledFuture<V> task) {
			synchronized (tasks) {
				tasks.put(task, runnable);
			}
			return task;
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
			// A periodic task is not done after a normal run, so its entry stays until it is
			// cancelled; one-shot tasks drop out here.
			if (((Future<?>) r).isDone()) {
				synchronized (tasks) {
					tasks.remove(r);
				}
			}
		}

		@Override
		public boolean remove(Runnable task) {
			List<Future<?>> futures = new ArrayList<Future<?>>();
			synchronized (tasks) {
				Iterator<Map.Entry<Future<?>, Runnable>> it = tasks.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Future<?>, Runnable> entry = it.next();
					// Matching is by identity, so the same Runnable scheduled twice yields two
					// futures, and both get cancelled.
					if (entry.getValue() == task) {
						futures.add(entry.getKey());
						it.remove();
					}
				}
			}
			if (futures.isEmpty()) {
				// 包装后的任务本身（取消时线程池内部调用）
				return super.remove(task);
			}
			// cancel(false) lets a run already in progress finish but stops any further repeats;
			// these cancels run after the tasks lock is released.
			for (Future<?> future : futures) {
				future.cancel(false);
			}
			return true;
		}
	}
}
