package com.rallabex.sdk.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.rallabex.sdk.base.othersdk.MdidHelper;
import com.ta.utdid2.device.a_2;
import com.ta.utdid2.device.b;
import com.ta.utdid2.device.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.zip.Adler32;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mdidKeepsTheFirstOaid() {
        String oaid = MdidHelper.getOaid();
        assertFalse(oaid.isEmpty());
        assertEquals(oaid, app.getSharedPreferences("sdk_info", Context.MODE_PRIVATE).getString("oaid", null));
        app.getSharedPreferences("miitmdid_standin", Context.MODE_PRIVATE).edit().clear().commit();
        MdidHelper.init(app);
        assertEquals(oaid, MdidHelper.getOaid());
    }

    @Test
    public void utdidRecordIsCachedWithAdler32Checksum() throws Exception {
        a_2 record = b.a(app);
        assertSame(record, b.a(null));
        Adler32 adler = new Adler32();
        adler.update(("" + record.e() + record.d() + record.a() + record.c() + record.b()).getBytes());
        Field checksum = a_2.class.getDeclaredField("checksum");
        checksum.setAccessible(true);
        assertEquals(adler.getValue(), checksum.getLong(record));
        assertFalse(record.d().isEmpty() || record.b().isEmpty());
    }

    @Test
    public void utdidCipherRoundTripDecodesBase64() {
        e cipher = new e();
        String x = Base64.encodeToString("设备 id 42".getBytes(), Base64.NO_WRAP);
        assertFalse(x.equals(cipher.a(x)));
        assertEquals("设备 id 42", cipher.b(cipher.a(x)));
        assertNull(cipher.b(cipher.a("")));
        assertNull(cipher.b(cipher.a("@@not base64@@")));
    }
}
