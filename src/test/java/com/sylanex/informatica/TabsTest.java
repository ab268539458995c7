/*
 * Runs the tab screen against Server with a saved user, then reads what each fragment shows.
 * savedUser answers the four list pages and saves a user before each test. tabs() builds the
 * activity and waits for the four startup requests. list and text read rows straight from each
 * ListView's adapter, and waitFor pumps the main looper until the background answers have reached
 * the views. Further tests cover likes, the forum, comments, the cache, failed requests and the
 * PDF memory figures.
 */
package com.sylanex.informatica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylanex.informatica.activity.IconTabsActivity;
import com.sylanex.informatica.activity.Post_screen;
import com.sylanex.informatica.activity.Profile_activity;
import com.sylanex.informatica.activity.Thread_screen;
import com.sylanex.informatica.fragments.NotificationsFragment;
import com.sylanex.informatica.fragments.OneFragment;
import com.sylanex.informatica.fragments.PdfFragment;
import com.sylanex.informatica.fragments.ThreadsFragment;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The tabs and what their fragments load, as a saved user sees them. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Each fixture is a JSON array with one object whose keys are the fields the fragments read;
     * the PDF keys text1, text2 and text3 stand for title, url and size.
     */
    private static final String POSTS = "[{\"title\":\"Rentrée\",\"image\":\"http://campus-news.example/a.png\",\"contenu\":\"Cours\","
            + "\"author\":\"Samir\",\"id\":\"7\",\"likes\":\"3\",\"like_state\":\"false\",\"category\":\"Annonce\"}]";
    private static final String PDFS = "[{\"text1\":\"Algo\",\"text2\":\"http://campus-news.example/algo.pdf\",\"text3\":\"1 Mo\"}]";
    private static final String NOTIFICATIONS = "[{\"module\":\"Réseaux\",\"contenu\":\"Examen\",\"img\":\"\",\"time\":\"14:00\","
            + "\"day\":\"05\",\"month\":\"10\",\"id\":\"9\"}]";
    private static final String THREADS = "[{\"title\":\"Projet\",\"question\":\"Quel outil ?\",\"author\":\"101\",\"id\":\"5\"}]";

    private Server server;

    /**
     * The user saved here has year 3, speciality info, group 1 and a pseudonym, so the queries
     * asserted below contain these values.
     */
    @Before
    public void savedUser() throws Exception {
        server = new Server();
        server.answers.put("app_posts.php", POSTS);
        server.answers.put("pdf.php", PDFS);
        server.answers.put("notifications.php", NOTIFICATIONS);
        server.answers.put("app_threads.php", THREADS);
        RuntimeEnvironment.getApplication().getSharedPreferences("informatica", Context.MODE_PRIVATE).edit().putString("user_matricule", "42")
                .putString("user_year", "3").putString("user_specialite", "info").putString("user_groupe", "1")
                .putString("user_name", "Zed").commit();
    }

    @After
    public void stop() {
        // Stopping the server frees its port and interrupts any handler still waiting on hold, so
        // the next test starts with a new server.
        server.stop();
    }

    /** The tabs, once the four fragments have sent their requests. */
    private IconTabsActivity tabs() throws Exception {
        // The count is taken before building, so the wait is for four new requests (one per
        // fragment) even when earlier screens have already sent some.
        int sent = server.received.size();
        IconTabsActivity activity = Robolectric.buildActivity(IconTabsActivity.class).setup().get();
        assertTrue(Server.waitFor(() -> server.received.size() >= sent + 4));
        return activity;
    }

    /**
     * Returns the root view of the first live fragment of that class, or null when none exists.
     */
    private static View page(IconTabsActivity activity, Class<? extends Fragment> fragment) {
        for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(shown)) {
                return shown.getView();
            }
        }
        return null;
    }

    /**
     * The same view id can exist on several pages, so the search is limited to one fragment's
     * view.
     */
    private static ListView list(IconTabsActivity activity, Class<? extends Fragment> fragment, int id) {
        return page(activity, fragment).findViewById(id);
    }

    private static int rows(ListView list) {
        // A list with no adapter yet counts as empty, so tests can poll it before any data
        // arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static String text(ListView list, int row, int field) {
        // A fresh row is built for each read, so the text comes from the adapter's data and not
        // from any row on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(field)).getText().toString();
    }

    @Test
    public void tabsShowTheFourFragmentsAndOpenTheProfile() throws Exception {
        IconTabsActivity activity = tabs();
        ViewPager pager = activity.findViewById(R.id.pager);
        // All four fragments exist right away, because the offscreen limit keeps every page
        // created.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
        assertEquals("Forum", pager.getAdapter().getPageTitle(3));
        activity.findViewById(R.id.profile).performClick();
        assertEquals(Profile_activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedAndNotificationsComeFromTheServer() throws Exception {
        // A post without a category is left out whole, so the fields of the others stay together.
        server.answers.put("app_posts.php", "[{\"title\":\"Sans catégorie\",\"image\":\"http://campus-news.example/b.png\",\"contenu\":\"?\",\"author\":\"X\","
                + "\"id\":\"8\",\"likes\":\"0\",\"like_state\":\"false\"}," + POSTS.substring(1));
        IconTabsActivity activity = tabs();
        ListView feed = list(activity, OneFragment.class, R.id.posts_list);
        ListView notifications = list(activity, NotificationsFragment.class, R.id.notifications_list);
        // The post without a category is dropped, so one feed row out of two posts shows that the
        // fields were kept together.
        assertTrue(Server.waitFor(() -> rows(feed) == 1 && rows(notifications) == 1));
        // A GET with no body is recorded as the page and query followed by a space and an empty
        // body.
        assertTrue(server.received.contains("app_posts.php?user=42 "));
        assertTrue(server.received.contains("notifications.php?year=3&specialite=info&groupe=1&id=42 "));
        assertEquals("Rentrée", text(feed, 0, R.id.titre));
        assertEquals("+ 3", text(feed, 0, R.id.likes));
        assertEquals("Réseaux", text(notifications, 0, R.id.titre));
        // The date row joins day, month and time as "05/10 14:00".
        assertEquals("05/10 14:00", text(notifications, 0, R.id.date));

        // A user saved without a speciality still opens the notifications.
        RuntimeEnvironment.getApplication().getSharedPreferences("informatica", Context.MODE_PRIVATE).edit().remove("user_specialite").commit();
        // A second tabs() sends a fresh set of requests, now without the speciality, and the query
        // carries the literal text "null".
        tabs();
        assertTrue(server.received.contains("notifications.php?year=3&specialite=null&groupe=1&id=42 "));
    }

    @Test
    public void failuresAfterTheTabsCloseReachNoFragment() throws Exception {
        // With no answers every request gets a 500, and hold keeps these failures back until after
        // the activity has been destroyed.
        server.answers.clear();
        server.hold = new CountDownLatch(1);
        Robolectric.buildActivity(IconTabsActivity.class).setup().pause().stop().destroy();
        server.hold.countDown();
        // The released failures finish on server threads, and the idle then delivers their
        // callbacks to a destroyed screen; the test passes as long as none of them throws.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLikeIsSentAndItsCountComesBackToTheFeed() throws Exception {
        // The server's count, 8, differs from the local increment, 3 + 1, so the test can tell the
        // two updates apart.
        server.answers.put("like.php", "8");
        IconTabsActivity activity = tabs();
        ListView feed = list(activity, OneFragment.class, R.id.posts_list);
        assertTrue(Server.waitFor(() -> rows(feed) == 1));
        // Clicking a freshly built row runs the same listener as a row on screen, and it starts
        // Post_screen for a result with request code 1.
        feed.getAdapter().getView(0, null, feed).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);

        Post_screen post = Robolectric.buildActivity(Post_screen.class, started.intent).setup().get();
        Button likes = post.findViewById(R.id.likes);
        likes.performClick();
        // The button changes before any answer arrives, from 3 to "+ 4", and is later overwritten
        // by the server's answer.
        assertEquals("+ 4", likes.getText().toString());
        assertTrue(Server.waitFor(() -> likes.getText().toString().equals("+ 8")));
        // The like body is the form encoding of the post id from the fixture and the saved
        // matricule.
        assertTrue(server.received.contains("like.php post_id=7&user_id=42"));

        post.onBackPressed();
        // The result is handed to the tabs activity by hand, and IconTabsActivity forwards it to
        // the feed, which then shows the server's count.
        shadowOf(activity).receiveResult(started.intent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        assertEquals("+ 8", text(list(activity, OneFragment.class, R.id.posts_list), 0, R.id.likes));
    }

    @Test
    public void pdfsOfTheUsersYearOpenTheirUrl() throws Exception {
        IconTabsActivity activity = tabs();
        // The PDF page reuses the id posts_list, and list() looks it up only inside PdfFragment's
        // view.
        ListView pdfs = list(activity, PdfFragment.class, R.id.posts_list);
        assertTrue(Server.waitFor(() -> rows(pdfs) == 1));
        // PDFs are requested by year and speciality only; group and id are not sent.
        assertTrue(server.received.contains("pdf.php?year=3&specialite=info "));
        assertEquals("1 Mo", text(pdfs, 0, R.id.contenu));
        pdfs.getAdapter().getView(0, null, pdfs).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The row's url goes out as the data of an ACTION_VIEW intent.
        assertEquals("http://campus-news.example/algo.pdf", open.getDataString());
    }

    @Test
    public void aNewUserAcceptsTheConditionsThenOpensAThread() throws Exception {
        // Without a pseudonym the forum shows the new-user form instead of the threads.
        RuntimeEnvironment.getApplication().getSharedPreferences("informatica", Context.MODE_PRIVATE).edit().remove("user_name").commit();
        IconTabsActivity activity = tabs();
        View forum = page(activity, ThreadsFragment.class);
        assertEquals(View.VISIBLE, forum.findViewById(R.id.new_user).getVisibility());
        ((EditText) forum.findViewById(R.id.user_name)).setText("Zed");
        forum.findViewById(R.id.next).performClick();
        // The conditions dialog must be accepted before the pseudonym is saved and the thread list
        // is shown.
        AlertDialog conditions = ShadowAlertDialog.getLatestAlertDialog();
        conditions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Zed", RuntimeEnvironment.getApplication().getSharedPreferences("informatica", Context.MODE_PRIVATE).getString("user_name", null));
        assertEquals(View.VISIBLE, forum.findViewById(R.id.swipe_refresh_layout).getVisibility());

        ListView threads = forum.findViewById(R.id.threads_list);
        assertTrue(Server.waitFor(() -> rows(threads) == 1));
        assertEquals("Projet", text(threads, 0, R.id.thread_title));
        // Only the thread_layout view inside a row opens the thread, and it passes the fixture's
        // id as the thread_id extra.
        threads.getAdapter().getView(0, null, threads).findViewById(R.id.thread_layout).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Thread_screen.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("5", started.intent.getStringExtra("thread_id"));
    }

    @Test
    public void aNewThreadGoesFirstUnderThePseudonym() throws Exception {
        IconTabsActivity activity = tabs();
        ListView threads = list(activity, ThreadsFragment.class, R.id.threads_list);
        assertTrue(Server.waitFor(() -> rows(threads) == 1));
        activity.findViewById(R.id.new_thread).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's form holds the title field at index 0 and the question at index 1, in the
        // order new_thread added them.
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText("Stage");
        ((EditText) form.getChildAt(1)).setText("Où chercher ?");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new thread is inserted at the top, in front of the one loaded from the server, so
        // the rows go from one to two.
        assertEquals(2, rows(threads));
        assertEquals("Stage", text(threads, 0, R.id.thread_title));
        // ThreadsFragment's lists are static, so they can be read here without the fragment
        // instance, and they keep their content for the rest of the process.
        assertEquals("Zed", ThreadsFragment.author.get(0));

        // Without the forum's list the thread is kept, and the user is told it isn't shown.
        ThreadsFragment.threads_list_update(activity, null, "Autre", "?", "Zed");
        assertEquals("Impossible de poster un nouveau thread", ShadowToast.getTextOfLatestToast());
        assertEquals("Autre", ThreadsFragment.title.get(0));
    }

    @Test
    public void commentsLoadAndAnEnterPostsOne() throws Exception {
        // The comment fixture belongs to thread 5, and add_comment answers with an 11-character
        // time string that becomes the new comment's date.
        server.answers.put("app_comments.php", "[{\"id\":\"1\",\"post_id\":\"5\",\"comment\":\"Flex\",\"author\":\"101\",\"time\":\"01/10 10:12\"}]");
        server.answers.put("add_comment.php", "16/12 10:00");
        Intent thread = new Intent(RuntimeEnvironment.getApplication(), Thread_screen.class)
                .putExtra("thread_title", "Projet").putExtra("thread_question", "Quel outil ?").putExtra("thread_id", "5");
        Thread_screen screen = Robolectric.buildActivity(Thread_screen.class, thread).setup().get();
        ListView comments = screen.findViewById(R.id.comments_list);
        assertTrue(Server.waitFor(() -> rows(comments) == 1));
        assertTrue(server.received.contains("app_comments.php?post_id=5 "));

        EditText box = screen.findViewById(R.id.commentaire);
        box.setText("Merci");
        // Enter sent to the comment box posts its text; the new comment appears at row 0, above
        // the loaded one.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(Server.waitFor(() -> rows(comments) == 2));
        assertEquals("Merci", text(comments, 0, R.id.contenu));
        assertEquals("16/12 10:00", text(comments, 0, R.id.date));
        // The POST body fields are checked one by one, since only their presence is asserted and
        // not their order.
        String sent = server.received.get(server.received.size() - 1);
        assertTrue(sent, sent.startsWith("add_comment.php ") && sent.contains("post_id=5") && sent.contains("user_id=42") && sent.contains("comment=Merci"));

        // An answer that isn't a time of 11 characters adds nothing; its length is shown.
        server.answers.put("add_comment.php", "erreur");
        box.setText("Encore");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(Server.waitFor(() -> "6".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, rows(comments));

        // After a failed load, an accepted comment still shows.
        server.answers.remove("app_comments.php");
        server.answers.put("add_comment.php", "16/12 10:00");
        // A second screen for the same thread now fails to load its comments, and the test waits
        // for its error text.
        Thread_screen failed = Robolectric.buildActivity(Thread_screen.class, thread).setup().get();
        assertTrue(Server.waitFor(() -> failed.findViewById(R.id.error_txt).getVisibility() == View.VISIBLE));
        EditText first = failed.findViewById(R.id.commentaire);
        first.setText("Merci");
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView shown = failed.findViewById(R.id.comments_list);
        // Even though the load failed, a comment accepted by the server still produces a row, so
        // the list starts from one.
        assertTrue(Server.waitFor(() -> rows(shown) == 1));
    }

    @Test
    public void listsComeBackFromTheCacheAfterARestart() throws Exception {
        IconTabsActivity first = tabs();
        assertTrue(Server.waitFor(() -> rows(list(first, PdfFragment.class, R.id.posts_list)) == 1
                && rows(list(first, NotificationsFragment.class, R.id.notifications_list)) == 1
                && rows(list(first, OneFragment.class, R.id.posts_list)) == 1));
        // From here every request fails, so anything still shown has to come from the files saved
        // by the first load.
        server.answers.clear();

        IconTabsActivity again = tabs();
        ListView pdfs = list(again, PdfFragment.class, R.id.posts_list);
        // Posts and notifications are read without waiting, so they are restored from the cache
        // before their failed requests come back.
        assertEquals("Rentrée", text(list(again, OneFragment.class, R.id.posts_list), 0, R.id.titre));
        assertEquals("Réseaux", text(list(again, NotificationsFragment.class, R.id.notifications_list), 0, R.id.titre));
        // The PDF rows appear only after a wait, so that page fills its list later than the other
        // two.
        assertTrue(Server.waitFor(() -> rows(pdfs) == 1));
        assertEquals("Algo", text(pdfs, 0, R.id.titre));
    }

    @Test
    public void failedRequestsWithNoCacheShowTheErrorTexts() throws Exception {
        server.answers.clear();
        // A title.dat cache that is not a serialised object makes that restore give nothing, so
        // the failure branch is reached and not the cache.
        SerializeObject.WriteSettings(RuntimeEnvironment.getApplication(), "pas un objet", "title.dat");
        // The failures come once the pages have turned their spinners on.
        server.hold = new CountDownLatch(1);
        IconTabsActivity activity = tabs();
        server.hold.countDown();
        View notifications = page(activity, NotificationsFragment.class);
        View forum = page(activity, ThreadsFragment.class);
        // Notifications and the forum each show their own error view, and the PDF spinner is
        // switched off by the failure.
        assertTrue(Server.waitFor(() -> notifications.findViewById(R.id.error_txt).getVisibility() == View.VISIBLE
                && forum.findViewById(R.id.error).getVisibility() == View.VISIBLE
                && !((SwipeRefreshLayout) page(activity, PdfFragment.class).findViewById(R.id.swipe_refresh_layout)).isRefreshing()));
        assertEquals(0, rows(list(activity, OneFragment.class, R.id.posts_list)));
        assertEquals(0, rows(list(activity, PdfFragment.class, R.id.posts_list)));
    }

    @Test
    public void busyMemoryIsThePercentageInUse() {
        // The registered stats are 100 blocks in all, 30 free and 25 available, with a block size
        // of 4096 bytes.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 100, 30, 25);
        PdfFragment pdf = new PdfFragment();
        assertEquals(100L * 4096, pdf.TotalMemory());
        // Free memory counts the 25 available blocks, not the 30 free ones, which gives 25 × 4096
        // bytes.
        assertEquals(25L * 4096, pdf.FreeMemory());
        // The used share is (100 − 25) / 100 = 75 percent, read from the total and available
        // blocks.
        assertEquals(75, pdf.BusyMemory());
    }
}
