/*
 * Lists posts for the user in a pull-to-refresh ListView, using a cache-then-network pattern.
 * getData shows lists deserialized from .dat files, then fetches a JSON array from a URL that ends
 * in the user's matricule. show_Posts_List refills nine parallel lists, one per post field plus a
 * random placeholder number, caches each one and rebuilds the adapter. onActivityResult takes back
 * like data returned under request code 1 and patches the matching entry in place. The Volley
 * queue is made in onCreate and cancelled and stopped in onDestroy.
 */
package com.sylanex.informatica.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.sylanex.informatica.ListViewAdapter;
import com.sylanex.informatica.R;
import com.sylanex.informatica.SerializeObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.nispok.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneFragment extends Fragment {
    /**
     * The user's matricule is appended to this prefix in onCreateView, giving for example
     * "...app_posts.php?user=123".
     */
    public static String DATA_URL = "http://campus-news.example/app_posts.php?user=";
    public static final String author_json_tag = "author";
    public static final String title_json_tag = "title";
    public static final String contenu_json_tag = "contenu";
    public static final String image_json_tag = "image";
    public static final String id_json_tag = "id";
    public static final String likes_json_tag = "likes";
    public static final String like_state_json_tag = "like_state";
    public static final String category_json_tag = "category";
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView posts_list;
    private String posts_url;
    /**
     * Nine parallel lists, where index i of each describes the same post. place_holder is the only
     * one not taken from the response: it holds "1" or "2" per post, from random_place_holder.
     */
    private ArrayList<String> titre = new ArrayList<>();
    private ArrayList<String> contenu = new ArrayList<>();
    private ArrayList<String> image = new ArrayList<>();
    private ArrayList<String> author = new ArrayList<>();
    private ArrayList<String> id = new ArrayList<>();
    private ArrayList<String> likes = new ArrayList<>();
    private ArrayList<String> like_state = new ArrayList<>();
    private ArrayList<String> place_holder = new ArrayList<>();
    private ArrayList<String> category = new ArrayList<>();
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

        // When no matricule was saved, the text NULL is appended instead, so the request still
        // goes out with user=NULL.
        SharedPreferences userdata = getActivity().getSharedPreferences("informatica", Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.fragment_one, container, false);

        // append the user's matricule to the request url
        posts_url = DATA_URL + userdata.getString("user_matricule", "NULL");

        // get and set elements
        posts_list = (ListView) view.findViewById(R.id.posts_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        //swipe refresh config
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // Posted so the indicator is set once the view is attached; the response handler and the
        // error handler both clear it.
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

    @Override
    public void onActivityResult(int request_code, int resultCode, Intent data) {

        // Only request code 1 is handled; results for any other code are ignored.
        switch (request_code)
        {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // get values using data.getStringExtra()
                    int position = Integer.parseInt(data.getStringExtra("position"));
                    // Every run of non-digits is removed, so "12 likes" becomes "12". position
                    // arrives as a decimal string and must index an existing post, or set throws
                    // IndexOutOfBoundsException.
                    String likes_rslt =  data.getStringExtra("likes").replaceAll("\\D+","");
                    String like_state_rslt = data.getStringExtra("like_state");
                    // reset likes value in the edited item
                    likes.set(position, likes_rslt);
                    like_state.set(position, like_state_rslt);
                    // Rebuild the adapter to update listview
                    ListViewAdapter listview = new ListViewAdapter(getActivity(), titre, image, contenu, author, id, likes, like_state, place_holder, category);
                    // A fresh adapter over the patched lists replaces the old one. The cache files
                    // are not rewritten here, so the new like count exists only in memory until
                    // the next successful load.
                    posts_list.setAdapter(listview);
                    listview.notifyDataSetChanged();
                }

                break;
        }


    }

    /**
     * Cache first: if title.dat holds a list, all nine lists are replaced by their cached copies
     * and shown at once; otherwise a snackbar says offline articles are not available. In either
     * case, a request for fresh posts is then queued.
     */
    private void getData() {

        // get cached data if available
        if (get_cached_data("title") != null) {

            titre = get_cached_data("title");
            image = get_cached_data("image");
            contenu = get_cached_data("contenu");
            author = get_cached_data("author");
            id = get_cached_data("id");
            likes = get_cached_data("likes");
            like_state = get_cached_data("like_state");
            place_holder = get_cached_data("place_holder");
            category = get_cached_data("category");

            ListViewAdapter listview = new ListViewAdapter(getActivity(), titre, image, contenu, author, id, likes, like_state, place_holder, category);
            posts_list.setAdapter(listview);
        } else {
            Snackbar.with(getActivity()).text("Articles offline non disponibles.").show(getActivity());
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(posts_url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                swipeRefreshLayout.setRefreshing(false);
                show_Posts_List(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                swipeRefreshLayout.setRefreshing(false);
                // A failed request leaves any cached lists on screen and shows a connection
                // snackbar.
                Snackbar.with(getActivity()).text("Impossible de se connecter.").show(getActivity());

            }
        });
        // Adding request to the fragment's request queue
        jsonArrayRequest.setTag(this);
        // The tag is what onDestroy's cancelAll(this) matches, so a pending request is dropped
        // with the fragment.
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Clears the lists in place, appends one entry per complete record, then writes all nine lists
     * to their files and installs a new adapter. An empty response clears the screen and the
     * cached lists alike.
     */
    private void show_Posts_List(JSONArray result) {

        if (titre != null && image != null && contenu != null && author != null && id != null && likes != null && like_state != null && category != null) {
            titre.clear();
            image.clear();
            contenu.clear();
            author.clear();
            id.clear();
            likes.clear();
            like_state.clear();
            place_holder.clear();
            category.clear();
        } else {Toast.makeText(getActivity(),"null posts arraylist", Toast.LENGTH_SHORT).show();}


        for (int i = 0; i < result.length(); i++) {
            try {
                //Getting json object
                JSONObject json = result.getJSONObject(i);


                // Every field is read before any is added, so a record missing a key adds nothing.
                String post_title = json.getString(title_json_tag);
                String post_image = json.getString(image_json_tag);
                String post_contenu = json.getString(contenu_json_tag);
                String post_author = json.getString(author_json_tag);
                String post_id = json.getString(id_json_tag);
                String post_likes = json.getString(likes_json_tag);
                String post_like_state = json.getString(like_state_json_tag);
                String post_category = json.getString(category_json_tag);

                //Adding data to the array list
                titre.add(post_title);
                image.add(post_image);
                contenu.add(post_contenu);
                author.add(post_author);
                id.add(post_id);
                likes.add(post_likes);
                like_state.add(post_like_state);
                // A new value is drawn for every post on every load, so a post that got "2" may
                // get "1" after the next refresh.
                place_holder.add(random_place_holder());
                category.add(post_category);

            } catch (JSONException e) {
                // A record missing a key is logged and skipped, and the loop moves on to the next one.
                e.printStackTrace();
            }
        }

        // Each list is saved under its tag plus .dat, for example title.dat, which is the file
        // getData checks to decide whether a cache exists.
        cache_data(titre, "title");
        cache_data(image, "image");
        cache_data(contenu, "contenu");
        cache_data(author, "author");
        cache_data(id, "id");
        cache_data(likes, "likes");
        cache_data(like_state, "like_state");
        cache_data(place_holder, "place_holder");
        cache_data(category, "category");
        ListViewAdapter listview = new ListViewAdapter(getActivity(), titre, image, contenu, author, id, likes, like_state, place_holder, category);
        posts_list.setAdapter(listview);
    }

    /**
     * Serializes one list and writes it to filename_tag + ".dat". If serialization yields null or
     * an empty string, an empty string is written, and get_cached_data later reads that as no
     * cache.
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
     * or empty, or when it doesn't deserialize to an ArrayList. The element type is not checked by
     * the cast.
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

    /**
     * nextInt(2) yields 0 or 1, so the result is the string "1" or "2", each about equally likely.
     */
    public String random_place_holder() {
        return Integer.toString(new Random().nextInt(2) + 1);
    }

}
