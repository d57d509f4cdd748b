/*
 * Reads an image into memory, Base64-encodes it and sends it through ApiClient.uploadImage on a
 * LoginTask. Both upload overloads set path and then go through start, which cancels the previous
 * task before building the new one. getPath therefore names the source of the latest upload, or
 * null for a bitmap. Inside doInBackground a non-null bitmap takes precedence over path.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.LoginTask;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Uploads an image, a local file (feedback pictures) or a bitmap (the new head). The callback gets
 * 1 with the image's URL, or 2 with the message.
 */
public class UploadTask extends BaseControl {

    /**
     * The latest upload task; start cancels it and then replaces it.
     */
    private LoginTask task;
    /**
     * Set before the task starts; null marks a bitmap upload.
     */
    private String path;

    public UploadTask(Context context) {
        super(context);
    }

    /** The local path being uploaded. */
    public String getPath() {
        return path;
    }

    public void upload(String localPath, ActionCallBack callBack) {
        path = localPath;
        start(null, callBack);
    }

    public void upload(Bitmap bitmap, ActionCallBack callBack) {
        // Cleared so that getPath does not report the file of an earlier upload.
        path = null;
        start(bitmap, callBack);
    }

    private void start(final Bitmap bitmap, final ActionCallBack callBack) {
        cancel();
        task = new LoginTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws RequestException {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (bitmap != null) {
                        // PNG is lossless, so the quality value 100 has no effect, and the whole
                        // bitmap is re-encoded into the buffer.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    } else {
                        InputStream in = new FileInputStream(path);
                        byte[] buffer = new byte[8192];
                        // Copies the file in 8 KB chunks; read returns -1 at end of file, which
                        // ends the loop.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                    }
                    // NO_WRAP keeps the Base64 text on one line. Every 3 input bytes become 4
                    // characters, so a 3 MB picture is sent as about 4 MB of text.
                    return ApiClient.uploadImage(new TypeToken<ResultWrapper<String>>() {
                    }.getType(), Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
                } catch (Exception e) {
                    throw new RequestException("upload fail");
                }
            }

            @Override
            public void onResponse(int code, String msg, Object data) {
                if (callBack != null) {
                    // On success the callback data is the reply's unwrapped data, which is the
                    // image URL; on failure it is the message.
                    callBack.onActionResult(code == 1 ? 1 : 2, code == 1 ? ((ResultWrapper<?>) data).getData() : msg);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }
}
