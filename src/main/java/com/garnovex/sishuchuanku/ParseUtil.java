/*
 * Helpers for tolerant integer parsing and for extracting a zip archive into a directory. unzip
 * walks the archive entries and checks each entry's path with resolveEntry so nothing is written
 * outside the target directory. It copies file contents in 50 KB chunks and returns the paths of
 * the files it wrote. The zip file is closed in a finally block whichever way extraction ends.
 */
package com.garnovex.sishuchuanku;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解析数据相关工具类
 * 
 */
public final class ParseUtil {
	private static final Logger logger = LoggerFactory.getLogger();

	static {
		Uri.parse("content://settings/data_connection");
		String[] apnTypes = new String[] { "", "generic" };
	}

	/**
	 * Returns defaultValue for null, empty or unparsable text, so "12" gives 12 and "x" gives
	 * defaultValue.
	 */
	public static int parseIntOrDefault(String s, int defaultValue) {
		int result = defaultValue;

		if (s != null && s.length() > 0) {
            try {
                result = Integer.parseInt(s);
            } catch (Exception ex) {}
		}

		return result;
	}

	public static List unzip(String unzipFilePath, String unzipTargetDirectory) throws IOException {
		// The target directory is created up front so entries at its top level can be created in
		// it.
		File file = new File(unzipTargetDirectory);
		if (!file.exists()) {
            file.mkdirs();
		}
		ZipFile zipFile = new ZipFile(unzipFilePath);
		// The archive is closed on every path, also when an entry fails.
		try {
			Enumeration<?> entryEnum = zipFile.entries();
			List filePaths = new ArrayList();
			final int bufferSize = 50 * 1024;
			byte[] buffer = new byte[bufferSize];
			int length = 0;
			int offset = 0;
			while (entryEnum.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) entryEnum.nextElement();

				// Any entry whose name contains property/ at any position is skipped, including
				// files below such a directory.
				if (zipEntry.getName().indexOf("property/") >= 0) {
					continue;
				}

				if (zipEntry.isDirectory()) {
					// Directory entries are only created, after the same outside-the-target check
					// that files get.
					File dirs = resolveEntry(unzipTargetDirectory,
							zipEntry.getName());
					if (!dirs.exists()) {
						dirs.mkdirs();
					}
					continue;
				}
				BufferedInputStream bufferedInputStream = new BufferedInputStream(
						zipFile.getInputStream(zipEntry));

				// The returned list holds this plain concatenated path, not the canonical one
				// computed by resolveEntry.
				String targetFilePath = unzipTargetDirectory + "/"
						+ zipEntry.getName();
				File targetFile = resolveEntry(unzipTargetDirectory,
						zipEntry.getName());
				// An existing file is replaced rather than appended to.
				if (targetFile.exists()) {
					targetFile.delete();
				}
				// 如果文件不存在，则重新创建该文件
				targetFile.createNewFile();

				RandomAccessFile randomAccessFile = new RandomAccessFile(targetFile, "");

				// offset restarts at 0 for each entry and tracks where the next chunk goes, so the
				// seek keeps writes sequential from byte 0.
				offset = 0;

				length = bufferedInputStream.read(buffer, 0, bufferSize);
				while (length != -1) {
					try {
						randomAccessFile.seek(offset);
					} catch (Exception e) {
						e.printStackTrace();
					}
					randomAccessFile.write(buffer, 0, length);
					offset += length;
					length = bufferedInputStream.read(buffer, 0, bufferSize);
				}
				randomAccessFile.close();
				bufferedInputStream.close();
				// A path is added only after its entry was fully copied. An IOException aborts the
				// remaining entries and leaves the files already extracted on disk.
				filePaths.add(targetFilePath);
			}
			return filePaths;
		} finally {
			zipFile.close();
		}
	}

	private static File resolveEntry(String baseDir, String entryName)
			throws IOException {
		// Both paths are canonicalized so that .. segments and symbolic links are resolved before
		// they are compared.
		String basePath = new File(baseDir + "/").getCanonicalPath();
		File target = new File(baseDir + "/" + entryName);
		String targetPath = target.getCanonicalPath();
		// The separator is appended so a base of /data/out does not accept /data/out2/x through
		// plain prefix matching.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		// The base itself is allowed and anything else must lie below it, so an entry named ../x
		// throws IOException and stops the extraction.
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry outside target directory: "
					+ entryName);
		}
		return target;
	}

}
