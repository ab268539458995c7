/*
 * Fetches forum threads as a JSON array over HTTP with Volley, lists them, and puts a username
 * form and a terms dialog in front of the list until a name is stored in shared preferences.
 * onCreate builds the request queue, onCreateView wires the views and starts the first load, and
 * getData queues a request whose success callback passes the array to show_Posts_List.
 * show_Posts_List refills four parallel static lists and sets a fresh adapter; threads_list_update
 * shares those same lists to put a thread at the top. onDestroy cancels requests tagged with this
 * fragment.
 */
package com.sylanex.informatica.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylanex.informatica.R;
import com.sylanex.informatica.ThreadsAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.Profile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadsFragment extends Fragment{

    /**
     * Server address polled by getData; the four tags below are the keys read from each array
     * element.
     */
    public static final String DATA_URL = "http://forum-server.example/app_threads.php";
    public static final String title_json_tag = "title";
    public static final String question_json_tag = "question";
    public static final String author_json_tag = "author";
    public static final String id_json_tag = "id";
    TextView error_txt;
    SharedPreferences userdata;
    static Profile profile = Profile.getCurrentProfile();
    /**
     * These four lists run in parallel, so index i in each describes the same thread; being
     * static, they are shared with threads_list_update and kept across fragment instances.
     */
    public static ArrayList<String> title = new ArrayList<String>();
    public static ArrayList<String> question = new ArrayList<String>();
    public static ArrayList<String> author = new ArrayList<String>();
    public static ArrayList<String> id = new ArrayList<String>();
    private ListView posts_list;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue must exist before onCreateView calls getData, which this lifecycle order
        // ensures.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_threads, container, false);

        posts_list = (ListView)view.findViewById(R.id.threads_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        error_txt = (TextView)view.findViewById(R.id.error);
        final SwipeRefreshLayout old_user = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        final LinearLayout new_user = (LinearLayout)view.findViewById(R.id.new_user);
        final Button next = (Button)view.findViewById(R.id.next);
        final EditText user_name_edt = (EditText)view.findViewById(R.id.user_name);

        // A missing "user_name" entry marks a first run.
        userdata = getActivity().getSharedPreferences("informatica",Context.MODE_PRIVATE);
        final String username = userdata.getString("user_name", null);
        final SharedPreferences.Editor editor = userdata.edit();

        // A new user sees the name form while the list area is hidden, though the load at the end
        // of this method still runs.
        if(username == null){
            new_user.setVisibility(View.VISIBLE);
            old_user.setVisibility(View.INVISIBLE);
        }

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is hidden while the dialog is up, and the dialog cannot be cancelled,
                // so the name is saved only after the user presses the button.
                if(user_name_edt.getText() != null){
                    new_user.setVisibility(View.INVISIBLE);
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Conditions d'utilisation");
                    alertDialog.setMessage("\n- Je m'engage à choisir un pseudo respectueux. \n- Je m'engage à ne pas faire de publicité et à ne pas favoriser le spam. " +
                            "\n- Je m'engage à respecter les membres staff et suivre leurs bons conseils. \n- Je reste zen, cool et cordial.\n");
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Continuer.",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    editor.putString("user_name", user_name_edt.getText().toString());
                                    // commit writes synchronously, so the name is stored before
                                    // the list is revealed.
                                    editor.commit();
                                    new_user.setVisibility(View.INVISIBLE);
                                    old_user.setVisibility(View.VISIBLE);
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // Posting defers setRefreshing until the layout has run; calling it directly here may not
        // show the spinner.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        getData();

        return view;
    }

    private void getData() {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(DATA_URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // On success the spinner stops, the list is rebuilt from the response and
                        // any earlier error message is hidden.
                        swipeRefreshLayout.setRefreshing(false);
                        show_Posts_List(response);
                        error_txt.setVisibility(View.INVISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the previous list stays in place and only the error text
                        // appears.
                        error_txt.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
        // Every load, including each swipe refresh, goes through the fragment's one queue.
        jsonArrayRequest.setTag(this);
        requestQueue.add(jsonArrayRequest);
    }

    private void show_Posts_List(JSONArray jsonArray) {
        // Clearing all four lists first makes a refresh replace the data instead of appending to
        // it.
        title.clear();
        question.clear();
        author.clear();
        id.clear();
        // An element that throws JSONException has its stack trace printed and the loop moves on
        // to the next element.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                title.add(obj.getString(title_json_tag));
                question.add(obj.getString(question_json_tag));
                author.add(obj.getString(author_json_tag));
                id.add(obj.getString(id_json_tag));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A new adapter is built over the same static list objects on each load.
        ThreadsAdapter threadsAdapter = new ThreadsAdapter(getActivity(), title, question, author, id);
        posts_list.setAdapter(threadsAdapter);
    }

    /**
     * Inserts the given thread at index 0 of all four lists, so it appears first; its id is the
     * fixed string "1".
     */
    public static void threads_list_update(Context ctx, ListView list, String Title, String Question, String User){
        title.add(0, Title);
        question.add(0, Question);
        author.add(0, User);
        id.add(0,"1");

        // Even when no list is given the data is still inserted, but only the toast is shown, and
        // the next show_Posts_List clears it again.
        if(list != null){
            ThreadsAdapter threadsAdapter = new ThreadsAdapter(ctx, title, question, author, id);
            list.setAdapter(threadsAdapter);
            // Scrolls back to the top so the newly inserted thread is visible.
            list.setSelectionAfterHeaderView();
        }
        else{
            Toast.makeText(ctx, "Impossible de poster un nouveau thread", Toast.LENGTH_LONG).show();
        }

    }
}
