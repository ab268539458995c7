/*
 * Builds PDF rows in list_item from three parallel lists read at the same position. Each row shows
 * a title and an info line. A tap hands that position's url to the system as a view intent.
 * getCount follows the title list, so the url and info lists must be at least as long.
 */
package com.sylanex.informatica;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the PDF list, read from parallel lists at the same position; a row opens the PDF's url.
 */
public class PdfListViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> title;
    private ArrayList<String> url;
    private ArrayList<String> info;

    public PdfListViewAdapter(Context context, ArrayList<String> Title, ArrayList<String> Url, ArrayList<String> Info)
    {
        this.context = context;
        title = Title;
        url = Url;
        info = Info;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, parent, false);

        }

        final TextView pdf_title = (TextView) convertView.findViewById(R.id.titre);
        // Only titre and contenu are written; the layout's date view is left as the layout defines
        // it.
        final TextView pdf_info = (TextView) convertView.findViewById(R.id.contenu);

        pdf_title.setText(title.get(position));
        pdf_info.setText(info.get(position));

        // The listener is set again on every call, so a recycled row opens the url of its current
        // position and not its earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with the parsed url leaves the choice of app to the system; a url
                // ending in .pdf, for example, goes to whatever app handles it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.get(position))));
            }
        });

        return convertView;
    }

    public int getCount() {
        return title.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
}
