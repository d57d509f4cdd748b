/*
 * Holds an Activity-level context for controller subclasses: a null context is logged and stored
 * as null, while a context equal to its own application context throws IllegalArgumentException.
 */
package com.evbenia.layout.base;

import android.content.Context;
import android.util.Log;

/**
 * @ClassName: BaseControl
 */
public class BaseControl {

    public Context mContext;

    public BaseControl(Context context) {
        if (context == null) {
            mContext = null;
            Log.e("eeeeee","BaseControl of Context is null !!!");
        } else if (context.getClass().equals("Application") || context.equals(context.getApplicationContext())) {
            throw new IllegalArgumentException("BaseControl of Context can't be ApplicationContext!!!");
        }else{
            mContext = context;
        }
    }
}
