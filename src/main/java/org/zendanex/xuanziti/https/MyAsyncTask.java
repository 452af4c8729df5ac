/*
 * Downloads a font zip on a background thread, unpacks it into the font cache folder and passes
 * the resulting path to a listener. doInBackground takes the URL and a target path. downFile
 * writes the response body to a zip file, extracts it, deletes the archive and then calls
 * onSuccess, all on the worker thread. Failures are printed and swallowed, so the listener hears
 * only of success.
 */
package org.zendanex.xuanziti.https;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.zendanex.xuanziti.Constants;
import org.zendanex.xuanziti.util.FileUtil;

/**
 * 下载字体压缩包并解压到字体缓存目录
 */
public class MyAsyncTask extends AsyncTask<String, String, String> {

	public interface OnDownLoadListener{
		void onSuccess(String path);
	}
	private OnDownLoadListener downLoadListener;
	public MyAsyncTask(OnDownLoadListener onDownLoadListener) {
		this.downLoadListener=onDownLoadListener;
	}

	private File zipFile;
	public void downFile(String strUrl,String putFilePath) {
		HttpClient client = null;
		HttpGet get = null;
		InputStream is = null;
		try {
			File outputFile=new File(putFilePath);
			if (!outputFile.exists()) {
				// The target file is created empty if absent; the body itself goes to the File
				// that FileUtil.replaceFileSuffix returns.
				outputFile.createNewFile();
			}
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			client = new DefaultHttpClient(params);
			get = new HttpGet(strUrl);
			get.addHeader("Connection", "Keep-Alive");
			HttpResponse resp = client.execute(get);
			// Any status other than 200, or a response with no body, ends without calling the
			// listener.
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity respEntity = resp.getEntity();
				if (respEntity != null) {
					byte[] buffer = new byte[8192];
					zipFile = FileUtil.replaceFileSuffix(outputFile, "zip");
					try (FileOutputStream fos = new FileOutputStream(zipFile)) {
						int len;
						is = respEntity.getContent();
						while (true) {
							len = is.read(buffer, 0, buffer.length);
							if (len == -1)
								break;
							fos.write(buffer, 0, len);
							fos.flush();
						}
					}
					String filePath = FileUtil.upZipFile(zipFile, Constants.FONTCACHE_FOLDER);
					zipFile.delete();
					// Runs on the worker thread, so a listener that touches views must post back
					// to the UI thread.
					downLoadListener.onSuccess(filePath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Removes any archive a failed download left behind; the nested finally blocks let
			// each later cleanup step run even if an earlier one throws.
			if (zipFile != null && zipFile.exists()) {
				zipFile.delete();
			}
			try {
				if (get != null) {
					get.abort();
				}
			} catch (Exception e) {
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				} finally {
					try {
						if (client != null) {
							client.getConnectionManager().shutdown();
						}
					} catch (Exception e) {

					}
				}
			}
		}
	}

	@Override
	protected String doInBackground(String... args) {
		// args must hold the URL and the output path; the result is always null.
		downFile(args[0],args[1]);
		return null;
	}

}
