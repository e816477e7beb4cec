package app.filetransfer.res;

/**
 * These fields are public static non-final ints, so they cannot be switch case labels, and any
 * assignment is seen by all later readers. Values rise through the groups in this order: lower,
 * Upper, lower0, Upper0, lower1. Each group rises with its letter, so no two fields share a value.
 */
public abstract class StringIds 
{
	/**
	 * The Upper group runs from 2131886198 to 2131886254. It starts one past stringLowerZ,
	 * 2131886197.
	 */
	public static int stringUpperA = 2131886198;
	/**
	 * The Upper0 group runs from 2131886420 to 2131886499. It ends one below stringLowerA1,
	 * 2131886500.
	 */
	public static int stringUpperA0 = 2131886420;
	public static int stringUpperB = 2131886199;
	public static int stringUpperB0 = 2131886421;
	public static int stringUpperC = 2131886200;
	public static int stringUpperC0 = 2131886422;
	public static int stringUpperD = 2131886201;
	public static int stringUpperD0 = 2131886425;
	public static int stringUpperE = 2131886202;
	public static int stringUpperE0 = 2131886429;
	public static int stringUpperF = 2131886203;
	public static int stringUpperF0 = 2131886436;
	public static int stringUpperG = 2131886204;
	public static int stringUpperG0 = 2131886438;
	public static int stringUpperH = 2131886205;
	public static int stringUpperH0 = 2131886441;
	public static int stringUpperI = 2131886206;
	public static int stringUpperI0 = 2131886448;
	public static int stringUpperJ = 2131886207;
	public static int stringUpperJ0 = 2131886449;
	public static int stringUpperK = 2131886208;
	public static int stringUpperK0 = 2131886454;
	public static int stringUpperL = 2131886209;
	public static int stringUpperL0 = 2131886455;
	public static int stringUpperM = 2131886210;
	public static int stringUpperM0 = 2131886456;
	public static int stringUpperN = 2131886212;
	public static int stringUpperN0 = 2131886457;
	public static int stringUpperO = 2131886214;
	public static int stringUpperO0 = 2131886458;
	public static int stringUpperP = 2131886215;
	public static int stringUpperP0 = 2131886459;
	public static int stringUpperQ = 2131886216;
	public static int stringUpperQ0 = 2131886460;
	public static int stringUpperR = 2131886217;
	public static int stringUpperR0 = 2131886469;
	public static int stringUpperS = 2131886218;
	public static int stringUpperS0 = 2131886481;
	public static int stringUpperT = 2131886220;
	public static int stringUpperT0 = 2131886483;
	public static int stringUpperU = 2131886223;
	public static int stringUpperU0 = 2131886488;
	public static int stringUpperV = 2131886224;
	public static int stringUpperV0 = 2131886489;
	public static int stringUpperW = 2131886228;
	public static int stringUpperW0 = 2131886493;
	public static int stringUpperX = 2131886230;
	public static int stringUpperX0 = 2131886494;
	public static int stringUpperY = 2131886253;
	public static int stringUpperY0 = 2131886495;
	public static int stringUpperZ = 2131886254;
	public static int stringUpperZ0 = 2131886499;
	/**
	 * The lower group without suffix holds the smallest values here, 2131886111 to 2131886197.
	 */
	public static int stringLowerA = 2131886111;
	/**
	 * The lower0 group runs from 2131886258 through Z0 at 2131886418. It has Y0 and Z0, unlike
	 * lower1.
	 */
	public static int stringLowerA0 = 2131886258;
	/**
	 * The lower1 group stops at X1. It runs from 2131886500 to 2131886546, the largest value in
	 * this class.
	 */
	public static int stringLowerA1 = 2131886500;
	public static int stringLowerB = 2131886115;
	public static int stringLowerB0 = 2131886259;
	public static int stringLowerB1 = 2131886512;
	public static int stringLowerC = 2131886118;
	public static int stringLowerC0 = 2131886260;
	public static int stringLowerC1 = 2131886513;
	public static int stringLowerD = 2131886119;
	public static int stringLowerD0 = 2131886261;
	public static int stringLowerD1 = 2131886515;
	public static int stringLowerE = 2131886120;
	public static int stringLowerE0 = 2131886262;
	public static int stringLowerE1 = 2131886517;
	public static int stringLowerF = 2131886121;
	public static int stringLowerF0 = 2131886263;
	public static int stringLowerF1 = 2131886518;
	public static int stringLowerG = 2131886168;
	public static int stringLowerG0 = 2131886264;
	public static int stringLowerG1 = 2131886519;
	public static int stringLowerH = 2131886169;
	public static int stringLowerH0 = 2131886272;
	public static int stringLowerH1 = 2131886520;
	public static int stringLowerI = 2131886170;
	public static int stringLowerI0 = 2131886275;
	public static int stringLowerI1 = 2131886521;
	public static int stringLowerJ = 2131886171;
	public static int stringLowerJ0 = 2131886276;
	public static int stringLowerJ1 = 2131886522;
	public static int stringLowerK = 2131886172;
	public static int stringLowerK0 = 2131886278;
	public static int stringLowerK1 = 2131886523;
	public static int stringLowerL = 2131886173;
	public static int stringLowerL0 = 2131886279;
	public static int stringLowerL1 = 2131886525;
	public static int stringLowerM = 2131886174;
	public static int stringLowerM0 = 2131886280;
	public static int stringLowerM1 = 2131886526;
	public static int stringLowerN = 2131886177;
	public static int stringLowerN0 = 2131886281;
	public static int stringLowerN1 = 2131886529;
	public static int stringLowerO = 2131886182;
	public static int stringLowerO0 = 2131886282;
	public static int stringLowerO1 = 2131886530;
	public static int stringLowerP = 2131886184;
	public static int stringLowerP0 = 2131886285;
	public static int stringLowerP1 = 2131886531;
	public static int stringLowerQ = 2131886185;
	public static int stringLowerQ0 = 2131886286;
	public static int stringLowerQ1 = 2131886536;
	public static int stringLowerR = 2131886186;
	public static int stringLowerR0 = 2131886290;
	public static int stringLowerR1 = 2131886537;
	public static int stringLowerS = 2131886187;
	public static int stringLowerS0 = 2131886295;
	public static int stringLowerS1 = 2131886539;
	public static int stringLowerT = 2131886190;
	public static int stringLowerT0 = 2131886296;
	public static int stringLowerT1 = 2131886541;
	public static int stringLowerU = 2131886192;
	public static int stringLowerU0 = 2131886314;
	public static int stringLowerU1 = 2131886542;
	public static int stringLowerV = 2131886193;
	public static int stringLowerV0 = 2131886337;
	public static int stringLowerV1 = 2131886543;
	public static int stringLowerW = 2131886194;
	public static int stringLowerW0 = 2131886338;
	public static int stringLowerW1 = 2131886545;
	public static int stringLowerX = 2131886195;
	public static int stringLowerX0 = 2131886341;
	public static int stringLowerX1 = 2131886546;
	public static int stringLowerY = 2131886196;
	public static int stringLowerY0 = 2131886412;
	public static int stringLowerZ = 2131886197;
	public static int stringLowerZ0 = 2131886418;
}
