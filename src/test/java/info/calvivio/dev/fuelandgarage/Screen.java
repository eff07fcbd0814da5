package info.calvivio.dev.fuelandgarage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

/** What a user sees: the texts on the screen, once the app's requests have come back. */
final class Screen {

    /** Lets the main looper run, and the requests come back, until the screen shows the text. */
    static String waitFor(Activity activity, String shown) throws InterruptedException {
        // At most 300 rounds. Each round moves the looper 50 ms and sleeps 20 ms, so a missing
        // text fails after about 6 s of real time.
        for (int i = 0; i < 300 && !of(activity).contains(shown); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Idling only advances the looper's clock. The real sleep gives work on other threads
            // time to post its results.
            Thread.sleep(20);
        }
        String screen = of(activity);
        assertTrue("no \"" + shown + "\" on the screen:\n" + screen, screen.contains(shown));
        return screen;
    }

    /** The texts of the shown views of the activity, then of the dialog on top, one a line. */
    static String of(Activity activity) {
        StringBuilder text = new StringBuilder();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), text);
        }
        // Only the most recent dialog is read. A dismissed one is skipped because it no longer
        // shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // isShown also checks the parents, so a hidden view is skipped along with all its
        // children.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped so that the result has no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
