/*
 * Wires three navigation buttons and an inbox list when setupViews runs, then fills the list from
 * an InboxLoadTask that runs off the main thread. The list and its adapter share one ArrayList,
 * which the task refills in place on success before calling notifyDataSetChanged. The inbox
 * reloads each time the fragment is shown again. Read marks go out through StatusTask, and nothing
 * waits for their result. The hosting activity must be a HomeActivity, since every navigation and
 * bar call casts to it.
 */
package com.aldalix.fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.adapter.InboxAdapter;
import com.aldalix.model.InboxMessage;
import com.aldalix.network.InboxRequest;
import com.aldalix.network.InboxStatusRequest;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

/**
 * The Me tab: opens the profile, favourites and rewards screens, and lists the inbox. Tapping a
 * message marks the inbox read; opening rewards marks the promotions read. Takeout-ready
 * messages are not selectable (InboxAdapter.isEnabled).
 */
public class MeFragment extends ActionBarFragment implements AdapterView.OnItemClickListener {

    /**
     * The backing list shared with inboxAdapter. It is cleared and refilled, never replaced, so
     * the adapter always sees the current contents.
     */
    private ArrayList<InboxMessage> messages;
    private InboxAdapter inboxAdapter;
    /**
     * Kept so that a new load does not start while one is pending, and so the load can be
     * cancelled with the view.
     */
    private InboxLoadTask inboxLoadTask;
    /**
     * Time of the last accepted button tap, on the elapsedRealtime clock.
     */
    private long lastClickTime = 0;

    private class InboxLoadTask extends AsyncTask<Void, Void, Void> {
        private InboxRequest api;

        @Override
        protected Void doInBackground(Void... args) {
            try {
                api = new InboxRequest(getActivity());
                // Any failure here is only logged. api may then be null or hold a status other
                // than 1, and the list stays as it was.
                api.loadInbox(new UserSession(getActivity()).getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The task can finish after it was cancelled or after the fragment lost its activity,
            // and in that case the result is dropped.
            if (isCancelled() || getActivity() == null || getActivity().isDestroyed())
                return;
            // Only status code 1 with a non-null inbox replaces the rows; an empty inbox still
            // clears the list.
            if (api != null && api.getStatusCode() == 1 && api.getInbox() != null) {
                messages.clear();
                messages.addAll(api.getInbox());
                inboxAdapter.notifyDataSetChanged();
            }
        }
    }

    /** Sends a read mark in the background: inbox true for messages, false for promotions. */
    private static class StatusTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built by the caller from the application context. Being a static class, the task holds
         * no reference to the fragment.
         */
        private final InboxStatusRequest api;
        private final boolean inbox;

        StatusTask(InboxStatusRequest api, boolean inbox) {
            this.api = api;
            this.inbox = inbox;
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // Failures are only logged, and no result is reported back.
                api.updateStatus(inbox);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private void markRead(boolean inbox) {
        // Without a network, the read mark is skipped and never retried.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // THREAD_POOL_EXECUTOR lets read marks run alongside the inbox load instead of queuing
            // behind it.
            new StatusTask(new InboxStatusRequest(getActivity().getApplicationContext()), inbox)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void loadInbox() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // A pending or running task blocks a new load, so repeated show events do not stack
            // requests.
            if (inboxLoadTask == null || inboxLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
                inboxLoadTask = new InboxLoadTask();
                inboxLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // Without a network the user gets an alert, every time the tab is shown.
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /**
     * This fragment is passed as the one being left; onHiddenChanged below reloads the inbox when
     * it is shown again.
     */
    private void open(Fragment fragment) {
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(fragment, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    protected void setupViews(View view) {
        ((HomeActivity) getActivity()).showBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();

        // The fragment itself is the click listener, and onClick below tells the buttons apart by
        // view id.
        view.findViewById(R.id.fragment_me_btn_profile).setOnClickListener(this);
        view.findViewById(R.id.fragment_me_btn_favorites).setOnClickListener(this);
        view.findViewById(R.id.fragment_me_btn_rewards).setOnClickListener(this);

        // The list and adapter are created fresh each time the views are set up, so a rebuilt view
        // stays empty until its load finishes.
        messages = new ArrayList<>();
        inboxAdapter = new InboxAdapter(getActivity(), messages);
        ListView inboxList = (ListView) view.findViewById(R.id.fragment_me_lv_inbox);
        // The empty view shows while the list has no rows, including before the first load
        // completes.
        inboxList.setEmptyView(view.findViewById(R.id.fragment_me_tv_inbox_empty));
        inboxList.setAdapter(inboxAdapter);
        inboxList.setOnItemClickListener(this);

        loadInbox();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Ignore taps that follow the previous one within a second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // Only accepted taps store a time, so a burst of taps opens just one screen.
        lastClickTime = SystemClock.elapsedRealtime();
        int id = view.getId();
        if (id == R.id.fragment_me_btn_profile) {
            open(new ProfileViewFragment());
        } else if (id == R.id.fragment_me_btn_favorites) {
            open(new FavoritesFragment());
        } else if (id == R.id.fragment_me_btn_rewards) {
            // Promotions are marked read as soon as the rewards screen is opened.
            markRead(false);
            open(new RewardsFragment());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any message tap marks the whole inbox read; position and id are not used.
        markRead(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again restores the bottom bar and menu state and refreshes the inbox.
        if (!hidden) {
            ((HomeActivity) getActivity()).showBottomBar();
            ((HomeActivity) getActivity()).hideMenuLayout();
            loadInbox();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only a running load is cancelled, with interruption, so its result never reaches the
        // list of a destroyed view.
        if (inboxLoadTask != null && inboxLoadTask.getStatus() == AsyncTask.Status.RUNNING)
            inboxLoadTask.cancel(true);
    }
}
