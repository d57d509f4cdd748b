package com.pudding.resloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Stand-in for the outside resource loader. The maker's loader reads the SDK's resources from a
 * separate resource APK; here they ship in src/main/res and are merged into the host app, so every
 * name resolves in the context's own package.
 */
public class ReflectResource {
    private final Context context;

    private ReflectResource(Context context) {
        this.context = context;
    }

    public static ReflectResource getInstance(Context context) {
        return new ReflectResource(context);
    }

    private int id(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public View getLayoutView(String name) {
        return LayoutInflater.from(context).inflate(id(name, "layout"), null);
    }

    /** Returns null when the id name is unknown or the view holds no such child. */
    public View getWidgetView(View root, String name) {
        int viewId = id(name, "id");
        return viewId == 0 || root == null ? null : root.findViewById(viewId);
    }

    public String getString(String name) {
        return context.getString(id(name, "string"));
    }

    public Drawable getDrawable(String name) {
        return context.getResources().getDrawable(id(name, "drawable"));
    }

    public int getColor(String name) {
        return context.getResources().getColor(id(name, "color"));
    }

    public Animation getAnim(Context ctx, String name) {
        return AnimationUtils.loadAnimation(ctx, id(name, "anim"));
    }

    public String getAssetsFilePath(String name) {
        return "file:///android_asset/" + name;
    }
}
