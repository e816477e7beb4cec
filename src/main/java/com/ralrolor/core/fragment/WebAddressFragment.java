/*
 * Builds a settings form in code: a title, a one-line field and an OK button. The field is
 * prefilled from preferences or a default. OK stores the trimmed text and asks the host activity,
 * cast to ConsoleNavigator on attach, to open the console.
 */
package com.ralrolor.core.fragment;

import android.content.Context;
import android.graphics.Color;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.filetransfer.res.StringIds;
import com.ralrolor.core.LoginActivity;

/**
 * Edits the web console's address ("WEB_ADDRESS" in "PREFERENCES_LMM_STORAGE"), which
 * ConsoleFragment loads.
 */
public class WebAddressFragment extends Fragment {
    private ConsoleNavigator navigator;
    private EditText addressField;

    public interface ConsoleNavigator {
        void openScreen(LoginActivity.FragmentType fragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement ConsoleNavigator.
        navigator = (ConsoleNavigator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The file and key names must match wherever the address is read back.
        final SharedPreferences preferences = getContext().getSharedPreferences("PREFERENCES_LMM_STORAGE", Context.MODE_PRIVATE);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(getContext());
        title.setText(StringIds.settingsTitle);
        layout.addView(title);
        addressField = new EditText(getContext());
        addressField.setSingleLine(true);
        // The default is shown only while nothing has been saved.
        addressField.setText(preferences.getString("WEB_ADDRESS", "https://admin.remoteconsole.example"));
        layout.addView(addressField);
        Button saveButton = new Button(getContext());
        saveButton.setText(StringIds.ok);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply updates the in-memory value at once and writes the file in the background,
                // so the console sees the new address immediately.
                preferences.edit().putString("WEB_ADDRESS", addressField.getText().toString().trim()).apply();
                navigateToConsole();
            }
        });
        layout.addView(saveButton);
        return layout;
    }

    public void navigateToConsole() {
        // Depends on onAttach having set the navigator, so it must run only while the fragment is
        // attached.
        navigator.openScreen(LoginActivity.FragmentType.FRAGMENT_CONSOLE);
    }
}
