/*
 * Supplies the three home pages to a ViewPager, with tab titles from a fixed array whose length is
 * the page count. getItem maps positions 0 and 1 to their own fragments and any other position to
 * the meet page. FragmentPagerAdapter calls getItem only when no fragment exists yet for a
 * position.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_fragmentadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvovan.rainbowchat.logic.moyu.mo_recommend.mo_childfragment.MoPagerChildFragmentMeet;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.mo_childfragment.MoPagerChildFragmentNew;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.mo_childfragment.MoPagerChildFragmentRecommend;

/**
 * 首页的三个页面：推荐、动态、遇见（顺序与标题栏的Tab一致）。
 */
public class MoFragmentAdapter extends FragmentPagerAdapter {

    // setupWithViewPager会按这里的标题重建Tab，两边留空格与MoRecommendActivity加Tab时一样
    private static final String[] TITLES = {" 推荐 ", " 动态 ", " 遇见 "};

    public MoFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Each fragment receives its own position as its argument.
                return MoPagerChildFragmentRecommend.newInstance(position);
            case 1:
                return MoPagerChildFragmentNew.newInstance(position);
            // default covers position 2; adding a fourth title without a new case would show a
            // second meet page.
            default:
                return MoPagerChildFragmentMeet.newInstance(position);
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the array directly, so a position outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        return TITLES[position];
    }
}
