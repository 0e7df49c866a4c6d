package com.rallabex.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.rallabex.sdk.WanSdk;
import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.callback.PayCallback;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.ui.dialog.PayListDialog;
import com.rallabex.sdk.ui.dialog.PayWebDialog;
import com.rallabex.sdk.ui.dialog.RealNameRegistrationDialog;
import com.rallabex.sdk.ui.dialog.TipsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The ways a pay ends before it is paid, each with the message the game's PayCallback gets. */
@RunWith(RobolectricTestRunner.class)
public class PayRefusalTest {

    @Test
    public void aPlayerWithoutRealNameMeetsTheFormFirstAndItsCloseEndsThePay() throws Exception {
        PayFlow flow = PayFlow.loggedIn();
        flow.pay(6);
        PayFlow.click(flow.dialog(RealNameRegistrationDialog.class), "wan_tv_real_name_close");
        assertEquals("取消支付", flow.awaitResult());
        assertTrue(flow.screen.get().isFinishing());
    }

    @Test
    public void aMinorOverTheLimitIsRefusedWithTheBackendsMessage() throws Exception {
        PayFlow flow = PayFlow.loggedIn();
        flow.pay(100);
        RealNameRegistrationDialog form = flow.dialog(RealNameRegistrationDialog.class);
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -10);
        String idCard = "110101" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(birth.getTime()) + "0011";
        ((EditText) form.findViewById(ResourceUtil.getResId("wan_et_real_name"))).setText("张小明");
        ((EditText) form.findViewById(ResourceUtil.getResId("wan_et_real_name_id"))).setText(idCard);
        PayFlow.click(form, "wan_tv_real_name_ok");
        assertEquals("根据国家规定，未成年人单笔充值不得超过50元", flow.awaitResult());
        assertTrue(flow.screen.get().isFinishing());
    }

    @Test
    public void leavingThePayListIsACancel() throws Exception {
        PayFlow flow = PayFlow.loggedIn();
        flow.pay(6);
        flow.skipRealName();
        PayListDialog list = flow.dialog(PayListDialog.class);
        TextView amount = list.findViewById(ResourceUtil.getResId("wan_tv_pay_amount"));
        assertEquals("¥ 6 元", amount.getText().toString());
        PayFlow.click(list, "wan_img_logo");
        assertEquals("取消支付", flow.awaitResult());
        assertTrue(!list.isShowing());
        assertTrue(flow.screen.get().isFinishing());
    }

    @Test
    public void backingOutOfAWebPayAsksFirstThenCancels() throws Exception {
        PayFlow flow = PayFlow.loggedIn();
        flow.pay(6);
        flow.webPage("wftpay");
        PayWebDialog web = flow.dialog(PayWebDialog.class);
        web.onBackPressed();
        TipsDialog tips = flow.dialog(TipsDialog.class);
        TextView message = tips.findViewById(ResourceUtil.getResId("wan_tv_tips_message"));
        assertTrue(message.getText().toString().contains("退出支付"));
        PayFlow.click(tips, "wan_tv_tips_ok");
        assertEquals("pay cancel.", flow.awaitResult());
        assertTrue(!web.isShowing());
        assertTrue(flow.screen.get().isFinishing());
    }

    @Test
    public void aSecondPayWithinFourSecondsIsRefusedAndTheFirstKeepsItsCallback() throws Exception {
        PayFlow first = PayFlow.loggedIn();
        first.pay(6);
        PayFlow second = new PayFlow();
        second.pay(8);
        assertEquals("支付请求过于频繁，请稍微再试！", second.result);
        assertNull(second.screen);
        PayFlow.click(first.dialog(RealNameRegistrationDialog.class), "wan_tv_real_name_close");
        assertEquals("取消支付", first.awaitResult());
    }

    @Test
    public void payNeedsALoginPayInfoAndACallback() throws Exception {
        PayFlow flow = new PayFlow();
        LoginImpl.getInstance().cleanCache();
        flow.pay(6);
        assertEquals("未登录", flow.result);

        flow = PayFlow.loggedIn();
        final String[] result = new String[1];
        WanSdk.getInstance().pay(flow.game, null, new PayCallback() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onError(String msg) {
                result[0] = msg;
            }
        });
        assertEquals("pay error : 支付参数为空", result[0]);

        WanSdk.getInstance().pay(flow.game, new PayInfo(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pay error : 支付回调为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(flow.game).getNextStartedActivity());
    }
}
