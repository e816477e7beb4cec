package ui;

/**
 * Label of a connection's encoder mode in its description text: 2 is the Tight encoder that the connection
 * dialog's check box selects, 0 the default (not labelled).
 */
public final class EncoderModeLabels {

    private EncoderModeLabels() {
    }

    public static String getLabel(int mode) {
        return mode == 2 ? "Tight" : "mode " + mode;
    }
}
