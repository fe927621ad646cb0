/*
 * Keeps a client message channel alive: a daemon thread registers over HTTP with a message web
 * service, opens a socket to the address in the returned ticket, does a connect handshake, then
 * reads messages until the connection fails, and retries after a pause. Outgoing messages are
 * added to a FIFO queue under a shared lock and written by a periodically scheduled runnable.
 * Records that expect a reply wait in a serial-keyed table until a response, a timeout runnable or
 * pause removes them. A heartbeat task counts checks the server has not answered and drops the
 * socket after a set number of them. The resume and pause methods start and stop the periodic
 * tasks around each connection attempt, and close expects open to have set the daemon.
 */
package cn.sh.changxing.module.socketchannel;

import android.util.SparseArray;

import cn.sh.changxing.module.http.utils.JsonUtils;
import cn.sh.changxing.module.socketchannel.data.SocketDataInputStream;
import cn.sh.changxing.module.socketchannel.http.SocketChannelJSONRequest;
import cn.sh.changxing.module.socketchannel.http.SocketChannelRequestData;
import cn.sh.changxing.module.socketchannel.http.SocketChannelResponseData;
import cn.sh.changxing.module.socketchannel.log.Log;
import cn.sh.changxing.module.socketchannel.message.SocketAliveInCheck;
import cn.sh.changxing.module.socketchannel.message.SocketAliveOutCheck;
import cn.sh.changxing.module.socketchannel.message.SocketConnectOutRequest;
import cn.sh.changxing.module.socketchannel.message.SocketMessage;
import cn.sh.changxing.module.socketchannel.message.SocketMessageInRequest;
import cn.sh.changxing.module.socketchannel.message.SocketMessageInResponse;
import cn.sh.changxing.module.socketchannel.message.SocketMessageOutRequest;
import cn.sh.changxing.module.socketchannel.message.SocketOutResponse;
import cn.sh.changxing.module.socketchannel.message.SocketResponse;
import cn.sh.changxing.module.socketchannel.util.Strings;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.SocketFactory;

/**
 * socket 适配器
 */
public class SocketChannelAdapt implements ISocketChannelAdapt {

	/**
	 * 发送队列中的消息
	 */
	protected final Runnable schedule = new Runnable() {

		// Drains the queue one record at a time until the queue is empty, no socket is published,
		// or a write fails; anything left waits for the next scheduled tick.
		public void run() {
			while (true) {
				MessageRecord record;
				// The record is only peeked here and is polled after the write returns, so
				// messages leave the queue in arrival order and only once written, or once a
				// failed write is reported to their callback.
				synchronized (lock) {
					// LinkedList 的特性，保持先收到先发
					record = queues.peek();
				}

				// A null socket means no handshake has completed yet, so records stay queued for a
				// later connection.
				if (record == null || socket == null) {
					break;
				}

				try {
					if (Log.v.isLoggable(this)) {
						Log.v.format(
								this,
								"send message(data : {}) to socket channel",
								Strings.toJSONString(record.message));
					}
					// 发送消息
					OutputStream os = socket.getOutputStream();
					// The lock is held for the whole frame so that another writer locking the same
					// stream object cannot interleave its bytes with this message.
					synchronized (os) {
						SocketMessage.write(os, record.message);
					}
					// 移除发送成功的记录
					synchronized (lock) {
						// The record leaves the queue only after a successful write; a record with
						// a callback moves into sents, keyed by serial, to wait for its
						// SocketOutResponse.
						queues.poll();

						if (record.callback != null) {
							sents.put(record.message.getSerial(), record);
						}
					}
					// One timeout check is scheduled per sent record with a callback; if the
					// response arrives first, the check finds nothing in sents and does nothing,
					// and isInSchedule lets pause cancel it.
					if (record.runnable != null) {
						manage.threads.schedule(record.runnable, argument
								.getMessageSentTimeOut(),
								TimeUnit.SECONDS);
						record.isInSchedule = true;
					}
				} catch (IOException e) {
					// 发送失败
					Log.e.format(
							this,
							e,
							"send message(data : {}) failed",
							Strings.toJSONString(record.message));

					// A record with a callback is dropped and reported through onException; a
					// record without one, such as an acknowledgement, stays at the head and is
					// retried on the next tick.
					if (record.callback != null) {
						synchronized (lock) {
							queues.remove(record);
						}
						record.callback.onException(e);
					}
					break;
				}
			}
		}

	};
	/**
	 * 心跳检测
	 */
	protected final Runnable aliveOutCheck = new Runnable() {
		// The alives counter holds checks sent since the last server heartbeat; with a repeat
		// limit of 3, the fourth tick sees 3 >= 3 and closes the socket, which makes the daemon's
		// blocking read fail and start a reconnect.
		public void run() {
			if (socket != null) {
				if (alives.get() >= argument.getAliveCheckRepeat()) {
					Log.e
							.format(
									this,
									"heartbeat check failed for repeated over {} times, reset socket connection",
									argument.getAliveCheckRepeat());

					closeSocketChannel(socket);
				}

				SocketAliveOutCheck check = new SocketAliveOutCheck();
				if (Log.v.isLoggable(this)) {
					Log.v
							.format(
									this,
									"send heartbeat(data : {}, repeat : {}) to socket channel",
									Strings.toJSONString(check),
									alives.get());
				}

				try {
					OutputStream os = socket.getOutputStream();
					synchronized (os) {
						SocketMessage.write(os, check);
					}
					// Counted only after a successful write, so failed sends do not push toward a
					// reset.
					alives.incrementAndGet();
				} catch (IOException e) {
					Log.e.format(this, e,
							"send heartbeat(data : {}) failed", Strings
									.toJSONString(check));
				}
			}
		}
	};
	/**
	 * Wraps statistics() in a fixed instance so the same object can be scheduled by resume and
	 * removed by pause.
	 */
	protected final Runnable statistics = new Runnable() {
		public void run() {
			statistics();
		}
	};
	protected final SocketChannelManage manage;
	protected final SocketChannel channel;
	/**
	 * Set by open and read by the daemon and every scheduled task.
	 */
	protected volatile SocketChannelArgument argument;
	protected volatile Thread daemon;
	/**
	 * Non-null only from a successful handshake until that session ends; the writer and heartbeat
	 * tasks use it to decide whether to write.
	 */
	protected volatile Socket socket;
	protected volatile ISocketChannelMessageReceiveCallback receiveCallback;
	/**
	 * Guards both queues and sents; every read or change of either happens inside it.
	 */
	protected final Object lock;
	protected final LinkedList<MessageRecord> queues;
	/**
	 * Records written with a callback and awaiting a response, keyed by message serial; a repeated
	 * serial replaces the earlier record.
	 */
	protected final SparseArray<MessageRecord> sents;
	/**
	 * 未确认的心跳次数
	 */
	protected volatile AtomicInteger alives;

	/**
	 *
	 * @param manage 线程管理器
	 * @param channel socket请求数据
	 */
	public SocketChannelAdapt(SocketChannelManage manage,
			SocketChannel channel) {
		lock = new Object();
		queues = new LinkedList<MessageRecord>();
		sents = new SparseArray<MessageRecord>();
		alives = new AtomicInteger(0);
		this.manage = manage;
		this.channel = channel;
	}

	/**
	 * Each call stores the argument and starts a new daemon that loops: resume tasks, register,
	 * connect, read until failure, pause, sleep, and repeat until interrupted.
	 */
	public void open(final SocketChannelArgument argument) {
		this.argument = argument;
		daemon = new Thread(new Runnable() {

			public void run() {
				try {
					if (Log.v.isLoggable(this)) {
						Log.v.format(this, "daemon(thread : {}) started",
								Thread.currentThread().getName());
					}
					// 设置网络请求
					Network network = new BasicNetwork(new HurlStack());
					while (true) {
						// 启动定时任务
						resume();

						SocketChannelTicket ticket = null;
						try {
							// 构造请求数据
							SocketChannelRequestData params = channel.build();
							if (Log.v.isLoggable(this)) {
							   Log.v.format(this, 
							       "send request(url : {}, data : {}) to message web service", 
							       channel.url, Strings.toJSONString(params));
							}
							// 发送请求
							NetworkResponse response = network
									.performRequest(new SocketChannelJSONRequest<SocketChannelRequestData>(
											channel.url, params, null, null));
							String body = (response.data == null ? null : 
							    new String(response.data, channel.charset));
							if (Log.v.isLoggable(this)) {
							   Log.v.format(this, 
							       "receive response(status : {}, data : {}) from message web service", 
							       response.statusCode, body);
							}
							
							// Only status 200 yields a ticket; any other status or any exception
							// leaves ticket null and falls through to the retry wait.
							if (response.statusCode == 200) {
								ticket = new SocketChannelTicket(JsonUtils
										.fromJson(body,
												SocketChannelResponseData.class));
							}
						} catch (Exception e) {
							Log.e.format(this, e,
									"communicate with message web service failed");	
						}

						if (ticket != null && ticket.result != null) {
							// A result of 0 is the only value that leads to a socket connection;
							// other results go straight to the retry wait.
							if (ticket.result == 0) {
							    if (Log.v.isLoggable(this)) {
								  Log.v.format(
									this,
									"register socket channel(ticket : {}) success",
									Strings.toJSONString(ticket));
							    }
								
								Socket socket = null;
								// The labeled block lets a failed handshake jump to finally, which
								// closes the socket without ever publishing it.
								session: try {
									// 创建客户端Socket对象
									socket = SocketFactory.getDefault()
											.createSocket();
									// The timeout setting is in seconds and is converted to
									// milliseconds, so 10 becomes 10000.
									socket
											.connect(
													ticket.address,
													argument
															.getSocketConnectTimeOut() * 1000);
									
									// 握手
									SocketDataInputStream in = new SocketDataInputStream(
											socket.getInputStream(),
											new byte[argument
													.getMessageReceiveBufferSize()]);
									OutputStream out = socket
											.getOutputStream();

									if (SocketChannelResultCode.SUCCESS != connect(in,
											out, ticket)) {
										break session;
									}
									Log.i.message(this, "socket channel online");
									// Published only after the handshake, so the writer and
									// heartbeat tasks never write before the connect response has
									// been read.
									SocketChannelAdapt.this.socket = socket;
									// 握手成功
									while (true) {
										SocketMessage message = SocketMessage
												.read(in);
										if (Log.v.isLoggable(this)) {
											Log.v
													.format(
													    this,
														"receive message(data : {}) from socket channel",
														Strings
																.toJSONString(message));
										}
										if (message instanceof SocketAliveInCheck/*heartbeat*/) {
											
										    // Any heartbeat from the server clears the count of
										    // unanswered checks.
										    alives.set(0);
										    if (Log.v.isLoggable(this)) {
                                                Log.v
                                                    .format(
                                                        this,
                                                        "heartbeat(data : {}) confirmed, repeat reset",
                                                        Strings
                                                                .toJSONString(message));
                                            }
										    
										} else if (message instanceof SocketOutResponse/*response*/) {

											MessageRecord record;
											// Get and delete happen under one lock, so this
											// response and the timeout runnable cannot both claim
											// the record; whichever finds it first fires the
											// callback once.
											synchronized (lock) {
												record = sents
														.get(message
																.getSerial());
												sents.delete(message
														.getSerial());
											}
											// Null when the record already timed out, was
											// cancelled by pause, or never had a callback.
											if (record == null) {
                                                Log.w.format(
                                                    this, 
                                                    "unexpected response(data : {})",
                                                    Strings
                                                            .toJSONString(message));
												
                                            } else {
                                                if (Log.v.isLoggable(this)) {
                                                    Log.v.format(this, 
                                                        "response(data : {}) confirmed",
                                                        Strings.toJSONString(message));
                                                }
												record.callback
														.onDone(translateResultCode(((SocketOutResponse) message)
																.getCode()));
											}

										} 
										else if (message instanceof SocketMessageInRequest /*receive from server*/) { 
										    
										   if (Log.v.isLoggable(this)) {
	                                            Log.v.format(this, 
	                                                "request(data : {}) confirmed",
	                                                Strings.toJSONString(message));
	                                        }
											// The acknowledgement is queued only when a receive
											// callback is set; it carries no callback, so it never
											// enters sents.
											if (receiveCallback != null) {
												receiveCallback
														.onMessage(((SocketMessageInRequest) message)
																.getMessage(channel.charset));

												// send response
												queue(
													new MessageRecord(new SocketMessageInResponse(SocketResponse.ResponseType.MESSAGE_IN,
														message.getSerial(), 
														SocketResponse.Code.SUCCESS), 
													null));
											}
										} else {
										   Log.w.format(this, 
										       "unknown message(data : {})",
										       Strings.toJSONString(message));
										}
									}
								} catch (IOException e) {
									Log.e.format(this, e, 
									    "communicate with socket channel failed");
								} finally {
									// Cleared before closing so the scheduled tasks stop writing
									// to this socket.
									SocketChannelAdapt.this.socket = null;
									closeSocketChannel(socket);
								}
							}
						}

						// 暂停定时任务，等待后重新建立连接
						pause(false/*remain queue*/);
						if (Log.v.isLoggable(this)) {
							Log.v
									.format(
											this,
											"wait {} seconds to rebuild communication",
											argument.getDaemonRetryPeriod());
						}

						// The retry period is in seconds; an interrupt during this sleep throws
						// InterruptedException and ends the daemon.
						Thread.sleep(argument.getDaemonRetryPeriod()*1000);
						closeSocketChannel(SocketChannelAdapt.this.socket);
					}
				} catch (InterruptedException e) {
					if (Log.v.isLoggable(this)) {
						Log.v.format(this, "daemon(thread : {}) interrupted",
								Thread.currentThread().getName());
					}
				} finally {
					closeSocketChannel(socket);
				}

				if (Log.v.isLoggable(this)) {
					Log.v.format(this, "daemon(thread : {}) stopped",
							Thread.currentThread().getName());
				}

			}
		});
		daemon.start();
	}

	/**
	 * Schedules the writer, heartbeat and statistics tasks with no initial delay and resets the
	 * heartbeat count; each loop pass calls it once, matched by one pause.
	 */
	protected void resume() {
		manage.threads.scheduleAtFixedRate(this.schedule,
				0,
				argument.getMessageSendQueueCheckPeriod(),
				TimeUnit.SECONDS);
		manage.threads.scheduleAtFixedRate(this.aliveOutCheck,
				0,
				argument.getAliveCheckPeriod(),
				TimeUnit.SECONDS);
		manage.threads.scheduleAtFixedRate(this.statistics,
				0,
				argument.getStatisticsPrintPeriod(),
				TimeUnit.SECONDS);

		alives.set(0);
	}

	/**
	 * Removes the three periodic tasks by the same instances resume scheduled, then cancels
	 * waiting records, and queued ones too when clearQueues is true.
	 */
	protected void pause(boolean clearQueues) {
		manage.threads.remove(statistics);
		manage.threads.remove(aliveOutCheck);
		manage.threads.remove(schedule);

		List<MessageRecord> records = new ArrayList<MessageRecord>();
		synchronized (lock) {
			// The snapshot is taken under the lock, while callbacks run after it is released.
			for (int i = 0; i < sents.size(); i++) {
				MessageRecord record = sents.get(sents.keyAt(i));
				records.add(record);
			}
			sents.clear();

			if (clearQueues) {
				records.addAll(queues);
				queues.clear();
			}
		}

		for (MessageRecord record : records) {
			// Removing the pending timeout check keeps onTimeOut from firing after onCancelled.
			if (record.isInSchedule) {
				manage.threads.remove(record.runnable);
			}
			if (record.callback != null) {
				record.callback.onCancelled();
			}
		}

		statistics();
	}
	
	/**
     * 关闭socket
     */
    private void closeSocketChannel(Socket sock) {
        // A null socket is ignored and close errors are dropped; the offline message is logged
        // only when there was a socket.
        if (sock != null) {
            try {
                sock.close();
            } catch (IOException e) {
            }
            
            Log.i.message(this, "socket channel offline");
        }
    }

	/**
	 * Cancels every pending callback, interrupts the daemon, and closes the socket so a blocked
	 * read throws; the daemon then reaches its sleep, where the interrupt ends it.
	 */
	public void close() {
		pause(true);
		daemon.interrupt();
		closeSocketChannel(this.socket);
	}

	/**
	 * Both sizes are read under the lock so the logged pair is one consistent snapshot; nothing is
	 * computed unless verbose logging is on.
	 */
	protected void statistics() {
		if (Log.v.isLoggable(this)) {
			int queueSize, waits;
			synchronized (lock) {
				queueSize = queues.size();
				waits = sents.size();
			}
			Log.v.format(this, "statistics : queue({}), wait({}), alive({})",
					queueSize, waits, alives.get());
		}
	}

	/**
	 * Runs on the daemon before the socket is published; it writes one connect request built from
	 * the ticket id, token and terminal and reads exactly one message as the reply, mapping a null
	 * or non-SocketResponse reply to FAILURE_UNKNOWN.
	 */
	protected SocketChannelResultCode connect(
	    SocketDataInputStream in, 
	    OutputStream out,
		SocketChannelTicket ticket) throws IOException {
		
		SocketConnectOutRequest message = new SocketConnectOutRequest(
				ticket.id, ticket.token, channel.terminal);
		if (Log.v.isLoggable(this)) {
			Log.v.format(this, "send connect request(data : {}) to socket channel", 
			    Strings.toJSONString(message));
		}
		synchronized (out) {
			SocketMessage.write(out, message);
		}

		SocketMessage response = SocketMessage.read(in);
		if (Log.v.isLoggable(this)) {
		    Log.v.format(this, "receive connect response(data : {}) from socket channel", 
                Strings.toJSONString(response));
		}
		
		return translateResultCode((response == null || !(response instanceof SocketResponse) ? 
		    null : ((SocketResponse) response).getCode()));
	}

	/**
	 * Only enqueues; the write happens on a later writer tick once a connection is up, and the
	 * request's third argument is true exactly when no callback is given.
	 */
	public void sendMessage(final String message,
			final ISocketChannelMessageSendCallback callback) {
	    
		queue(new MessageRecord(new SocketMessageOutRequest(Charset
				.forName(channel.charset), message, callback == null), callback));
	}

	protected void queue(MessageRecord record) {
		synchronized (lock) {
			queues.add(record);
		}
	}

	public void setSocketMessageReceiveCallback(
			ISocketChannelMessageReceiveCallback callback) {
		this.receiveCallback = callback;
	}

	/**
	 * Built with the message serial captured up front, a timeout runnable exists only for records
	 * with a callback.
	 */
	protected class MessageRecord {
		SocketMessage message;
		ISocketChannelMessageSendCallback callback;
		ResponseTimeOutCheckRunnable runnable;
		volatile boolean isInSchedule = false;

		MessageRecord(SocketMessage message,
				ISocketChannelMessageSendCallback callback) {
			this.message = message;
			this.callback = callback;
			this.runnable = (callback == null ? null
					: new ResponseTimeOutCheckRunnable(
							message.getSerial()));
		}
	}

	/**
	 * Fires for one serial: when the record is still in sents it is removed and told onTimeOut,
	 * and when a response or pause already removed it nothing happens.
	 */
	protected class ResponseTimeOutCheckRunnable implements Runnable {

		protected final int serial;

		public ResponseTimeOutCheckRunnable(int serial) {
			this.serial = serial;
		}

		public void run() {
			MessageRecord record;
			synchronized (lock) {
				record = sents.get(serial);

				sents.delete(serial);
			}

			if (record != null) {
				record.callback.onTimeOut();
			}
		}
	}

	/**
	 * 转换错误码
	 */
	protected SocketChannelResultCode translateResultCode(SocketResponse.Code code) {
		// Null and any unlisted code stay FAILURE_UNKNOWN; FAILURE_ALREADY_CONNECTED counts as
		// SUCCESS, so a handshake getting that code still brings the channel online.
		SocketChannelResultCode res = SocketChannelResultCode.FAILURE_UNKNOWN;
		if(code != null){
		    switch (code) {
		        case FAILURE_WRONG_CONNECT:
                case FAILURE_WRONG_CHANNEL_ID:
                case FAILURE_NOT_CONNECTED:
                    res = SocketChannelResultCode.FAILURE_CONNECTION;
                    break;
                    
                case FAILURE_DATABASE_UPDATE:
                case FAILURE_DATABASE_QUERY:
                    res = SocketChannelResultCode.FAILURE_SERVER;
                    break;
                case SUCCESS:
                case FAILURE_ALREADY_CONNECTED:
                    res = SocketChannelResultCode.SUCCESS;
                    break;
                default:
                    break;
		    }
		}

		return res;
	}

}
