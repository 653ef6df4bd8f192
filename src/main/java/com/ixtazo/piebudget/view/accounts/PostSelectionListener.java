package com.ixtazo.piebudget.view.accounts;

/**
 * Receives the fields of a chosen post together with its author's details.
 */
public interface PostSelectionListener {

    void onPostSelected(String content, String created, long id, String title,
                        String name, String picture, String surname);

}
