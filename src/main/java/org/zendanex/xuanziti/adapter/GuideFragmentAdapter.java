/*
 * Supplies the four splash guide pages to an icon-indicator pager, building one GuideFragment per
 * entry in imageResource.
 */
package org.zendanex.xuanziti.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zendanex.xuanziti.R;
import org.zendanex.xuanziti.fragment.GuideFragment;

public class GuideFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	List<Integer> imageResource = new ArrayList<Integer>();

	public GuideFragmentAdapter(FragmentManager fm) {
		super(fm);
		imageResource.add(R.drawable.guide1);
		imageResource.add(R.drawable.guide2);
		imageResource.add(R.drawable.guide3);
		// This entry is a layout, not a drawable. getItem flags only index 3 as the last page, so
		// GuideFragment inflates it rather than using it as a background, and the two must change
		// together.
		imageResource.add(R.layout.splash_page4);
	}

	@Override
	public Fragment getItem(int position) {
		return GuideFragment.newInstance(imageResource.get(position), position == 3);
	}

	@Override
	public int getCount() {
		return imageResource.size();
	}

	@Override
	public int getIconResId(int index) {
		// Every page shows the same indicator icon.
		return R.drawable.icons_indicator;
	}
}
