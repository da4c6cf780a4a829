/*
 * Robolectric tests of Optimize running on a started collector. start brings up a CollectionServer
 * and an OptimizeServer, starts the SDK, and sets the Optimize base URL, the account and the
 * project location 'home'. The tests then put tests and images on the Optimize server, let the
 * store poll them, and check how the WTOpt views restyle themselves and which conversion events
 * reach the collection server. stopServers stops both servers after each test, so every test calls
 * start first.
 */
package com.calnenix.mobile.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnenix.server.CollectionServer;
import com.calnenix.server.OptimizeServer;
import com.cmcc.hmjz.AppContext;
import com.cmcc.hmjz.JsSide;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGradientDrawable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

/** Optimize as a caller enables it in the started app, with the collector running. */
@RunWith(RobolectricTestRunner.class)
public class OptimizeTest {
    private CollectionServer collection;
    private OptimizeServer optimize;

    @After
    public void stopServers() {
        collection.stop();
        optimize.stop();
    }

    /**
     * The value is JSON text: an array holding one object from the view identifier to the value.
     * For example, factor('f_title', 0, 'txt_title', {text}) gives the value
     * [{"txt_title":{...}}]. The tests use operation 0 for styles and 4 for the banner's image
     * URL.
     */
    private static JSONObject factor(String name, int operation, String wtIdentifier, Object value) throws Exception {
        String values = new JSONArray().put(new JSONObject().put(wtIdentifier, value)).toString();
        return new JSONObject().put("name", name).put("operation", operation).put("value", values);
    }

    /**
     * An all-black RGB PNG of the given size, encoded with ImageIO, so image factors have real
     * bytes to fetch.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Starts the collector and points Optimize at the stand-in server (the project location "home"). */
    private WTDataCollector start(String optimizeUrl) throws Exception {
        collection = new CollectionServer(0);
        optimize = new OptimizeServer();
        AppContext.initSDKWithPermission(collection.url());
        WTDataCollector collector = WTDataCollector.getInstance();
        // A null URL selects the OptimizeServer created above; failedPollIsReportedToTheUpdater
        // passes a port with no listener instead.
        collector.setConfigSetting("wt_opt_url_base", optimizeUrl == null ? optimize.url() : optimizeUrl, false);
        collector.setConfigSetting("wt_opt_account_guid", "acct000001", false);
        collector.setConfigSetting("wt_opt_project_locations", "home", false);
        collector.appendSessionParamsToUrl("http://127.0.0.1/");
        return collector;
    }

    /**
     * Wraps one body in the array that a poll returns, with fixed params. The conversion asserted
     * later reports 11, the r_runID here, as WT.opt_testID.
     */
    private static String test(JSONObject body) throws Exception {
        JSONObject params = new JSONObject().put("guid", "g1").put("testAlias", "alias1")
                .put("r_runID", 11).put("r_testID", 22).put("r_experimentID", 33);
        return new JSONArray().put(new JSONObject().put("params", params).put("body", body)).toString();
    }

    /** The page's tests: a button with a click conversion, a title and a banner. */
    private static JSONObject page(String title, String imageUrl) throws Exception {
        // The title color '00FF00' has no '#' and is read as green. Clicks on btn_buy fire conv1,
        // which reaches the collection server as event 'buy'.
        return new JSONObject()
                .put("factors", new JSONArray()
                        .put(factor("f_button", 0, "btn_buy", new JSONObject()
                                .put("buttonText", new JSONObject().put("normal", "Buy now"))
                                .put("buttonColor", new JSONObject().put("normal", "#FF0000"))))
                        .put(factor("f_title", 0, "txt_title", new JSONObject().put("text", title).put("color", "00FF00")))
                        .put(factor("f_banner", 4, "img_banner", imageUrl)))
                .put("conversionEvents", new JSONObject().put("conv1", new JSONObject()
                        .put("conversionPointName", "buy").put("testAlias", "alias1").put("eventType", 0)
                        .put("domElementID", new JSONObject().put("btn_buy", 1))));
    }

    /** The app's process goes to the background or comes back, as the activity manager tells the app. */
    private static void inBackground(Activity activity, boolean background) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            // The app reads these importance values to tell background from foreground, so
            // changing them moves the whole process.
            process.importance = background ? RunningAppProcessInfo.IMPORTANCE_CACHED : RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
    }

    /**
     * One method for the whole course (poll, the app's trips to the background, apply, convert,
     * the app's own update, then returns to other screens): the manager and its poller are started
     * once per process.
     */
    @Test
    public void polledTestRestylesViewsAndItsButtonConverts() throws Exception {
        WTDataCollector collector = start(null);
        // The image is stored first, so the banner URL in the page points at bytes the server
        // holds.
        String imageUrl = optimize.putImage("banner.png", png(3, 2));
        optimize.putTests("home", test(page("Welcome", imageUrl)));

        WTOptimizeManager.enable();
        final WTOptStore store = WTOptimizeManager.sharedManager().getStore();
        // enable starts polling, and the wait ends once every polled test is cached under the temp
        // status.
        JsSide.idleUntil(() -> store.areAllTempTestsCached());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        if (activity.getApplication() != WTOptimizeManager.getContext()) {
            // the collector keeps the Application of the first test that started it
            activity.getApplication().registerActivityLifecycleCallbacks(WTOptimizeActivityLifecycleCallbacks.getInstance());
        }
        // the app goes to the background with the new tests downloaded: they become the current ones
        controller.start().resume();
        // Importance is set to cached before pause().stop(), so the stop already sees the process
        // in the background.
        inBackground(activity, true);
        controller.pause().stop();
        // Views built after the switch take the current tests for their identifiers when they are
        // constructed.
        WTOptButton button = new WTOptButton(activity, "btn_buy");
        WTOptTextView title = new WTOptTextView(activity, "txt_title");
        WTOptImageView banner = new WTOptImageView(activity, "img_banner");
        assertEquals("Buy now", button.getText().toString());
        assertEquals(Color.RED, button.getCurrentTextColor());
        assertEquals("Welcome", title.getText().toString());
        assertEquals(Color.GREEN, title.getCurrentTextColor());
        // The 3x2 PNG on the server comes back as a 3x2 bitmap, so the banner shows the fetched
        // image.
        Bitmap shown = ((BitmapDrawable) banner.getDrawable()).getBitmap();
        assertEquals(3, shown.getWidth());
        assertEquals(2, shown.getHeight());

        LinearLayout layout = new LinearLayout(activity);
        layout.addView(button);
        layout.addView(title);
        // The content view holds the button and the title, so the return below restyles these same
        // views.
        activity.setContentView(layout);
        final boolean[] clicked = {false};
        button.setOnClickListener(v -> clicked[0] = true);

        // the server changed the title while the app was away: its return shows it and closes the loading dialog
        optimize.putTests("home", test(page("Hello", imageUrl)));
        // Foreground importance is set again before start().resume(), the reverse of the order
        // used when leaving.
        inBackground(activity, false);
        controller.start().resume();
        JsSide.idleUntil(() -> "Hello".equals(title.getText().toString()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // two more resumes, then one click: one conversion
        controller.pause().resume().pause().resume();
        button.performClick();
        // The app's own click listener still runs alongside the conversion tracking.
        assertTrue(clicked[0]);
        collector.transmitEvents();
        JsSide.idleUntil(() -> !conversions().isEmpty());
        assertEquals(1, conversions().size());
        Map<String, String> conversion = conversions().get(0);
        assertEquals("conv1", conversion.get("WT.event_id"));
        assertEquals("11", conversion.get("WT.opt_testID"));

        // the app asks for an update: polled straight into the current tests
        optimize.putTests("home", test(new JSONObject().put("factors", new JSONArray()
                .put(factor("f_title", 0, "txt_title", new JSONObject().put("text", "Again"))))));
        // A fresh view right after this call already shows 'Again', so the update is finished by
        // the time updateTestCache returns.
        store.updateTestCache(false);
        assertEquals("Again", new WTOptTextView(activity, "txt_title").getText().toString());

        // new tests whose banner cannot load; back from the background on a screen without
        // Optimize views: the earlier screen's handler does not restart that screen
        optimize.putTests("home", test(page("Later", imageUrl + ".gone")));
        store.updateTestCache(false);
        // A 300 ms loading timeout, confirmed through the async getter, keeps the wait short.
        collector.setConfigSetting("wt_opt_test_loading_timeout_millis", "300", false);
        assertEquals("300", collector.getConfigValueAsync("wt_opt_test_loading_timeout_millis").get());
        ActivityController<Activity> plain = Robolectric.buildActivity(Activity.class).setup();
        inBackground(activity, true);
        plain.pause().stop();
        inBackground(activity, false);
        plain.restart().resume();
        // Sleeps past the 300 ms timeout, then runs the main looper's pending tasks, so any timed
        // handler has fired before the check.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // activity is the earlier screen, the one with Optimize views.
        assertFalse(activity.isFinishing());
        // Restores a 4000 ms timeout, so the next return has time to load its tests.
        collector.setConfigSetting("wt_opt_test_loading_timeout_millis", "4000", false);
        assertEquals("4000", collector.getConfigValueAsync("wt_opt_test_loading_timeout_millis").get());

        // back from the background on a screen with a title while the screen behind it stops:
        // the return applies the new tests to its own title
        inBackground(activity, true);
        plain.pause().stop();
        optimize.putTests("home", test(page("Final", imageUrl)));
        inBackground(activity, false);
        // plain restarts, front is created with a title and resumed over it, and only then does
        // plain stop behind it.
        plain.restart();
        ActivityController<Activity> front = Robolectric.buildActivity(Activity.class).create();
        WTOptTextView frontTitle = new WTOptTextView(front.get(), "txt_title");
        front.get().setContentView(frontTitle);
        front.start().resume();
        plain.stop();
        // The wait is on the front screen's title only.
        JsSide.idleUntil(() -> "Final".equals(frontTitle.getText().toString()));
    }

    /** A web view page hands over its cookies through a wtapp: URL; after a restart a new store has them. */
    @Test
    public void webViewCookiesAreActiveAfterARestart() throws Exception {
        start(null);
        long timeout = System.currentTimeMillis() + 3600000;
        // Both cookies expire in an hour. 'sum' holds '+', spaces and '%', so the value only
        // matches if Uri.encode and the decoding leave it intact.
        String cookies = new JSONObject().put("visit", new JSONObject().put("value", "v1").put("type", "persisted")
                .put("timeout", timeout)).put("sum", new JSONObject().put("value", "1+1 = 100%")
                .put("type", "persisted").put("timeout", timeout)).toString();
        WTOptWebView web = new WTOptWebView(Robolectric.buildActivity(Activity.class).create().get());
        // Returns false: the web view handles the wtapp: URL itself and does not load it.
        assertFalse(web.shouldStartLoadWithRequest("wtapp://cookies?data=" + Uri.encode(cookies)));
        // the app starts again: its new store reads the saved cookies
        Map<String, Object> active = new WTOptStore(WTOptimizeManager.getContext()).activeCookieDictionary();
        assertEquals("v1", ((Map<?, ?>) active.get("visit")).get("value"));
        assertEquals("1+1 = 100%", ((Map<?, ?>) active.get("sum")).get("value"));
    }

    /** A web view made to track a conversion records it for each page it loads. */
    @Test
    public void conversionWebViewRecordsEachLoadedPage() throws Exception {
        WTDataCollector collector = start(null);
        WTOptWebView web = new WTOptWebView(Robolectric.buildActivity(Activity.class).create().get(), "signup", "conv7");
        // Makes Robolectric run the page-load client callbacks when loadUrl is called; without
        // this, no page-finished event fires.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl("http://127.0.0.1/welcome");
        shadowOf(Looper.getMainLooper()).idle();
        collector.transmitEvents();
        // One event must carry all three values together: event 'signup', id 'conv7', and the
        // loaded URL as dcsuri.
        JsSide.idleUntil(() -> collection.events().stream().anyMatch(event -> "signup".equals(event.get("WT.event"))
                && "conv7".equals(event.get("WT.event_id")) && "http://127.0.0.1/welcome".equals(event.get("dcsuri"))));
    }

    @Test
    public void failedPollIsReportedToTheUpdater() throws Exception {
        int port;
        // Binds port 0 and closes the socket again, which yields a port nobody listens on, so the
        // poll for 'home' cannot connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        start("http://127.0.0.1:" + port + "/ots/api/rest-1.1/");
        final List<String> reports = new ArrayList<>();
        WTTaskUpdateTestCache task = new WTTaskUpdateTestCache();
        task.cacheStatus = "temp";
        task.complete = new WTTaskUpdateTestCache.ICompletionCallback() {
            @Override
            public void singleProjectCompleted(WTOptTaskPollServer poll, WTOptProject project, String cacheStatus) {
                reports.add(poll.projectLocation + ":" + project);
            }

            @Override
            public void allProjectsCompleted(WTOptTaskPollServer poll, List<WTOptProject> projects, String failures) {
                reports.add(projects.size() + " " + failures);
            }
        };
        task.runTask();
        // The reports are checked right after runTask, so the task ran to the end within that
        // call. The one location reports a null project, and the summary lists zero projects with
        // 'failed: home'.
        assertEquals(Arrays.asList("home:null", "0 failed: home"), reports);
    }

    private List<Map<String, String>> conversions() {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> event : collection.events()) {
            // Conversions are events whose WT.event is 'buy', the conversionPointName set in page.
            if ("buy".equals(event.get("WT.event"))) {
                found.add(event);
            }
        }
        return found;
    }

    // The views' own handling of a factor (each test polls its factors straight into the current tests).

    /** The update runs on the collector's queue, not beside the poll that a poller left running by an earlier test queues there. */
    private Activity current(JSONObject... factors) throws Exception {
        // Each call replaces the tests under 'home' with just these factors.
        optimize.putTests("home", test(new JSONObject().put("factors", new JSONArray(Arrays.asList(factors)))));
        WTOptimizeManager.sharedManager().getStore().flushOptimizeTestCache();
        final AtomicBoolean updated = new AtomicBoolean();
        WTTaskUpdateTestCache task = new WTTaskUpdateTestCache();
        task.complete = new WTTaskUpdateTestCache.ICompletionCallback() {
            @Override
            public void singleProjectCompleted(WTOptTaskPollServer poll, WTOptProject project, String cacheStatus) {
            }

            @Override
            public void allProjectsCompleted(WTOptTaskPollServer poll, List<WTOptProject> projects, String failures) {
                // Set once every project is done; idleUntil below waits on it.
                updated.set(true);
            }
        };
        WTDataCollector.getInstance().addTaskAsync(task);
        JsSide.idleUntil(updated::get);
        // Returns a freshly created activity, so the views the caller builds on it read the tests
        // just made current.
        return Robolectric.buildActivity(Activity.class).create().get();
    }

    private static WTOptEditText editText(Activity activity, String wtIdentifier) {
        // WTOptEditText takes its identifier from the wtIdentifier XML attribute, so the attribute
        // set carries it.
        return new WTOptEditText(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.wtIdentifier, wtIdentifier).build());
    }

    private static int colorOf(CharSequence text) {
        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        // Takes the last of the color spans over the whole text.
        return spans[spans.length - 1].getForegroundColor();
    }

    /** The font that the text's spans draw the character at index in. */
    private static Typeface typefaceAt(CharSequence text, int index) {
        TextPaint paint = new TextPaint();
        // Applies every metric-affecting span that covers the character to one paint, in the order
        // getSpans returns them, then reads the typeface that results.
        for (MetricAffectingSpan span : ((Spanned) text).getSpans(index, index + 1, MetricAffectingSpan.class)) {
            span.updateDrawState(paint);
        }
        return paint.getTypeface();
    }

    @Test
    public void buttonShowsTheAttributedTextOfItsState() throws Exception {
        start(null);
        Activity activity = current(factor("f_attr", 0, "btn_attr", new JSONObject()
                .put("buttonText", new JSONObject().put("normal", "Buy").put("disabled", "Sold out"))
                .put("buttonBaseAttributes", new JSONObject()
                        .put("normal", new JSONObject().put("color", "#FF0000")
                                .put("font", new JSONObject().put("fontName", "serif").put("fontSize", 14)))
                        .put("disabled", new JSONObject().put("color", "#0000FF")))));
        WTOptButton button = new WTOptButton(activity, "btn_attr");
        // In the normal state the text is red and in serif; disabling the button switches both the
        // text and its color to the disabled entry, which is blue.
        assertEquals("Buy", button.getText().toString());
        assertEquals(Color.RED, colorOf(button.getText()));
        assertEquals(Typeface.SERIF, typefaceAt(button.getText(), 0));
        button.setEnabled(false);
        assertEquals("Sold out", button.getText().toString());
        assertEquals(Color.BLUE, colorOf(button.getText()));
    }

    @Test
    public void buttonStateWithoutFactorTextKeepsTheSpannedText() throws Exception {
        start(null);
        // The factor sets only a disabled text. Selected is a state with no factor text, so the
        // button keeps the spanned 'Buy' set on it.
        Activity activity = current(factor("f_off", 0, "btn_off", new JSONObject().put("buttonText", new JSONObject().put("disabled", "Off"))));
        WTOptButton button = new WTOptButton(activity, "btn_off");
        button.setText(new SpannableString("Buy"));
        button.setSelected(true);
        assertEquals("Buy", button.getText().toString());
    }

    @Test
    public void buttonKeyPathsTakeADecimalBorderWidthAndAColorWithoutHash() throws Exception {
        start(null);
        Activity activity = current(
                factor("f_border", 0, "btn_border", new JSONObject().put("backgroundColor", "#FFFFFF")
                        .put("keyPaths", new JSONObject().put("layer.borderWidth", 1.5).put("layer.borderColor", "FF0000"))),
                factor("f_corner", 0, "btn_corner", new JSONObject().put("keyPaths", new JSONObject().put("layer.cornerRadius", 4))));
        // The background is a LayerDrawable whose first layer is a GradientDrawable carrying the
        // border. A 1.5 width reads back as 1, not 2.
        ShadowGradientDrawable border = shadowOf((GradientDrawable) ((LayerDrawable) new WTOptButton(activity, "btn_border").getBackground()).getDrawable(0));
        assertEquals(1, border.getStrokeWidth());
        // 'FF0000' without '#' still parses as red.
        assertEquals(Color.RED, border.getStrokeColor());
        // no background color: the corners are still rounded
        GradientDrawable corner = (GradientDrawable) ((LayerDrawable) new WTOptButton(activity, "btn_corner").getBackground()).getDrawable(0);
        assertEquals(4f, corner.getCornerRadius(), 0f);
    }

    @Test
    public void buttonFactorWithoutBackgroundKeepsTheButtonsOwnBackground() throws Exception {
        start(null);
        Activity activity = current(factor("f_bg", 0, "btn_bg", new JSONObject().put("backgroundColor", "#FF0000")));
        WTOptButton button = new WTOptButton(activity, "btn_bg");
        // A second poll whose f_bg factor has no background color; applyTest then shows a
        // background of the same class as a plain Button's.
        current(factor("f_bg", 0, "btn_bg", new JSONObject().put("buttonText", new JSONObject().put("normal", "Go"))));
        button.applyTest();
        assertEquals(new Button(activity).getBackground().getClass(), button.getBackground().getClass());
    }

    @Test
    public void attributedTextShowsItsFontsAndSkipsARangePastTheText() throws Exception {
        start(null);
        // 'base' sets serif for the whole text and a red range from 9 to 12, which lies past the
        // five characters of 'Hello' and is skipped. 'range' sets a green base color and monospace
        // from 0 to 1, and the check at index 1 shows that the range covers that character.
        JSONObject base = new JSONObject().put("text", "Hello")
                .put("baseAttributes", new JSONObject().put("font", new JSONObject().put("fontName", "serif").put("fontSize", 12)))
                .put("attributes", new JSONArray().put(new JSONObject().put("from", 9).put("to", 12).put("color", "#FF0000")));
        JSONObject range = new JSONObject().put("text", "Hello").put("baseAttributes", new JSONObject().put("color", "#00FF00"))
                .put("attributes", new JSONArray().put(new JSONObject().put("from", 0).put("to", 1)
                        .put("font", new JSONObject().put("fontName", "monospace"))));
        Activity activity = current(factor("f_base", 0, "txt_base", base), factor("f_base2", 0, "edit_base", base),
                factor("f_range", 0, "txt_range", range), factor("f_range2", 0, "edit_range", range));
        // Each factor is checked on both a WTOptTextView and a WTOptEditText.
        for (TextView view : new TextView[] {new WTOptTextView(activity, "txt_base"), editText(activity, "edit_base")}) {
            assertEquals("Hello", view.getText().toString());
            assertEquals(Typeface.SERIF, typefaceAt(view.getText(), 4));
        }
        for (TextView view : new TextView[] {new WTOptTextView(activity, "txt_range"), editText(activity, "edit_range")}) {
            assertEquals(Typeface.MONOSPACE, typefaceAt(view.getText(), 1));
        }
    }

    @Test
    public void editTextFactorWithoutBackgroundColorKeepsTheBackground() throws Exception {
        start(null);
        // The factor sets text only, and the edit text still has a background afterwards.
        Activity activity = current(factor("f_name", 0, "edit_name", new JSONObject().put("text", "Name")));
        WTOptEditText edit = editText(activity, "edit_name");
        assertEquals("Name", edit.getText().toString());
        assertNotNull(edit.getBackground());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void viewsWithoutAFactorKeepTheirTextSize() throws Exception {
        start(null);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertEquals(new Button(activity).getTextSize(), new WTOptButton(activity, "btn_none").getTextSize(), 0f);
        assertEquals(new TextView(activity).getTextSize(), new WTOptTextView(activity, "txt_none").getTextSize(), 0f);
        assertEquals(new EditText(activity).getTextSize(), editText(activity, "edit_none").getTextSize(), 0f);
    }

    /** A factor whose first image another factor already fetches still fetches its other images. */
    @Test
    public void factorFetchesItsImagesAfterOneAnotherFactorFetches() throws Exception {
        start(null);
        String first = optimize.putImage("first.png", png(2, 2));
        String second = optimize.putImage("second.png", png(2, 2));
        // f_one and f_two both use 'first'; f_two also names 'second' as a background image, under
        // a name key.
        current(factor("f_one", 0, "btn_one", new JSONObject().put("buttonImage", new JSONObject().put("normal", first))),
                factor("f_two", 0, "btn_two", new JSONObject().put("buttonImage", new JSONObject().put("normal", first))
                        .put("buttonBackgroundImage", new JSONObject().put("normal", new JSONObject().put("name", second)))));
        final URL url = new URL(second);
        // Passes once 'second' is in the temp image cache.
        JsSide.idleUntil(() -> WTOptImageCache.tempCacheHitForURL(url));
    }
}
