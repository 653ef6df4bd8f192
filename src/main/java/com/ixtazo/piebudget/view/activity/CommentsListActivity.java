/*
 * Shows the comments for one post: it reads the post and author details from the launching intent,
 * sets up the toolbar with an up button, and puts a CommentsFragment built from those details into
 * the frame layout.
 */
package com.ixtazo.piebudget.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.view.accounts.CommentsFragment;

public class CommentsListActivity extends AppCompatActivity {

    private CommentsFragment commentsFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_comments_list_toolbar);
        setSupportActionBar(toolbar);

        // An assert does not stop execution when assertions are disabled, so a missing action bar
        // would fail on the next line instead.
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /**
         * Get the post and author extras from intent
         */
        String postContent = getIntent().getStringExtra("post_content");
        String postCreatedAt = getIntent().getStringExtra("post_created_at");
        // The value -1 comes back when the intent carries no post_id.
        long postId = getIntent().getLongExtra("post_id",-1L);
        String postTitle = getIntent().getStringExtra("post_title");

        String userFirstName = getIntent().getStringExtra("user_first_name");
        String userImageUrl = getIntent().getStringExtra("user_image_url");
        String userLastName = getIntent().getStringExtra("user_last_name");

        /**
         * check if fragment is already attached
         */
        if(getSupportFragmentManager().findFragmentById(R.id.activity_comments_list_framelayout) == null){

            // The frame-layout check above means that when the fragment manager restores an
            // existing fragment, no second fragment is added.
            if(commentsFragment == null){
                commentsFragment = CommentsFragment.newInstance(postContent,postCreatedAt,postId,postTitle,userFirstName,userImageUrl,userLastName);
            }

            // A retained fragment keeps its instance across configuration changes.
            commentsFragment.setRetainInstance(true);

            getSupportFragmentManager().beginTransaction().replace(R.id.activity_comments_list_framelayout,commentsFragment).commit();

        }

    }
}
