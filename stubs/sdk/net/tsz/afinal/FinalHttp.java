/*
 * Stand-in for afinal's FinalHttp (afinal is not served by any registry here): a small working HTTP
 * client over HttpURLConnection. onStart runs at once on the caller's thread, the request on a thread
 * of its own, and onLoading, onSuccess and onFailure on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int timeout = 10000;
    private int retryCount = 0;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
    }

    public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
        start(callBack, new Request<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public T run(HttpURLConnection connection) throws IOException {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(params.toString().getBytes("utf-8"));
                out.close();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(connection, body, null);
                return (T) body.toString("utf-8");
            }
        }, url);
    }

    /**
     * Returns nothing, so a download here cannot be stopped once it starts, unlike afinal, whose
     * download returns an HttpHandler that the caller can stop.
     */
    public void download(String url, final String target, final AjaxCallBack<File> callBack) {
        start(callBack, new Request<File>() {
            @Override
            public File run(HttpURLConnection connection) throws IOException {
                File file = new File(target);
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(connection, out, callBack);
                } finally {
                    out.close();
                }
                return file;
            }
        }, url);
    }

    private interface Request<T> {
        T run(HttpURLConnection connection) throws IOException;
    }

    private <T> void start(final AjaxCallBack<T> callBack, final Request<T> request, final String url) {
        callBack.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException failure = null;
                int code = 0;
                for (int attempt = 0; attempt <= retryCount; attempt++) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(timeout);
                        connection.setReadTimeout(timeout);
                        final T result = request.run(connection);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(result);
                            }
                        });
                        return;
                    } catch (IOException e) {
                        failure = e;
                        code = responseCode(connection);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                final IOException error = failure;
                final int errorNo = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(error, errorNo, error.getMessage());
                    }
                });
            }
        }).start();
    }

    private void copy(HttpURLConnection connection, OutputStream out, final AjaxCallBack<?> progress)
            throws IOException {
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
        }
        final long count = connection.getContentLength();
        long current = 0;
        InputStream in = connection.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                if (progress != null) {
                    final long loaded = current;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.onLoading(count, loaded);
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
    }

    private static int responseCode(HttpURLConnection connection) {
        try {
            return connection == null ? 0 : connection.getResponseCode();
        } catch (IOException e) {
            return 0;
        }
    }
}
