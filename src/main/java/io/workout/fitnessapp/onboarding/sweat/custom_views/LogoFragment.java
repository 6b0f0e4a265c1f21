/*
 * Inflates a fixed logo layout as the first onboarding page; it reads no state, and the empty
 * constructor lets the framework recreate the fragment.
 */
package io.workout.fitnessapp.onboarding.sweat.custom_views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import io.workout.fitnessapp.R;

public class LogoFragment extends Fragment {



    public LogoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sw_fragment_logo_c, container, false);
        return v;
    }
}
