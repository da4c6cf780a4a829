package com.cmcc.hmjz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The JS side of the bridge in tests: starts the app's React context, finds a module by its JS
 * name, records what a Promise gets and reads the events sent to JS.
 */
public class JsSide {

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        // Up to 1000 rounds with a 10 ms sleep each, so about 10 s plus looper time before timing
        // out. Idle only runs the main looper; the sleep lets background threads move on.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Check again right after idling to skip a needless sleep.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The loop also ends when the rounds run out, so check once more to tell success from
        // timeout.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static ReactContext reactContext() {
        final ReactInstanceManager manager = AppContext.getReactApplication().getReactNativeHost().getReactInstanceManager();
        // Creation is started only once; later calls wait for the same context.
        if (!manager.hasStartedCreatingInitialContext()) {
            manager.createReactContextInBackground();
        }
        idleUntil(() -> manager.getCurrentReactContext() != null);
        return manager.getCurrentReactContext();
    }

    /** The module that JS reaches under this name. */
    @SuppressWarnings("unchecked")
    public static <T> T module(String jsName) {
        // Unchecked cast: a wrong T shows up as a ClassCastException where the caller assigns the
        // result.
        return (T) reactContext().getCatalystInstance().getNativeModule(jsName);
    }

    /** Calls a job as JS does and waits until its promise is settled. */
    public static RecordingPromise call(Consumer<Promise> job) {
        RecordingPromise promise = new RecordingPromise();
        // The job may settle the promise at once or later from another thread; await covers both
        // and fails with "timed out" if it never settles.
        job.accept(promise);
        return promise.await();
    }

    /** A page in front, as the host activity React Native's modules see. */
    public static Activity resumedPage() {
        // A plain activity is resumed and then handed to React as its host, so modules reading the
        // current activity get this one.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext().onHostResume(page);
        return page;
    }

    /** Whether a line with this text was logged under the tag. */
    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /** What was sent to JS under this event name, oldest first (emit's data, or receiveEvent's event). */
    public static List<Object> events(String eventName) {
        List<Object> events = new ArrayList<>();
        // Records with two entries are emit(name, data), those with three are receiveEvent(tag,
        // name, event); others are skipped.
        for (Object[] args : reactContext().getJSEvents()) {
            if (args.length == 2 && eventName.equals(args[0])) {
                events.add(args[1]);
            } else if (args.length == 3 && eventName.equals(args[1])) {
                events.add(args[2]);
            }
        }
        return events;
    }

    /** A Promise that keeps what it got. */
    public static class RecordingPromise implements Promise {
        public boolean settled;
        public Object value;
        public String code;
        public String message;
        public Throwable throwable;
        public WritableMap userInfo;

        @Override
        public void resolve(Object value) {
            this.value = value;
            // Settled is set after the value so a waiting check sees the whole result.
            settled = true;
        }

        private void rejected(String code, String message, Throwable throwable, WritableMap userInfo) {
            this.code = code;
            this.message = message;
            this.throwable = throwable;
            this.userInfo = userInfo;
            // Settled is set last, after every rejection field.
            settled = true;
        }

        @Override
        public void reject(String message) {
            rejected(null, message, null, null);
        }

        @Override
        public void reject(String code, String message) {
            rejected(code, message, null, null);
        }

        @Override
        public void reject(String code, Throwable throwable) {
            rejected(code, throwable.getMessage(), throwable, null);
        }

        @Override
        public void reject(String code, String message, Throwable throwable) {
            rejected(code, message, throwable, null);
        }

        @Override
        public void reject(String code, WritableMap userInfo) {
            rejected(code, null, null, userInfo);
        }

        public boolean rejected() {
            // Settled alone can't tell a resolve from a reject. A rejection whose fields are all
            // null reads as false here, as does resolve(null).
            return settled && value == null && (code != null || message != null || throwable != null || userInfo != null);
        }

        /** Waits (running the main looper) until the promise is settled. */
        public RecordingPromise await() {
            idleUntil(() -> settled);
            return this;
        }
    }
}
