/*
 * Fills list_item rows for a thread's comments: getView inflates the layout only when the list
 * hands it no recycled row, then writes the author, text and time found at the same index of the
 * three kept lists. getCount follows the comment list, so the author and time lists must be at
 * least as long or getView throws for the extra rows.
 */
package com.sylanex.informatica;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of a thread's comments, read from parallel lists at the same position; the lists are kept
 * as passed, so a comment added to them shows after notifyDataSetChanged. Comment ids are not shown.
 */
public class CommentsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> comment;
    private ArrayList<String> author;
    private ArrayList<String> comment_time;

    public CommentsAdapter(Context context, ArrayList<String> Comment_id, ArrayList<String> Comment, ArrayList<String> Author, ArrayList<String> Comment_time)
    {
        this.context = context;
        comment = Comment;
        author = Author;
        comment_time = Comment_time;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the three TextViews, and all three are overwritten below,
        // so no text from its earlier position stays.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, parent, false);

        }

        final TextView comment_author = (TextView) convertView.findViewById(R.id.titre);
        final TextView comment_text = (TextView) convertView.findViewById(R.id.contenu);
        final TextView comment_date = (TextView) convertView.findViewById(R.id.date);

        // The layout's titre slot carries the author and contenu the comment text, the same ids
        // that other row types fill with their own fields.
        comment_author.setText(author.get(position));
        comment_text.setText(comment.get(position));
        comment_date.setText(comment_time.get(position));

        return convertView;
    }

    public int getCount() {
        return comment.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
}
