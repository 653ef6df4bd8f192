/*
 * Runs the blog screens against the replacement server. setUp has one signed-up author publish 12
 * posts and keeps the last post's id, which every comment and the comments screen use. Host
 * launches activities and waits with step() and until(). The tests cover paging of the posts list
 * and opening a post, the reply layout and the signed-out limits on the comments screen, and a
 * signed-in user's add, edit and delete round trip through the dialog fragments.
 */
package com.ixtazo.piebudget.view.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.ixtazo.piebudget.Host;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.Rows;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.Comment;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.request.PostCommentRequest;
import com.ixtazo.piebudget.server.ReplacementServer;
import com.ixtazo.piebudget.server.TestServer;
import com.ixtazo.piebudget.view.activity.CommentsListActivity;
import com.ixtazo.piebudget.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BlogTest {
    private ReplacementServer server;
    private Context context;
    private User author;
    private long postId;

    @Before
    public void setUp() throws Exception {
        // Host.start() returns the server that the activities talk to for these tests.
        server = Host.start();
        context = RuntimeEnvironment.getApplication();
        // A random email keeps each test's author new, since the server refuses a second sign-up
        // of an email with CONFLICT.
        String email = UUID.randomUUID() + "@example.org";
        author = TestServer.signUp(email);
        for (int i = 1; i <= 12; i++) {
            // postId is overwritten each time, so it ends as the id of "Post 12", the post that
            // openComments describes.
            postId = server.addPost(email, "Post " + i, "<p>Text " + i + "</p>");
        }
        Rows.setUpUser("local", null);
    }

    @After
    public void tearDown() {
        // Host.closeAll() runs after every test.
        Host.closeAll();
    }

    /**
     * Posts a comment on postId as the author through the app's own request and returns the
     * server's copy, whose id later serves as a parent.
     */
    private Comment comment(long parentId, String content) throws Exception {
        Comment comment = new Comment();
        comment.setPostId(postId);
        comment.setParentId(parentId);
        comment.setContent(content);
        return new PostCommentRequest(comment, author.getAuthToken()).loadDataFromNetwork();
    }

    private CommentsListActivity openComments() throws Exception {
        Intent intent = new Intent(context, CommentsListActivity.class);
        // The intent carries the post's id, title, content, date and author names, matching post
        // 12 from setUp.
        intent.putExtra("post_id", postId);
        intent.putExtra("post_title", "Post 12");
        intent.putExtra("post_content", "<p>Text 12</p>");
        intent.putExtra("post_created_at", "2026-03-01 10:00:00");
        intent.putExtra("user_first_name", "Ann");
        intent.putExtra("user_last_name", "Lee");
        return (CommentsListActivity) Host.launch(CommentsListActivity.class, intent);
    }

    /**
     * Waits until the adapter exists and holds at least atLeast items beyond the header rows,
     * since loading is asynchronous.
     */
    private ListView comments(CommentsListActivity activity, int atLeast) throws Exception {
        ListView list = activity.findViewById(R.id.fragment_comments_list_listview);
        Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() >= atLeast);
        return list;
    }

    @Test
    public void postsLoadTenAtATimeAndOpenTheirComments() throws Exception {
        MainActivity main = (MainActivity) Host.launch(MainActivity.class, null);
        // Drawer item 9, labelled "Blog", shows the blog fragment under the tag "fragment".
        main.onNavigationDrawerItemSelected(9, "Blog");
        Host.step();
        ListView posts = main.findViewById(R.id.fragment_posts_list_listview);
        // The first page holds 10 of the 12 posts.
        Host.until(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 10);
        assertEquals("on a phone the posts take the whole width",
                main.findViewById(R.id.activity_main_framelayout_content).getWidth(), posts.getWidth());
        // The posts list is a child fragment of the blog fragment, found in its left container.
        Fragment list = main.getSupportFragmentManager().findFragmentByTag("fragment").getChildFragmentManager()
                .findFragmentById(R.id.fragment_blog_framelayout_left);
        ((PostsListFragment) list).onScroll(posts, 5, 5, 10);
        // the next page comes as the list scrolls to its end
        Host.until(() -> posts.getAdapter().getCount() > 10);

        // Clicking the first post must start CommentsListActivity with that post's id as the
        // "post_id" extra.
        posts.performItemClick(null, 0, posts.getAdapter().getItemId(0));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentsListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(postId, open.getLongExtra("post_id", 0));
    }

    @Test
    public void commentsPageKeepsRepliesUnderTheirComment() throws Exception {
        // A parent id of -1 marks a top-level comment.
        Comment first = comment(-1, "First");
        for (int i = 2; i <= 11; i++) {
            comment(-1, "Comment " + i);
        }
        // The reply is posted last, yet it is expected right under "First".
        comment(first.getId(), "Reply");
        CommentsListActivity activity = openComments();
        ListView list = comments(activity, 10);
        // The page shows 10 of the 12 comments once headers are left out.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // Adapter position 1 is "First" and position 2 is its reply.
        assertEquals("Reply", ((Comment) list.getAdapter().getItem(2)).getContent());
        assertNotNull(list.getChildAt(2).findViewById(R.id.listview_row_comment_indented_textview_content));
        // The reply row's left padding must be larger than its parent's to show indentation.
        assertTrue("a reply is not indented", list.getChildAt(2).getPaddingLeft() > list.getChildAt(1).getPaddingLeft());
        // No auth token is set in this test, so the send button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_comments_list_fab_send).getVisibility());
        // A click on a comment while signed out must open no actions dialog.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        Host.step();
        assertNull("a signed-out user got comment actions", ShadowDialog.getLatestDialog());
    }

    @Test
    public void signedInUserAddsEditsAndDeletesAComment() throws Exception {
        // Setting the author's token and id signs the app in as the author of the comments.
        AppPreferences.setAuthToken(context, author.getAuthToken());
        AppPreferences.setUserId(context, author.getId());
        CommentsListActivity activity = openComments();
        activity.findViewById(R.id.fragment_comments_list_fab_send).performClick();
        Host.step();
        EditCommentDialogFragment editor = (EditCommentDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        AlertDialog dialog = (AlertDialog) editor.getDialog();
        // Confirming with empty text keeps the dialog open and animates the text field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull("an empty comment was not shaken", editor.contentEditText.getAnimation());
        editor.contentEditText.setText("Nice post");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = comments(activity, 1);
        // The new comment is the first item after the header.
        assertEquals("Nice post", ((Comment) list.getAdapter().getItem(1)).getContent());

        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        Host.step();
        CommentActionsDialogFragment actions = (CommentActionsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView choices = actions.getDialog().findViewById(R.id.fragment_comment_actions_listview);
        // The actions dialog offers three choices; index 1 opens the editor and index 2 asks to
        // delete.
        assertEquals(3, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 1);
        Host.step();
        editor = (EditCommentDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        editor.contentEditText.setText("Nicer post");
        ((AlertDialog) editor.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the edited text to come back from the server into the list.
        Host.until(() -> "Nicer post".equals(((Comment) list.getAdapter().getItem(1)).getContent()));

        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        Host.step();
        actions = (CommentActionsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((ListView) actions.getDialog().findViewById(R.id.fragment_comment_actions_listview)).performItemClick(null, 2, 2);
        Host.step();
        DeleteCommentDialog delete = (DeleteCommentDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) delete.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> list.getAdapter().getCount() == list.getHeaderViewsCount());
    }
}
