package com.rallabex.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.rallabex.sdk.ui.dialog.PayWebDialog;
import com.ulopay.android.h5_library.manager.CheckOderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Each pay way of the list: unpaid ends in onError, paid (by the test's own call) in onSuccess. */
@RunWith(RobolectricTestRunner.class)
public class PayWayTest {

    @Before
    public void setUp() {
        PayTask.setNextPaid(false);
        CheckOderManager.setNextPaid(false);
    }

    private static boolean purchaseCounted() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("count Purchase")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void alipayPaysTheBackendsSignedOrder() throws Exception {
        PayFlow flow = PayFlow.loggedIn();
        flow.pay(6);
        flow.skipRealName();
        flow.choose("alipay");
        assertEquals("支付未完成", flow.awaitResult());
        assertTrue(flow.screen.get().isFinishing());
        assertTrue(!purchaseCounted());

        PayFlow.allowNextPay();
        PayTask.setNextPaid(true);
        flow.pay(6);
        flow.skipRealName();
        flow.choose("alipay");
        assertEquals("ok", flow.awaitResult());
        assertTrue(purchaseCounted());
        assertTrue(flow.screen.get().isFinishing());
    }

    @Test
    public void zwxpayOpensThePayPageAndAsksForTheResultOnResume() throws Exception {
        PayFlow flow = PayFlow.loggedIn();
        flow.pay(6);
        flow.skipRealName();
        flow.choose("zwxpay");
        flow.settleUntilStarted();
        Intent page = shadowOf(flow.screen.get()).getNextStartedActivity();
        assertTrue(page.getDataString(), page.getDataString().matches(".*/standin/pay/zwxpay\\?order_id=SI\\d+&type=android"));
        flow.screen.pause().resume();
        assertEquals("NOTPAY", flow.awaitResult());

        PayFlow.allowNextPay();
        CheckOderManager.setNextPaid(true);
        flow.pay(6);
        flow.skipRealName();
        flow.choose("zwxpay");
        flow.settleUntilStarted();
        flow.screen.pause().resume();
        assertEquals("ok", flow.awaitResult());
    }

    @Test
    public void wftpayLoadsTheOrdersPayPage() throws Exception {
        PayFlow flow = PayFlow.loggedIn();
        flow.pay(6);
        WebView page = flow.webPage("wftpay");
        assertTrue(shadowOf(page).getLastLoadedUrl().matches(".*/standin/pay/wftpay\\?order_id=SI\\d+"));
        PayFlow.alert(page, "failure");
        assertEquals("pay fail", flow.awaitResult());

        PayFlow.allowNextPay();
        flow.pay(6);
        PayFlow.alert(flow.webPage("wftpay"), "success");
        assertEquals("ok", flow.awaitResult());
        assertTrue(flow.screen.get().isFinishing());
    }

    @Test
    public void wxgfpayLoadsThePayPageFromTheOfficialDomain() throws Exception {
        PayFlow flow = PayFlow.loggedIn();
        flow.pay(6);
        WebView page = flow.webPage("wxgfpay");
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(page).getLastLoadDataWithBaseURL();
        assertEquals("http://127.0.0.1:18080/", load.baseUrl);
        assertTrue(load.data, load.data.matches(".*\"http://127.0.0.1:18080/standin/pay/wxgfpay\\?order_id=SI\\d+\".*"));
    }

    @Test
    public void unionpayPostsTheOrdersData() throws Exception {
        PayFlow flow = PayFlow.loggedIn();
        flow.pay(6);
        flow.webPage("unionpay");
        // WebView.postUrl leaves no trace in Robolectric: the dialog's own url and params show what it posted
        PayWebDialog dialog = flow.dialog(PayWebDialog.class);
        assertEquals("http://127.0.0.1:18080/standin/pay/unionpay", ReflectionHelpers.getField(dialog, "url"));
        Map<String, Object> params = ReflectionHelpers.getField(dialog, "params");
        assertTrue(params.get("unionPayData").toString().matches("\\{\"orderId\":\"SI\\d+\",\"txnAmt\":\"600\".*"));
    }
}
