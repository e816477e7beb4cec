package app.filetransfer.res;

/**
 * Anim ids (type byte 0x01). Values rise with the names: 2130772000, 2130772001, then 2130772018,
 * so all three differ.
 */
public abstract class AttrIds 
{
	public static int fab_close = 2130772000;
	public static int fab_open = 2130772001;
	public static int keyboardButtonAnim = 2130772018;
}
