/*
 * Shows a discussion thread and lets the user add comments to it. Its title, question and id come
 * from the launching intent. onCreate binds the adapter to five parallel lists, builds the Volley
 * queue and calls getData. show_comments_List refills the lists from the returned JSON array.
 * Comment posts a new comment and, when the answer is recognised, inserts it at the top. One
 * ProgressDialog field is shown before each request and dismissed in that request's callbacks.
 */
package com.sylanex.informatica.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylanex.informatica.CommentsAdapter;
import com.sylanex.informatica.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Thread_screen extends Activity {

    RelativeLayout txt_stuff;
    ListView comments_listview;
    EditText commentaire;
    TextView error_txt;
    /**
     * JSON keys read from each comment object in show_comments_List.
     */
    public static final String post_id_json = "post_id";
    public static final String comment_id_json = "id";
    public static final String comment_json = "comment";
    public static final String author_json = "author";
    public static final String comment_time_json = "time";
    ProgressDialog loading;
    String  thrd_id;
    CommentsAdapter commentsAdapter;
    /**
     * The query parameter is left open here; onCreate appends the thread id once.
     */
    String DATA_URL = "http://app-server.example/app_comments.php?post_id=";
    String COMMENT_URL = "http://app-server.example/add_comment.php";

    // Declare the Arraylist
    private ArrayList<String> comment_id = new ArrayList<String>();
    /**
     * The five lists stay index-aligned: position i in each list describes the same comment, and
     * the adapter reads rows by that index.
     */
    private ArrayList<String> comment = new ArrayList<String>();
    private ArrayList<String> author = new ArrayList<String>();
    private ArrayList<String> post_id = new ArrayList<String>();
    private ArrayList<String> comment_time = new ArrayList<String>();
    SharedPreferences userdata;
    Context ctx = this;
    RequestQueue requestQueue;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.thread_screen);

        getWindow().setFlags(  WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Pans the window so the focused comment box stays visible above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Intent in = getIntent();
        userdata = getSharedPreferences("informatica", MODE_PRIVATE);
        String thrd_title = in.getStringExtra("thread_title");
        String thrd_question = in.getStringExtra("thread_question");
        thrd_id = in.getStringExtra("thread_id");

        // Done once per screen, e.g. thread id 42 makes the query end in post_id=42.
        DATA_URL += thrd_id;

        TextView thread_title = (TextView) findViewById(R.id.thread_title);
        TextView thread_question = (TextView) findViewById(R.id.thread_question);
        thread_title.setText(thrd_title);
        thread_question.setText(thrd_question);

        RelativeLayout back = (RelativeLayout) findViewById(R.id.retour);
        txt_stuff = (RelativeLayout) findViewById(R.id.txt_stuff);

        commentaire = (EditText) findViewById(R.id.commentaire);
        commentaire.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a key-down Enter with text that is not blank posts. Returning true consumes
                // that Enter; any other key returns false and is handled normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER &&
                        commentaire.getText().toString().trim().length() != 0) {

                    View view = Thread_screen.this.getCurrentFocus();
                    // The request is queued before the dialog exists. Volley delivers responses on
                    // the main thread, which is busy in this handler, so the dismiss in Comment's
                    // callbacks always runs after the show below.
                    Comment(commentaire.getText().toString());
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    loading = ProgressDialog.show(ctx,null,"Publication ..",false,false);
                    loading.show();
                    return true;
                }
                return false;
            }
        });

        // Shown before getData runs; both of getData's callbacks dismiss it.
        loading = ProgressDialog.show(ctx,null,"Chargement ..",false,false);
        loading.show();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        error_txt = (TextView) findViewById(R.id.error_txt);
        comments_listview = (ListView) findViewById(R.id.comments_list);
        // Bound at once, so a comment posted after a failed load has a list to go into.
        commentsAdapter = new CommentsAdapter(ctx,comment_id,comment,author,comment_time);
        comments_listview.setAdapter(commentsAdapter);
        requestQueue = Volley.newRequestQueue(ctx);


        getData();
    }


  private  void getData(){

      // With only a URL and listeners given, this is a GET for the thread's comment array.
      JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(DATA_URL,

              new Response.Listener<JSONArray>() {
                  @Override
                  public void onResponse(JSONArray response) {
                      // On success the text block fades in, the dialog closes, and refresh true
                      // makes the lists get replaced rather than appended.
                      Animation anim_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeinanimation);
                      txt_stuff.setAnimation(anim_in);
                      loading.dismiss();
                      show_comments_List(response, true);
                  }
              },
              new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError error) {
                     // On failure the list keeps what it had and the error text is shown.
                     loading.dismiss();
                      error_txt.setVisibility(View.VISIBLE);
                  }
              });

      // Tagged with the activity, so cancelAll(this) in onDestroy finds it.
      jsonArrayRequest.setTag(this);
      requestQueue.add(jsonArrayRequest);
  }


    private  void Comment(final String cmnt){
        // Sends the comment as form fields. Volley calls getParams when it builds the body, so
        // thrd_id and the stored matricule are read then, not when this method runs.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, COMMENT_URL,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        // Only a response exactly 11 characters long counts as success, and that
                        // response text becomes the new comment's time. Any other answer shows its
                        // length in a toast and leaves the lists and the typed text unchanged.
                        if(response.length() == 11){
                            error_txt.setVisibility(View.INVISIBLE);

                            // Inserting at index 0 in all five lists keeps them aligned and puts
                            // the new comment first. The fixed ids and the "Moi" author mark it as
                            // the user's own, and the comment text is read from the box before the
                            // box is cleared.
                            comment_id.add(0,"999");
                            comment.add(0,commentaire.getText().toString());
                            author.add(0,"Moi");
                            post_id.add(0,"999");
                            comment_time.add(0,response);
                            commentsAdapter.notifyDataSetChanged();
                            comments_listview.smoothScrollToPosition(0);
                            commentaire.setText("");
                        } else{
                            Toast.makeText(ctx, String.valueOf(response.length()) , Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the typed comment stays in the box, so it can be sent
                        // again.
                        error_txt.setVisibility(View.VISIBLE);
                        Toast.makeText(ctx, error.toString() , Toast.LENGTH_SHORT).show();
                       loading.dismiss();

                    }
                }){

              @Override
              protected Map<String, String> getParams() {
                  Map<String, String> params = new HashMap<>();
                  params.put("post_id" , thrd_id);
                  // user_id falls back to a default string when no matricule is stored.
                  params.put("user_id" , userdata.getString("user_matricule","Etudiant"));
                  params.put("comment" , cmnt);
                  return params;
              }
          };

        stringRequest.setTag(this);
        requestQueue.add(stringRequest);

    }


     private  void show_comments_List(JSONArray j, Boolean refresh) {

        // Emptying all five lists first makes a reload replace the comments instead of duplicating
        // them.
        if(refresh){
            comment_id.clear();
            comment.clear();
            author.clear();
            post_id.clear();
            comment_time.clear();
        }

     for(int i = 0; i< j.length(); i++){
         try{
            JSONObject obj = j.getJSONObject(i);
             // Every field is read before any is added, so a record missing a key adds nothing.
             String cmnt_id = obj.getString(comment_id_json);
             String cmnt = obj.getString(comment_json);
             String cmnt_author = obj.getString(author_json);
             String cmnt_post_id = obj.getString(post_id_json);
             String cmnt_time = obj.getString(comment_time_json);

             comment_id.add(cmnt_id);
             comment.add(cmnt);
             author.add(cmnt_author);
             post_id.add(cmnt_post_id);
             comment_time.add(cmnt_time);
         } catch(JSONException e){
             // A bad record is logged and skipped, and the loop continues with the next index.
             e.printStackTrace();
         }
     }
         // One notify after the loop redraws the list once for the whole batch. An empty array
         // with refresh set leaves the list empty.
         commentsAdapter.notifyDataSetChanged();
     }

    /**
     * Cancels the requests still pending, so no answer reaches a closed screen, and stops the
     * queue's threads.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.cancelAll(this);
        requestQueue.stop();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Slides this screen down while the screen beneath stays still.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_down);
    }
}
