// Stands in for the pub/sub client (PubNub 3 Pubnub-shaped): an in-process bus shared by every p in the
// process; published messages reach every subscriber of the channel on the bus's own thread.
package com.c.a;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class p {
    private static final List<Object[]> SUBSCRIPTIONS = new ArrayList<>();
    private static final ExecutorService BUS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "pubsub-bus");
        t.setDaemon(true);
        return t;
    });

    private final String uuid = UUID.randomUUID().toString();

    public p(String publishKey, String subscribeKey) {
    }

    /** Resume on reconnect: the in-process bus never disconnects. */
    public void a(boolean resumeOnReconnect) {
    }

    /** Subscribe timeout: the in-process bus never times out. */
    public void a(int timeout) {
    }

    public void c(String channel, f callback) throws w {
        check(channel);
        add(channel + "-pnpres", callback);
    }

    public void a(String channel, f callback) throws w {
        a(new String[]{channel}, callback);
    }

    public void a(String[] channels, final f callback) throws w {
        for (String channel : channels) {
            check(channel);
        }
        for (final String channel : channels) {
            add(channel, callback);
            BUS.execute(() -> callback.c(channel, "connected"));
            presence(channel, "join");
        }
    }

    public void a(final String channel, final String message, final f callback) {
        if (channel == null || channel.isEmpty()) {
            BUS.execute(() -> callback.a(channel, new v()));
            return;
        }
        final long timetoken = System.currentTimeMillis() * 10000L;
        deliver(channel, message);
        BUS.execute(() -> callback.d(channel, new JSONArray().put(1).put("Sent").put(String.valueOf(timetoken))));
    }

    public void a(String channel) {
        remove(channel);
    }

    public void d() {
        remove(null);
    }

    public void unsubscribeAll() {
        remove(null);
    }

    public void b(final f callback) {
        final long timetoken = System.currentTimeMillis() * 10000L;
        BUS.execute(() -> callback.d("", timetoken));
    }

    private static void check(String channel) throws w {
        if (channel == null || channel.isEmpty()) {
            throw new w("Invalid channel");
        }
    }

    private void add(String channel, f callback) {
        synchronized (SUBSCRIPTIONS) {
            for (Object[] s : SUBSCRIPTIONS) {
                if (s[0] == this && s[1].equals(channel)) {
                    s[2] = callback;
                    return;
                }
            }
            SUBSCRIPTIONS.add(new Object[]{this, channel, callback});
        }
    }

    private void remove(String channel) {
        List<String> left = new ArrayList<>();
        synchronized (SUBSCRIPTIONS) {
            for (int i = SUBSCRIPTIONS.size() - 1; i >= 0; i--) {
                Object[] s = SUBSCRIPTIONS.get(i);
                String name = (String) s[1];
                if (s[0] == this && (channel == null || name.equals(channel) || name.equals(channel + "-pnpres"))) {
                    SUBSCRIPTIONS.remove(i);
                    if (!name.endsWith("-pnpres") && !left.contains(name)) {
                        left.add(name);
                    }
                }
            }
        }
        for (String name : left) {
            presence(name, "leave");
        }
    }

    private void presence(String channel, String action) {
        int occupancy = 0;
        synchronized (SUBSCRIPTIONS) {
            for (Object[] s : SUBSCRIPTIONS) {
                if (s[1].equals(channel)) {
                    occupancy++;
                }
            }
        }
        try {
            deliver(channel + "-pnpres", new JSONObject().put("action", action).put("uuid", uuid)
                    .put("occupancy", occupancy).put("timestamp", System.currentTimeMillis() / 1000L));
        } catch (org.json.JSONException ignored) {
        }
    }

    private static void deliver(final String channel, final Object message) {
        final List<f> targets = new ArrayList<>();
        synchronized (SUBSCRIPTIONS) {
            for (Object[] s : SUBSCRIPTIONS) {
                if (s[1].equals(channel)) {
                    targets.add((f) s[2]);
                }
            }
        }
        BUS.execute(() -> {
            for (f callback : targets) {
                try {
                    callback.d(channel, message);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
