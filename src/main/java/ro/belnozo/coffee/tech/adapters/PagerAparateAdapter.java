/*
 * Supplies a pager with three tab fragments by position, each built new and given the same
 * argument Bundle. getCount returns whatever tab count the caller passed, while getItem builds
 * fragments only for positions 0, 1 and 2.
 */
package ro.belnozo.coffee.tech.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ro.belnozo.coffee.tech.fragments.TabFragmentAparateLocatii;
import ro.belnozo.coffee.tech.fragments.TabFragmentMentenanteAzi;
import ro.belnozo.coffee.tech.fragments.TabFragmentMentenanteServer;

public class PagerAparateAdapter extends FragmentStatePagerAdapter {

    /**
     * Returned by getCount. The pager asks for positions 0 to numOfTabs - 1, so a value above 3
     * reaches the null default.
     */
    int numOfTabs;
    private Bundle fragmentBundle;

    public PagerAparateAdapter(FragmentManager fm, int numOfTabs, Bundle fragmentBundle) {
        super(fm);
        this.numOfTabs = numOfTabs;
        this.fragmentBundle = fragmentBundle;
    }

    @Override
    public Fragment getItem (int position) {
        switch (position) {
            case 0:
                TabFragmentMentenanteAzi tabFragmentMentenanteAzi = new TabFragmentMentenanteAzi();
                // Every tab receives the same Bundle object as its arguments.
                tabFragmentMentenanteAzi.setArguments(fragmentBundle);
                return tabFragmentMentenanteAzi;
            case 1:
                TabFragmentAparateLocatii tabFragmentAparateLocatii = new TabFragmentAparateLocatii();
                tabFragmentAparateLocatii.setArguments(fragmentBundle);
                return tabFragmentAparateLocatii;

            case 2:
                TabFragmentMentenanteServer tabFragmentMentenanteServer = new TabFragmentMentenanteServer();
                tabFragmentMentenanteServer.setArguments(fragmentBundle);
                return tabFragmentMentenanteServer;

            // Positions outside 0 to 2 give no fragment.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
