/*
 * Builds one onboarding page that shows an icon, a header and a body text chosen by an integer
 * index. The index comes from the "index" argument on first creation and from the saved
 * "intro_index" entry after recreation, so a restored fragment keeps the same content. Each of
 * indices 0, 1 and 2 sets a fixed header, drawable and text.
 */
package io.workout.fitnessapp.onboarding.sweat.custom_views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import io.workout.fitnessapp.R;

public class IntroFragment extends Fragment {

    /**
     * Which content set to show; it is set in onCreate, before onCreateView reads it.
     */
    private int index;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Saved state takes priority over the arguments and falls back to 0 if the key is
            // absent.
            index = savedInstanceState.getInt("intro_index", 0);
        } else {
            // IntroPageAdapter puts its position minus one here, so adapter positions 1 to 4
            // arrive as 0 to 3.
            index = getArguments().getInt("index");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under a different key from the argument, matching the read in onCreate.
        outState.putInt("intro_index", index);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sw_fragment_intro, container, false);

        AppCompatImageView iconIV = view.findViewById(R.id.intro_icon);
        TextView headerTV = view.findViewById(R.id.intro_header_text);
        TextView contentTV = view.findViewById(R.id.intro_content);

        // Any index other than 0, 1 or 2, such as 3 from adapter position 4, matches no branch and
        // leaves the inflated layout's own defaults.
        if (index == 0) {
            headerTV.setText("Community");
            iconIV.setImageResource(R.drawable.sw_community_icon);
            contentTV.setText("The largest female fitness community with over 15,000,000 women worldwide!");
        } else if (index == 1) {
            headerTV.setText("Workouts");
            iconIV.setImageResource(R.drawable.sw_workouts_icon);
            contentTV.setText("Resistance, cardio and recovery workouts. Anytime, anywhere.");
        } else if (index == 2) {
            headerTV.setText("Food");
            iconIV.setImageResource(R.drawable.sw_food_icon);
            contentTV.setText("Amazing meal plans with weekly shopping lists and alternative options!");
        }
        return view;
    }
}
