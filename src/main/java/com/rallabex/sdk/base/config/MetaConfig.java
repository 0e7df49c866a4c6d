/*
 * Reads text configuration bundled with the app from two places: the first entry of the installed
 * APK (opened as a zip) whose name starts with "META-INF/" plus a key, which is URL-decoded as
 * UTF-8, and a named file under assets, which is returned as is. Both methods read the whole
 * content into memory in 1 KB chunks and turn it into a String with the platform default charset.
 * Neither method throws: a failure is logged and null comes back.
 */
package com.rallabex.sdk.base.config;

import com.rallabex.sdk.base.utils.AppUtils;
import com.rallabex.sdk.base.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取meta文件夹及assets下的配置内容
 */
public class MetaConfig {

    /**
     * Returns null when no entry matches or when opening, reading or decoding fails. The match is
     * a prefix test on the full entry name, so the key "abc" also matches "META-INF/abcdef", and
     * only the first such entry in the zip's own order is read.
     */
    public static String getMetaConfig(String keyname) {
        LogUtil.e("获取meta文件夹下的相关文件内容");
        ZipFile zipFile = null;
        InputStream input = null;
        String resultStr = null;

        try {

            //获取meta文件下有特定字符串的文件内容
            String META_INFS = "META-INF/" + keyname;
            LogUtil.e("获取META-INF");

            // sourceDir is the path of the installed base APK, which is a zip archive.
            String apkPath = AppUtils.getContext().getApplicationInfo().sourceDir;
            zipFile = new ZipFile(apkPath);

            Enumeration enumeration = zipFile.entries();
            ZipEntry zipEntry = null;
            while (enumeration.hasMoreElements()) {
                ZipEntry tmpEntry = (ZipEntry) enumeration.nextElement();
                if (tmpEntry.getName().startsWith(META_INFS)) {
                    zipEntry = tmpEntry;
                    break;
                }
            }
            if (zipEntry != null) {
                input = zipFile.getInputStream(zipEntry);

                byte[] buffer = new byte[1024];
                // the bytes are decoded once at the end, so no character is split between chunks
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                int len = -1;
                while ((len = input.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                input.close();
                String content = output.toString();
                LogUtil.e("获取META-INF config： " + content);
                // URLDecoder turns %XX sequences into bytes read as UTF-8 and '+' into a space. A
                // malformed % sequence throws IllegalArgumentException, which reaches the catch
                // and leaves the result null.
                String meta_info = URLDecoder.decode(content, "UTF-8");
                LogUtil.e("获取META-INF： " + meta_info);
                resultStr = meta_info;
            }

            zipFile.close();
        } catch (Exception e) {
            LogUtil.e("MetaConfig date error: " + e.getMessage());
        } finally {
            // The finally block closes whatever was opened, so a failure part-way through still
            // releases the zip and the stream.
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                LogUtil.e("MetaConfig date IOError: " + e.getMessage());
            }
        }
        return resultStr;
    }


    /**
     * 获取assets下配置文件内容
     */
    public static String getConfigContent(String filename) {
        // Returns null if the asset is missing or unreadable; an empty asset gives an empty
        // string, not null.
        InputStream is = null;
        String json = null;
        try {
            is = AppUtils.getContext().getAssets().open(filename);

            byte[] buffer = new byte[1024];
            // the bytes are decoded once at the end, so no character is split between chunks
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            is.close();
            json = output.toString();
        } catch (Exception e) {
            LogUtil.e(filename + " file dismiss or not exit！");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }
}
