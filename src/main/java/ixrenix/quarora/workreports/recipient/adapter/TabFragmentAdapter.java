package ixrenix.quarora.workreports.recipient.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixrenix.apaas.utils.MultiLanguageKt;

import ixrenix.quarora.workreports.recipient.activity.RecipientContactFragment;
import ixrenix.quarora.workreports.recipient.activity.RecipientOrganFragment;

/**
 * Two tabs: index 0 is people and index 1 is the organisation structure. Both fragments are built
 * (or taken over from a restored manager) once in the constructor, and getItem always hands back
 * those same instances.
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Translated once, when the adapter is built. getCount comes from this array, so a new tab
     * needs both a title here and a branch in getItem.
     */
    private String titles[] = new String[]{MultiLanguageKt.translate("人员"), MultiLanguageKt.translate("组织架构")};
    private Context mContext;
    private RecipientContactFragment contactFragment ;
    private RecipientOrganFragment organFragment ;
    /**
     * Leaves both fragments without user info. The four-argument constructor passes token and
     * tenant code to each.
     */
    public TabFragmentAdapter(@NonNull FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        contactFragment = new RecipientContactFragment();
        organFragment = new RecipientOrganFragment();
        useRestoredFragments(fm);
    }

    public TabFragmentAdapter(@NonNull FragmentManager fm, Context context,String token, String tenantCode) {
        super(fm);
        mContext = context;
        contactFragment = new RecipientContactFragment();
        organFragment = new RecipientOrganFragment();
        useRestoredFragments(fm);
        contactFragment.setUserInfo(token,tenantCode);
        organFragment.setUserInfo(token,tenantCode);
    }

    /**
     * After a rotation or process restore the manager already holds the pager's fragments, and the
     * pager shows those, so the adapter hands them out instead of new ones.
     */
    private void useRestoredFragments(FragmentManager fm) {
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof RecipientContactFragment) {
                contactFragment = (RecipientContactFragment) fragment;
            } else if (fragment instanceof RecipientOrganFragment) {
                organFragment = (RecipientOrganFragment) fragment;
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 returns the organisation fragment.
        return position == 0 ? contactFragment : organFragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    public RecipientContactFragment getContactFragment() {
        return contactFragment;
    }

    public RecipientOrganFragment getOrganFragment() {
        return organFragment;
    }
}
