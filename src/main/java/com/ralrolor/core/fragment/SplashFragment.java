/*
 * Builds a loading screen in code, a spinner above a text, and waits for notifyServiceConnected.
 * The host activity is cast to ConsoleNavigator in onAttach and is asked to open the console. The
 * connected flag lets either order work: if the service connects before a navigator exists, a
 * later onRetry still moves on.
 */
package com.ralrolor.core.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.filetransfer.res.StringIds;
import com.ralrolor.core.LoginActivity;

/**
 * Shown while LoginActivity binds ViewerMainService; once the service is connected it moves on to
 * the console.
 */
public class SplashFragment extends Fragment {
    private ConsoleNavigator navigator;
    private boolean serviceConnected = false;

    public interface ConsoleNavigator {
        void openScreen(LoginActivity.FragmentType fragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement ConsoleNavigator.
        navigator = (ConsoleNavigator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setText(StringIds.loading);
        layout.addView(text);
        return layout;
    }

    public void notifyServiceConnected() {
        // Kept so that navigation can still happen later if no navigator is attached yet.
        serviceConnected = true;
        onRetry();
    }

    /** Moves on to the console if the service is already connected. */
    public void onRetry() {
        // Both conditions are needed: a missing service waits for notifyServiceConnected, and a
        // missing navigator waits for attach plus another onRetry.
        if (serviceConnected && navigator != null) {
            navigator.openScreen(LoginActivity.FragmentType.FRAGMENT_CONSOLE);
        }
    }
}
