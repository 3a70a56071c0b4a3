/*
 * Supplies a fragment pager with its tab titles and tab count, both drawn from a two-entry array
 * of translated labels.
 */
package ixrenix.quarora.workreports.recipient;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixrenix.apaas.utils.MultiLanguageKt;

public class RecipientFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * Context of the app
	 */
    private Context mContext;

	
	/**
	 * The tab order is fixed here: position 0 is the people tab and position 1 the organization
	 * tab. getCount and getPageTitle both index this array.
	 */
	private String[] tabTitles = new String[]{MultiLanguageKt.translate("人员"), MultiLanguageKt.translate("组织架构")};



	public RecipientFragmentAdapter(FragmentManager fm,Context context) {
		super(fm);
		mContext = context;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return tabTitles[position];
	}
	
	@Override
	public int getCount() {
		return tabTitles.length;
	}
	
	@Override
	public Fragment getItem(int position) {
		return null;
	}
	

}
