// Stands in for support-v13's FragmentStatePagerAdapter (not served on Maven Central) over android.app fragments, on the
// real support PagerAdapter: pages are added with the given FragmentManager and removed when destroyed; the
// transaction handling is FragmentPagerAdapter's.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    public FragmentStatePagerAdapter(FragmentManager manager) {
        super(manager);
    }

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
            // No instance state is kept, unlike the library, which saves each removed page's state
            // and restores it when the page is built again.
            begin().remove((Fragment) object);
        }
    }
}
