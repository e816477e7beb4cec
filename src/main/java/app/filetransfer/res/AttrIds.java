package app.filetransfer.res;

/**
 * Values rise with the letter: 2130772000, 2130772001, then 2130772018, so all three differ.
 */
public abstract class AttrIds 
{
	public static int attrLowerA = 2130772000;
	public static int attrLowerB = 2130772001;
	public static int attrLowerC = 2130772018;
}
