/*
 * Shows the user's notifications in a pull-to-refresh list, first from lists cached on the device
 * and then from a JSON array fetched over HTTP. onCreate builds a Volley queue, which onDestroy
 * cancels and stops. onCreateView reads the user's year, group, specialite and matricule from the
 * "informatica" preferences and calls getData once, and each swipe calls it again. getData shows
 * the cached lists at once and then queues a request; on success, show_Notifications_List refills
 * seven parallel lists, writes each to its own .dat file and rebuilds the adapter.
 */
package com.sylanex.informatica.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylanex.informatica.NotificationsAdapter;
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

public class NotificationsFragment extends Fragment {

    SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences userdata;
    String user_id, user_year, user_groupe, user_specialite;
    /**
     * Base address; getData appends the user's filter values to it as a query string.
     */
    String DATA_URL = "http://campus-news.example/notifications.php";
    TextView error_txt;

    /**
     * Keys read from each JSON record of the response; a record that lacks any of the seven is
     * skipped.
     */
    public static final String notif_module_tag = "module";
    public static final String notif_contenu_tag = "contenu";
    public static final String notif_img_tag = "img";
    public static final String notif_time_tag = "time";
    public static final String notif_day_tag = "day";
    public static final String notif_month_tag = "month";
    public static final String notif_id_tag = "id";
    ListView lv;
    RelativeLayout rel_layout;
    /**
     * Seven parallel lists: index i of each holds one field of the same notification, in response
     * order. getData may replace them with the deserialized cached lists, and
     * show_Notifications_List clears and refills whichever lists are current before passing them
     * to the adapter.
     */
    private ArrayList<String> module = new ArrayList<>();
    private ArrayList<String> contenu = new ArrayList<>();
    private ArrayList<String> time = new ArrayList<>();
    private ArrayList<String> day = new ArrayList<>();
    private ArrayList<String> month = new ArrayList<>();
    private ArrayList<String> img = new ArrayList<>();
    private ArrayList<String> id = new ArrayList<>();
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue lives as long as the fragment; requests tagged with this fragment are
        // cancelled in onDestroy before the queue is stopped.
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

        View view = inflater.inflate(R.layout.fragment_six, container, false);
        //set softinput mode to adjust pan
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        error_txt = (TextView) view.findViewById(R.id.error_txt);
        lv = (ListView) view.findViewById(R.id.notifications_list);
        rel_layout = (RelativeLayout) view.findViewById(R.id.rel);
        //get prefs data
        userdata = getActivity().getSharedPreferences("informatica", Context.MODE_PRIVATE);
        // These values are read once per view creation, so a later change to the preferences
        // reaches getData's URL only after the view is created again.
        user_id = userdata.getString("user_matricule", null);
        user_year = userdata.getString("user_year", null);
        user_groupe = userdata.getString("user_groupe", null);
        user_specialite = userdata.getString("user_specialite", null);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // A swipe repeats the whole getData path: cached lists first, then a new request.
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
                                        // Posted rather than called directly so that the indicator
                                        // is set once the view is attached; both response handlers
                                        // in getData turn it off.
                                        swipeRefreshLayout.setRefreshing(true);
                                    }
                                }
        );

        //get all notifications
        getData();


        return view;
    }

    /**
     * Shows whatever the last successful response cached, then asks the server for fresh data.
     * Only notif_module.dat decides whether the cache is used, and the other six files are read
     * alongside it because show_Notifications_List writes all seven in one pass.
     */
    private void getData() {
        if (get_cached_data("notif_module")!=null)
        {

            module = get_cached_data("notif_module");
            contenu = get_cached_data("notif_contenu");
            time = get_cached_data("notif_time");
            day = get_cached_data("notif_day");
            month = get_cached_data("notif_month");
            img = get_cached_data("notif_img");
            id = get_cached_data("notif_id");

            NotificationsAdapter NotifAdapter = new NotificationsAdapter(getActivity(), module, contenu, time, month, day, id, img, rel_layout);
            lv.setAdapter(NotifAdapter);
        }
        else
        {
            // With no cached module list, as on a first run, a welcome snackbar is shown instead
            // and the list stays empty until the response arrives.
            Snackbar.with(getActivity()).text("Bienvenue sur Informatica! :D").show(getActivity());}

        // Values are appended as stored, without URL encoding, and only specialite is trimmed. For
        // example, year "2", specialite " info", groupe "1" and id "123" give
        // "?year=2&specialite=info&groupe=1&id=123"; a value never saved is sent as "null".
        String data_injected_url=DATA_URL + "?year=" + user_year + "&specialite=" + String.valueOf(user_specialite).trim()  + "&groupe=" + user_groupe + "&id=" + user_id;
        // Creating volley request obj
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(data_injected_url ,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The indicator is stopped on both paths, so a later swipe can start
                        // another load.
                        swipeRefreshLayout.setRefreshing(false);
                        show_Notifications_List(response);
                        error_txt.setVisibility(View.INVISIBLE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                swipeRefreshLayout.setRefreshing(false);
                // On failure, any cached lists already on screen stay in place and the error text
                // is made visible.
                error_txt.setVisibility(View.VISIBLE);

            }
        });

        // Adding request to the fragment's request queue
        jsonArrayRequest.setTag(this);
        // The tag set above is what onDestroy's cancelAll(this) matches.
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Replaces the list contents with the records of the response, persists them and rebuilds the
     * adapter. Because the lists are cleared and refilled in place, the lists held in memory and
     * the .dat files hold the same data after this call. An empty array leaves all seven lists
     * empty before they are cached.
     */
    private void show_Notifications_List(JSONArray result) {

        if (module != null && contenu != null && time != null && month != null && day != null && id != null && img != null) {
            module.clear();
            contenu.clear();
            time.clear();
            month.clear();
            day.clear();
            id.clear();
            img.clear();
        }else
        {Toast.makeText(getActivity(),"null arraylist", Toast.LENGTH_SHORT).show();}

        for (int i = 0; i < result.length(); i++) {
            try {
                //Getting json object
                JSONObject json = result.getJSONObject(i);
                // Every field is read before any is added, so a record missing a key adds nothing.
                String notif_module = json.getString(notif_module_tag);
                String notif_contenu = json.getString(notif_contenu_tag);
                String notif_time = json.getString(notif_time_tag);
                String notif_month = json.getString(notif_month_tag);
                String notif_day = json.getString(notif_day_tag);
                String notif_id = json.getString(notif_id_tag);
                String notif_img = json.getString(notif_img_tag);
                //Adding data to the array list
                module.add(notif_module);
                contenu.add(notif_contenu);
                time.add(notif_time);
                month.add(notif_month);
                day.add(notif_day);
                id.add(notif_id);
                img.add(notif_img);

                //store last notification id
                if (i == 0) {
                    // Only the record at index 0 has its id saved as lastnotification, and only if
                    // it had all seven keys, because a missing key jumps to the catch before this
                    // point. commit writes synchronously.
                    SharedPreferences.Editor editor = userdata.edit();
                    editor.putString("lastnotification", json.getString(notif_id_tag));
                    editor.commit();

                }

            } catch (JSONException e) {
                // A record missing one of the keys is logged and skipped, and the loop continues with
                // the next record.
                e.printStackTrace();

            }
        }

        // Each list goes to its own file named after the tag plus .dat, for example
        // notif_module.dat, which get_cached_data reads back on the next getData.
        cache_data(module, "notif_module");
        cache_data(contenu, "notif_contenu");
        cache_data(time, "notif_time");
        cache_data(month, "notif_month");
        cache_data(day, "notif_day");
        cache_data(id, "notif_id");
        cache_data(img, "notif_img");

        NotificationsAdapter NotifAdapter = new NotificationsAdapter(getActivity(), module, contenu, time, month, day, id, img, rel_layout);
        lv.setAdapter(NotifAdapter);
    }


    /**
     * Serializes one list to a string through SerializeObject and stores it in the file
     * filename_tag + ".dat". When serialization gives null or an empty string, the file is
     * overwritten with an empty string, which get_cached_data then treats as no cache.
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
     * Returns the list that cache_data stored under the same tag. It returns null when the file
     * reads as null or empty, or when its contents don't deserialize to an ArrayList. The element
     * type is not checked, so the cast relies on cache_data having written lists of strings.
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
