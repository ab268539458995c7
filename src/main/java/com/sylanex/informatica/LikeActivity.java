/*
 * Posts a post id and a user id as a form body and reads the whole reply as the post's new like
 * count. doInBackground runs on a worker thread and returns that text, or null on any failure.
 * onPostExecute runs on the main thread and is the only step that touches the button. The context
 * and button are held until then, so the toast or the new text reach the screen that started the
 * like.
 */
package com.sylanex.informatica;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Sends a like off the main thread: execute(post_id, user_id). The button then shows the post's
 * like count as the server answers it.
 */
public class LikeActivity extends AsyncTask<String, Void, String> {

    public static final String LIKE_URL = "http://campus-news.example/like.php";
    private Context context;
    private Button likes;

    public LikeActivity(Context context, Button likes) {
        this.context = context;
        this.likes = likes;
    }

    /**
     * Returns the server's answer, or null when the request failed.
     */
    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(LIKE_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Both values are URL-encoded into one form body; for example, post 7 and user 42 give
            // "post_id=7&user_id=42".
            String body = "post_id=" + URLEncoder.encode(params[0], "UTF-8") + "&user_id=" + URLEncoder.encode(params[1], "UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 counts as a failure, so the button keeps its text and the
            // toast shows instead.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // body as one token. An empty body gives "", and the button then reads "+ ".
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String answer = scanner.hasNext() ? scanner.next().trim() : "";
            in.close();
            return answer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String count) {
        if (count != null) {
            likes.setText("+ " + count);
        } else {
            Toast.makeText(context, "Impossible d'envoyer le like", Toast.LENGTH_SHORT).show();
        }
    }
}
