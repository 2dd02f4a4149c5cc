package com.peldelia.emp.client.uitl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ZipUtil {

	/** 解压到目录 dir（不存在时创建） */
	public static void unzip(String zip, String dir) throws ZipException, IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent directories are created here, so a file entry listed before its directory
				// still extracts; existing files are overwritten.
				FileUtils.copyInputStreamToFile(zipFile.getInputStream(entry), file);
			}
		} finally {
			// Closed even if an entry fails; files already extracted stay on disk.
			zipFile.close();
		}
	}

	/** 读出压缩包中的一个文件；没有该文件时抛 ZipException */
	public static InputStream getStreamFromZipFile(String zip, String entryName) throws ZipException, IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			ZipEntry entry = zipFile.getEntry(entryName);
			if (entry == null) {
				throw new ZipException("压缩包中没有 " + entryName);
			}
			// The entry is copied into memory first, because its stream cannot be read after the
			// ZipFile is closed.
			return new ByteArrayInputStream(IOUtils.toByteArray(zipFile.getInputStream(entry)));
		} finally {
			zipFile.close();
		}
	}
}
