/*
 * Shows the registration screen. Tapping next opens IconTabsActivity and finishes this screen, so
 * back does not return here.
 */
package com.sylanex.informatica.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylanex.informatica.R;

public class Register_activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_activity);

        Button next = (Button) findViewById(R.id.next);
        TextView question = (TextView) findViewById(R.id.question_long);

        // Overwrites, in code, whatever text the layout gives the question view.
        question.setText("/////");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Register_activity.this,IconTabsActivity.class);
                startActivity(in);
                finish();
            }
        });

    }
}
