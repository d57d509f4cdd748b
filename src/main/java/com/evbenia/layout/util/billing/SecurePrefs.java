/*
 * Keeps one process-wide store of string and boolean settings. On API 23 and later the store is
 * encrypted preferences, and below that it is ordinary private preferences. The writers open the
 * store through getEditor, which builds it once and caches the editor. The readers only consult
 * whatever store that call created, so nothing can be read back until some put or getEditor call
 * has run with a Context. Absent values fall back to false for booleans and "default" for strings,
 * and other classes use the string values as cipher settings.
 */
package com.evbenia.layout.util.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.ylwl.fixpatch.AntilazyLoad;

import com.evbenia.layout.constant.GlobalConfig;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class SecurePrefs {
    /**
     * Created lazily by getInstance and checked a second time inside the class lock, so two
     * threads that both pass the first null check still build only one object.
     */
    private static  SecurePrefs instance = null;

    protected SharedPreferences mSettings;
    EncryptedSharedPreferences encryptedPrefs;

    /**
     * Cached after the first successful getEditor call, so later calls ignore their Context and
     * reuse the same store.
     */
    private SharedPreferences.Editor mEditor = null;

    private SecurePrefs() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static SecurePrefs getInstance() {
        if (instance == null) {
            synchronized (SecurePrefs.class) {
                if(instance == null){
                    instance = new SecurePrefs();
                }

            }
        }
        return instance;
    }

    // Uses encrypted preferences on API 23+ and plain preferences below.
    public SharedPreferences.Editor getEditor(Context context) {
        // Both checked exceptions from building the encrypted store are swallowed here. In that
        // case null is returned and nothing is cached, so the next call tries again.
        try {
            if (mEditor == null) {

                if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {

                    // MasterKeys.getOrCreate fetches the AES-256-GCM master key from the Android
                    // keystore, creating it on first use. Key names are encrypted with AES-SIV so
                    // lookups stay deterministic, and values are encrypted with AES-GCM.
                    encryptedPrefs = (EncryptedSharedPreferences) EncryptedSharedPreferences.create(
                            "hxos_Shared191205DB",
                            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                            context,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    );
                    mEditor = encryptedPrefs.edit();

                } else {
                    mSettings = context.getSharedPreferences("hxos_Shared191205DB",
                            Context.MODE_PRIVATE);
                    mEditor = mSettings.edit();
                }

            }
            return this.mEditor;
        } catch (GeneralSecurityException e) {
            if(GlobalConfig.isDebug){
                e.printStackTrace();
            }
        } catch (IOException e) {
            if(GlobalConfig.isDebug){
                e.printStackTrace();
            }
        }
        return null;
    }

    public void putBoolean(Context context,String key, boolean value){
        SharedPreferences.Editor   editor=getEditor(context);
        editor.putBoolean(key,value);
        // commit writes to disk synchronously before returning, so a read made right afterwards
        // sees the value.
        editor.commit();
    }
    public void putString(Context context,String key, String value){
        SharedPreferences.Editor   editor=getEditor(context);
        editor.putString(key,value);
        editor.commit();
    }
  public boolean getBoolean(String key){
        boolean value = false;
      // encryptedPrefs is only set by getEditor, so before any put call this returns false even if
      // the key exists on disk.
      if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M && encryptedPrefs !=null){
          value=encryptedPrefs.getBoolean(key,false);
      } else if (mSettings != null) {
          value=  mSettings.getBoolean(key, false);
      }
      return  value;
  }

    public String getString(String key){
        // Missing keys, and any read made before getEditor has run, give the literal "default",
        // which callers then pass on as key, mode or charset text.
        String value = "default";
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M && encryptedPrefs !=null){
            value=encryptedPrefs.getString(key,"default");
        } else if (mSettings != null) {
            value=  mSettings.getString(key, "default");
        }
        return  value;
    }
}
