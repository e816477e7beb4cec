/*
 * Lists ConnectionSettings through an ArrayAdapter, replacing each row's default text with the
 * connection's name and description on two lines.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.connection.ConnectionSettings;

/**
 * Rows of the saved connection list: each shows the connection's name and description.
 */
public class ConnectionAdapter extends ArrayAdapter<ConnectionSettings> {

	@SuppressWarnings("unchecked")
	public ConnectionAdapter(Context context, int resource, ArrayList connections) {
		super(context, resource, connections);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because ArrayAdapter given only a resource id requires that layout to be
		// a TextView.
		TextView row = (TextView) super.getView(position, convertView, parent);
		ConnectionSettings connection = getItem(position);
		row.setText(connection.getName() + "\n" + connection.getDescription());
		return row;
	}
}
