// Stands in for support-v13's FragmentStatePagerAdapter (not served on Maven Central) over android.app fragments, on the
// real support PagerAdapter: pages are added with the given FragmentManager and removed when destroyed.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager manager;
    private FragmentTransaction transaction;
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    public FragmentStatePagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < fragments.size() && fragments.get(position) != null) {
            return fragments.get(position);
        }
        Fragment fragment = getItem(position);
        if (fragment != null) {
            while (fragments.size() <= position) {
                fragments.add(null);
            }
            fragments.set(position, fragment);
            begin().add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            if (position < fragments.size()) {
                fragments.set(position, null);
            }
            begin().remove((Fragment) object);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            manager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object != null && ((Fragment) object).getView() == view;
    }

    private FragmentTransaction begin() {
        if (transaction == null) {
            transaction = manager.beginTransaction();
        }
        return transaction;
    }
}
