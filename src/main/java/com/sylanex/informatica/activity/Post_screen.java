/*
 * Shows one post full screen, built from the launching intent's extras, and lets the reader upvote
 * it once. It then hands the updated count and like state back to the caller. onCreate fills the
 * views and wires the listeners. The like click updates the button at once and sends the like
 * through LikeActivity. Both back controls go through onBackPressed, the only exit that returns a
 * result. That result carries position, the button text and like_state, so the caller can update
 * the row it launched this screen from.
 */
package com.sylanex.informatica.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sylanex.informatica.LikeActivity;
import com.sylanex.informatica.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class Post_screen extends Activity {


    Context context = this;

   /**
    * Static, so it is shared by every instance of this screen. onCreate overwrites it from the
    * intent, and the like click sets it to "true".
    */
   public static String like_state = "not_set";
    Button likes;
    /**
     * Echoed back unchanged in the result so the caller knows which row this post came from.
     */
    String position;

    /**
     * The same keys read the launching intent and write the result intent, so the caller reads the
     * result under the names it sent.
     */
    private static final String Extra_title = "title";
    private static final String Extra_image = "image";
    private static final String Extra_contenu = "contenu";
    private static final String Extra_author = "author";
    private static final String Extra_id = "id";
    private static final String Extra_likes = "likes";
    private static final String Extra_position = "position";
    private static final String Extra_like_state = "like_state";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(  WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.post_screen);
        Intent in = getIntent();
        final String post_title = in.getStringExtra(Extra_title);
        final String post_image_url = in.getStringExtra(Extra_image);
         final String post_contenu = in.getStringExtra(Extra_contenu);
         final String post_author = in.getStringExtra(Extra_author);
         final  String post_id = in.getStringExtra(Extra_id);
        final String post_likes_nbr = in.getStringExtra(Extra_likes);
        position = in.getStringExtra(Extra_position);
        like_state = in.getStringExtra(Extra_like_state);

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        RelativeLayout retour = (RelativeLayout) findViewById(R.id.retour);
        final LinearLayout toplayout = (LinearLayout) findViewById(R.id.toplayout);
        // The top bar starts fully transparent; the scroll listener below raises its alpha as the
        // content scrolls.
        toplayout.getBackground().setAlpha(0);
        likes = (Button) findViewById(R.id.likes);

       final ImageView imagetoshow = (ImageView) findViewById(R.id.postimage);
        TextView Titre = (TextView) findViewById(R.id.titre);
        TextView Contenu = (TextView) findViewById(R.id.contenu);
        TextView Author = (TextView) findViewById(R.id.author);
        CircleImageView author_img = (CircleImageView) findViewById(R.id.author_image);
        final Typeface roboto = Typeface.createFromAsset(getAssets(),"fonts/roboto.ttf");
        Typeface josefin_bold = Typeface.createFromAsset(getAssets(),"fonts/JosefinSans-Bold.ttf");
        Typeface raleway = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Regular.ttf");

        Titre.setTypeface(roboto);
        Contenu.setTypeface(raleway);
        Author.setTypeface(josefin_bold);

        // Html.fromHtml turns the entity into a bullet character placed before the title.
        Titre.setText("" + Html.fromHtml("&bull;") + " " + post_title);
        Contenu.setText(" " + post_contenu);
        Author.setText(post_author);
        // The count is shown as "+ N". The like click later parses the digits back out of this
        // text, so the number must stay the only digits in it.
        likes.setText("+ "+ post_likes_nbr);
        if(post_author.equals("Samir Haddad")){
            author_img.setImageResource(R.drawable.admin_1);
        }

        // Makes links inside the body text clickable.
        Contenu.setMovementMethod(LinkMovementMethod.getInstance());

        // A post already liked opens with the button disabled and in its pressed look, so it
        // cannot be liked twice.
        if(like_state.equals("true")){
            likes.setEnabled(false);
            likes.setBackground(getResources().getDrawable(R.drawable.upvote_pressed));
            likes.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        }

       final SharedPreferences userdata = getSharedPreferences("informatica", MODE_PRIVATE);
         findViewById(R.id.likes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strips every non-digit from the button text, e.g. "+ 12" becomes 12, then shows
                // 13, so the new count appears before the server answers.
                int tmp =  Integer.parseInt(likes.getText().toString().replaceAll("\\D+",""));
                like_state = "true";
                likes.setText("+ "+(tmp + 1));
                likes.setEnabled(false);
                likes.setBackground(ContextCompat.getDrawable(getApplication(), R.drawable.upvote_pressed));
                likes.setTextColor(ContextCompat.getColor(getApplication(), android.R.color.white));

                // LikeActivity gets the button as well as the post id and the stored matricule,
                // which falls back to a default string when none is saved.
                new LikeActivity(context, likes).execute(post_id, userdata.getString("user_matricule","année"));


            }
        });



        Picasso.with(context).
                load(post_image_url).
                placeholder(R.drawable.blank).
                into(imagetoshow);

            Animation fade = AnimationUtils.loadAnimation(context,R.anim.fadeinanimation);
            Contenu.setAnimation(fade);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY(); // For ScrollView

                // Alpha runs 0–255, and offsets 0–250 map one pixel to one alpha step, e.g.
                // scrollY 100 gives alpha 100. Past 250 nothing is set, so the bar keeps the last
                // alpha it was given.
                if (scrollY <= 250 && scrollY >= 0){
                    toplayout.getBackground().setAlpha(scrollY);
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });             

    }
    @Override
    public void   onBackPressed() {
        // The result carries the button's text, e.g. "+ 13", not a bare number, together with the
        // current like state.
        Intent data = new Intent();
        data.putExtra(Extra_position, position);
        data.putExtra(Extra_likes, likes.getText().toString());
        data.putExtra(Extra_like_state, like_state);

        setResult(Activity.RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

    }



}
