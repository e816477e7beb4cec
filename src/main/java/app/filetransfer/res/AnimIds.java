package app.filetransfer.res;

/**
 * Anim ids (type byte 0x01).
 */
public abstract class AnimIds 
{
	public static int fab_close = 2130772000;
	public static int fab_open = 2130772001;
	public static int keyboardButtonAnim = 2130772018;
}
