package app.filetransfer.res;

/**
 * These fields are public static but not final, so they are not compile-time constants. They
 * cannot be switch case labels, and an assignment anywhere changes what every later reader gets.
 */
public abstract class DrawableIds 
{
	/**
	 * Although declared first, the Upper group holds the larger values. drawableUpperA,
	 * 2131165441, is one above drawableLowerZ, 2131165440, and Upper rises to 2131165576 at P.
	 */
	public static int drawableUpperA = 2131165441;
	public static int drawableUpperB = 2131165442;
	public static int drawableUpperC = 2131165447;
	public static int drawableUpperD = 2131165448;
	public static int drawableUpperE = 2131165449;
	public static int drawableUpperF = 2131165468;
	public static int drawableUpperG = 2131165469;
	public static int drawableUpperH = 2131165471;
	public static int drawableUpperI = 2131165492;
	public static int drawableUpperJ = 2131165493;
	public static int drawableUpperK = 2131165494;
	public static int drawableUpperL = 2131165495;
	public static int drawableUpperM = 2131165496;
	public static int drawableUpperN = 2131165497;
	public static int drawableUpperO = 2131165575;
	public static int drawableUpperP = 2131165576;
	/**
	 * Lower values rise from a to z, 2131165324 up to 2131165440, so no field in this class shares
	 * a value with another.
	 */
	public static int drawableLowerA = 2131165324;
	public static int drawableLowerB = 2131165350;
	public static int drawableLowerC = 2131165351;
	public static int drawableLowerD = 2131165352;
	public static int drawableLowerE = 2131165363;
	public static int drawableLowerF = 2131165364;
	public static int drawableLowerG = 2131165367;
	public static int drawableLowerH = 2131165368;
	public static int drawableLowerI = 2131165373;
	public static int drawableLowerJ = 2131165408;
	public static int drawableLowerK = 2131165415;
	public static int drawableLowerL = 2131165416;
	public static int drawableLowerM = 2131165422;
	public static int drawableLowerN = 2131165423;
	public static int drawableLowerO = 2131165424;
	public static int drawableLowerP = 2131165425;
	public static int drawableLowerQ = 2131165426;
	public static int drawableLowerR = 2131165427;
	public static int drawableLowerS = 2131165428;
	public static int drawableLowerT = 2131165429;
	public static int drawableLowerU = 2131165430;
	public static int drawableLowerV = 2131165431;
	public static int drawableLowerW = 2131165437;
	public static int drawableLowerX = 2131165438;
	public static int drawableLowerY = 2131165439;
	public static int drawableLowerZ = 2131165440;
}
