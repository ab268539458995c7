/*
 * Binds four parallel lists of thread titles, questions, author profile ids and thread ids into
 * list rows, and inflates thread_item only when no recycled view is passed in. Tapping a row's
 * layout opens Thread_screen with that row's title, question and id, started for a result. A popup
 * menu on a given anchor view offers save, which shows a toast and sets a notification flag
 * through IconTabsActivity.setnotif, and share, which opens a plain-text chooser. All four lists
 * are read at the same index, so each must hold at least as many entries as title, which sets the
 * row count.
 */
package com.sylanex.informatica;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.widget.ProfilePictureView;
import com.sylanex.informatica.activity.IconTabsActivity;
import com.sylanex.informatica.activity.Thread_screen;

import java.util.ArrayList;
import java.util.Random;

public class ThreadsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> title;
    private ArrayList<String> question;
    private ArrayList<String> id;
    private ArrayList<String> author;

    /**
     * Keeps references to the caller's lists rather than copies, so later changes to them appear
     * on the next getView; note the argument order is Title, Question, Author, Id.
     */
    public ThreadsAdapter(Context context, ArrayList<String> Title, ArrayList<String> Question, ArrayList<String> Author,ArrayList<String> Id )
    {
        this.context = context;
        title = Title;
        question = Question;
        id = Id;
        author = Author;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row skips inflation, but its child views are still looked up and refilled
        // below so it shows the new position's data.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.thread_item, parent, false);

        }

        final TextView thread_title = (TextView) convertView.findViewById(R.id.thread_title);
        final TextView thread_question = (TextView) convertView.findViewById(R.id.question_long);
        final ProfilePictureView author_img = (ProfilePictureView) convertView.findViewById(R.id.author_image);
        final CardView post = (CardView) convertView.findViewById(R.id.thread_card_view);
        final LinearLayout thread_layout = (LinearLayout) convertView.findViewById(R.id.thread_layout);

        thread_title.setText(title.get(position));
        thread_question.setText(question.get(position));
        // The author string is passed to Facebook's ProfilePictureView as a profile id.
        author_img.setProfileId(author.get(position));

        // A fresh listener is set on every bind and replaces the one from the row's previous
        // position, because the anonymous class captures the final position.
        thread_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Context is cast to Activity here, so the adapter must be built with an Activity;
                // the result comes back through that Activity's onActivityResult with request code
                // 1.
                Intent in = new Intent(context, Thread_screen.class);
                in.putExtra("thread_title",title.get(position));
                in.putExtra("thread_question",question.get(position));
                in.putExtra("thread_id",id.get(position));
                ((Activity) context).startActivityForResult(in, 1);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
            }
        });

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return convertView;
    }


    /**
     * Builds a popup anchored on the given view from menu_element and routes item clicks to
     * MyMenuItemClickListener.
     */
    private void showPopupMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_element, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
        popup.show();


    }

    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returning true tells PopupMenu the click was handled; any other item id falls
            // through to return false.
            switch (menuItem.getItemId()) {
                case R.id.save:
                    // Fonction save
                    Toast.makeText(context,"Article entregistré", Toast.LENGTH_SHORT).show();
                    IconTabsActivity.setnotif(context, true);
                    return true;
                case R.id.share:
                    // Intent de partage
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "test intent] " + " 1024 Ko / data encoded.\n" + " #Informatica pour android.");
                    context.startActivity(Intent.createChooser(intent, "Informatica"));
                    return true;
                default:
            }
            return false;
        }
    }

    /**
     * Only title decides the row count, so a shorter question, author or id list would fail in
     * getView.
     */
    public int getCount() {
        return title.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }


    // Placeholders
    public Drawable random_placeholder() {
        Drawable placeholder = null;
        // nextInt(3) gives 0 to 2, so adding 1 gives 1 to 3. For example, 0 maps to blurred_1 and
        // 2 maps to blurred_3, which means the default branch is never reached.
        switch (new Random().nextInt(3) + 1) {
            case 1:
                placeholder = context.getResources().getDrawable(R.drawable.blurred_1);
                break;
            case 2:
                placeholder = context.getResources().getDrawable(R.drawable.blurred_2);
                break;
            case 3:
                placeholder = context.getResources().getDrawable(R.drawable.blurred_3);
                break;
            default:
        }
            return placeholder;
    }
}
