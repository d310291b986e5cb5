/*
 * Runs a one-to-one chat screen on QuickBlox through an asynchronous chain that setupViews starts:
 * REST session, then chat login, then creation of a private dialog, then joining it and loading
 * its history. A single progress dialog is shown at the start, and it is dismissed when the
 * history arrives or when a step of the chain fails. History, sent messages and received messages
 * all go through MessageCache under the dialog id. The adapter's list is then refilled from the
 * cache, and date header entries (isHeader "true") are added where a message falls on a later day
 * than the entry before it. Typing notices flow both ways, and each sent message is followed by a
 * push to the other occupant.
 */
package com.aldalix.chat;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bhargavms.dotloader.DotLoader;
import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.AldaLixApplication;
import com.aldalix.chat.adapter.MessageAdapter;
import com.aldalix.cache.MessageCache;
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
import com.quickblox.chat.listeners.QBChatDialogTypingListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.request.QBMessageGetBuilder;
import com.quickblox.chat.utils.DialogUtils;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.BaseServiceException;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.messages.services.SubscribeService;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Calendar;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * Chat screen for one opponent, whose id is read from the application. setupViews logs in, then
 * loads the dialog, joins it, loads its history and listens for messages and typing. The fragment
 * also registers itself on the chat service's incoming messages manager in loadDialog, and
 * joinChatDialog registers errorListener there; both are removed in onDestroyView.
 */
public class ChatFragment extends ActionBarFragment implements QBChatDialogMessageListener {

    // Widgets
    private ListView messageList;
    /**
     * Its trimmed text is the body of a sent message; it is cleared after a successful send.
     */
    private EditText messageInput;
    /**
     * Made visible while the opponent is typing and invisible when they stop.
     */
    private DotLoader typingLoader;

    // Data
    private UserSession session;
    /**
     * The adapter is bound to this list for the fragment's whole life. Updates therefore use clear
     * and addAll rather than assigning a new list, which would leave the adapter showing the old
     * one.
     */
    private ArrayList<QBChatMessage> messages;
    private Bundle arguments;

    // Time of the last send click
    private long lastSendTime = 0;

    // Adapter
    private MessageAdapter adapter;

    // Utils
    private ProgressDialog progressDialog;

    // Logger
    private final String tag = getClass().getSimpleName();

    // Listener
    private final QBChatDialogMessageListener messageListener = new QBChatDialogMessageListener() {

        // Registered on the joined dialog in joinChatDialog and removed again in onDestroyView.
        @Override
        public void processMessage(String dialogId, QBChatMessage message, Integer senderId) {

            // Incoming messages are marked as normal entries; only the date headers built in this
            // class carry "true".
            message.setProperty("isHeader", "false");

            // The cache for this dialog is the single source for what is shown. The message is
            // added there first, and the visible list is then rebuilt from the cache.
            MessageCache.getInstance().addMessage(message.getDialogId(), message);
            ArrayList<QBChatMessage> cached = MessageCache.getInstance().getMessages(message.getDialogId());

            // If the cache has nothing for this dialog id, the shown list is emptied rather than
            // left stale.
            if (cached == null) {
                cached = new ArrayList<>();
            }

            messages.clear();
            messages.addAll(cached);

            adapter.notifyDataSetChanged();

            // Position cached.size() is one past the last index, so the list scrolls to its end.
            messageList.smoothScrollToPosition(cached.size());
        }

        @Override
        public void processError(String dialogId, QBChatException error, QBChatMessage message, Integer senderId) {
            // Unused
        }
    };

    // Registered on the incoming messages manager in joinChatDialog
    private QBChatDialogMessageListener errorListener;

    // Dialog
    private QBChatDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    /**
     * Fetches the dialog's history and appends it to the shown list. A date header goes before any
     * message that falls on a later day than the entry before it, and one more header is prepended
     * for the first message. The result is stored in the cache and the progress dialog is
     * dismissed.
     */
    private void loadHistory() {
        QBMessageGetBuilder messageRetriever = new QBMessageGetBuilder();
        // A single request returns at most 500 messages.
        messageRetriever.setLimit(500);

        if (dialog != null) {
            QBRestChatService.getDialogMessages(dialog, messageRetriever).performAsync(new QBEntityCallback<ArrayList<QBChatMessage>>() {
                @Override
                public void onSuccess(ArrayList<QBChatMessage> messages, Bundle bundle) {

                    // Inside this callback, messages is the fetched page and
                    // ChatFragment.this.messages is the shown list; the comparisons use the last
                    // shown entry.
                    if (messages.size() != 0) {
                        for (QBChatMessage message : messages) {
                            try {
                                if (ChatFragment.this.messages.size() >= 1 && ChatFragment.this.messages.get(ChatFragment.this.messages.size() - 1) != null) {
                                    long lastDateSent = ChatFragment.this.messages.get(ChatFragment.this.messages.size() - 1).getDateSent();
                                    long messageDateSent = message.getDateSent();
                                    Calendar cal1 = Calendar.getInstance();
                                    // History timestamps are in seconds, so both are scaled by
                                    // 1000 before they go into a Calendar.
                                    cal1.setTimeInMillis(lastDateSent * 1000);
                                    Calendar cal2 = Calendar.getInstance();
                                    cal2.setTimeInMillis(messageDateSent * 1000);
                                    // Truncate both dates to the start of their day
                                    cal1.set(Calendar.HOUR, 0);
                                    cal1.set(Calendar.MINUTE, 0);
                                    cal1.set(Calendar.SECOND, 1);
                                    cal1.set(Calendar.AM_PM, Calendar.AM);
                                    cal2.set(Calendar.HOUR, 0);
                                    cal2.set(Calendar.MINUTE, 0);
                                    cal2.set(Calendar.SECOND, 1);
                                    cal2.set(Calendar.AM_PM, Calendar.AM);

                                    // A new day starts: insert a date header
                                    if (cal2.getTimeInMillis() - cal1.getTimeInMillis() >= 24 * 60 * 60 * 1000) {
                                        QBChatMessage m = new QBChatMessage();
                                        m.setProperty("isHeader", "true");
                                        m.setDateSent(cal2.getTimeInMillis());
                                        ChatFragment.this.messages.add(m);
                                    } else {
                                        message.setProperty("isHeader", "false");
                                    }
                                } else {
                                    // The first message of an empty list, and any message after a
                                    // null entry, is a plain message.
                                    message.setProperty("isHeader", "false");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ChatFragment.this.messages.add(message);
                        }
                    }

                    // The header takes the first fetched message's date, scaled from seconds to
                    // milliseconds, and goes in at index 0 ahead of everything appended above.
                    if (messages.size() >= 1) {
                        // Date header for the first message
                        QBChatMessage m = new QBChatMessage();
                        m.setProperty("isHeader", "true");
                        m.setDateSent(messages.get(0).getDateSent() * 1000);
                        ChatFragment.this.messages.add(0, m);
                    }

                    // The whole list, headers included, is stored under the dialog id. Later sends
                    // and incoming messages add to this entry and read it back.
                    MessageCache.getInstance().putMessages(dialog.getDialogId(), ChatFragment.this.messages);

                    adapter.notifyDataSetChanged();

                    // This is the normal end of the chain that initChatSession started.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onError(QBResponseException error) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * The listener only toggles the dot loader; the dialog and user ids are not checked.
     */
    private void registerTypingListener(QBChatDialog dialog) {
        dialog.addIsTypingListener(new QBChatDialogTypingListener() {
            @Override
            public void processUserIsTyping(String dialogId, Integer userId) {
                if (typingLoader.getVisibility() != View.VISIBLE) {
                    typingLoader.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void processUserStopTyping(String dialogId, Integer userId) {
                if (typingLoader.getVisibility() != View.INVISIBLE) {
                    typingLoader.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * The progress dialog shown here stays up until the history has loaded or a step of the login
     * and dialog chain fails.
     */
    private void initChatSession() {
        progressDialog = AppUtils.showProgressDialog(getActivity());
        arguments = getArguments();

        loginChatUser();
    }

    private void loginChatUser() {
        // Credentials come from the stored UserSession.
        final QBUser user = new QBUser(session.getChatLogin(), session.getChatPassword());

        QBAuth.createSession(user).performAsync(new QBEntityCallback<QBSession>() {
            @Override
            public void onSuccess(QBSession qbSession, Bundle bundle) {
                // The user object is reused for the chat login: it takes the id from the REST
                // session, and its password is replaced by the session token.
                user.setId(qbSession.getUserId());

                try {
                    user.setPassword(QBSessionManager.getInstance().getToken());
                } catch (BaseServiceException e) {
                    e.printStackTrace();
                }

                // Push notifications are enabled and the device is subscribed before the chat
                // login. This happens whether or not that login succeeds.
                QBSettings.getInstance().setEnablePushNotification(true);
                SubscribeService.subscribeToPushes(getActivity(), true);

                QBChatService.getInstance().login(user, new QBEntityCallback() {
                    @Override
                    public void onError(QBResponseException error) {
                        // The text is compared case-insensitively. An "already logged in" reply is
                        // treated like a success and still loads the dialog. Any other error only
                        // dismisses the progress dialog, with no alert.
                        if (error.getMessage().toLowerCase().equalsIgnoreCase("You have already logged in chat")) {

                            loadDialog();

                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Object o, Bundle bundle) {

                        loadDialog();

                    }

                    private void loadDialog() {
                        // Nothing is loaded or registered once the fragment has been removed.
                        if (!isAdded()) {
                            return;
                        }
                        // The fragment is registered before the dialog is requested. This is why
                        // onDestroyView removes it without checking for a dialog.
                        QBChatService.getInstance().getIncomingMessagesManager().addDialogMessageListener(ChatFragment.this);

                        AldaLixApplication application = ((AldaLixApplication) getActivity().getApplicationContext());

                        // The opponent's user id is parsed as an integer from
                        // getSelectedRestaurantName(). A non-numeric value throws
                        // NumberFormatException before any request is made.
                        QBRestChatService.createChatDialog(DialogUtils.buildPrivateDialog(Integer.parseInt(application.getSelectedRestaurantName()))).performAsync(new QBEntityCallback<QBChatDialog>() {
                            @Override
                            public void onSuccess(QBChatDialog dialog, Bundle bundle) {
                                // Stored before joining, because joinChatDialog, the text watcher,
                                // the send button and onDestroyView all read this field.
                                ChatFragment.this.dialog = dialog;

                                joinChatDialog();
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
                });
            }

            @Override
            public void onError(QBResponseException error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Requires dialog to be set. It binds the dialog to the chat service so that it can send and
     * receive, then loads history and attaches the typing and message listeners.
     */
    private void joinChatDialog() {
        dialog.initForChat(QBChatService.getInstance());

        // The listener is assigned to the field and registered in one step, so onDestroyView can
        // remove the same instance. A chat error dismisses the progress dialog.
        QBChatService.getInstance().getIncomingMessagesManager().addDialogMessageListener(errorListener = new QBChatDialogMessageListener() {
            @Override
            public void processMessage(String dialogId, QBChatMessage message, Integer senderId) {
                // Unused
            }

            @Override
            public void processError(String dialogId, QBChatException error, QBChatMessage message, Integer senderId) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

        loadHistory();
        registerTypingListener(dialog);

        // Incoming messages for this dialog go to messageListener, which adds them to the cache
        // and refreshes the list.
        dialog.addMessageListener(messageListener);
    }

    /**
     * The list, the adapter and the loader must exist before initChatSession. Its asynchronous
     * callbacks use them once replies arrive.
     */
    @Override
    protected void setupViews(View view) {

        ((HomeActivity) getActivity()).hideBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();

        session = new UserSession(getActivity());

        TextView title = (TextView) view.findViewById(R.id.actionbar_tv_title);
        title.setText(session.getChatTitle());

        messageList = (ListView) view.findViewById(R.id.fragment_chat_lvMessages);

        messageInput = (EditText) view.findViewById(R.id.fragment_chat_etMessage);
        Button sendButton = (Button) view.findViewById(R.id.fragment_chat_btSend);

        typingLoader = (DotLoader) view.findViewById(R.id.fragment_chat_dotLoader);

        View emptyView = view.findViewById(R.id.fragment_chat_tvEmptyView);
        // The empty view shows while the adapter's list has no entries.
        messageList.setEmptyView(emptyView);

        messages = new ArrayList<>();
        adapter = new MessageAdapter(getActivity(), messages);

        messageList.setAdapter(adapter);

        initChatSession();

        // Each edit sends a typing notice before the change and a stop notice after it. Nothing is
        // sent while no dialog has loaded.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                try {
                    if (dialog != null) {
                        dialog.sendIsTypingNotification();
                    }
                } catch (XMPPException | SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unused
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (dialog != null) {
                        dialog.sendStopTypingNotification();
                    }
                } catch (XMPPException | SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks less than 1000 ms after the last accepted one are ignored. Example: an
                // accepted click at 5000 ms and another at 5600 ms gives a difference of 600, so
                // the second does nothing.
                if (SystemClock.elapsedRealtime() - lastSendTime >= 1000) {
                    lastSendTime = SystemClock.elapsedRealtime();

                    QBChatMessage message = new QBChatMessage();

                    // Data
                    String messageText = messageInput.getText().toString().trim();

                    // Message sending
                    if (!TextUtils.isEmpty(messageText) && dialog != null) {
                        message.setBody(messageText);
                        // The sender id is the chat user id from UserSession, parsed as an
                        // integer.
                        message.setSenderId(Integer.parseInt(session.getChatUserId()));
                        // Saving to history makes the message part of what later getDialogMessages
                        // calls return.
                        message.setSaveToHistory(true);

                        try {
                            // If not connected, an alert shows and the message is not cached,
                            // shown or pushed; its text stays in the field.
                            dialog.sendMessage(message);
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                            AppUtils.showAlertDialog(getActivity(), getString(R.string.new_app_name), getString(R.string.alert_something_went_wrong));
                            return;
                        }

                        // Local sends are stamped in milliseconds (13 digits), while history
                        // entries carry seconds. The digit checks below handle both.
                        message.setDateSent(Calendar.getInstance().getTimeInMillis());

                        if (messages.size() >= 1 && messages.get(messages.size() - 1) != null) {
                            long prevTime = messages.get(messages.size() - 1).getDateSent();
                            long nowTime = message.getDateSent();

                            Calendar cal1 = Calendar.getInstance();
                            cal1.setTimeInMillis(prevTime);

                            // A 10-digit value is in seconds
                            if (String.valueOf(prevTime).length() == 10) {
                                cal1.setTimeInMillis(prevTime * 1000);
                            }

                            Calendar cal2 = Calendar.getInstance();
                            cal2.setTimeInMillis(nowTime);

                            if (String.valueOf(nowTime).length() == 10) {
                                cal2.setTimeInMillis(nowTime * 1000);
                            }

                            // Truncate both dates to the start of their day
                            cal1.set(Calendar.HOUR, 0);
                            cal1.set(Calendar.MINUTE, 0);
                            cal1.set(Calendar.SECOND, 1);
                            cal1.set(Calendar.AM_PM, Calendar.AM);
                            cal2.set(Calendar.HOUR, 0);
                            cal2.set(Calendar.MINUTE, 0);
                            cal2.set(Calendar.SECOND, 1);
                            cal2.set(Calendar.AM_PM, Calendar.AM);

                            // A new day starts: insert a date header
                            if (cal2.getTimeInMillis() - cal1.getTimeInMillis() >= 24 * 60 * 60 * 1000) {
                                QBChatMessage m = new QBChatMessage();
                                m.setProperty("isHeader", "true");
                                m.setDateSent(cal2.getTimeInMillis());
                                messages.add(m);
                            } else {
                                message.setProperty("isHeader", "false");
                            }
                        } else if (messages.size() == 0) {
                            QBChatMessage m = new QBChatMessage();
                            m.setProperty("isHeader", "true");
                            m.setDateSent(Calendar.getInstance().getTimeInMillis());
                            messages.add(0, m);
                        } else {
                            // This branch is reached only when the last entry is null; the message
                            // is then treated as plain.
                            message.setProperty("isHeader", "false");
                        }

                        // The message goes into the cache, and the shown list is then rebuilt from
                        // what the cache returns for this dialog.
                        MessageCache.getInstance().addMessage(dialog.getDialogId(), message);

                        ArrayList<QBChatMessage> cached = MessageCache.getInstance().getMessages(dialog.getDialogId());

                        messages.clear();
                        messages.addAll(cached);

                        adapter.notifyDataSetChanged();
                        messageList.smoothScrollToPosition(cached.size());
                        // The field is cleared only after a successful send. The early return on
                        // NotConnectedException keeps the text.
                        messageInput.setText("");

                        messageInput.setFocusable(true);

                        // The push text is the sender's user name, a colon and the message text.
                        String title = session.getUserName() + ": " + messageText;
                        int receiverId = 0;

                        // The receiver is the last occupant whose id differs from the own chat
                        // user id, or 0 if there is none. Example: occupants 12 and 34 with own id
                        // "12" give 34.
                        for (Integer occupantId : dialog.getOccupants()) {
                            if (!session.getChatUserId().equalsIgnoreCase(String.valueOf(occupantId))) {
                                receiverId = occupantId;
                            }
                        }

                        AppUtils.sendPushToUser(dialog.getDialogId(), receiverId, title);
                    }
                }
            }
        });
    }

    /**
     * Kept empty; the fragment is only added to and removed from the incoming messages manager.
     */
    @Override
    public void processMessage(String dialogId, QBChatMessage message, Integer senderId) {
        // Unused
    }

    /**
     * Errors reaching the fragment through the incoming messages manager are ignored;
     * errorListener handles them.
     */
    @Override
    public void processError(String dialogId, QBChatException error, QBChatMessage message, Integer senderId) {
        // Unused
    }

    /**
     * Removes the listeners registered during loading, so the chat service does not keep calling
     * into a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // loadDialog registers the fragment before any dialog has loaded, so it is always removed.
        QBChatService.getInstance().getIncomingMessagesManager().removeDialogMessageListrener(this);
        // These removals are skipped when no dialog was loaded.
        if (dialog != null) {
            dialog.removeMessageListrener(messageListener);
            QBChatService.getInstance().getIncomingMessagesManager().removeDialogMessageListrener(errorListener);
        }
    }

    /**
     * When the fragment is shown again, it hides the bottom bar and menu layout once more, as
     * setupViews does.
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
