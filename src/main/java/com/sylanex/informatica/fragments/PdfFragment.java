/*
 * Lists downloadable PDF entries for the user's year and specialite. They are fetched as a JSON
 * array whose records carry a title, a URL and an info string under the keys text1, text2 and
 * text3. The network comes first here: a successful response refills three parallel lists, caches
 * them and rebuilds the adapter, and only a failed request falls back to the cached lists. The
 * refresh indicator is posted when the view is created and cleared by either handler. StatFs-based
 * helpers report the size, free space and percent used of the system root partition.
 */
package com.sylanex.informatica.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.sylanex.informatica.PdfListViewAdapter;
import com.sylanex.informatica.R;
import com.sylanex.informatica.SerializeObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.nispok.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfFragment extends Fragment {

    public static final String DATA_URL = "http://campus-news.example/pdf.php";
    public static final String pdf_title_tag = "text1";
    public static final String pdf_url_tag = "text2";
    public static final String pdf_info_tag = "text3";
    private ListView pdf_list;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Parallel lists: index i of title, url and info come from the same record.
     */
    private ArrayList<String> title = new ArrayList<>();
    private ArrayList<String> url = new ArrayList<>();
    private ArrayList<String> info = new ArrayList<>();
    private RequestQueue requestQueue;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(getActivity());
    }

    /**
     * Cancels the requests still pending, so no answer reaches a fragment that has left its
     * activity, and stops the queue's threads.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.cancelAll(this);
        requestQueue.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_two, container, false);
        pdf_list = (ListView) view.findViewById(R.id.posts_list);
        pdf_list.setBackgroundColor(Color.WHITE);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // Showing the refresh indicator before making http request
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(true);
                                    }
                                }
        );

        getData();
        return view;
    }


    /**
     * Builds the query from the saved year and specialite, using the defaults "year" and "null"
     * when they were never stored. For example, year "3" and specialite " isil " give
     * "?year=3&specialite=isil", because only specialite is trimmed.
     */
    private void getData() {
        SharedPreferences userdata = getActivity().getSharedPreferences("informatica", Context.MODE_PRIVATE);
        String year = userdata.getString("user_year", "year");
        String specialite = userdata.getString("user_specialite", "null");
        String groupe = userdata.getString("user_groupe", "tout");
        String user_id = userdata.getString("user_matricule","00000");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(DATA_URL + "?year=" + year + "&specialite=" + specialite.trim(),new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                swipeRefreshLayout.setRefreshing(false);
                show_Pdf_List(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The cache is consulted only on this path. A device that never had a successful
                // load shows the no-files snackbar, and the list stays empty.
                swipeRefreshLayout.setRefreshing(false);

                //load cached data if available
                if (get_cached_data("pdf_title") != null) {
                    title = get_cached_data("pdf_title");
                    url = get_cached_data("pdf_url");
                    info = get_cached_data("pdf_info");
                    PdfListViewAdapter listview = new PdfListViewAdapter(getActivity(), title, url, info);
                    pdf_list.setAdapter(listview);
                } else {
                    Snackbar.with(getActivity()).text("Pas de fichiers t\u00e9lecharg\u00e9s").show(getActivity());
                }
            }
        });

        // Adding request to the fragment's request queue
        jsonArrayRequest.setTag(this);
        // The tag lets onDestroy's cancelAll(this) drop this request if it is still pending.
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Size in bytes of the partition holding the system root directory: block count times block
     * size. The cast to long comes before the multiplication, so 1,000,000 blocks of 4096 bytes
     * give 4,096,000,000 instead of overflowing int's maximum of 2,147,483,647.
     */
    public long TotalMemory(){

        StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());

        return (long) statFs.getBlockCount() *statFs.getBlockSize();

    }

    /**
     * Bytes available on that same partition, computed the same way from getAvailableBlocks.
     */
    public long FreeMemory(){

        StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());

        return (long) statFs.getAvailableBlocks() *statFs.getBlockSize();
    }

    /**
     * Percentage of that same partition in use.
     */
    public long BusyMemory(){

        StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());

        long Total = ((long) statFs.getBlockCount() *statFs.getBlockSize());
        long Free  = ((long) statFs.getAvailableBlocks() *statFs.getBlockSize());
        // Multiplying by 100 before dividing keeps the integer result from collapsing to 0. For
        // example, 4,096,000 bytes total with 1,024,000 free give 3,072,000*100/4,096,000 = 75.
        // Any fraction is truncated, and a partition reporting zero blocks makes the division
        // throw ArithmeticException.
        return (Total - Free)*100/Total;
    }

    /**
     * Stops the indicator, clears the three lists in place, adds each record's values, caches the
     * lists and builds a new adapter.
     */
    private void show_Pdf_List(JSONArray result) {
        swipeRefreshLayout.setRefreshing(false);
        if (title != null && url != null && info != null) {
            title.clear();
            url.clear();
            info.clear();
        } else {
            Toast.makeText(getActivity(), "null pdf arraylist", Toast.LENGTH_SHORT).show();
        }

        for (int i = 0; i < result.length(); i++) {
            try {
                //Getting json object
                JSONObject json = result.getJSONObject(i);

                //Adding data to the array list
                title.add(json.getString(pdf_title_tag));
                url.add(json.getString(pdf_url_tag));
                info.add(json.getString(pdf_info_tag));
            } catch (JSONException e) {
                // A record that can't be read is logged, and the loop goes on with the next index.
                e.printStackTrace();
            }
        }
        // These are written to pdf_title.dat, pdf_url.dat and pdf_info.dat, which the error
        // handler in getData reads back.
        cache_data(title, "pdf_title");
        cache_data(url, "pdf_url");
        cache_data(info, "pdf_info");

        PdfListViewAdapter listview = new PdfListViewAdapter(getActivity(), title, url, info);
        pdf_list.setAdapter(listview);
    }

    /**
     * Serializes one list and stores it in filename_tag + ".dat". A null or empty serialization is
     * stored as an empty string, which get_cached_data reports as no cache.
     */
    private void cache_data(ArrayList<String> data, String filename_tag) {
        String ser = SerializeObject.objectToString(data);
        if (ser != null && !ser.equalsIgnoreCase("")) {
            SerializeObject.WriteSettings(getActivity(), ser, filename_tag + ".dat");
        } else {
            SerializeObject.WriteSettings(getActivity(), "", filename_tag + ".dat");
        }
    }

    /**
     * Returns the list cache_data wrote under the same tag. It returns null when the file is null
     * or empty, or doesn't deserialize to an ArrayList, and that null is what sends the error
     * handler to its snackbar.
     */
    private ArrayList<String> get_cached_data(String filename_tag) {
        ArrayList<String> cached = null;
        String ser = SerializeObject.ReadSettings(getActivity(), filename_tag + ".dat");
        if (ser != null && !ser.equalsIgnoreCase("")) {
            Object obj = SerializeObject.stringToObject(ser);
            if (obj instanceof ArrayList) {
                cached = (ArrayList<String>) obj;
            }
        }
        return cached;
    }

}
