/*
 * Keeps fragments and their tab titles in two parallel lists filled by addFragment, so one
 * position indexes both; ViewPager2 reads the page count and fragments from them.
 */
package app.filebrowser;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStateAdapter {
	private final List fragments = new ArrayList();
	private final List titles = new ArrayList();

	public TabPagerAdapter(AppCompatActivity activity) {
		super(activity);
	}

	public void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}

	public String getTitle(int position) {
		return (String) titles.get(position);
	}

	@Override
	public int getItemCount() {
		return fragments.size();
	}

	@Override
	public Fragment createFragment(int position) {
		// Returns the instance given to addFragment rather than creating a new one.
		return (Fragment) fragments.get(position);
	}
}
