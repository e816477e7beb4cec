package app.filetransfer.res;

/**
 * Lower values run from 2131492892 to 2131493017 and Upper values from 2131493018 to 2131493030.
 * Both rise with the letter, and Upper starts one past layoutLowerZ, so every value is distinct.
 */
public abstract class LayoutIds 
{
	/**
	 * These fields are not final, so they are not constants. Reassigning one changes it for every
	 * reader, and none can be a switch case label.
	 */
	public static int layoutUpperA = 2131493018;
	public static int layoutUpperB = 2131493019;
	public static int layoutUpperC = 2131493021;
	public static int layoutUpperD = 2131493024;
	public static int layoutUpperE = 2131493025;
	public static int layoutUpperF = 2131493026;
	public static int layoutUpperG = 2131493027;
	public static int layoutUpperH = 2131493029;
	public static int layoutUpperI = 2131493030;
	public static int layoutLowerA = 2131492892;
	public static int layoutLowerB = 2131492893;
	public static int layoutLowerC = 2131492894;
	public static int layoutLowerD = 2131492895;
	public static int layoutLowerE = 2131492898;
	public static int layoutLowerF = 2131492899;
	public static int layoutLowerG = 2131492915;
	public static int layoutLowerH = 2131492916;
	public static int layoutLowerI = 2131492920;
	public static int layoutLowerJ = 2131492922;
	public static int layoutLowerK = 2131492924;
	public static int layoutLowerL = 2131492925;
	public static int layoutLowerM = 2131492928;
	public static int layoutLowerN = 2131492929;
	public static int layoutLowerO = 2131492930;
	public static int layoutLowerP = 2131492984;
	public static int layoutLowerQ = 2131493000;
	public static int layoutLowerR = 2131493003;
	public static int layoutLowerS = 2131493005;
	public static int layoutLowerT = 2131493006;
	public static int layoutLowerU = 2131493008;
	public static int layoutLowerV = 2131493009;
	public static int layoutLowerW = 2131493011;
	public static int layoutLowerX = 2131493012;
	public static int layoutLowerY = 2131493013;
	public static int layoutLowerZ = 2131493017;
}
