/*
 * Base class for the app tests. Each test gets a fresh stub backend built from
 * stubs/backend-data.json. It also gets helpers that drive views by id and read toasts,
 * preferences, the clipboard and list rows, plus idleUntil, which waits for Volley replies on the
 * main looper. The backend starts before every test and stops after it, and the app's request
 * queue is stopped first so that no request is in flight when the server goes away.
 */
package com.google.vfmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.RebateBackend;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in Robolectric against the backend's replacement, started on a free port and reached
 * through the JVM proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected RebateBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new RebateBackend(new File("stubs/backend-data.json"));
        // Port 0 lets the backend choose a free port. The port it returns becomes http.proxyPort,
        // so the app's HTTP requests are routed through the backend.
        System.setProperty("http.proxyPort", String.valueOf(backend.start(0)));
    }

    @After
    public void stopBackend() {
        // The queue stops before the backend, so no reply to a request still in flight lands after
        // the server is gone.
        VFMoneyApplication.getInstance().requestQueue.stop();
        backend.stop();
    }

    /** Stores what a sign-in stores. */
    protected void signIn(String memberId, String token, String phone) {
        // Writes the same three keys LoginActivity commits on success. commit puts them in place
        // before the next screen starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("USER_ID", memberId).putString("USER_TOKEN", token)
                .putString("PHONE_NUMBER", phone).commit();
    }

    protected String pref(String key) {
        // Missing keys read as empty, so a test cannot tell an absent key from an empty value.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(key, "");
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume, so its views are ready when
        // this returns. When no intent is given, one naming the class is built.
        return Robolectric.buildActivity(type,
                intent == null ? new Intent(RuntimeEnvironment.getApplication(), type) : intent).setup();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    /** Launches the screen that the activity started last, checking that it is of that type. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        return startNext(from, type).get();
    }

    protected <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        // Checks that the started intent names the expected class, then launches that same intent
        // so its extras reach the new screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /**
     * Sets the text directly, with no key events.
     */
    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        // performClick runs the listener synchronously on the test thread, so checks that need no
        // server reply can run right after it.
        activity.findViewById(id).performClick();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String row(ListView list, int position, int id) {
        // Asks the adapter for a fresh row with no recycled view, so the text comes from the bind
        // alone and not from what is on screen.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getText().toString();
    }

    protected static String toast() {
        // Returns only the latest toast, so waiting for a given text waits until that toast is the
        // most recent one.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds, as replies arrive. */
    protected void idleUntil(BooleanSupplier condition) {
        // Runs up to 250 rounds of 20 ms looper time plus a real 20 ms sleep, roughly 5 s of wall
        // time, before failing. The sleep gives Volley's network threads time to post their
        // replies to the looper.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("the app did not get there in time");
    }
}
