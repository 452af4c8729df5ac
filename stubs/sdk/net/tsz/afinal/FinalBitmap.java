/*
 * Stand-in for afinal's FinalBitmap (afinal is not served by any registry here): loads an image from
 * its URL on a thread of its own and shows it on the main thread, unless the view was given another
 * URL in between.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FinalBitmap {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Ignores the context and caches nothing, so each display downloads its URL anew, unlike
     * afinal's FinalBitmap, which keeps memory and disk caches.
     */
    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public void display(final ImageView imageView, final String url) {
        imageView.setTag(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
