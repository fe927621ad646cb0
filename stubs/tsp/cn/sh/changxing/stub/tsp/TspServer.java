// Stand-in for the TSP server, for tests and the start only: the HTTP side on the url_tsp_local address.
package cn.sh.changxing.stub.tsp;

import cn.sh.changxing.ct.zna.mobile.advertisement.entity.AdvertisementBodyEntity;
import cn.sh.changxing.ct.zna.mobile.advertisement.entity.AdvertisementReqImageEntity;
import cn.sh.changxing.ct.zna.mobile.advertisement.entity.AdvertisementReqInfoEntity;
import cn.sh.changxing.ct.zna.mobile.controlcar.entity.ControlCarConst;
import cn.sh.changxing.ct.zna.mobile.controlcar.entity.ControlCarReq;
import cn.sh.changxing.ct.zna.mobile.controlcar.entity.ControlCarRes;
import cn.sh.changxing.ct.zna.mobile.controlcar.entity.SecretControlCarReq;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.entity.MyCarListResponseBody;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.entity.MyCarLocationRequestBody;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.entity.MyCarLocationResponseBody;
import cn.sh.changxing.ct.zna.mobile.login.entity.AccountLoginReqBodyEntity;
import cn.sh.changxing.ct.zna.mobile.login.entity.AccountLoginResBodyEntity;
import cn.sh.changxing.ct.zna.mobile.message.service.entity.MsgControlCar;
import cn.sh.changxing.encryption.aes.AES;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.utils.JsonUtils;
import cn.sh.changxing.module.socketchannel.http.SocketChannelRequestData;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.type.TypeReference;

/**
 * Answers the paths that the app's url_* strings name, below the base URL, from the data file.
 * Requests are POSTed JSON {"body":{...}}; answers are HttpEntityResponse JSON with head.resCode
 * "0" on success. Car list, car location and control car need the accessToken header of a logon
 * ("-5005" otherwise); so does the channel registration (token in its body). A control command is
 * answered with a commandId and its result is then pushed through a TspPushServer.
 */
public class TspServer {
	private static final String RES_OK = "0";
	private static final String RES_BAD_REQUEST = "-1";
	private static final String RES_LOGON_FAILED = "-2";
	private static final String RES_NO_CAR = "-3";
	private static final String RES_BAD_TOKEN = "-5005";

	private final URI mBaseUri;
	private final File mDataFile;
	/** access token -> its account; a new token per logon */
	private final Map<String, TspData.Account> mTokens = new ConcurrentHashMap<String, TspData.Account>();
	private final AtomicInteger mCommandIds = new AtomicInteger();
	private TspData mData;
	private HttpServer mHttpServer;
	private TspPushServer mPushServer;

	/**
	 * @param baseUrl the app's url_tsp_local, e.g. "http://127.0.0.1:18080/tsp/"
	 * @param dataFile the data file (stubs/tsp/tsp-data.json); the ad images are in "ads" beside it
	 */
	public TspServer(String baseUrl, File dataFile) {
		mBaseUri = URI.create(baseUrl);
		mDataFile = dataFile;
	}

	/**
	 * Reads the data file, binds the HTTP server on the base URL's host and port and starts the
	 * push server.
	 */
	public void start() throws IOException {
		String data = new String(Files.readAllBytes(mDataFile.toPath()), StandardCharsets.UTF_8);
		mData = JsonUtils.fromJson(data, TspData.class);
		mHttpServer = HttpServer.create(new InetSocketAddress(mBaseUri.getHost(), mBaseUri.getPort()), 0);
		mHttpServer.createContext(mBaseUri.getPath(), this::handle);
		mPushServer = new TspPushServer();
		mPushServer.start();
		mHttpServer.start();
	}

	/**
	 * Closes the HTTP port at once and stops the push server.
	 */
	public void stop() {
		mHttpServer.stop(0);
		mPushServer.stop();
	}

	/**
	 * The push server that carries the control results (its test hooks).
	 */
	public TspPushServer getPushServer() {
		return mPushServer;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(mBaseUri.getPath().length());
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String token = exchange.getRequestHeaders().getFirst("accessToken");
			TspData.Account account = token == null ? null : mTokens.get(token);
			switch (path) {
			case "account/logon":
				sendJson(exchange, logon(request));
				break;
			case "mycar/carList":
				sendJson(exchange, account == null ? badToken() : carList(account));
				break;
			case "mycar/carLocation":
				sendJson(exchange, account == null ? badToken() : carLocation(account, request));
				break;
			case "controlcar/control":
				if (account == null) {
					sendJson(exchange, badToken());
				} else {
					controlCar(exchange, token, account, request);
				}
				break;
			case "message/channel":
				sendJson(exchange, registerChannel(request));
				break;
			case "advertisement/homeInfo":
				sendJson(exchange, adInfo(mData.homeAds, request));
				break;
			case "advertisement/startupInfo":
				sendJson(exchange, adInfo(mData.startupAds, request));
				break;
			case "advertisement/homeImage":
				sendImage(exchange, mData.homeAds, request);
				break;
			case "advertisement/startupImage":
				sendImage(exchange, mData.startupAds, request);
				break;
			default:
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (IOException | RuntimeException e) {
			// 请求体不是预期的JSON（或无法解密）
			sendJson(exchange, answer(RES_BAD_REQUEST, "请求格式错误。", null));
		} finally {
			exchange.close();
		}
	}

	private HttpEntityResponse<AccountLoginResBodyEntity> logon(String request) throws IOException {
		AccountLoginReqBodyEntity logon = JsonUtils.fromJson(request,
				new TypeReference<HttpEntityRequest<AccountLoginReqBodyEntity>>() {}).getBody();
		TspData.Account account = mData.findAccount(logon.getLoginName());
		if (account == null || !account.password.equals(logon.getPassword())) {
			return answer(RES_LOGON_FAILED, "用户名或密码错误。", null);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		mTokens.put(token, account);
		AccountLoginResBodyEntity body = new AccountLoginResBodyEntity();
		body.setAccessToken(token);
		return answer(RES_OK, "登录成功。", body);
	}

	private HttpEntityResponse<MyCarListResponseBody> carList(TspData.Account account) {
		ArrayList<MyCarListResponseBody.MyCarInfoEntity> cars = new ArrayList<MyCarListResponseBody.MyCarInfoEntity>();
		for (TspData.Car car : account.cars) {
			MyCarListResponseBody.MyCarInfoEntity info = new MyCarListResponseBody.MyCarInfoEntity();
			info.setCarNumber(car.carNumber);
			info.setBindFlg(car.bindFlg);
			cars.add(info);
		}
		MyCarListResponseBody body = new MyCarListResponseBody();
		body.setCarList(cars);
		return answer(RES_OK, "成功。", body);
	}

	private HttpEntityResponse<MyCarLocationResponseBody> carLocation(TspData.Account account, String request)
			throws IOException {
		MyCarLocationRequestBody location = JsonUtils.fromJson(request,
				new TypeReference<HttpEntityRequest<MyCarLocationRequestBody>>() {}).getBody();
		TspData.Car car = account.findCar(location.getCarNumber());
		if (car == null) {
			return noCar();
		}
		MyCarLocationResponseBody body = new MyCarLocationResponseBody();
		body.setLat(car.lat);
		body.setLon(car.lon);
		body.setTime(car.time);
		return answer(RES_OK, "成功。", body);
	}

	/**
	 * Decrypts the request with the token, answers a new commandId, then pushes the command's
	 * result to the account's channels: "1" (success), or "0:lon,lat,time" for a position request.
	 */
	private void controlCar(HttpExchange exchange, String token, TspData.Account account, String request)
			throws IOException {
		SecretControlCarReq secret = JsonUtils.fromJson(request,
				new TypeReference<HttpEntityRequest<SecretControlCarReq>>() {}).getBody();
		String plain = new String(new AES(token).decrypt(secret.getData()), StandardCharsets.UTF_8);
		ControlCarReq control = JsonUtils.fromJson(plain,
				new TypeReference<HttpEntityRequest<ControlCarReq>>() {}).getBody();
		TspData.Car car = account.findCar(control.getCarNumber());
		if (car == null) {
			sendJson(exchange, noCar());
			return;
		}
		ControlCarRes body = new ControlCarRes();
		body.setCommandId(String.valueOf(mCommandIds.incrementAndGet()));
		sendJson(exchange, answer(RES_OK, "成功。", body));

		MsgControlCar.MsgContent content = new MsgControlCar.MsgContent();
		content.setCommandId(body.getCommandId());
		content.setType(String.valueOf(control.getOperateType()));
		content.setContent(String.valueOf(control.getOperateContent()));
		if (control.getOperateType() == ControlCarConst.OPT_TYPE_GET_GPS_POS) {
			content.setOperateResult("0:" + car.lon + "," + car.lat + "," + car.time);
		} else {
			content.setOperateResult(String.valueOf(ControlCarConst.OPT_RESULT_SUCCESS));
		}
		MsgControlCar msg = new MsgControlCar();
		msg.setMsgContent(content);
		String json = JsonUtils.toJson(msg);
		for (Map.Entry<String, TspData.Account> entry : mTokens.entrySet()) {
			if (entry.getValue() == account) {
				mPushServer.push(entry.getKey(), json);
			}
		}
	}

	/**
	 * The channel registration: the push server's own plain JSON answer (a ticket).
	 */
	private Object registerChannel(String request) throws IOException {
		SocketChannelRequestData registration = JsonUtils.fromJson(request, SocketChannelRequestData.class);
		String token = registration.getAccessToken();
		if (token == null || !mTokens.containsKey(token)) {
			return badToken();
		}
		return mPushServer.register(registration);
	}

	/**
	 * The ad list; updateFlg 1 when the app's version differs from the data file's.
	 */
	private HttpEntityResponse<AdvertisementBodyEntity> adInfo(AdvertisementBodyEntity ads, String request)
			throws IOException {
		AdvertisementReqInfoEntity info = JsonUtils.fromJson(request,
				new TypeReference<HttpEntityRequest<AdvertisementReqInfoEntity>>() {}).getBody();
		AdvertisementBodyEntity body = new AdvertisementBodyEntity();
		body.setVersion(ads.getVersion());
		body.setUpdateFlg(ads.getVersion().equals(info.getVersion())
				? AdvertisementBodyEntity.UPDATE_FLG_NOT_UPDATE : AdvertisementBodyEntity.UPDATE_FLG_UPDATE);
		body.setPicList(ads.getPicList());
		return answer(RES_OK, "成功。", body);
	}

	/**
	 * The image bytes of the picture with the requested picOrder; 404 when there is none.
	 */
	private void sendImage(HttpExchange exchange, AdvertisementBodyEntity ads, String request) throws IOException {
		String picOrder = JsonUtils.fromJson(request,
				new TypeReference<HttpEntityRequest<AdvertisementReqImageEntity>>() {}).getBody().getPicOrder();
		for (AdvertisementBodyEntity.PicInfo pic : ads.getPicList()) {
			if (pic.picOrder.equals(picOrder)) {
				File file = new File(new File(mDataFile.getParentFile(), "ads"), pic.picName);
				send(exchange, URLConnection.guessContentTypeFromName(pic.picName), Files.readAllBytes(file.toPath()));
				return;
			}
		}
		exchange.sendResponseHeaders(404, -1);
	}

	private static void sendJson(HttpExchange exchange, Object answer) throws IOException {
		send(exchange, "application/json; charset=utf-8", JsonUtils.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sends the content and completes the response (the client has it when this returns).
	 */
	private static void send(HttpExchange exchange, String contentType, byte[] content) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, content.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(content);
		}
	}

	private static <T> HttpEntityResponse<T> badToken() {
		return answer(RES_BAD_TOKEN, "登录已失效，请重新登录。", null);
	}

	private static <T> HttpEntityResponse<T> noCar() {
		return answer(RES_NO_CAR, "该账户下没有此车辆。", null);
	}

	private static <T> HttpEntityResponse<T> answer(String resCode, String resMessage, T body) {
		ResponseHead head = new ResponseHead();
		head.setResCode(resCode);
		head.setResMessage(resMessage);
		HttpEntityResponse<T> response = new HttpEntityResponse<T>();
		response.setHead(head);
		response.setBody(body);
		return response;
	}
}
