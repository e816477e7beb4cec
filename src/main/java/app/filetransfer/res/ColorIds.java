package app.filetransfer.res;

/**
 * The two values differ by 943: 2131035110 minus 2131034167.
 */
public abstract class DimenIds 
{
	public static int navigationBarColor = 2131034167;
	public static int statusBarColor = 2131035110;
}
