/*
 * Reads the bundled font list and copies, renames and unzips font files. getConfigData reads the
 * asset font_config.json into one string and hands it to JsonUtil.parseFontData. upZipFile writes
 * out the first entry of an archive, checks that it stays inside the target folder, then deletes
 * the archive. Errors in the reading and copying helpers are printed and turned into an empty list
 * or false, while upZipFile throws them.
 */
package org.zendanex.xuanziti.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.zendanex.xuanziti.model.FontModel;

public class FileUtil {

	public static List<FontModel> getConfigData(Context context) {
		List<FontModel> fontModels = new ArrayList<FontModel>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context
					.getAssets().open(LOCAL_CONFIG)));
			StringBuffer buffer = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined with no separator, which JSON parsing accepts because newlines
				// between tokens are only whitespace.
				buffer.append(line);
			}
			fontModels = JsonUtil.parseFontData(buffer.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// On an IOException this is still the empty list created at the start, never null.
		return fontModels;
	}

	/**
	 * 创建文件夹
	 * 
	 * @param folderPath
	 */
	public static void createFileFolder(final String folderPath) {
		File f = new File(folderPath);

		if (!f.exists()) {
			try {
				f.mkdirs();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 检查是否存在SD,如果不存在就返回false
	 * 
	 * @return
	 */
	public static boolean isExistSDCard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 有存储的SDCard
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 文件拷贝
	 * 
	 * @param srcFile
	 * @param destFile
	 * @return
	 */
	public static boolean copyFileTo(File srcFile, File destFile) {
		// Only file-to-file copies are done, so a directory on either side returns false before
		// any stream is opened; an existing destination is overwritten.
		if (srcFile.isDirectory() || destFile.isDirectory()) {
			return false;// 判断是否是文件
		}

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(srcFile);
			fos = new FileOutputStream(destFile);
			byte[] buf = new byte[1024];
			int len;
			while ((len = fis.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				fis.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 修改文件的扩展名
	 * 
	 * @param file
	 * @param suffix
	 * @return
	 */
	public static File replaceFileSuffix(File file, String suffix) {
		String oldName = file.getName();
		// Cuts at the last dot, so photo.tmp.png with suffix jpg becomes photo.tmp.jpg in the same
		// folder; the name must contain a dot or substring throws.
		String newName = oldName.substring(0, oldName.lastIndexOf("."));
		newName += "." + suffix;
		return new File(file.getParentFile(), newName);
	}

	/**
	 * 解压缩功能. 将zipFile中的第一个文件解压到folderPath目录下.
	 * 
	 * @throws ZipException
	 * @throws IOException
	 */

	public static String upZipFile(File zipFile, String folderPath)
			throws ZipException, IOException {

		File desDir = new File(folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}

		ZipFile zf = new ZipFile(zipFile);
		Enumeration<? extends ZipEntry> entries = zf.entries();

		if (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();

			String str = folderPath + File.separator + entry.getName();
			File desFile = new File(str);

			String desDirPath = desDir.getCanonicalPath();
			if (!desDirPath.endsWith(File.separator)) {
				desDirPath += File.separator;
			}
			// Canonical paths resolve .. and links, so an entry named ../x lands outside
			// desDirPath and is refused before anything is written. The trailing separator added
			// above stops a sibling folder such as fonts2 from passing as a prefix of fonts.
			if (!desFile.getCanonicalPath().startsWith(desDirPath)) {
				zf.close();
				throw new IOException("Zip entry is outside of the target dir: "
						+ entry.getName());
			}

			InputStream in = zf.getInputStream(entry);

			if (!desFile.exists()) {
				File fileParentDir = desFile.getParentFile();
				if (!fileParentDir.exists()) {
					fileParentDir.mkdirs();
				}
				desFile.createNewFile();
			}
			OutputStream out = new FileOutputStream(desFile);
			byte buffer[] = new byte[1024];
			int realLength;
			try {
				while ((realLength = in.read(buffer)) > 0) {
					out.write(buffer, 0, realLength);
				}
			} finally {
				in.close();
				out.close();
				zf.close();
			}
			// 删除压缩文件
			zipFile.delete();
			
			// The returned path joins folderPath and the raw entry name, not the canonical one.
			// The archive is deleted only after the copy completes, and an empty archive returns
			// null and is kept.
			return str;
		}
		zf.close();
		return null;
	}

	/**
	 * local font config file name
	 */
	private final static String LOCAL_CONFIG = "font_config.json";
}
