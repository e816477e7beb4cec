package app.filetransfer.res;

/**
 * Colour ids (type byte 0x05).
 */
public abstract class ColorIds 
{
	public static int navigationBarColor = 2131034167;
	public static int statusBarColor = 2131035110;
}
