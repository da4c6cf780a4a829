/*
 * Drives the CmccPaySDK bridge module under Robolectric the way JS calls it. The tests check the
 * status, code and msg of the map each startPay promise resolves with, per pay type, along with
 * the installed-app checks and the list of offered payment types. Most tests build an order body
 * with order(), call startPay and block on the recorded promise. The UnionPay tests also walk the
 * transit PaymentActivity and the pay page through activity shadows, handing each result back by
 * hand. Installed apps are faked by adding PackageInfo entries to the shadow package manager.
 */
package com.cmcc.hmjz.bridge.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cmcc.hmjz.AppContext;
import com.cmcc.hmjz.JsSide;
import com.facebook.react.bridge.ReadableMap;
import com.unionpay.uppay.PayActivity;
import com.valrelio.payprod.PaySdk;
import com.valrelio.payprod.entity.PayEntity;
import com.valrelio.payprod.logic.Callback;
import com.valrelio.payprod.logic.PaymentActivity;
import com.valrelio.payprod.logic.PaymentTypeCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** CmccPaySDK as JS calls it, over the payment SDK and its providers' stand-ins (all unpaid). */
@RunWith(RobolectricTestRunner.class)
public class CmccPaySDKTest {
    /**
     * The resumed page JsSide supplies; activities the module starts are read back from its shadow
     * in openTransitPage.
     */
    private Activity host;
    private CmccPaySDK pay;

    @Before
    public void setUp() {
        host = JsSide.resumedPage();
        // The module is fetched by the name JS uses, so the tests go through the same registration
        // path.
        pay = JsSide.module("CmccPaySDK");
    }

    /**
     * Builds the body startPay expects: code becomes OrderStatusCode and payParams is spliced in
     * raw as a JSON value, so it must be valid JSON object text; order("014A17", "{}") ends in
     * ,"PayParams":{}}.
     */
    private static String order(String code, String payParams) {
        return "{\"OrderStatusCode\":\"" + code + "\",\"OrderStatusDesc\":\"ok\",\"PayTrans\":\"T1\",\"PayParams\":" + payParams + "}";
    }

    /**
     * Blocks on await() and casts the settled value to ReadableMap, so callers expect a map
     * whether the order succeeds or fails.
     */
    private ReadableMap startPay(String type, String body) {
        JsSide.RecordingPromise promise = new JsSide.RecordingPromise();
        pay.startPay(type, body, promise);
        return (ReadableMap) promise.await().value;
    }

    private static void install(String packageName) {
        // Only packageName is filled in, which is all the installed checks below need to find the
        // package.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(AppContext.getContext().getPackageManager()).installPackage(info);
    }

    @Test
    public void alipayOrdersAreCancelled() {
        // payV2 (map result) and, for an order holding "partner", pay (string result)
        assertEquals("1", startPay("ALIPAY-APP", order("014A17", "{\"app_id\":\"2021\",\"biz_content\":\"x\"}")).getString("status"));
        // The second order holds "partner" and must resolve with the same status "1" as the first.
        assertEquals("1", startPay("ALIPAY-APP", order("014A17", "{\"partner\":\"2088\",\"seller_id\":\"s\"}")).getString("status"));
    }

    @Test
    public void weChatOrderFailsWithoutWeChat() {
        // No WeChat package is installed in this test, so the order must resolve with status "-1"
        // and code "65537".
        ReadableMap result = startPay("WEIXIN-APP", order("014A17",
                "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}"));
        assertEquals("-1", result.getString("status"));
        assertEquals("65537", result.getString("code"));
    }

    /** Starts a UnionPay order and opens the transit page it asks for, which opens the pay page. */
    private PaymentActivity openTransitPage(String type, String tn, JsSide.RecordingPromise promise) {
        // tn is written into the order's PayParams exactly as given, padding included.
        pay.startPay(type, order("014A17", "{\"tn\":\"" + tn + "\"}"), promise);
        // The transit page's intent is the next activity started from host; setup() runs it
        // through create, start and resume, during which it starts the pay page for a result.
        return Robolectric.buildActivity(PaymentActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void unionPayOrderIsCancelledOnThePayPage() {
        JsSide.RecordingPromise promise = new JsSide.RecordingPromise();
        PaymentActivity page = openTransitPage("UNIONPAY-APP", " 776 ", promise);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // The padded " 776 " arrives trimmed, and mode is "00" for the UNIONPAY-APP type.
        assertEquals("776", started.intent.getStringExtra("tn"));
        assertEquals("00", started.intent.getStringExtra("mode"));
        // The pay page is built from the forwarded intent, and whatever result it sets is fed back
        // to the transit page through receiveResult.
        PayActivity payPage = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        shadowOf(page).receiveResult(started.intent, shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
        // After that result the promise holds status "1", the transit page is finishing, and
        // PaySdk.mPay has been cleared to null.
        assertEquals("1", ((ReadableMap) promise.await().value).getString("status"));
        assertTrue(page.isFinishing());
        assertNull(PaySdk.mPay);
    }

    @Test
    public void unionPayDevicePayAndFailedOrMissingResults() {
        JsSide.RecordingPromise promise = new JsSide.RecordingPromise();
        PaymentActivity page = openTransitPage("UNIONPAY-HUAWEIPAY", "9", promise);
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        // The UNIONPAY-HUAWEIPAY type adds seType "04" to the intent for the pay page.
        assertEquals("04", started.getStringExtra("seType"));
        // Even an OK result code gives code "65540" when pay_result is "fail".
        shadowOf(page).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        assertEquals("65540", ((ReadableMap) promise.await().value).getString("code"));

        // A new promise and page for the second order, so its result is read apart from the first.
        promise = new JsSide.RecordingPromise();
        page = openTransitPage("UNIONPAY-APP", "9", promise);
        // A cancel with no result intent also ends in "65540".
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("65540", ((ReadableMap) promise.await().value).getString("code"));
    }

    @Test
    public void cmpayOrderIsCancelled() {
        assertEquals("1", startPay("CMPAY-APP", order("014A17", "{\"orderInfo\":\"abc\"}")).getString("status"));
    }

    @Test
    public void ordersTheServerDidNotAcceptOrThatAreIncompleteFail() {
        // Any OrderStatusCode other than 014A17 fails with "65541", and msg is the code joined to
        // a fixed text.
        ReadableMap result = startPay("ALIPAY-APP", order("014A18", "{\"a\":\"1\"}"));
        assertEquals("-1", result.getString("status"));
        assertEquals("65541", result.getString("code"));
        assertEquals("014A18__服务器的错误，请找服务器", result.getString("msg"));
        // An order with no PayParams fails with "65539".
        assertEquals("65539", startPay("ALIPAY-APP", "{\"OrderStatusCode\":\"014A17\",\"PayTrans\":\"T1\"}").getString("code"));
        // not JSON
        assertEquals("65539", startPay("ALIPAY-APP", "order").getString("code"));
        // An unknown pay type fails with "65538" even when the order itself is complete.
        assertEquals("65538", startPay("PAYPAL-APP", order("014A17", "{\"a\":\"1\"}")).getString("code"));
    }

    @Test
    public void anOrderThatIsNotJsonFailsOnceAndEmptyPayParamsAreIncomplete() throws Exception {
        final List<String> calls = new ArrayList<>();
        // PaySdk is called directly with a Callback that logs every call, so the test can tell how
        // many times each path fires.
        PaySdk.pay(host, "ALIPAY-APP", "order", new Callback() {
            @Override
            public void onSuccess() {
                calls.add("success");
            }

            @Override
            public void onError(String code, String desc) {
                calls.add(code);
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        // Exactly one entry: onError fired once with "65539", and neither onSuccess nor onCancel
        // fired.
        assertEquals(Arrays.asList("65539"), calls);
        // An empty PayParams object parses to null rather than to an entity.
        assertNull(PayEntity.parse(order("014A17", "{}")));
    }

    @Test
    public void checksReportInstalledPackages() {
        JsSide.RecordingPromise hebao = new JsSide.RecordingPromise();
        pay.checkHebao(hebao);
        // value is read without await, so checkHebao must settle its promise before it returns.
        assertFalse(((ReadableMap) hebao.value).getBoolean("installed"));
        install("com.cmcc.hebao");
        // Both packages are installed before the second round of checks.
        install("com.tencent.mm");
        hebao = new JsSide.RecordingPromise();
        pay.checkHebao(hebao);
        assertTrue(((ReadableMap) hebao.value).getBoolean("installed"));
        JsSide.RecordingPromise weixin = new JsSide.RecordingPromise();
        pay.checkWeiXinInstalled(weixin);
        assertTrue(((ReadableMap) weixin.value).getBoolean("installed"));
    }

    @Test
    public void paymentTypesAddTheWalletWhenInstalled() {
        final List<String> types = new ArrayList<>();
        install("com.cmcc.wallet");
        // The callback fires later, so the test idles until the list fills before comparing it.
        PaySdk.getPaymentType(host, new PaymentTypeCallback() {
            @Override
            public void onResult(List<String> result) {
                types.addAll(result);
            }
        });
        JsSide.idleUntil(() -> !types.isEmpty());
        // With the wallet package installed, CMPAY-APP is listed after the other two types.
        assertEquals(Arrays.asList("ALIPAY-APP", "UNIONPAY-APP", "CMPAY-APP"), types);
    }
}
