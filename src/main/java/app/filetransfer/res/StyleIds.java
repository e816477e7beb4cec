package app.filetransfer.res;

/**
 * There is a single field. 2131951914 is below Integer.MAX_VALUE, 2147483647, so it is a positive
 * int.
 */
public abstract class RawIds 
{
	public static int popup_dialog = 2131951914;
}
