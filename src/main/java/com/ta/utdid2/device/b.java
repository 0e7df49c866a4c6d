/*
 * Builds a device record of type a_2 from values read through c, f and the clock, and stamps it
 * with an Adler32 checksum of those values. The first record built is cached. b(Context) does the
 * building under a lock on the static object b. a(Context) is the synchronized entry point that
 * returns the cached record, or builds and stores one.
 */
package com.ta.utdid2.device;

import android.content.Context;

import com.ta.utdid2.b.a.f;
import com.ta.utdid2.b.a.h;

import java.util.zip.Adler32;

public final class b {
    
    /**
     * Lock shared by every call to b(Context), so only one record is built at a time even when
     * callers bypass a(Context).
     */
    final static Object b = new Object();
    
    static String a = "d6fc3a4a06adbde89223bvefedc24fecde188aaa9161";
    
    private static a_2 cachedInfo = null;
    
    public static a_2 b(Context context){
        if(context == null) return null;
        a_2 info;
        synchronized(b){
            String imei = c.a(context).a();
            if (h.a(imei)) {
                return null;
            }
            
            // Removes one trailing newline character so that it stays out of the stored value and
            // the checksum; only a single one is stripped.
            if (imei.endsWith("\n")) {
                imei = imei.substring(0, imei.length() - 1);
            }
            
            info = new a_2();
            long time = System.currentTimeMillis();
            String imsi = f.a(context);
            String utdid = f.b(context);
            // The same value from f.a is passed to both info.c and info.a.
            info.c(imsi);
            info.a(imsi);
            info.b(time);
            info.b(utdid);
            info.d(imei);

            // The five getter results are joined with no separator, so the checksum depends on
            // their order: e, d, a, c, b.
            String unSecurityString = String.format("%s%s%s%s%s", info.e(), info.d(), info.a(),
                    info.c(), info.b());
            // Adler32 checksum of the concatenated device fields
            long securityId = 0;
            // If h.a returns true for the string, securityId stays 0. Otherwise it is the Adler32
            // of the platform-default-charset bytes, which fits in 32 bits; for example, "abc"
            // gives 0x024D0127.
            if(!h.a(unSecurityString)){
                Adler32 adlerUtils = new Adler32();
                adlerUtils.reset();
                adlerUtils.update(unSecurityString.getBytes());
                securityId = adlerUtils.getValue();
            }
            
            info.a(securityId);
        }
        
        return info;
    }
    
    /**
     * The first non-null result is cached for the process; a null result leaves cachedInfo empty, so
     * later calls build it again.
     */
    public synchronized static a_2 a(Context context){
        a_2 info = null;
        // With a null context and nothing cached, null is returned without calling b.
        if(cachedInfo!=null){
            info = cachedInfo;
        }else if (context != null) {
            info = b(context);
            cachedInfo = info;
        }
        return info;
    }
    
}
