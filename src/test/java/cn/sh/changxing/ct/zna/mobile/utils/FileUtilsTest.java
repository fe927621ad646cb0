/*
 * Tests FileUtils inside Robolectric's application. saveFile must leave no write or execute bit
 * for group or others, and must replace any earlier content. The bitmap readers must close every
 * stream they open through the content resolver. The second test counts opens and closes through a
 * stream supplier registered for the file's Uri.
 */
package cn.sh.changxing.ct.zna.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Test
	public void savedFileIsItsOwnersAndIsOverwritten() throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.txt");
		FileUtils.saveFile("first", file.getPath());
		// Read bits for group and others are allowed; only their write and execute bits fail the
		// test.
		Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(file.toPath());
		for (PosixFilePermission other : EnumSet.of(PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE,
				PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE)) {
			assertFalse(other.toString(), permissions.contains(other));
		}

		FileUtils.saveFile("second", file.getPath());
		// The whole file must read second, so the earlier text was replaced.
		assertEquals("second", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void bitmapReadersCloseEveryStreamTheyOpen() {
		Context context = RuntimeEnvironment.getApplication();
		// The path is relative to the working directory the tests run in.
		File png = new File("stubs/tsp/ads/home1.png").getAbsoluteFile();
		int[] openedAndClosed = new int[2];
		shadowOf(context.getContentResolver()).registerInputStreamSupplier(Uri.fromFile(png), () -> {
			openedAndClosed[0]++;
			try {
				return new FileInputStream(png) {
					@Override
					public void close() throws IOException {
						openedAndClosed[1]++;
						super.close();
					}
				};
			} catch (FileNotFoundException e) {
				// A missing PNG fails the test at once, instead of letting the readers see no
				// stream.
				throw new AssertionError(e);
			}
		});
		FileUtils.readBitMap(context, png);
		FileUtils.readBitMap(context, png, 10, 10);
		FileUtils.readBitMapFixWidth(context, png, 10);
		FileUtils.getViewHeightForFixWidth(context, png, 10);
		// Six opens from four calls means some readers open the stream more than once. The test
		// pins only the totals, and equal totals mean every stream that was opened was also
		// closed.
		assertEquals(6, openedAndClosed[0]);
		assertEquals(6, openedAndClosed[1]);
	}
}
