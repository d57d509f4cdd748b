/*
 * Keeps the saved accounts as one JSON array in private SharedPreferences. The constructor reads
 * it once, and changes stay in memory until save writes them back. Both loops walk backwards, so
 * removing index i never skips an entry. remove uses the account and login type last passed to
 * setAccount.
 */
package com.evbenia.layout.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.evbenia.layout.bean.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The accounts saved on this device, newest first. addAccount replaces the entry with the same
 * account; save persists the list; setAccount with remove deletes one entry at once.
 */
public class AccountRemover {
    private static final String PREFS = "evbenia_accounts";
    private static final String KEY = "accounts";

    private final SharedPreferences prefs;
    private final ArrayList<UserInfo> accounts;
    private String account;
    private int loginType;

    public AccountRemover(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // An empty store yields "[]" and so an empty list; a stored value that parses to null also
        // ends up as an empty list.
        ArrayList<UserInfo> stored = new Gson().fromJson(prefs.getString(KEY, "[]"),
                new TypeToken<ArrayList<UserInfo>>() {
                }.getType());
        accounts = stored == null ? new ArrayList<UserInfo>() : stored;
    }

    public ArrayList<UserInfo> getAccounts() {
        // Returns a new list, so callers cannot reorder the stored one, but the UserInfo objects
        // inside are shared.
        return new ArrayList<UserInfo>(accounts);
    }

    public void addAccount(UserInfo user) {
        for (int i = accounts.size() - 1; i >= 0; i--) {
            // A null incoming account matches nothing, so that user is simply added at the front.
            if (accounts.get(i).getAccount() != null && accounts.get(i).getAccount().equals(user.getAccount())) {
                accounts.remove(i);
            }
        }
        accounts.add(0, user);
    }

    public void save() {
        prefs.edit().putString(KEY, new Gson().toJson(accounts)).commit();
    }

    public void setAccount(String account, int loginType) {
        this.account = account;
        this.loginType = loginType;
    }

    public void remove() {
        for (int i = accounts.size() - 1; i >= 0; i--) {
            UserInfo user = accounts.get(i);
            // Without an earlier setAccount call, account is null and nothing matches, so the list
            // is saved unchanged.
            if (user.getLoginType() == loginType && user.getAccount() != null && user.getAccount().equals(account)) {
                accounts.remove(i);
            }
        }
        save();
    }

    /** Nothing stays open between calls; kept for the callers that release the store. */
    public void close() {
    }
}
