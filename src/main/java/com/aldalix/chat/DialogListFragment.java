package com.aldalix.chat;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.AldaLixApplication;
import com.aldalix.RoundedImageView.RoundedImageView;
import com.aldalix.chat.adapter.DialogListAdapter;
import com.aldalix.cache.BundleStore;
import com.aldalix.fragment.ActionBarFragment;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.session.QBSession;
import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.BaseServiceException;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.messages.services.QBPushManager;
import com.quickblox.messages.services.SubscribeService;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Lists the user's chat dialogs, logs into chat, and reloads the list whenever a message callback
 * arrives.
 */
public class DialogListFragment extends ActionBarFragment implements QBChatDialogMessageListener {
    private final String tag = this.getClass().getSimpleName();

    private ListView listView;
    private ProgressDialog progressDialog;
    private UserSession prefs;
    private String selectedDialogId;
    private long lastClickTime = 0;

    @Override
    protected void setupViews(View view) {

        ((HomeActivity) getActivity()).hideBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();

        TextView title = (TextView) view.findViewById(R.id.actionbar_tv_title);

        prefs = new UserSession(getActivity());
        title.setText(prefs.getTitleText());

        listView = (ListView) view.findViewById(R.id.fragment_chat_dialog_lvList);
        View emptyView = view.findViewById(R.id.fragment_chat_dialog_tvEmptyView);
        listView.setEmptyView(emptyView);

        RoundedImageView add = (RoundedImageView) view.findViewById(R.id.fragment_chat_dialog_ivAdd);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // When opened with a dialogId argument, loadDialogs opens the matching dialog as soon
            // as the list arrives.
            selectedDialogId = bundle.getString("dialogId");
        }

        // loginChat creates progressDialog here. The load callbacks and the login failure paths
        // each dismiss it, whichever runs first.
        loginChat();

        loadDialogs();

        setupPushSubscription();

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).addFragmentHidingPrevious(new UserListFragment(), DialogListFragment.this);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.hideKeyboard(getActivity(), view);

                // Ignore clicks repeated within one second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                // elapsedRealtime keeps counting across wall-clock changes, so a clock change
                // cannot shorten or stretch the one-second window.
                lastClickTime = SystemClock.elapsedRealtime();

                QBChatDialog clickedDialog = (QBChatDialog) listView.getAdapter().getItem(position);

                openDialog(clickedDialog);
            }
        });

        add.setVisibility(View.GONE);
    }

    private void setupPushSubscription() {
        QBSettings.getInstance().setEnablePushNotification(true);
        SubscribeService.subscribeToPushes(getActivity(), true);

        QBPushManager.getInstance().addListener(new QBPushManager.QBSubscribeListener() {
            @Override
            public void onSubscriptionCreated() {
            }

            @Override
            public void onSubscriptionDeleted(boolean isSubscribed) {
            }

            @Override
            public void onSubscriptionError(Exception ex, int code) {
            }
        });
    }

    private void openDialog(QBChatDialog dialog) {

        prefs.setDialogName(dialog.getName());

        // Every occupant other than the current user is stored as the opponent, so in a group
        // dialog the last such occupant wins. A non-numeric chat user id makes parseInt throw.
        for (int i = 0; i < dialog.getOccupants().size(); i++) {
            if (dialog.getOccupants().get(i) != Integer.parseInt(prefs.getChatUserId())) {
                ((AldaLixApplication) getActivity().getApplicationContext()).setSelectedRestaurantName(String.valueOf(dialog.getOccupants().get(i)));
            }
        }

        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        // ChatFragment receives the whole dialog under this key.
        bundle.putSerializable("extra_quick_blox_dialogs", dialog);

        chatFragment.setArguments(bundle);

        ((HomeActivity) getActivity()).addFragmentHidingPrevious(chatFragment, DialogListFragment.this);
    }

    private void loadDialogs() {

        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        requestBuilder.setLimit(100);

        QBRestChatService.getChatDialogs(null, requestBuilder).performAsync(new QBEntityCallback<ArrayList<QBChatDialog>>() {
            @Override
            public void onError(QBResponseException e) {
                // Every failure path dismisses the progress dialog so it does not stay on screen;
                // the error itself is not shown.
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ArrayList<QBChatDialog> dialogs, Bundle bundle) {
                // The ids of the loaded dialogs decide which unread counts the second request
                // writes into the shared bundle.
                Set<String> dialogsIdSet = new HashSet<String>();
                for (QBChatDialog dialog : dialogs) {
                    dialogsIdSet.add(dialog.getDialogId());
                }

                QBRestChatService.getTotalUnreadMessagesCount(dialogsIdSet, BundleStore.getInstance().getBundle()).performAsync(new QBEntityCallback<Integer>() {
                    @Override
                    public void onError(QBResponseException e) {
                        if ((progressDialog != null) && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(Integer totalUnread, Bundle bundle) {
                        // The bundle must be stored before the adapter is set, because
                        // DialogListAdapter reads unread counts from it while binding rows.
                        BundleStore.getInstance().setBundle(bundle);

                        // Each load builds a new adapter that replaces the old list instead of
                        // updating it.
                        DialogListAdapter adapter = new DialogListAdapter(getActivity(), dialogs);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        if ((progressDialog != null) && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });

                // This runs as soon as the dialogs arrive, without waiting for the unread counts.
                // The id match ignores case. The id is used once, so later reloads stay on the list.
                if (!TextUtils.isEmpty(selectedDialogId)) {
                    for (QBChatDialog dialog : dialogs) {
                        if (dialog.getDialogId().equalsIgnoreCase(selectedDialogId)) {
                            selectedDialogId = null;
                            openDialog(dialog);
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void processError(String dialogId, QBChatException chatError, QBChatMessage message, Integer senderId) {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    @Override
    public void processMessage(String dialogId, QBChatMessage message, Integer senderId) {
        // Each incoming message reloads the whole list, which refreshes last messages and unread
        // counts.
        loadDialogs();
    }

    private void loginChat() {
        progressDialog = AppUtils.showProgressDialog(getActivity());

        final UserSession userSession = new UserSession(getActivity());
        final QBUser user = new QBUser(userSession.getChatLogin(), userSession.getChatPassword());

        QBAuth.createSession(user).performAsync(new QBEntityCallback<QBSession>() {
            @Override
            public void onSuccess(QBSession session, Bundle args) {
                user.setId(session.getUserId());

                try {
                    user.setPassword(QBSessionManager.getInstance().getToken());
                } catch (BaseServiceException e) {
                    e.printStackTrace();
                }

                QBChatService.getInstance().login(user, new QBEntityCallback() {
                    @Override
                    public void onSuccess(Object o, Bundle bundle) {
                        QBChatService.getInstance().getIncomingMessagesManager().addDialogMessageListener(DialogListFragment.this);
                    }

                    @Override
                    public void onError(QBResponseException e) {
                        final String message = e.getMessage();
                        // This login error is handled like success, and the listener is registered
                        // anyway.
                        if (message.equalsIgnoreCase("You have already logged in chat")) {
                            QBChatService.getInstance().getIncomingMessagesManager().addDialogMessageListener(DialogListFragment.this);
                        } else {
                            if ((progressDialog != null) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(QBResponseException e) {
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_chat_dialog, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        QBChatService.getInstance().getIncomingMessagesManager().removeDialogMessageListrener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again shows progress and reloads the list, so returning from a chat
        // shows current last messages and counts. The bars are hidden again, as in setupViews.
        if (!hidden) {

            progressDialog = AppUtils.showProgressDialog(getActivity());
            loadDialogs();

            ((HomeActivity) getActivity()).hideBottomBar();
            ((HomeActivity) getActivity()).hideMenuLayout();

        }
    }
}
