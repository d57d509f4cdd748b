package com.pudding.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the outside image loader: loads a URL (fromNet) or a local file into an ImageView
 * on a small thread pool and sets the bitmap on the main thread. The optional int is used as the
 * decode sample size. A failed load leaves the view as it was.
 */
public class ImageLoader {
    public enum Type { FIFO, LIFO }

    private static ImageLoader instance;
    private final ThreadPoolExecutor pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount, final Type type) {
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable r) {
                return type == Type.LIFO ? offerFirst(r) : offerLast(r);
            }
        };
        pool = new ThreadPoolExecutor(threadCount, threadCount, 30, TimeUnit.SECONDS, queue);
        pool.allowCoreThreadTimeOut(true);
    }

    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new ImageLoader(threadCount, type);
        }
        return instance;
    }

    public void loadImage(String path, ImageView view, boolean fromNet) {
        loadImage(path, view, fromNet, 1);
    }

    public void loadImage(final String path, final ImageView view, final boolean fromNet, final int sampleSize) {
        if (path == null || path.length() == 0 || view == null) {
            return;
        }
        view.setTag(path);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, fromNet, Math.max(1, sampleSize));
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, boolean fromNet, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        if (!fromNet) {
            return BitmapFactory.decodeFile(path, options);
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
