/*
 * Builds notification rows in list_item from parallel lists read at the same position. Only
 * module, content, time, month and day are kept. getView puts the module in the titre slot and the
 * content in the contenu slot, and joins the day, month and time into one date line. getCount
 * follows the module list, so the other kept lists must be at least as long.
 */
package com.sylanex.informatica;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the notifications, read from parallel lists at the same position; the lists are kept as
 * passed, not copied. A row shows the module, the text and the date; id, img and the fragment's
 * layout are taken as the fragment passes them.
 */
public class NotificationsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> module;
    private ArrayList<String> contenu;
    private ArrayList<String> time;
    private ArrayList<String> month;
    private ArrayList<String> day;

    public NotificationsAdapter(Context context, ArrayList<String> Module, ArrayList<String> Contenu, ArrayList<String> Time, ArrayList<String> Month,
                                ArrayList<String> Day, ArrayList<String> Id, ArrayList<String> Img, RelativeLayout Layout)
    {
        this.context = context;
        module = Module;
        contenu = Contenu;
        time = Time;
        month = Month;
        day = Day;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflation happens only when there is no recycled row; all three texts are rewritten on
        // every call, so a reused row shows no stale data.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, parent, false);

        }

        final TextView notif_module = (TextView) convertView.findViewById(R.id.titre);
        final TextView notif_contenu = (TextView) convertView.findViewById(R.id.contenu);
        final TextView notif_date = (TextView) convertView.findViewById(R.id.date);

        notif_module.setText(module.get(position));
        notif_contenu.setText(contenu.get(position));
        // The date line is day/month followed by the time; for example, day "05", month "10" and
        // time "14:00" give "05/10 14:00". It is plain concatenation, so the values are shown
        // exactly as the server sent them.
        notif_date.setText(day.get(position) + "/" + month.get(position) + " " + time.get(position));

        return convertView;
    }

    /**
     * The number of rows is the size of the module list.
     */
    public int getCount() {
        return module.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
}
