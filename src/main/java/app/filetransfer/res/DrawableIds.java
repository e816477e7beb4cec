package app.filetransfer.res;

/**
 * These fields are public static but not final, so they are not compile-time constants. They
 * cannot be switch case labels, and an assignment anywhere changes what every later reader gets.
 */
public abstract class DrawableIds 
{
	/**
	 * Although declared first, the Upper group holds the larger values. drawableUpperA,
	 * 2131165441, is one above transfer_upload, 2131165440, and Upper rises to 2131165576 at P.
	 * No drawable needs these fields.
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
	 * The names go to the values in character-code (alphabetical) order, cursor_off at 2131165324
	 * up to transfer_upload at 2131165440, so no field in this class shares a value with another.
	 */
	public static int cursor_off = 2131165324;
	public static int cursor_on = 2131165350;
	public static int guidePage1 = 2131165351;
	public static int guidePage2 = 2131165352;
	public static int guidePage3 = 2131165363;
	public static int guidePage4 = 2131165364;
	public static int guidePage5 = 2131165367;
	public static int guidePage6 = 2131165368;
	public static int keyboard_off = 2131165373;
	public static int keyboard_on = 2131165408;
	public static int monitor_all = 2131165415;
	public static int monitor_all_selected = 2131165416;
	public static int monitor_first = 2131165422;
	public static int monitor_first_selected = 2131165423;
	public static int monitor_second = 2131165424;
	public static int monitor_second_selected = 2131165425;
	public static int mouse_tool_off = 2131165426;
	public static int mouse_tool_on = 2131165427;
	public static int page_dot = 2131165428;
	public static int page_dot_selected = 2131165429;
	public static int screen_fix_off = 2131165430;
	public static int screen_fix_on = 2131165431;
	public static int tab_mobile = 2131165437;
	public static int tab_pc = 2131165438;
	public static int transfer_download = 2131165439;
	public static int transfer_upload = 2131165440;
}
