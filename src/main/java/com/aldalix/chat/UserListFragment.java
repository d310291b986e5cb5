/*
 * Lists the chat users other than the logged-in one in a multi-choice list and creates a private
 * dialog with the one the user checks. setupViews starts an asynchronous user load that fills the
 * list and caches all users. The create button, rate-limited to one tap per second, counts the
 * checked positions. If exactly one is checked, it passes the list's check states to
 * inviteSelectedUsers, which creates the dialog and pops the back stack on success. Otherwise it
 * shows one of two toasts.
 */
package com.aldalix.chat;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.chat.adapter.UserListAdapter;
import com.aldalix.cache.UserCache;
import com.aldalix.fragment.ActionBarFragment;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.utils.DialogUtils;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

public class UserListFragment extends ActionBarFragment {

    // Widgets
    private ListView listView;

    // Time of the last create click
    private long lastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_users, container, false);
    }

    /**
     * Fetches users in one request with no paging builder and caches them. It shows everyone
     * except the logged-in chat user, and dismisses its own progress dialog on either reply.
     */
    private void loadUsers() {

        final ProgressDialog progressDialog = AppUtils.showProgressDialog(getActivity());

        QBUsers.getUsers(null).performAsync(new QBEntityCallback<ArrayList<QBUser>>() {
            @Override
            public void onSuccess(ArrayList<QBUser> users, Bundle bundle) {
                // The full list, including the logged-in user, is cached before filtering.
                UserCache.getInstance().putUsers(users);

                int listSize = users.size();
                ArrayList<QBUser> otherUsers = new ArrayList<>();

                // Everyone except the logged-in chat user
                for (int i = 0; i < listSize; i++) {

                    QBUser user = users.get(i);

                    // When no chat user is logged in, nobody is added. The list stays empty and
                    // the empty view shows.
                    if (QBChatService.getInstance().getUser() != null) {
                        // Logins are compared case-insensitively, so "Ann" and "ann" count as the
                        // same user and are left out.
                        if (!user.getLogin().equalsIgnoreCase(QBChatService.getInstance().getUser().getLogin())) {
                            otherUsers.add(user);
                        }
                    }
                }

                // A new adapter is built on each load, replacing whatever the list held.
                UserListAdapter adapter = new UserListAdapter(getActivity(), otherUsers);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(QBResponseException error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                AppUtils.showAlertDialog(getActivity(), getString(R.string.new_app_name), getString(R.string.alert_something_went_wrong));
            }
        });
    }

    /**
     * Visits every list position and skips unchecked ones. A missing key in the array reads as
     * false. Each dialog reply dismisses the progress dialog; a created dialog pops the back stack,
     * a failure shows an alert.
     */
    private void inviteSelectedUsers(SparseBooleanArray checkedArray) {

        // One progress dialog is shared by every request started in the loop, and whichever reply
        // comes first dismisses it.
        final ProgressDialog progressDialog = AppUtils.showProgressDialog(getActivity());
        int listSize = listView.getCount();

        for (int i = 0; i < listSize; i++) {
            if (checkedArray.get(i)) {
                // List items are the QBUser objects given to the adapter in loadUsers.
                QBUser user = (QBUser) listView.getItemAtPosition(i);

                // A private dialog is built with the selected user's id as the opponent.
                QBRestChatService.createChatDialog(DialogUtils.buildPrivateDialog(user.getId().intValue())).performAsync(new QBEntityCallback<QBChatDialog>() {
                    @Override
                    public void onSuccess(QBChatDialog dialog, Bundle bundle) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Success returns to the previous screen on the back stack.
                        getFragmentManager().popBackStack();
                    }

                    @Override
                    public void onError(QBResponseException error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        AppUtils.showAlertDialog(getActivity(), getString(R.string.new_app_name), getString(R.string.alert_something_went_wrong));
                    }
                });
            }
        }
    }

    /**
     * Hides the home bars, titles the screen from UserSession, sets up a multiple-choice list and
     * starts the user load. It also wires the create button.
     */
    @Override
    protected void setupViews(View view) {

        ((HomeActivity) getActivity()).hideBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();

        UserSession session = new UserSession(getActivity());

        TextView title = (TextView) view.findViewById(R.id.actionbar_tv_title);
        title.setText(session.getUserListTitle());

        listView = (ListView) view.findViewById(R.id.fragment_list_user_lvList);
        // Multiple choice mode makes the list record a check state per position in
        // getCheckedItemPositions.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        View emptyView = view.findViewById(R.id.fragment_list_user_tvEmptyView);
        listView.setEmptyView(emptyView);

        // The load runs asynchronously, so the create button can be tapped before the list is
        // filled.
        loadUsers();

        TextView create = (TextView) view.findViewById(R.id.fragment_list_user_tvCreate);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden on every tap, including taps the one-second check then
                // ignores.
                AppUtils.hideKeyboard(getActivity(), v);

                // Taps less than 1000 ms after the last accepted one do nothing.
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();

                    SparseBooleanArray stillChecked = new SparseBooleanArray();

                    // Collect only the positions that are still checked
                    for (int i = 0; i < listView.getCheckedItemPositions().size(); i++) {
                        if (listView.getCheckedItemPositions().get(listView.getCheckedItemPositions().keyAt(i))) {
                            // The loop index, not the position key, is stored here; only the size
                            // of stillChecked is used afterwards.
                            stillChecked.put(i, true);
                        }
                    }

                    // The second branch tests the raw array size, which includes unchecked
                    // entries. Example: check two users, uncheck both; stillChecked has 0
                    // entries, the raw array 2, so the first toast shows.
                    if (stillChecked.size() == 1) {
                        // The raw check states are passed on, and inviteSelectedUsers checks each
                        // position itself.
                        inviteSelectedUsers(listView.getCheckedItemPositions());
                    } else if (listView.getCheckedItemPositions().size() > 1) {
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.alert_quickblox_please_select_a_friend), Toast.LENGTH_SHORT);

                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.alert_quickblox_please_select_friend), Toast.LENGTH_SHORT);

                        toast.show();
                    }
                }
            }
        });
    }

    /**
     * When the fragment is shown again, it hides the bottom bar and menu layout once more.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((HomeActivity) getActivity()).hideBottomBar();
            ((HomeActivity) getActivity()).hideMenuLayout();
        }
    }
}
