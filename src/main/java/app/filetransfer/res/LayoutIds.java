/*
 * Holds integer layout ids as static fields with no methods, so callers look up a layout's id by
 * field name.
 */
package app.filetransfer.res;

/**
 * The names go to the values in character-code (alphabetical) order, activityLogin at 2131492892
 * up to tryProDialog at 2131493012. The fields no layout needs keep their placeholder names. Every
 * value is distinct.
 */
public abstract class LayoutIds 
{
	/**
	 * Though declared first, the Upper group holds the highest values, 2131493018 to 2131493030,
	 * above every named layout; some values in that range, such as 2131493020, belong to no field
	 * here.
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
	/**
	 * The named group comes after Upper in the source but starts lowest.
	 */
	public static int activityLogin = 2131492892;
	public static int activity_desktop = 2131492893;
	public static int activity_file_list_pc = 2131492894;
	public static int activity_file_transfer = 2131492895;
	public static int connectionDialog = 2131492898;
	public static int fileListActivity = 2131492899;
	public static int fileListFragment = 2131492915;
	public static int fileListItem = 2131492916;
	public static int file_exists_dialog = 2131492920;
	public static int file_progress = 2131492922;
	public static int fragment_console = 2131492924;
	public static int guide_page = 2131492925;
	public static int help = 2131492928;
	public static int optionDropdownItem = 2131492929;
	public static int passwordPromptDialog = 2131492930;
	/**
	 * Here the values jump from 2131492930 to 2131492984, a gap of 54.
	 */
	public static int portPromptDialog = 2131492984;
	public static int sale = 2131493000;
	public static int saleFirstTime = 2131493003;
	public static int settingsChoiceDialog = 2131493005;
	public static int settingsDialog = 2131493006;
	public static int sshProDialog = 2131493008;
	public static int tab_indicator = 2131493009;
	public static int thankYou = 2131493011;
	public static int tryProDialog = 2131493012;
	/**
	 * The two Lower fields, 2131493013 and 2131493017, sit between tryProDialog at 2131493012 and
	 * layoutUpperA at 2131493018.
	 */
	public static int layoutLowerY = 2131493013;
	public static int layoutLowerZ = 2131493017;
}
