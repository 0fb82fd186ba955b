package com.zalsavel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Unzipping with ZipUtils (HttpExtractor, UnzipProcess, icon animations) and FocoZipUtils
 * (map zips in BaseModelsFetcher).
 */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File zip(String... namesAndContents) throws IOException {
		File file = tmp.newFile();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < namesAndContents.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndContents[i]));
			if (namesAndContents[i + 1] != null) {
				out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
			}
			out.closeEntry();
		}
		out.close();
		return file;
	}

	private static String text(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void zipUtilsUnpacksAndRefusesEntryOutsideTarget() throws IOException {
		File out = tmp.newFolder("out");
		final long[] progress = { -1, -1 };
		ZipUtils zu = new ZipUtils();
		zu.setOnDecodingListener(new ZipUtils.OnDecodingListener() {
			@Override
			public void onDecoding(ZipUtils z, long decompressedSize, long totalSize) {
				progress[0] = decompressedSize;
				progress[1] = totalSize;
			}
		});
		long size = zu.unzip(zip("maps/", null, "maps/0/0_0.png", "tile", "icon.json", "{}").getPath(), out.getPath());
		assertEquals(6, size);
		assertEquals("tile", text(new File(out, "maps/0/0_0.png")));
		assertEquals("{}", text(new File(out, "icon.json")));
		assertEquals(6, progress[0]);
		assertEquals(6, progress[1]);

		File target = tmp.newFolder("target");
		try {
			new ZipUtils().unzip(zip("../escaped.txt", "x").getPath(), target.getPath());
			fail();
		} catch (IOException expected) {
		}
		assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
	}

	@Test
	public void focoZipUtilsFlattensMapZipLikeBaseModelsFetcher() throws IOException {
		File unzipPath = new File(tmp.getRoot(), "work/maps/1F");
		unzipPath.mkdirs();
		FocoZipUtils unzipper = new FocoZipUtils();
		unzipper.setIgnoreDirectory(true);
		long size = unzipper.unzip(zip("1F/0/0_0.png", "ab", "1F/0/1_0.png", "cde").getPath(), unzipPath.getPath());
		assertEquals(5, size);
		assertEquals("ab", text(new File(unzipPath, "0_0.png")));
		assertEquals("cde", text(new File(unzipPath, "1_0.png")));

		// keeping the folders, an entry leading out of the target is refused
		File target = tmp.newFolder("target");
		try {
			new FocoZipUtils().unzip(zip("a.txt", "a", "../../escaped.txt", "x").getPath(), target.getPath());
			fail();
		} catch (IOException expected) {
		}
		assertTrue(new File(target, "a.txt").exists());
		assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
	}
}
