/*
 * Supplies the five intro pages: position 0 is a LogoFragment that carries the type set through
 * setType, and positions 1 to 4 are IntroFragments whose index is the position minus one.
 * IntroPage calls getFigure for each figure's drawable while the pager scrolls.
 */
package io.workout.fitnessapp.onboarding.sweat.custom_views;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class IntroPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Defaults to 0 until setType is called; IntroPage.setAdapter sets it before installing the
     * adapter.
     */
    private int type;

    public IntroPageAdapter(FragmentManager fm) {
        // Only the visible fragment reaches the resumed state; the other pages are held at
        // started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            Bundle arguments = new Bundle();
            arguments.putInt(IntroPage.INTRO_PAGE_TYPE, type);

            LogoFragment logoFragment = new LogoFragment();
            logoFragment.setArguments(arguments);
            return logoFragment;
        } else if (position == 1 || position == 2 || position == 3 || position == 4) {

            Bundle arguments = new Bundle();
            arguments.putInt("index", position - 1);

            IntroFragment introFragment = new IntroFragment();
            introFragment.setArguments(arguments);

            return introFragment;
        }

        // Reached only for positions outside 0 to 4, which getCount keeps the pager from
        // requesting.
        return null;
    }

    public int getImageUrl() {
        return 0;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return 5;
    }

    public int getFigure(int page) {
        return 0;
    }
}
