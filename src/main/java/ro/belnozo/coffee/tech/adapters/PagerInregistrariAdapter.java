/*
 * Supplies a pager with four tab fragments by position: 0 TabFragmentOperatiuniMentenanta, 1
 * TabFragmentFiscaleMentenanta, 2 TabFragmentContoare, 3 TabFragmentSelectii. Each is built new on
 * request and given the one argument Bundle passed to the constructor. getCount returns the
 * caller's tab count.
 */
package ro.belnozo.coffee.tech.adapters;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ro.belnozo.coffee.tech.fragments.TabFragmentContoare;
import ro.belnozo.coffee.tech.fragments.TabFragmentFiscaleMentenanta;
import ro.belnozo.coffee.tech.fragments.TabFragmentOperatiuniMentenanta;
import ro.belnozo.coffee.tech.fragments.TabFragmentSelectii;

public class PagerInregistrariAdapter extends FragmentStatePagerAdapter {

    /**
     * Returned by getCount. With a value above 4 the pager requests positions that reach the null
     * default.
     */
    int numOfTabs;
    private Bundle fragmentBundle;

    public PagerInregistrariAdapter(FragmentManager fm, int numOfTabs, Bundle fragmentBundle) {
        super(fm);
        this.numOfTabs = numOfTabs;
        this.fragmentBundle = fragmentBundle;

        Log.d("pgAdapter", "in pager adapter constructor");
    }

    @Override
    public Fragment getItem (int position) {
        switch (position) {
            case 0:
                TabFragmentOperatiuniMentenanta tabMentenante = new TabFragmentOperatiuniMentenanta();
                // The same Bundle object is set as arguments on all four tabs.
                tabMentenante.setArguments(fragmentBundle);
                return tabMentenante;
            case 1:
                TabFragmentFiscaleMentenanta tabFiscal = new TabFragmentFiscaleMentenanta();
                tabFiscal.setArguments(fragmentBundle);
                return tabFiscal;

            case 2:
                TabFragmentContoare tabContoare = new TabFragmentContoare();
                tabContoare.setArguments(fragmentBundle);
                return tabContoare;

            case 3:
                TabFragmentSelectii tabProduse = new TabFragmentSelectii();
                tabProduse.setArguments(fragmentBundle);
                return tabProduse;

            // Positions outside 0 to 3 give no fragment.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
