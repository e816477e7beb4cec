/*
 * A Spinner that, on setSelection, first passes the position to its adapter, which must be an
 * OptionAdapter or the cast throws, and then lets the base Spinner select it.
 */
package com.ralrolor.core.ui.spinners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import app.ui.OptionAdapter;

public class CustomSpinner extends Spinner {

	public CustomSpinner(Context context, AttributeSet set) {
		super(context, set);
	}

	@Override
	public void setSelection(int position) {
		OptionAdapter customAdapter = (OptionAdapter) getAdapter();
		customAdapter.setSelectedIndex(position);

		super.setSelection(position);
	}

}
