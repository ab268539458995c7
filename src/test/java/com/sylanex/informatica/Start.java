/*
 * Launches the app under Robolectric the way a device would, pointing its http traffic at a
 * backend on the port given as a system property. It can save a user first. It then follows each
 * screen that the current one starts until a screen starts none. It waits about ten seconds for
 * network callbacks, then prints the last screen's visible texts and the hints of its input
 * fields.
 */
package com.sylanex.informatica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the host's part of stubs/start. Launches the manifest's launcher under Robolectric,
 * follows the screens it opens, and prints what the last one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // System.getProperty returns null when backend.port is unset, and setProperty then throws,
        // so the property must be set.
        System.setProperty("http.proxyPort", System.getProperty("backend.port"));
        Context app = RuntimeEnvironment.getApplication();
        // start.user must be four words, in the order matricule, year, speciality and group; any
        // other count, including an empty value, saves nothing.
        String[] user = System.getProperty("start.user", "").trim().split("\\s+");
        if (user.length == 4) {
            app.getSharedPreferences("informatica", Context.MODE_PRIVATE).edit().putString("user_matricule", user[0])
                    .putString("user_year", user[1]).putString("user_specialite", user[2])
                    .putString("user_groupe", user[3]).commit();
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Each screen is set up and then asked for the next activity it started, so a saved user
        // goes splash, then tabs, and stops there.
        while (intent != null) {
            // The class comes from the intent's component, so the chain only follows explicit
            // intents aimed at this app's activities.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // The condition never holds, so this always pumps the main looper for the full ten seconds
        // before printing.
        Server.waitFor(() -> false);
        System.out.println("== " + activity.getLocalClassName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        // EditText is tested before TextView because it is one; an input prints its hint in
        // brackets rather than its typed text.
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
