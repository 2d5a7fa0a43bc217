package com.galriria.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip helpers.
 */
public class ZipUtils {

	/**
	 * Unpacks beside the zip: every entry of the zip is written under the zip's own folder, keeping
	 * the entry paths, so "/sdcard/ZLTPlat/telloc.zip" holding "telloc/138.txt" gives
	 * "/sdcard/ZLTPlat/telloc/138.txt". Existing files are overwritten.
	 */
	public static void decompress(String zipPath) throws IOException {
		File zipFile = new File(zipPath);
		File destDir = zipFile.getAbsoluteFile().getParentFile();
		String destRoot = destDir.getCanonicalPath();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buffer = new byte[4096];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(destDir, entry.getName());
				String outPath = out.getCanonicalPath();
				if (!outPath.equals(destRoot) && !outPath.startsWith(destRoot + File.separator)) {
					throw new IOException("Entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(out);
					try {
						int len;
						while ((len = zis.read(buffer)) > 0) {
							os.write(buffer, 0, len);
						}
					} finally {
						os.close();
					}
				}
				zis.closeEntry();
			}
		} finally {
			zis.close();
		}
	}
}
