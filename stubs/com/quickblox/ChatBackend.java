// Stand-in for the QuickBlox chat SDK: the one static, in-process backend behind every com.quickblox.*
// name (users, sessions, chat login, 1-to-1 dialogs, history, unread counts, typing, push records).
// Memory lives as long as the process. Static methods at the end let a test act as the other party.
package com.quickblox;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBChatDialogTypingListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.SmackException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class ChatBackend {

    public interface Job<T> {
        T run(Bundle params) throws QBResponseException;
    }

    /** The Performer every API call returns: runs the job, then exactly one callback, on the main thread. */
    public static <T> Performer<T> perform(Job<T> job) {
        return cb -> post(() -> {
            Bundle params = new Bundle();
            T result;
            try {
                result = job.run(params);
            } catch (QBResponseException e) {
                cb.onError(e);
                return;
            }
            cb.onSuccess(result, params);
        });
    }

    private static final class Dialog {
        String id;
        ArrayList<Integer> occupants;
        ArrayList<QBChatMessage> messages = new ArrayList<>();
        HashMap<Integer, Integer> unread = new HashMap<>();
        String lastMessage;
        long lastDate = System.currentTimeMillis() / 1000;
    }

    public static final ArrayList<QBUser> users = new ArrayList<>();
    private static final ArrayList<Dialog> dialogList = new ArrayList<>();
    private static final HashMap<String, Integer> tokens = new HashMap<>();
    /** Current REST session: its token and user (null for an application session). */
    public static String token;
    public static Integer sessionUser;
    /** The logged-in chat user (this device), or null. */
    public static QBUser chatUser;
    public static final LinkedHashSet<QBChatDialogMessageListener> globalListeners = new LinkedHashSet<>();
    private static final ArrayList<QBChatDialog> liveDialogs = new ArrayList<>();
    /** Push events created by the app, and the user ids subscribed to pushes. */
    public static final ArrayList<QBEvent> events = new ArrayList<>();
    public static final LinkedHashSet<Integer> subscriptions = new LinkedHashSet<>();
    private static int nextUserId = 1000;
    private static long nextDialogId = 1;

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static QBResponseException error(String message) {
        return new QBResponseException(message);
    }

    public static QBUser copy(QBUser u) {
        QBUser c = new QBUser(u.getLogin(), u.getPassword());
        c.setId(u.getId());
        return c;
    }

    public static QBUser byLogin(String login) {
        for (QBUser u : users) {
            if (u.getLogin().equalsIgnoreCase(String.valueOf(login))) return u;
        }
        return null;
    }

    private static QBUser byId(Integer id) {
        for (QBUser u : users) {
            if (u.getId().equals(id)) return u;
        }
        return null;
    }

    public static QBUser register(String login, String password) {
        QBUser u = new QBUser(login, password);
        u.setId(nextUserId++);
        users.add(u);
        return u;
    }

    /** Opens a new session (for a user, or none) and returns its token. */
    public static String openSession(Integer userId) {
        token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        sessionUser = userId;
        return token;
    }

    public static void closeSession() {
        tokens.remove(token);
        token = null;
        sessionUser = null;
    }

    private static int me() throws QBResponseException {
        if (sessionUser == null) throw error("Token is required");
        return sessionUser;
    }

    public static void chatLogin(QBUser user) throws QBResponseException {
        QBUser u = user.getId() != null ? byId(user.getId()) : byLogin(user.getLogin());
        String pw = user.getPassword();
        if (u == null || pw == null || !(pw.equals(u.getPassword()) || u.getId().equals(tokens.get(pw)))) {
            throw error("Unauthorized");
        }
        if (chatUser != null && chatUser.getId().equals(u.getId())) {
            throw error("You have already logged in chat");
        }
        chatUser = u;
    }

    public static int connectedUser() throws SmackException.NotConnectedException {
        if (chatUser == null) throw new SmackException.NotConnectedException();
        return chatUser.getId();
    }

    private static Dialog find(String id) {
        for (Dialog d : dialogList) {
            if (d.id.equals(id)) return d;
        }
        return null;
    }

    /** The dialog as the viewer sees it: named after the other occupant. */
    private static QBChatDialog view(Dialog d, int viewer) {
        String name = null;
        for (Integer o : d.occupants) {
            if (o != viewer) {
                QBUser u = byId(o);
                name = u != null ? u.getLogin() : String.valueOf(o);
            }
        }
        return new QBChatDialog(d.id, name != null ? name : String.valueOf(viewer), d.lastMessage, new ArrayList<>(d.occupants));
    }

    private static Dialog pair(int a, int b) {
        for (Dialog d : dialogList) {
            if (d.occupants.contains(a) && d.occupants.contains(b) && (a != b || d.occupants.size() == 1)) return d;
        }
        return null;
    }

    public static QBChatDialog createDialog(List<Integer> occupants) throws QBResponseException {
        int me = me();
        int other = me;
        for (Integer o : occupants) {
            if (o != me) other = o;
        }
        Dialog d = pair(me, other);
        if (d == null) {
            d = new Dialog();
            d.id = String.format("%024x", nextDialogId++);
            d.occupants = new ArrayList<>();
            d.occupants.add(me);
            if (other != me) d.occupants.add(other);
            dialogList.add(d);
        }
        return view(d, me);
    }

    public static ArrayList<QBChatDialog> dialogs(int limit) throws QBResponseException {
        int me = me();
        ArrayList<Dialog> mine = new ArrayList<>();
        for (Dialog d : dialogList) {
            if (d.occupants.contains(me)) mine.add(d);
        }
        mine.sort((x, y) -> Long.compare(y.lastDate, x.lastDate));
        ArrayList<QBChatDialog> list = new ArrayList<>();
        for (Dialog d : mine) {
            if (list.size() < limit) list.add(view(d, me));
        }
        return list;
    }

    public static ArrayList<QBChatMessage> history(String dialogId, int limit) throws QBResponseException {
        int me = me();
        Dialog d = find(dialogId);
        if (d == null) throw error("Dialog not found");
        d.unread.remove(me);
        ArrayList<QBChatMessage> list = new ArrayList<>();
        for (QBChatMessage m : d.messages) {
            if (list.size() < limit) list.add(m.copy());
        }
        return list;
    }

    /** Fills params (and extra, if given) with dialog id -> unread count; returns the total. */
    public static Integer unread(Set<String> dialogIds, Bundle params, Bundle extra) throws QBResponseException {
        int me = me();
        int total = 0;
        for (Dialog d : dialogList) {
            if (!d.occupants.contains(me) || (dialogIds != null && !dialogIds.contains(d.id))) continue;
            int n = unread(d.id, me);
            params.putInt(d.id, n);
            if (extra != null) extra.putInt(d.id, n);
            total += n;
        }
        return total;
    }

    public static void live(QBChatDialog dialog) {
        if (!liveDialogs.contains(dialog)) liveDialogs.add(dialog);
    }

    /**
     * Stores a copy (date in seconds) when the message asks for history, counts it unread for the
     * other occupants, and hands it to this device's listeners when the chat user is another occupant.
     */
    public static void deliver(String dialogId, QBChatMessage message, int sender) {
        Dialog d = find(dialogId);
        if (d == null) return;
        QBChatMessage m = message.copy();
        m.setDialogId(d.id);
        m.setSenderId(sender);
        m.setDateSent(System.currentTimeMillis() / 1000);
        if (message.isSaveToHistory()) {
            d.messages.add(m);
            d.lastMessage = m.getBody();
            d.lastDate = m.getDateSent();
            for (Integer o : d.occupants) {
                if (o != sender) d.unread.put(o, unread(d.id, o) + 1);
            }
        }
        if (!receives(d, sender)) return;
        QBChatMessage in = m.copy();
        post(() -> {
            for (QBChatDialog live : new ArrayList<>(liveDialogs)) {
                if (!d.id.equals(live.getDialogId())) continue;
                for (QBChatDialogMessageListener l : new ArrayList<>(live.messageListeners())) l.processMessage(d.id, in, sender);
            }
            for (QBChatDialogMessageListener l : new ArrayList<>(globalListeners)) l.processMessage(d.id, in, sender);
        });
    }

    private static boolean receives(Dialog d, int sender) {
        return chatUser != null && chatUser.getId() != sender && d.occupants.contains(chatUser.getId());
    }

    // ---- For tests: act as the other party, read what the app did ----

    public static void reset() {
        users.clear();
        dialogList.clear();
        tokens.clear();
        token = null;
        sessionUser = null;
        chatUser = null;
        globalListeners.clear();
        liveDialogs.clear();
        events.clear();
        subscriptions.clear();
    }

    /** Registers a user (or finds one by login) and returns the id. */
    public static int addUser(String login, String password) {
        QBUser u = byLogin(login);
        return (u != null ? u : register(login, password)).getId();
    }

    /** The id of the private dialog of two users, or null. */
    public static String dialogOf(int userA, int userB) {
        Dialog d = pair(userA, userB);
        return d == null ? null : d.id;
    }

    /** Sends a message from the user into the dialog: stored, counted unread, delivered to listeners. */
    public static void send(int senderId, String dialogId, String body) {
        QBChatMessage m = new QBChatMessage();
        m.setBody(body);
        m.setSaveToHistory(true);
        deliver(dialogId, m, senderId);
    }

    /** Starts (or stops) typing as the user: calls this device's typing listeners of the dialog. */
    public static void typing(int userId, String dialogId, boolean typing) {
        Dialog d = find(dialogId);
        if (d == null || !receives(d, userId)) return;
        post(() -> {
            for (QBChatDialog live : new ArrayList<>(liveDialogs)) {
                if (!dialogId.equals(live.getDialogId())) continue;
                for (QBChatDialogTypingListener l : new ArrayList<>(live.typingListeners())) {
                    if (typing) l.processUserIsTyping(dialogId, userId); else l.processUserStopTyping(dialogId, userId);
                }
            }
        });
    }

    public static List<QBChatMessage> messages(String dialogId) {
        Dialog d = find(dialogId);
        return d == null ? new ArrayList<>() : d.messages;
    }

    public static int unread(String dialogId, int userId) {
        Dialog d = find(dialogId);
        Integer n = d == null ? null : d.unread.get(userId);
        return n == null ? 0 : n;
    }
}
