/*
 * Shows the signed-in user's profile from the "informatica" shared preferences and offers logout.
 * onCreate reads the stored year, specialty, group and matricule, turns the year code into a label
 * and fills the header. Logout clears those four keys, commits them, and restarts the app at the
 * splash screen.
 */
package com.sylanex.informatica.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylanex.informatica.R;

public class Profile_activity extends Activity {


    /**
     * year holds the label chosen by the switch in onCreate.
     */
    String year, specialite, groupe;
    Context ctx= this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Coloring the status bar needs API 21 or later; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        }

        setContentView(R.layout.porfile_activity);

        TextView user_name = (TextView) findViewById(R.id.user_profile_name);
        TextView user_filiere_year = (TextView) findViewById(R.id.user_filiere_year);
        TextView logout = (TextView) findViewById(R.id.logout);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.retour);
        TextView user_groupe = (TextView) findViewById(R.id.groupe);
        final SharedPreferences userdata = getSharedPreferences("informatica", MODE_PRIVATE);
        final SharedPreferences.Editor editor = userdata.edit();


        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Putting null under a key removes it. commit writes synchronously, so splash
                // already sees the cleared values when it starts.
                editor.putString("user_year", null);
                editor.putString("user_specialite", null);
                editor.putString("user_groupe", null);
                editor.putString("user_matricule", null);
                editor.commit();
                Intent in = new Intent(ctx,splash.class);
                startActivity(in);
                // finish drops the profile from the back stack, so back from splash cannot return
                // to a logged-out profile.
                finish();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

         String my_year = userdata.getString("user_year","no year");

        // "2" and "3" become undergraduate year labels, and "4" and "5" become Master 1 and Master
        // 2. Anything else, including the missing-key default, shows "no year".
        switch (my_year){
            case "2":
                year = "2eme année";
                break;
            case "3":
                year = "3eme année";
                break;
            case "4":
                year = "Master 1";
                break;
            case "5":
                year = "Master 2";
                break;
            default:
                year = "no year";
                break;
            }

        String specialite = userdata.getString("user_specialite",null);
        String groupe = userdata.getString("user_groupe","tout");
        String matricule = userdata.getString("user_matricule","00000");

        user_filiere_year.setText(year + " " + specialite);
        // The matricule is shown in the name field; "00000" appears when none is stored.
        user_name.setText(matricule);
        user_groupe.setText("@ Groupe "+ groupe);



    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }


}
