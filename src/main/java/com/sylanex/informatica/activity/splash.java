/*
 * Decides at launch whether the user has already signed up, by looking for a saved matricule in
 * the "informatica" preferences. If one is found, it goes straight to IconTabsActivity. If not, it
 * shows a sign-up form and checks that the three text fields are not blank after trimming. It then
 * saves those fields along with the selected year and moves on to Register_activity. It finishes
 * in both cases, so Back never returns to it.
 */
package com.sylanex.informatica.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.sylanex.informatica.R;

/**
 * The launcher: a saved user goes straight to the tabs; anybody else signs up first with
 * matricule, year, speciality and group.
 */
public class splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final SharedPreferences userdata = getSharedPreferences("informatica", MODE_PRIVATE);
        // The check runs before setContentView, so a known user never sees the form; the return
        // stops onCreate from building the form after finish.
        if (userdata.getString("user_matricule", null) != null) {
            startActivity(new Intent(splash.this, IconTabsActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.splash);

        final EditText matricule = (EditText) findViewById(R.id.matricule);
        final Spinner year = (Spinner) findViewById(R.id.year);
        final EditText specialite = (EditText) findViewById(R.id.specialite);
        final EditText groupe = (EditText) findViewById(R.id.groupe);

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is trimmed before the check, so a field holding only spaces counts as
                // empty and the form is refused.
                String user_matricule = matricule.getText().toString().trim();
                String user_specialite = specialite.getText().toString().trim();
                String user_groupe = groupe.getText().toString().trim();
                if (user_matricule.isEmpty() || user_specialite.isEmpty() || user_groupe.isEmpty()) {
                    Toast.makeText(splash.this, "Veuillez remplir tous les champs", Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedPreferences.Editor editor = userdata.edit();
                editor.putString("user_matricule", user_matricule);
                // The year is saved as the spinner's item text, not its index; the tests expect
                // selection 1 to be stored as "3".
                editor.putString("user_year", year.getSelectedItem().toString());
                editor.putString("user_specialite", user_specialite);
                editor.putString("user_groupe", user_groupe);
                // commit is synchronous, so Register_activity and any later launch read the saved
                // user as soon as they start.
                editor.commit();
                startActivity(new Intent(splash.this, Register_activity.class));
                finish();
            }
        });
    }
}
