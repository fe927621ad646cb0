// A stand-in for the TSP server's push channel, for tests and the start only.
package cn.sh.changxing.stub.tsp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import cn.sh.changxing.module.socketchannel.data.SocketDataInputStream;
import cn.sh.changxing.module.socketchannel.http.SocketChannelRequestData;
import cn.sh.changxing.module.socketchannel.http.SocketChannelResponseData;
import cn.sh.changxing.module.socketchannel.message.SocketAliveInCheck;
import cn.sh.changxing.module.socketchannel.message.SocketAliveOutCheck;
import cn.sh.changxing.module.socketchannel.message.SocketConnectOutRequest;
import cn.sh.changxing.module.socketchannel.message.SocketMessage;
import cn.sh.changxing.module.socketchannel.message.SocketMessageInRequest;
import cn.sh.changxing.module.socketchannel.message.SocketMessageOutRequest;
import cn.sh.changxing.module.socketchannel.message.SocketOutResponse;
import cn.sh.changxing.module.socketchannel.message.SocketResponse.Code;
import cn.sh.changxing.module.socketchannel.message.SocketResponse.ResponseType;

/**
 * The socket side of the push channel. register() hands out a channel (id, token) for an access
 * token; a client then connects with them and receives what push() sends to that access token.
 * One thread accepts, one thread per connection reads and answers.
 */
public class TspPushServer {

	private static final Charset CHARSET = Charset.forName("UTF-8");

	private final Object lock = new Object();
	/** channel id -> registration */
	private final Map<String, Registration> registrations = new HashMap<String, Registration>();
	/** connections that completed the handshake */
	private final List<Connection> connections = new ArrayList<Connection>();
	/** every open connection's socket and thread, closed and joined by stop() */
	private final List<Socket> sockets = new ArrayList<Socket>();
	private final List<Thread> threads = new ArrayList<Thread>();
	/** access token -> contents pushed while no channel was connected */
	private final Map<String, List<String>> pending = new HashMap<String, List<String>>();
	private final AtomicInteger ids = new AtomicInteger();

	private volatile boolean answerHeartbeats = true;
	private volatile boolean answerMessages = true;
	private volatile ServerSocket serverSocket;
	private volatile Thread acceptor;

	public TspPushServer() {
	}

	/**
	 * Binds a ServerSocket on 127.0.0.1 at a free port and starts accepting.
	 */
	public void start() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final ServerSocket server = serverSocket;
		acceptor = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = server.accept();
						Thread thread = new Thread(new Runnable() {
							public void run() {
								serve(socket);
							}
						}, "tsp-push-connection");
						thread.setDaemon(true);
						synchronized (lock) {
							sockets.add(socket);
							threads.add(thread);
						}
						thread.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "tsp-push-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/**
	 * Closes the server socket and every connection, and waits for the threads to end.
	 */
	public void stop() {
		close(serverSocket);
		List<Socket> open;
		List<Thread> running;
		try {
			if (acceptor != null) {
				acceptor.join();
			}
			synchronized (lock) {
				open = new ArrayList<Socket>(sockets);
				running = new ArrayList<Thread>(threads);
			}
			for (Socket socket : open) {
				close(socket);
			}
			for (Thread thread : running) {
				thread.join();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Answers a channel registration: result 0, this server's address, a new channel id and token.
	 * The channel is keyed by the access token the request carries.
	 */
	public SocketChannelResponseData register(SocketChannelRequestData request) {
		Registration registration = new Registration();
		registration.accessToken = request.getAccessToken();
		registration.token = UUID.randomUUID().toString();
		String id = String.valueOf(ids.incrementAndGet());
		synchronized (lock) {
			registrations.put(id, registration);
		}

		SocketChannelResponseData response = new SocketChannelResponseData();
		response.setResult(0);
		response.setHost(serverSocket.getInetAddress().getHostAddress());
		response.setPort(serverSocket.getLocalPort());
		response.setId(id);
		response.setToken(registration.token);
		return response;
	}

	/**
	 * Sends content to the channels connected with this access token; with none connected it is
	 * kept and sent once one connects.
	 */
	public void push(String accessToken, String content) {
		List<Connection> targets = new ArrayList<Connection>();
		synchronized (lock) {
			for (Connection connection : connections) {
				if (accessToken.equals(connection.accessToken)) {
					targets.add(connection);
				}
			}
			if (targets.isEmpty()) {
				keep(accessToken, content);
				return;
			}
		}

		boolean sent = false;
		for (Connection connection : targets) {
			try {
				connection.write(new SocketMessageInRequest(CHARSET, content));
				sent = true;
			} catch (IOException e) {
				close(connection.socket);
			}
		}
		if (!sent) {
			synchronized (lock) {
				keep(accessToken, content);
			}
		}
	}

	/**
	 * Test hook: false stops answering heartbeats, so the client resets its connection.
	 */
	public void setAnswerHeartbeats(boolean answer) {
		answerHeartbeats = answer;
	}

	/**
	 * Test hook: false stops answering the client's messages, so its sends time out.
	 */
	public void setAnswerMessages(boolean answer) {
		answerMessages = answer;
	}

	private void keep(String accessToken, String content) {
		List<String> contents = pending.get(accessToken);
		if (contents == null) {
			contents = new ArrayList<String>();
			pending.put(accessToken, contents);
		}
		contents.add(content);
	}

	/**
	 * One connection: the handshake, then heartbeats, messages and acknowledgements until it
	 * closes.
	 */
	private void serve(Socket socket) {
		Connection connection = null;
		try {
			connection = new Connection(socket);
			SocketDataInputStream in = new SocketDataInputStream(
					socket.getInputStream(), new byte[8192]);

			SocketMessage message = SocketMessage.read(in);
			if (!(message instanceof SocketConnectOutRequest)) {
				return;
			}
			SocketConnectOutRequest request = (SocketConnectOutRequest) message;
			Code code;
			// Answered under the lock, so that no push comes before the answer or the kept contents.
			synchronized (lock) {
				Registration registration = registrations.get(request.getId());
				if (registration == null) {
					code = Code.FAILURE_WRONG_CHANNEL_ID;
				} else if (!registration.token.equals(request.getToken())) {
					code = Code.FAILURE_WRONG_CONNECT;
				} else {
					code = Code.SUCCESS;
					connection.accessToken = registration.accessToken;
				}
				connection.write(new SocketOutResponse(ResponseType.CONNECT,
						request.getSerial(), code));
				if (code == Code.SUCCESS) {
					List<String> contents = pending.remove(connection.accessToken);
					if (contents != null) {
						for (String content : contents) {
							connection.write(new SocketMessageInRequest(CHARSET, content));
						}
					}
					connections.add(connection);
				}
			}
			if (code != Code.SUCCESS) {
				return;
			}

			while (true) {
				message = SocketMessage.read(in);
				if (message instanceof SocketAliveOutCheck) {
					if (answerHeartbeats) {
						connection.write(new SocketAliveInCheck());
					}
				} else if (message instanceof SocketMessageOutRequest) {
					if (answerMessages && !((SocketMessageOutRequest) message).isNoResponse()) {
						connection.write(new SocketOutResponse(ResponseType.MESSAGE_OUT,
								message.getSerial(), Code.SUCCESS));
					}
				}
				// SocketMessageInResponse: the client's acknowledgement, nothing to do
			}
		} catch (IOException e) {
			// the connection closed
		} finally {
			synchronized (lock) {
				connections.remove(connection);
				sockets.remove(socket);
				threads.remove(Thread.currentThread());
			}
			close(socket);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	private static class Registration {
		String accessToken;
		String token;
	}

	private static class Connection {
		final Socket socket;
		final OutputStream out;
		volatile String accessToken;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void write(SocketMessage message) throws IOException {
			synchronized (out) {
				SocketMessage.write(out, message);
			}
		}
	}
}
