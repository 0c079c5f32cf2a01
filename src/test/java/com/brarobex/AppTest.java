package com.brarobex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brarobex.activity.LoginActivity;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.stub.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in on the port UrlConstants.HOST names, fresh for each
 * test, and helpers to let the main looper run until the stand-in's answer has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @Before
    public void freshState() throws Exception {
        // Started once and kept in a static for the whole test run, since port 18080 can be bound
        // only once; reset() clears its data before each test.
        if (server == null) {
            server = StubServer.start(18080);
        }
        server.reset();
        // The app keeps these in statics, which outlive one test's application.
        UserInfoManager.getInstance().clear();
        // Nulling the field makes the next EventBus.getDefault() build a new bus, so a past test's
        // activities get no events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper until the condition holds; x.http() answers on a worker thread and posts back. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall time. The answers come from a real socket on another thread, so the
        // looper's clock alone cannot bring them.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // This is checked only after the condition, so a condition that holds at the deadline
            // still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the server's answers to requests already sent arrive. */
    protected static void settle() {
        // 600 ms of wall time with the looper still run every 20 ms, so answers that arrive
        // meanwhile are handled.
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A user's click: later than the last one, so FastClickListener takes it. */
    protected static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // performClick returns false when the view has no click listener, so a dead button fails
        // here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through the login screen, as a user does, with an account the stand-in holds. */
    protected static void login(String phone) {
        server.addUser(phone, "secret");
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        type(login, R.id.phone, phone);
        type(login, R.id.password, "secret");
        click(login.findViewById(R.id.login));
        // LoginActivity finishes only once the server has accepted the login.
        waitFor(login::isFinishing);
        assertTrue(UserInfoManager.getInstance().getIsLogined());
    }
}
