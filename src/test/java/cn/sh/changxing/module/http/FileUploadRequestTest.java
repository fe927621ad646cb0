/*
 * Sends a FileUploadRequest to a throwaway HttpServer on a free local port and checks the
 * multipart body it produced. The server splits the body by the boundary named in Content-Type,
 * keeps each part's content by name, and answers with JSON whose commandId the test reads back.
 * The request part must hold fields.toString() and the file part must hold the file's exact bytes.
 * Both sides are compared as ISO-8859-1 text, so non-ASCII bytes survive unchanged.
 */
package cn.sh.changxing.module.http;

import static org.junit.Assert.assertEquals;

import cn.sh.changxing.ct.zna.mobile.TspTestBase;
import cn.sh.changxing.ct.zna.mobile.controlcar.entity.ControlCarReq;
import cn.sh.changxing.ct.zna.mobile.controlcar.entity.ControlCarRes;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;

import com.android.volley.Request;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUploadRequestTest extends TspTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The bytes one char each, so that a part's bytes can be cut out of the body as text. */
	private static String latin1(byte[] bytes) {
		// ISO-8859-1 maps each byte from 0 to 255 to one char and back, so the three UTF-8 bytes
		// of 行 become three chars and string positions are byte positions.
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	/** Splits the body by the boundary that the Content-Type names: part name to its content. */
	private static Map<String, String> parts(HttpExchange exchange) throws IOException {
		// The match stops at a semicolon or whitespace, so any parameter that follows the boundary
		// is left out of it.
		Matcher boundary = Pattern.compile("boundary=([^;\\s]+)")
				.matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> parts = new HashMap<String, String>();
		// With no boundary, an empty map is returned and the asserts then fail on null.
		if (!boundary.find()) {
			return parts;
		}
		String body = latin1(exchange.getRequestBody().readAllBytes());
		// The CRLF before each delimiter is cut off along with it, so a part's content ends
		// exactly at its last byte. The first piece still starts with the opening delimiter, and
		// its name and headers are found all the same. The last piece holds only the closing
		// dashes, has no name and is skipped.
		for (String part : body.split("\r\n--" + Pattern.quote(boundary.group(1)))) {
			Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(part);
			// The first blank line ends the part's headers, and +4 skips its CRLF CRLF.
			int content = part.indexOf("\r\n\r\n");
			if (name.find() && content >= 0) {
				parts.put(name.group(1), part.substring(content + 4));
			}
		}
		return parts;
	}

	@Test
	public void uploadIsSplitByTheBoundaryItsContentTypeNames() throws Exception {
		byte[] fileBytes = "行驶记录 2024-03-01 09:30\n".getBytes(StandardCharsets.UTF_8);
		File file = folder.newFile("record.txt");
		Files.write(file.toPath(), fileBytes);
		Map<String, String> received = new ConcurrentHashMap<String, String>();
		// Port 0 lets the system pick a free port, which is read back below from getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/upload", exchange -> {
			received.putAll(parts(exchange));
			byte[] answer = "{\"head\":{\"resCode\":\"0\"},\"body\":{\"commandId\":\"c7\"}}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		http.start();
		try {
			ControlCarReq car = new ControlCarReq();
			car.setCarNumber("沪A12345");
			car.setOperateType(1);
			HttpEntityRequest<ControlCarReq> fields = new HttpEntityRequest<ControlCarReq>();
			fields.setBody(car);
			Object[] result = new Object[1];
			// The success listener stores the response and the error listener stores the error,
			// both in result[0], so waitFor below stops on either outcome.
			RequestQueueFactory.getInstance(RuntimeEnvironment.getApplication())
					.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_CLOUDBK, 1)
					.add(new FileUploadRequest<HttpEntityResponse<ControlCarRes>>(Request.Method.POST,
							"http://127.0.0.1:" + http.getAddress().getPort() + "/upload", fields, file,
							new TypeReference<HttpEntityResponse<ControlCarRes>>() {}, null,
							RuntimeEnvironment.getApplication(), response -> result[0] = response,
							error -> result[0] = error));
			waitFor("the upload's answer", () -> result[0] != null);

			// The request part must carry the UTF-8 bytes of fields.toString(), read as Latin-1
			// like the received text.
			assertEquals(latin1(fields.toString().getBytes(StandardCharsets.UTF_8)), received.get("request"));
			assertEquals(latin1(fileBytes), received.get("file"));
			@SuppressWarnings("unchecked")
			HttpEntityResponse<ControlCarRes> answer = (HttpEntityResponse<ControlCarRes>) result[0];
			assertEquals("c7", answer.getBody().getCommandId());
		} finally {
			// Stopped even when an assert fails, so the port is released.
			http.stop(0);
		}
	}
}
