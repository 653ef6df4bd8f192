package com.ixtazo.piebudget.view.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.view.activity.CommentsListActivity;

/**
 * On tablets, the posts list sits in the left pane and comments in the right. On phones a selected
 * post opens CommentsListActivity.
 */
public class BlogFragment extends BaseSwitchableFragment implements PostSelectionListener {

    /**
     * Cached right pane; onCreateView recovers it from the child manager after recreation.
     */
    private CommentsFragment postsRightPanel;

    /** Creates a new instance of {@link BlogFragment}
     *
     * @return {@link BlogFragment}
     */
    public static BlogFragment newInstance() {
        return new BlogFragment();
    }

    /** Method called when user selects a post to see post's detail
     *
     * @param content Post's content
     * @param createdAt Post's creation date
     * @param id Post's id
     * @param title Post's title
     * @param userFirstName Post's owner first name
     * @param userImageUrl Post's owner image Url
     * @param userLastName Post's owner last name
     */
    @Override
    public void onPostSelected(String content, String createdAt, long id, String title,
                               String userFirstName, String userImageUrl, String userLastName) {

        if (PieBudgetApplication.isTablet(getActivity())) {
            // Right pane empty: create the panel once, or reuse the cached one with the new post,
            // then attach it.
            if (getChildFragmentManager().findFragmentById(R.id.fragment_blog_framelayout_right) == null) {
                if (postsRightPanel == null) {
                    postsRightPanel = CommentsFragment.newInstance(content, createdAt, id, title,
                            userFirstName, userImageUrl, userLastName);
                } else {
                    postsRightPanel.setPost(content, createdAt, id, title,
                            userFirstName, userImageUrl, userLastName);
                }
                // replace, not add, so repeated selections never stack panels.
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_blog_framelayout_right, postsRightPanel).commit();
            } else {
                // Right pane already filled: adopt it if not cached, otherwise push the new post
                // into it.
                if (postsRightPanel == null) {
                    postsRightPanel = (CommentsFragment) getChildFragmentManager().findFragmentById(R.id.fragment_blog_framelayout_right);
                } else {
                    postsRightPanel.setPost(content, createdAt, id, title,
                            userFirstName, userImageUrl, userLastName);
                }
            }
        } else {
            // These extra keys are the contract with CommentsListActivity.
            Intent i = new Intent(getActivity(), CommentsListActivity.class);
            i.putExtra("post_content", content);
            i.putExtra("post_created_at", createdAt);
            i.putExtra("post_id", id);
            i.putExtra("post_title", title);
            i.putExtra("user_first_name", userFirstName);
            i.putExtra("user_image_url", userImageUrl);
            i.putExtra("user_last_name", userLastName);
            startActivity(i);
        }

    }

    /** Called to have the fragment instantiate its user interface view.
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     *
     * @return Returns the view for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_blog, container, false);

        assert root != null;

        //Its left panel should contain a PostsListFragment
        PostsListFragment postsListFragment;

        // The child manager keeps the posts list across recreation; adding only when missing
        // avoids a second copy after rotation.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_blog_framelayout_left) == null) {
            postsListFragment = PostsListFragment.newInstance();
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_blog_framelayout_left, postsListFragment)
                    .commit();
        } else {
            postsListFragment = (PostsListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_blog_framelayout_left);
        }

        assert postsListFragment != null;
        // The listener is not kept across recreation, so it is set again on every view creation.
        postsListFragment.setListener(this);

        if (PieBudgetApplication.isTablet(getActivity())) {
            //If it's two pane mode retain right panel across configuration changes
            if (getChildFragmentManager().findFragmentById(R.id.fragment_blog_framelayout_right) != null) {
                postsRightPanel = (CommentsFragment) getChildFragmentManager().findFragmentById(R.id.fragment_blog_framelayout_right);
            }
        }

        return root;
    }
}
