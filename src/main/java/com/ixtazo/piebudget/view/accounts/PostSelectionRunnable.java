/*
 * Runs after a page of posts has loaded on a tablet and passes the post at the list fragment's
 * selected position, with its author's first name, image URL and last name, to the fragment's
 * selection listener.
 */
package com.ixtazo.piebudget.view.accounts;

import com.ixtazo.piebudget.model.Post;
import com.ixtazo.piebudget.model.User;

class PostSelectionRunnable implements Runnable {

    final PostsLoadCallback owner;

    PostSelectionRunnable(PostsLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // owner.owner is the list fragment that started the load.
        Post post = (Post) owner.owner.adapter.getItem(owner.owner.selectedPosition);
        User user = post.getUser();
        String content = post.getContent();
        String created = post.getCreatedAt();
        long id = post.getId();
        String title = post.getTitle();
        String authorFirstName = user.getFirstName();
        String authorImageUrl = user.getImageUrl();
        String authorLastName = user.getLastName();
        owner.owner.listener.onPostSelected(content, created, id, title, authorFirstName, authorImageUrl,
                authorLastName);
    }
}
