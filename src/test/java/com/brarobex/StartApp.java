/*
 * Runs the app's first launch under Robolectric and records what MainActivity then shows, as
 * printed text and as target/start.png. It seeds one account and two goods offers on the inherited
 * server, then advances the main looper past the splash and enters from the guide's last page. The
 * intent that WelcomeActivity starts is fed to a newly built MainActivity. Once the list has
 * filled, the decor view is laid out at 480×800 by hand, walked for its texts and drawn into a
 * bitmap.
 */
package com.brarobex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarobex.activity.MainActivity;
import com.brarobex.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: WelcomeActivity as the launcher starts it, the splash and the first-run guide, then
 * MainActivity with the goods list from the backend stand-in. Prints the screen's texts and writes
 * target/start.png. Run with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        server.addUser("13800000000", "secret");
        server.addGoods("13800000000", "{\"ut\":\"2\",\"category\":\"1\",\"category_name\":\"废钢\",\"title\":\"废钢边角料\","
                + "\"amount\":\"20\",\"unit\":\"吨\",\"prop\":\"2\",\"address\":\"北京市北京市\"}");
        server.addGoods("13800000000", "{\"ut\":\"1\",\"category\":\"3\",\"category_name\":\"废铜\",\"title\":\"求购废铜线\","
                + "\"amount\":\"5\",\"unit\":\"吨\",\"prop\":\"1\",\"address\":\"北京市北京市\"}");

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Moves the main looper's clock 1.6 s ahead so the delayed work posted by the splash runs.
        // StartJobsTest pins the guide's appearance between 1.4 s and 1.5 s, so 1.6 s is past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // The user swipes to the guide's last page and taps its button.
        ((ViewPager) ((ViewGroup) welcome.findViewById(R.id.guide)).getChildAt(0)).setCurrentItem(2, false);
        click(welcome.findViewById(R.id.guide_enter_bt));
        // Robolectric records the intent rather than launching it, so MainActivity is built next
        // from this same intent.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The ListView is looked up inside the condition because it may not exist yet. The wait
        // ends only when the list counts more than two rows.
        waitFor(() -> ((android.widget.ListView) main.findViewById(android.R.id.list)) != null
                && ((android.widget.ListView) main.findViewById(android.R.id.list)).getCount() > 2);

        View root = main.getWindow().getDecorView();
        // Fixes the decor view at exactly 480×800, the bitmap's size, so both the texts and the
        // drawing come from that layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("MainActivity shows:\n" + texts);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Real pixels come out only because the class runs in Robolectric's NATIVE graphics mode.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If no target folder exists there, the
        // FileOutputStream constructor throws FileNotFoundException.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in child order, appending each non-empty TextView's text indented
     * by two spaces. A view that is not VISIBLE cuts off its whole subtree, but a visible view
     * inside a clipped or zero-sized parent is still listed. Buttons and EditTexts are TextViews,
     * so their texts appear too.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
