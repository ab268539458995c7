/*
 * Drives the sign-up flow under Robolectric, from the launcher's intent through splash and
 * Register_activity to the tabs. signUp fills and submits the form, and the tests then read the
 * "informatica" preferences and the intents that each screen started. A last test checks that the
 * profile shows the saved fields and that its logout clears them and returns to the launcher.
 */
package com.sylanex.informatica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylanex.informatica.activity.IconTabsActivity;
import com.sylanex.informatica.activity.Profile_activity;
import com.sylanex.informatica.activity.Register_activity;
import com.sylanex.informatica.activity.splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher's sign-up, and the profile's logout. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Robolectric gives each test a fresh application, so these preferences start empty in every
     * test.
     */
    private final SharedPreferences userdata = RuntimeEnvironment.getApplication().getSharedPreferences("informatica", Context.MODE_PRIVATE);

    /**
     * Each call builds a new splash from the manifest's launch intent, so it also checks that
     * splash is the launcher, and it submits the form once.
     */
    private splash signUp(String matricule, String specialite, String groupe) {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.sylanex.informatica");
        assertEquals(splash.class.getName(), launcher.getComponent().getClassName());
        splash activity = Robolectric.buildActivity(splash.class, launcher).setup().get();
        ((EditText) activity.findViewById(R.id.matricule)).setText(matricule);
        ((Spinner) activity.findViewById(R.id.year)).setSelection(1);
        ((EditText) activity.findViewById(R.id.specialite)).setText(specialite);
        ((EditText) activity.findViewById(R.id.groupe)).setText(groupe);
        // The click saves the user and starts the next screen synchronously, so the caller can
        // check both straight away.
        activity.findViewById(R.id.next).performClick();
        return activity;
    }

    private static String next(Activity activity) {
        // getNextStartedActivity consumes the intent it returns, so each call sees the next screen
        // started after the one before.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signUpSavesTheUserAndLeadsToTheTabs() {
        splash activity = signUp("42", "info", "1");
        assertEquals("42", userdata.getString("user_matricule", null));
        // Spinner position 1 is saved as the text "3".
        assertEquals("3", userdata.getString("user_year", null));
        assertEquals("info", userdata.getString("user_specialite", null));
        assertEquals("1", userdata.getString("user_groupe", null));

        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(Register_activity.class.getName(), register.getComponent().getClassName());
        // Register_activity is built from the intent splash started, so it sees exactly the extras
        // that splash passed.
        Register_activity question = Robolectric.buildActivity(Register_activity.class, register).setup().get();
        question.findViewById(R.id.next).performClick();
        assertEquals(IconTabsActivity.class.getName(), next(question));

        // A second launch with the user already saved skips the form and starts the tabs directly.
        assertEquals(IconTabsActivity.class.getName(), next(Robolectric.buildActivity(splash.class).setup().get()));
    }

    @Test
    public void anEmptyFieldIsRefused() {
        // The group is only a space, which trimming empties, so nothing is saved and no screen
        // starts.
        splash activity = signUp("42", "info", " ");
        assertEquals("Veuillez remplir tous les champs", ShadowToast.getTextOfLatestToast());
        assertNull(userdata.getString("user_matricule", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void profileShowsTheUserAndLogoutClearsIt() {
        signUp("42", "info", "1");
        // The profile is built without extras, so everything it shows comes from the preferences
        // saved by signUp.
        Profile_activity profile = Robolectric.buildActivity(Profile_activity.class).setup().get();
        assertEquals("42", ((TextView) profile.findViewById(R.id.user_profile_name)).getText().toString());
        // The year and speciality are joined into one line; for example, "3" and "info" give "3eme
        // année info".
        assertEquals("3eme année info", ((TextView) profile.findViewById(R.id.user_filiere_year)).getText().toString());
        assertEquals("@ Groupe 1", ((TextView) profile.findViewById(R.id.groupe)).getText().toString());

        // After logout both the matricule and the year are gone, and splash is started, so the
        // next launch shows the form again.
        profile.findViewById(R.id.logout).performClick();
        assertNull(userdata.getString("user_matricule", null));
        assertNull(userdata.getString("user_year", null));
        assertEquals(splash.class.getName(), next(profile));
    }
}
