/*
 * Robolectric driver that opens the app through its launcher intent and prints each screen's
 * visible texts, switching to the dialog's texts when one is showing. It then taps, in turn, the
 * labels named by the clicks system property. After each tap it lets time pass and reads the next
 * started activity. When that intent names a component, it builds it as the new current screen.
 * The run stops early at the first label that the top window does not show.
 */
package com.lanroza.education;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host the way Android does: the manifest's application, then the launcher
 * intent. Prints the screen reached and the texts it shows; -Dclicks=A,B taps those texts in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // With no property, split yields one empty string, which no kept text can match, so the
        // run returns after printing the first screen.
        for (String click : System.getProperty("clicks", "").split(",")) {
            View target = null;
            for (TextView text : show(screen)) {
                // The last match wins, so with repeated labels the one latest in depth-first order
                // is tapped.
                target = click.contentEquals(text.getText()) ? text : target;
            }
            if (target == null) {
                // Returning here skips the final print, since show has just printed this screen.
                return;
            }
            System.out.println("click: " + click);
            target.performClick();
            settle();
            // Intents without a component, such as the installer's ACTION_VIEW, are printed but
            // keep the current screen.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                System.out.println("started: " + next);
                screen = next.getComponent() == null ? screen : launch(next);
            }
        }
        show(screen);
    }

    private static Activity launch(Intent intent) throws Exception {
        // Resolves the class named by the intent and runs it through create, start and resume;
        // this needs an explicit component.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets background work finish and the main looper's clock run on, 3 s in all. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of 100 ms real sleep plus 100 ms of looper time give background threads
        // and posted delays 3 s each.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Prints the screen and any dialog over it; returns the texts of the one on top. */
    private static List<TextView> show(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        List<TextView> texts = print(screen.getWindow().getDecorView(), new ArrayList<>());
        // Only the most recent dialog is checked; when it is showing, its texts replace the
        // screen's as tap targets.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            texts = print(dialog.getWindow().getDecorView(), new ArrayList<>());
        }
        return texts;
    }

    private static List<TextView> print(View view, List<TextView> texts) {
        // Keeps only shown, nonempty texts, collected in depth-first order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
            texts.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }
}
