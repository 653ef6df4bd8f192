package com.ixtazo.piebudget.view.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;

/**
 * Offers actions on one comment: own comments get comment_actions_own, others get
 * comment_actions_other. Row positions map to actions in CommentActionsItemClickListener, so array
 * order matters.
 */
public class CommentActionsDialogFragment extends DialogFragment {

    /**
     * Package-private because the listener classes read these fields.
     */
    String content;
    long id;
    CommentActionListener listener;
    /**
     * -1 marks a top-level comment; see CommentActionsItemClickListener.
     */
    long parentId;
    long postId;
    private String userId;

    /** Creates a new instance of {@link CommentActionsDialogFragment}
     *
     * @param content Comment's content
     * @param id Comment's id
     * @param parentId Comment's parent id
     * @param postId Comment's post id
     * @param userId Comment's owner id
     *
     * @return {@link CommentActionsDialogFragment}
     */
    public static CommentActionsDialogFragment newInstance(String content, long id, long parentId, long postId, String userId) {
        CommentActionsDialogFragment frag = new CommentActionsDialogFragment();

        Bundle args = new Bundle();
        args.putString("content", content);
        args.putLong("id", id);
        args.putLong("parent_id", parentId);
        args.putLong("post_id", postId);
        args.putString("user_id", userId);
        frag.setArguments(args);

        return frag;
    }

    /** Sets the interface for listening to actions performed on current dialog
     *
     * @param listener Host activities implementing listening interface
     */
    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    /** Called to do initial creation of a dialog fragment. This is called after
     * onAttach(Activity) and before onCreateView(LayoutInflater, ViewGroup, Bundle).
     *
     * Note that this can be called while the dialog fragment's activity is still
     * in the process of being created.  As such, you can not rely on things like the
     * activity's content view hierarchy being initialized at this point.  If you
     * want to do work once the activity itself is created, see
     * onStart(), or
     * onActivityCreated(Bundle).
     *
     * @param savedInstanceState If the fragment is being re-created from a
     * previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are set by newInstance. Without them userId stays null and onCreateDialog
        // fails on userId.equals.
        if (getArguments() != null) {
            content = getArguments().getString("content");
            id = getArguments().getLong("id");
            parentId = getArguments().getLong("parent_id");
            postId = getArguments().getLong("post_id");
            userId = getArguments().getString("user_id");
        }
    }

    /** Override to build your own custom Dialog container.  This is typically
     * used to show an AlertDialog instead of a generic Dialog; when doing so,
     * onCreateView(LayoutInflater, ViewGroup, Bundle) does not need
     * to be implemented since the AlertDialog takes care of its own content.
     *<p>
     * This method will be called after onCreate(Bundle) and before
     * onCreateView(LayoutInflater, ViewGroup, Bundle).
     *
     * @param savedInstanceState The last saved instance state of the Fragment,
     * or null if this is a freshly created Fragment.
     *
     * @return Return a new Dialog instance to be displayed by the Fragment.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        assert getActivity() != null;
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_comment_actions, null);
        assert view != null;
        TextView textView = (TextView) view.findViewById(R.id.fragment_comment_actions_textview_title);
        textView.setText(getString(R.string.title_dialog_comment_actions));
        ListView listView = (ListView) view.findViewById(R.id.fragment_comment_actions_listview);
        String appUserId = AppPreferences.getUserId(getActivity());
        String[] actions;
        // appUserId may be null; equals then returns false and the other-user actions show.
        if (userId.equals(appUserId)) {
            // In both arrays, row 0 opens a thread-level edit dialog, row 1 edits this content and
            // row 2 deletes.
            actions = getResources().getStringArray(R.array.comment_actions_own);
        } else {
            actions = getResources().getStringArray(R.array.comment_actions_other);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
                R.layout.layout_listview_row_comment_actions, R.id.listview_row_comment_actions_textview_name,
                actions);

        listView.setAdapter(adapter);
        // The click listener reads this fragment's fields, so they must be set before a row is
        // tapped.
        listView.setOnItemClickListener(new CommentActionsItemClickListener(this));
        AnalyticsTracker.trackScreen("Comment Actions Screen");
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setNegativeButton(R.string.text_cancel, new CommentActionsCancelListener(this))
                .create();
        // Only the buttons or a row close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
