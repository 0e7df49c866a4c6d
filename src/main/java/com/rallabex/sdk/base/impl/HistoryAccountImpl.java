/*
 * Keeps two most-recent-first lists of names in SpUtil, one for accounts and one for phone
 * numbers, each stored as a JSON string array. Next to each entry, the password is stored under
 * the name itself and the type under ACCOUNT_TYPE_VISITOR plus the name. Both lists use these same
 * keys, so a name saved in both lists has a single password entry. Every change reads a list,
 * edits it and writes it back whole.
 */
package com.rallabex.sdk.base.impl;

import android.text.TextUtils;

import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史账号：账号列表与手机号列表（最新的在前），密码存于以账号名为key的SpUtil中，
 * 账号类型（0 用户，1 游客）存于 ACCOUNT_TYPE_VISITOR + 账号名
 */
public class HistoryAccountImpl {

    public static final String ACCOUNT_TYPE_VISITOR = "account_type_visitor_";
    private static final String ACCOUNT_LIST = "history_account_list";
    private static final String PHONE_LIST = "history_phone_list";

    private static HistoryAccountImpl instance;

    private HistoryAccountImpl() {
    }

    public static HistoryAccountImpl getInstance() {
        if (null == instance) {
            synchronized (HistoryAccountImpl.class) {
                if (null == instance) {
                    instance = new HistoryAccountImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 保存账号（放到列表首位）
     */
    public void addNewAccount(String account, String password, String accountType) {
        addToList(ACCOUNT_LIST, account, password, accountType);
    }

    /**
     * 保存手机号（放到列表首位）
     */
    public void addNewPhone(String phone, String password, String accountType) {
        addToList(PHONE_LIST, phone, password, accountType);
    }

    public List<String> getAccountList() {
        return getList(ACCOUNT_LIST);
    }

    public List<String> getPhoneList() {
        return getList(PHONE_LIST);
    }

    /**
     * 删除最近的账号
     */
    public void clearTopAccount() {
        List<String> list = getAccountList();
        if (list.isEmpty()) {
            return;
        }
        // Removing the first entry also deletes its password and type keys before the shorter list
        // is saved. For example, [b, a] becomes [a], and getAccountPwd then reads a's password.
        String account = list.remove(0);
        SpUtil.remove(account);
        SpUtil.remove(ACCOUNT_TYPE_VISITOR + account);
        SpUtil.put(ACCOUNT_LIST, JsonUtils.stringListToJsonString(list));
    }

    /**
     * 最近账号的密码
     */
    public String getAccountPwd() {
        List<String> list = getAccountList();
        if (list.isEmpty()) {
            return "";
        }
        // The cast is needed because SpUtil.get returns an Object; "" is passed as the fallback
        // for a name with no stored password.
        return (String) SpUtil.get(list.get(0), "");
    }

    private void addToList(String listKey, String name, String password, String accountType) {
        // Null or empty names are ignored, so no list entry or password key is written for them.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        List<String> list = getList(listKey);
        // Removing before inserting keeps each name once and moves a repeat to the front. For
        // example, [a, b] plus b gives [b, a].
        list.remove(name);
        list.add(0, name);
        SpUtil.put(listKey, JsonUtils.stringListToJsonString(list));
        // A null password is stored as "" so later reads find a String.
        SpUtil.put(name, password == null ? "" : password);
        SpUtil.put(ACCOUNT_TYPE_VISITOR + name, accountType);
    }

    private List<String> getList(String listKey) {
        String json = (String) SpUtil.get(listKey, "");
        // An empty stored value and a null parse result both give a new empty ArrayList, so
        // callers can test isEmpty without a null check.
        List<String> list = TextUtils.isEmpty(json) ? null : JsonUtils.jsonArrayToStringList(json);
        return list == null ? new ArrayList<String>() : list;
    }
}
