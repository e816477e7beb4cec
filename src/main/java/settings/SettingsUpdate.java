package settings;

import java.util.EventObject;

/**
 * Tells listeners that the settings given as source have changed.
 */
public class SettingsUpdate extends EventObject {

	public SettingsUpdate(Object source) {
		super(source);
	}
}
