/*
 * First intro page: inflates its layout, wires its button to leave for login and sets up the
 * call-us text. Leaving records that the intro was seen, and SplashScreenPresenter reads that
 * record on later launches to skip these pages.
 */
package com.belsalor.doubtclearingapp.splashscreen.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CallUsFeature;
import com.belsalor.doubtclearingapp.login.LoginActivity;
import com.belsalor.doubtclearingapp.util.SharedPreference;

public class SplashOneFragment extends Fragment {

    public SplashOneFragment() {
        // Required empty public constructor
    }

    public static SplashOneFragment newInstance() {
        return new SplashOneFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_splash_one, container, false);
        Button button = view.findViewById(R.id.button);
        TextView callUsText = view.findViewById(R.id.textViewCallUs);
        button.setOnClickListener(view1 -> moveToLogin());

        // The call-us helper is bound to the host activity and this page's text view before the
        // view is handed back to the pager.
        new CallUsFeature(getActivity(), callUsText).initialize();
        return view;
    }

    private void moveToLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
        // The flag is written after finish(), which only schedules the activity's end, so the
        // write still runs. All three pages store the same value, so pressing any of their buttons
        // ends the intro for later launches.
        new SharedPreference(getActivity()).set(SharedPreference.FIRST_TIME_APP, "NO");
    }
}
