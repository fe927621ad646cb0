/*
 * Checks MyCarList and MyCarLocation against the local TSP server that TspTestBase runs. Each
 * helper makes a request whose listener appends a labelled line to answers, so a test asserts both
 * what was answered and in what order. The first test relies on requests being answered in the
 * order they were queued, so it waits only for the last one. The second test swaps the server for
 * one that answers every path with the body null.
 */
package cn.sh.changxing.ct.zna.mobile.logic.lbs;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.TspTestBase;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.entity.MyCarLocationResponseBody;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The car list and car location requests (one queue, one thread: answered in order).
 */
public class MyCarRequestsTest extends TspTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> answers = new ArrayList<String>();

	private MyCarList carList(String name) {
		MyCarList list = new MyCarList(app);
		list.setReqResultListener(new MyCarList.OnMyCarListListener() {
			public void onSuccess(String carNumber) {
				answers.add(name + ": " + carNumber);
			}

			public void onFail(String message) {
				answers.add(name + " failed: " + message);
			}
		});
		return list;
	}

	private MyCarLocation carLocation(String name) {
		MyCarLocation location = new MyCarLocation(app);
		location.setReqResultListener(new MyCarLocation.OnMyLocationListener() {
			public void onSuccess(MyCarLocationResponseBody body) {
				answers.add(name + ": " + body.getLat());
			}

			public void onFail(String message) {
				answers.add(name + " failed: " + message);
			}
		});
		return location;
	}

	@Test
	public void cancelledRequestsAreNotAnswered() {
		logon("test");
		MyCarList list = carList("cancelled list");
		list.myCarListReq();
		list.cancelMyCarListReq();
		MyCarLocation location = carLocation("cancelled location");
		location.myCarLocationReq("沪A12345");
		location.cancelMyCarLocationReq();
		// This request is queued after both cancelled ones on the same single thread. So by the
		// time its answer arrives, the cancelled ones would already have been answered had
		// cancelling not worked.
		carList("list").myCarListReq();
		waitFor("the last request", () -> answers.contains("list: 沪A12345"));
		// Only the last line is present, so neither cancelled listener was called.
		assertEquals(List.of("list: 沪A12345"), answers);
	}

	@Test
	public void nullAnswersAreReportedAsFailures() throws Exception {
		URI base = URI.create(app.getString(R.string.url_tsp_local));
		// Frees the port of url_tsp_local, so the replacement server can bind the same host and
		// port the requests are sent to.
		server.stop();
		HttpServer nulls = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		nulls.createContext("/", exchange -> {
			// The length 4 matches the four bytes of the body null.
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("null".getBytes());
			exchange.close();
		});
		nulls.start();
		try {
			carList("list").myCarListReq();
			carLocation("location").myCarLocationReq("沪A12345");
			// Waits for exactly two lines; comparing them as an ordered list below holds because
			// one queue answers in order.
			waitFor("both answers", () -> answers.size() == 2);
		} finally {
			nulls.stop(0);
		}
		// Each request reports its own error string from resources instead of failing on the null
		// body.
		assertEquals(List.of("list failed: " + app.getString(R.string.lbs_my_car_list_error),
				"location failed: " + app.getString(R.string.lbs_my_car_info_error)), answers);
	}
}
