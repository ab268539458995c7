/*
 * Builds the rows of the posts feed from nine parallel lists, all read at the row's position.
 * getView recycles or inflates a post_item row, fills the title, category, author and like count,
 * and loads the image with Picasso. Tapping a row packs that position's fields, and the position
 * itself, into an intent for Post_screen. The intent is started for a result through the hosting
 * Activity, so the answer comes back to that activity rather than to the adapter. getCount follows
 * the title list, so every other list must be at least as long.
 */
package com.sylanex.informatica;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.sylanex.informatica.activity.Post_screen;

import java.util.ArrayList;

/**
 * Rows of the posts feed, read from parallel lists at the same position; the lists are kept as
 * passed, not copied. A row opens Post_screen for a result with request code 1.
 */
public class ListViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> titre;
    private ArrayList<String> image;
    private ArrayList<String> contenu;
    private ArrayList<String> author;
    private ArrayList<String> id;
    private ArrayList<String> likes;
    private ArrayList<String> like_state;
    private ArrayList<String> place_holder;
    private ArrayList<String> category;

    public ListViewAdapter(Context context, ArrayList<String> Titre, ArrayList<String> Image, ArrayList<String> Contenu, ArrayList<String> Author, ArrayList<String> Id,
                           ArrayList<String> Likes, ArrayList<String> Like_state, ArrayList<String> Place_holder, ArrayList<String> Category)
    {
        this.context = context;
        titre = Titre;
        image = Image;
        contenu = Contenu;
        author = Author;
        id = Id;
        likes = Likes;
        like_state = Like_state;
        place_holder = Place_holder;
        category = Category;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated; a recycled row keeps its views, and every field and the
        // click listener are set again below.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.post_item, parent, false);

        }

        final ImageView post_image = (ImageView) convertView.findViewById(R.id.postimage);
        final TextView post_title = (TextView) convertView.findViewById(R.id.titre);
        final TextView post_category = (TextView) convertView.findViewById(R.id.category);
        final TextView post_author = (TextView) convertView.findViewById(R.id.author);
        final TextView post_likes = (TextView) convertView.findViewById(R.id.likes);

        post_title.setText(titre.get(position));
        post_category.setText(category.get(position));
        post_author.setText(author.get(position));
        // The count is shown with a prefix; for example, likes "3" becomes "+ 3".
        post_likes.setText("+ " + likes.get(position));
        // The placeholder is chosen per post: "1" picks blurred_1, and any other value, including
        // "0", picks blurred_2. It shows until the image at that url has loaded.
        Picasso.with(context).
                load(image.get(position)).
                placeholder(place_holder.get(position).equals("1") ? R.drawable.blurred_1 : R.drawable.blurred_2).
                into(post_image);

        // The listener is replaced on every call because a recycled row still carries the listener
        // for its earlier position. The final position is captured so a tap reads the fields of
        // the row as it is shown now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All extras are strings, including the position, so the returned result can name
                // the row to update. The context must be an Activity for the cast that starts the
                // screen and sets the slide-up transition.
                Intent in = new Intent(context, Post_screen.class);
                in.putExtra("title", titre.get(position));
                in.putExtra("image", image.get(position));
                in.putExtra("contenu", contenu.get(position));
                in.putExtra("author", author.get(position));
                in.putExtra("id", id.get(position));
                in.putExtra("likes", likes.get(position));
                in.putExtra("position", String.valueOf(position));
                in.putExtra("like_state", like_state.get(position));
                ((Activity) context).startActivityForResult(in, 1);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
            }
        });

        return convertView;
    }

    /**
     * The row count comes from the title list alone.
     */
    public int getCount() {
        return titre.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
}
