package com.sylanex.informatica;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sylanex.informatica.activity.IconTabsActivity;
import com.sylanex.informatica.activity.splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void smoke() throws Exception {
        Server server = new Server();
        server.answers.put("app_posts.php", "[{\"title\":\"T\",\"image\":\"http://campus-news.example/a.png\",\"contenu\":\"C\",\"author\":\"A\",\"id\":\"1\",\"likes\":\"3\",\"like_state\":\"false\",\"category\":\"K\"}]");
        RuntimeEnvironment.getApplication().getSharedPreferences("informatica", 0).edit().putString("user_matricule", "42").putString("user_year", "3").putString("user_specialite", "info").putString("user_groupe", "1").commit();
        splash s = Robolectric.buildActivity(splash.class).setup().get();
        Intent next = shadowOf(s).getNextStartedActivity();
        IconTabsActivity a = Robolectric.buildActivity(IconTabsActivity.class, next).setup().get();
        ListView list = a.findViewById(R.id.posts_list);
        assertTrue(Server.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        System.out.println(server.received + " children " + list.getChildCount());
        server.stop();
    }
}
