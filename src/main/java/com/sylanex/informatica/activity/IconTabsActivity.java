/*
 * Hosts the four main lists as fragments in a ViewPager and keeps all four created, so each loads
 * at start. A button opens Profile_activity. Another opens a dialog whose title and question go to
 * ThreadsFragment, with the saved pseudonym. Screens started for a result from adapter rows report
 * back to this activity, and onActivityResult forwards every result to all the live fragments.
 * setnotif stores the "notif" flag in the shared "informatica" preferences that the other screens
 * also read.
 */
package com.sylanex.informatica.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sylanex.informatica.R;
import com.sylanex.informatica.fragments.NotificationsFragment;
import com.sylanex.informatica.fragments.OneFragment;
import com.sylanex.informatica.fragments.PdfFragment;
import com.sylanex.informatica.fragments.ThreadsFragment;

/**
 * The main screen: posts, PDFs, notifications and the forum as titled tabs, with the profile and a
 * new thread a tap away.
 */
public class IconTabsActivity extends FragmentActivity {

    /**
     * The order of these titles must match the positions in getItem's switch, and their count sets
     * both the number of pages and the offscreen limit.
     */
    private static final String[] titles = {"Articles", "PDF", "Notifications", "Forum"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.icon_tabs);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // Every tab stays loaded, so each fragment fetches its list at start.
        viewPager.setOffscreenPageLimit(titles.length - 1);
        // Each fragment is created here only once per position, when the pager first needs that
        // position; the default branch covers position 3, the forum.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new OneFragment();
                    case 1:
                        return new PdfFragment();
                    case 2:
                        return new NotificationsFragment();
                    default:
                        return new ThreadsFragment();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        // The profile screen is started plainly, not for a result, so nothing returns from it to
        // onActivityResult.
        findViewById(R.id.profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IconTabsActivity.this, Profile_activity.class));
            }
        });

        findViewById(R.id.new_thread).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new_thread();
            }
        });
    }

    /**
     * Asks for a title and a question; the thread goes to the forum list under the saved pseudonym.
     */
    private void new_thread() {
        final EditText title = new EditText(this);
        title.setHint("Titre");
        final EditText question = new EditText(this);
        question.setHint("Question");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(question);

        // The two fields are stacked in a vertical layout, title first, and that order is what the
        // form's child indexes follow.
        new AlertDialog.Builder(this)
                .setTitle("Nouveau thread")
                .setView(layout)
                .setPositiveButton("Publier", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is looked up in the activity's own view tree, so it is null if
                        // the forum page has no view yet; ThreadsFragment then still keeps the
                        // thread and shows a toast. The pseudonym is null if none has been saved.
                        ThreadsFragment.threads_list_update(IconTabsActivity.this, (ListView) findViewById(R.id.threads_list),
                                title.getText().toString(), question.getText().toString(),
                                getSharedPreferences("informatica", MODE_PRIVATE).getString("user_name", null));
                    }
                })
                .setNegativeButton("Annuler", null)
                .show();
    }

    /**
     * Rows start their screens from this activity with request code 1, so the results are handed
     * on to the fragments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rows call startActivityForResult on this activity, so no fragment receives the result on
        // its own; each fragment gets every result and must check the request code itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void setnotif(Context context, boolean notif) {
        // commit writes the value synchronously, so it can be read as soon as this call returns.
        context.getSharedPreferences("informatica", Context.MODE_PRIVATE).edit().putBoolean("notif", notif).commit();
    }
}
