package com.obmetra.vinci_android;

import android.os.Bundle;

import com.obmetra.vinci_android.fragment.AdresseDetailsFragment;
import com.obmetra.vinci_android.fragment.AdresseListeFragment;
import com.obmetra.vinci_android.response.v2.AdresseV2;

import fr.comiteo.cngshop.R;

/**
 * Address book: the list of addresses, and the form to create or edit one. The form goes back to
 * the list, which then loads the addresses again.
 */
public class AdresseActivity extends CustomMenuActivity implements AdresseListeFragment.AdresseListeInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adresse);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flAdresse, AdresseListeFragment.newInstance())
                    .commit();
        }
    }

    private void showDetails(AdresseV2 adresse, Boolean creating) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flAdresse, AdresseDetailsFragment.newInstance(adresse, creating))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onAdresseClicked(AdresseV2 adresse) {
        showDetails(adresse, false);
    }

    @Override
    public void onAddAdresse() {
        showDetails(null, true);
    }
}
