package app.filetransfer.res;

/**
 * Style ids (type byte 0x13): the popup dialog theme.
 */
public abstract class StyleIds 
{
	public static int popup_dialog = 2131951914;
}
