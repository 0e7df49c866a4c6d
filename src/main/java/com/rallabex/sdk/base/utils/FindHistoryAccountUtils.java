/*
 * Moves accounts saved by an earlier version into HistoryAccountImpl. isFirstInstallApp reads a
 * flag that defaults to true, and getOldAccountList sets it to false before reading, so
 * isFirstInstallApp reports false after one call. The old list is a Base64 string holding a
 * Java-serialized List of HashMaps; string2AccountList decodes it, and each entry's "username" and
 * "userpass" become a new account.
 */
package com.rallabex.sdk.base.utils;

import android.content.Context;
import android.util.Base64;

import com.rallabex.sdk.base.impl.HistoryAccountImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindHistoryAccountUtils {

    private static final String TAG = "wan_find_history_account";

    /**
     * 判断是否为首次安装游戏
     */
    public static boolean isFirstInstallApp() {
        return (boolean) SpUtil.get(TAG, true);
    }

    /**
     * 查找老版本的账号
     */
    public static void getOldAccountList(Context activity, String key) {
        // The flag is cleared first, so a missing or unreadable old list still counts as migrated.
        SpUtil.put(TAG, false);
        String userList = activity.getSharedPreferences(key, Context.MODE_PRIVATE).getString("userlist", null);
        if (userList != null) {
            List<HashMap<String, String>> mlist = string2AccountList(userList);
            for (int i = 0; i < mlist.size(); i++) {
                //将老版本账号在这直接保存到本地
                String username = mlist.get(i).get("username");
                String password = mlist.get(i).get("userpass");
                // Every migrated account gets type "0".
                String account_type = "0";
                HistoryAccountImpl.getInstance().addNewAccount(username, password, account_type);
            }
        }
    }


    /**
     * 转换历史记录
     */
    private static List<HashMap<String, String>> string2AccountList(String UserList) {
        byte[] mWordsBase64 = Base64.decode(UserList.getBytes(), Base64.DEFAULT);
        //使用ByteArrayInputStream(byte[] buf)创建一个ByteArrayInputStream对象
        ByteArrayInputStream bais = new ByteArrayInputStream(mWordsBase64);
        List<HashMap<String, String>> ionext_history; //ionext_history获取到转化后的List
        //从bais中读取字节
        ObjectInputStream ois = null;
        ionext_history = new ArrayList<HashMap<String, String>>();
        try {
            ois = new ObjectInputStream(bais);
            // When one of the exceptions below is caught, the empty list created above is
            // returned, so a corrupt stored value migrates no accounts.
            ionext_history = (List<HashMap<String, String>>) ois.readObject();
            ois.close();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return ionext_history;
    }

}
