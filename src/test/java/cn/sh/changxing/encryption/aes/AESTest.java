/*
 * Checks that an AES keyed by one token decrypts its own output back to the same bytes. A
 * different token must give either other bytes or an IllegalArgumentException.
 */
package cn.sh.changxing.encryption.aes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AESTest {

	@Test
	public void onlyTheSameTokenDecrypts() {
		byte[] plain = "{\"body\":{\"carNumber\":\"沪A12345\",\"operateContent\":1,\"operateType\":2}}"
				.getBytes(StandardCharsets.UTF_8);
		String secret = new AES("token-1").encrypt(plain);
		assertArrayEquals(plain, new AES("token-1").decrypt(secret));
		try {
			assertFalse(Arrays.equals(plain, new AES("token-2").decrypt(secret)));
		} catch (IllegalArgumentException rejected) {
			// a bad padding: the usual outcome
		}
	}
}
