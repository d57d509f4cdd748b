/*
 * Builds the intents that take, pick and crop a picture, and decodes a picture scaled down to fit
 * a size. takePhoto and onPhotoFromCamera are used in that order: the camera writes into a file,
 * and when its result arrives the caller passes that file's path so a crop of it is started into a
 * crop_ file beside it. pickPhoto hands back a Uri, which the caller crops through cropPhoto.
 * uriOf chooses the Uri form given to the other app, and getLocalImage reads the final file back.
 */
package com.evbenia.layout.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Camera, gallery and crop for the avatar and feedback pictures. Each activity is started from
 * the given Activity with the caller's request code, so the result reaches that Activity's
 * onActivityResult with the same code. From Android 7 a file is handed to another app through
 * the FileProvider with the authority &lt;package&gt;.evbenia.fileprovider, which the manifest
 * declares.
 */
public class ImageUtil {

    /**
     * Android 7 (N) and later get a content Uri from the FileProvider, which the receiving app
     * opens through the permission flags granted on the intent. Older versions get the plain file
     * Uri. getUriForFile throws IllegalArgumentException when file lies outside the paths the
     * provider declares.
     */
    private static Uri uriOf(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".evbenia.fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /** Starts the camera; the photo is written to file. */
    public static void takePhoto(Activity activity, int requestCode, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(activity, file));
        // The camera app writes the photo into the output Uri, so it needs write access as well as
        // read access to the FileProvider content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the gallery; the result's data is the picked image's Uri. file, where the caller
     * will crop it to, is not needed to pick.
     */
    public static void pickPhoto(Activity activity, int requestCode, File file) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** The crop of source to outPath, aspectX:aspectY, scaled to outputX x outputY. */
    public static Intent cropPhoto(Uri source, String outPath, int aspectX, int aspectY, int outputX, int outputY) {
        // The Intent is only returned and not started, so the caller starts it with its own
        // request code. source is passed on as given, for example the gallery's content Uri.
        return cropIntent(source, Uri.fromFile(new File(outPath)), aspectX, aspectY, outputX, outputY);
    }

    /**
     * After takePhoto wrote photoPath: when crop is true, starts the crop of that photo (aspect
     * aspect:aspect, scaled to outputX x outputY) into a new file beside it and returns that
     * file's path, where the cropped image will be; otherwise returns photoPath.
     */
    public static String onPhotoFromCamera(Activity activity, int requestCode, String photoPath, int outputX, int outputY, int aspect, boolean crop) {
        // Without crop nothing is started, and the caller's photoPath is already the final image.
        if (!crop) {
            return photoPath;
        }
        File photo = new File(photoPath);
        // Example: /x/cache/avatar.jpg is cropped into /x/cache/crop_avatar.jpg. Because the
        // output sits in the same folder as the photo, uriOf resolves it through the same
        // FileProvider path.
        File out = new File(photo.getParentFile(), "crop_" + photo.getName());
        Intent intent = cropIntent(uriOf(activity, photo), uriOf(activity, out), aspect, aspect, outputX, outputY);
        activity.startActivityForResult(intent, requestCode);
        // The path is returned before the crop has run. The file holds the cropped image only once
        // the crop activity's result arrives with requestCode.
        return out.getAbsolutePath();
    }

    /**
     * Fills the extras the crop activity reads: the aspect ratio, the output size with scaling, no
     * bitmap in the result (return-data false), and a JPEG written to out.
     */
    private static Intent cropIntent(Uri source, Uri out, int aspectX, int aspectY, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        // A content output Uri also goes in the clip data, so the write permission reaches it; a
        // file Uri (cropPhoto has no Context for the FileProvider) must not leave the app that way.
        if ("content".equals(out.getScheme())) {
            intent.setClipData(ClipData.newRawUri("", out));
        }
        // Read access is for the source picture and write access is for the output.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Decodes file, halved as often as needed to fit maxWidth x maxHeight; null when it is
     * missing or no image.
     */
    public static Bitmap getLocalImage(File file, int maxWidth, int maxHeight) {
        if (file == null || !file.exists()) {
            return null;
        }
        // The first pass reads only the size: with inJustDecodeBounds set, no pixels are decoded
        // and only outWidth and outHeight are filled.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // Example: a 4000x3000 photo with a limit of 1080x1920. 4000/1 and 4000/2 = 2000 exceed
        // 1080, while 4000/4 = 1000 and 3000/4 = 750 fit, so sample is 4 and the bitmap is about
        // 1000x750.
        while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        // The second pass decodes the pixels with the chosen sample size. decodeFile returns null
        // when the file is not an image.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
