package app.filetransfer.res;

/**
 * Each field is a public static non-final int with no synchronization. Code that switches on these
 * values must use if-chains rather than case labels. A write from one thread is not guaranteed
 * visible to another without outside ordering. The declaration order interleaves suffixes (A, A0,
 * A1, A2, B...), but the value order goes by group: lower, Upper, lower0, Upper0, lower1, Upper1,
 * lower2, Upper2, lower3. Each group rises with its letter and starts above the previous group's
 * end, so all 228 values are distinct.
 */
public abstract class ViewIds 
{
	/**
	 * The Upper group without suffix runs from 2131296403 to 2131296498. It starts one past
	 * viewLowerZ, 2131296402.
	 */
	public static int viewUpperA = 2131296403;
	/**
	 * The Upper0 group runs from 2131296531 to 2131296587. It starts one past viewLowerZ0,
	 * 2131296530.
	 */
	public static int viewUpperA0 = 2131296531;
	/**
	 * The Upper1 group runs from 2131296715 to 2131296806. The next value, viewLowerA2, is
	 * 2131296807, one higher.
	 */
	public static int viewUpperA1 = 2131296715;
	/**
	 * The Upper2 group runs from 2131296867 to 2131296965. It sits between viewLowerZ2,
	 * 2131296864, and viewLowerA3, 2131296973.
	 */
	public static int viewUpperA2 = 2131296867;
	public static int viewUpperB = 2131296411;
	public static int viewUpperB0 = 2131296536;
	public static int viewUpperB1 = 2131296730;
	public static int viewUpperB2 = 2131296868;
	public static int viewUpperC = 2131296413;
	public static int viewUpperC0 = 2131296537;
	public static int viewUpperC1 = 2131296734;
	public static int viewUpperC2 = 2131296869;
	public static int viewUpperD = 2131296416;
	public static int viewUpperD0 = 2131296543;
	public static int viewUpperD1 = 2131296735;
	public static int viewUpperD2 = 2131296871;
	public static int viewUpperE = 2131296417;
	public static int viewUpperE0 = 2131296544;
	public static int viewUpperE1 = 2131296743;
	public static int viewUpperE2 = 2131296872;
	public static int viewUpperF = 2131296418;
	public static int viewUpperF0 = 2131296545;
	public static int viewUpperF1 = 2131296744;
	public static int viewUpperF2 = 2131296873;
	public static int viewUpperG = 2131296424;
	public static int viewUpperG0 = 2131296546;
	public static int viewUpperG1 = 2131296745;
	public static int viewUpperG2 = 2131296874;
	public static int viewUpperH = 2131296430;
	public static int viewUpperH0 = 2131296552;
	public static int viewUpperH1 = 2131296746;
	public static int viewUpperH2 = 2131296877;
	public static int viewUpperI = 2131296431;
	public static int viewUpperI0 = 2131296555;
	public static int viewUpperI1 = 2131296748;
	public static int viewUpperI2 = 2131296882;
	public static int viewUpperJ = 2131296433;
	public static int viewUpperJ0 = 2131296558;
	public static int viewUpperJ1 = 2131296766;
	public static int viewUpperJ2 = 2131296885;
	public static int viewUpperK = 2131296439;
	public static int viewUpperK0 = 2131296559;
	public static int viewUpperK1 = 2131296771;
	public static int viewUpperK2 = 2131296893;
	public static int viewUpperL = 2131296440;
	public static int viewUpperL0 = 2131296566;
	public static int viewUpperL1 = 2131296772;
	public static int viewUpperL2 = 2131296896;
	public static int viewUpperM = 2131296445;
	public static int viewUpperM0 = 2131296568;
	public static int viewUpperM1 = 2131296778;
	public static int viewUpperM2 = 2131296897;
	public static int viewUpperN = 2131296446;
	public static int viewUpperN0 = 2131296569;
	public static int viewUpperN1 = 2131296779;
	public static int viewUpperN2 = 2131296908;
	public static int viewUpperO = 2131296447;
	public static int viewUpperO0 = 2131296570;
	public static int viewUpperO1 = 2131296780;
	public static int viewUpperO2 = 2131296909;
	public static int viewUpperP = 2131296449;
	public static int viewUpperP0 = 2131296571;
	public static int viewUpperP1 = 2131296781;
	public static int viewUpperP2 = 2131296910;
	public static int viewUpperQ = 2131296456;
	public static int viewUpperQ0 = 2131296572;
	public static int viewUpperQ1 = 2131296783;
	public static int viewUpperQ2 = 2131296911;
	public static int viewUpperR = 2131296457;
	public static int viewUpperR0 = 2131296574;
	public static int viewUpperR1 = 2131296788;
	public static int viewUpperR2 = 2131296912;
	public static int viewUpperS = 2131296459;
	public static int viewUpperS0 = 2131296575;
	public static int viewUpperS1 = 2131296789;
	public static int viewUpperS2 = 2131296913;
	public static int viewUpperT = 2131296460;
	public static int viewUpperT0 = 2131296578;
	public static int viewUpperT1 = 2131296790;
	public static int viewUpperT2 = 2131296920;
	public static int viewUpperU = 2131296469;
	public static int viewUpperU0 = 2131296579;
	public static int viewUpperU1 = 2131296794;
	public static int viewUpperU2 = 2131296929;
	public static int viewUpperV = 2131296470;
	public static int viewUpperV0 = 2131296580;
	public static int viewUpperV1 = 2131296800;
	public static int viewUpperV2 = 2131296931;
	public static int viewUpperW = 2131296485;
	public static int viewUpperW0 = 2131296581;
	public static int viewUpperW1 = 2131296801;
	public static int viewUpperW2 = 2131296932;
	public static int viewUpperX = 2131296490;
	public static int viewUpperX0 = 2131296582;
	public static int viewUpperX1 = 2131296804;
	public static int viewUpperX2 = 2131296933;
	public static int viewUpperY = 2131296493;
	public static int viewUpperY0 = 2131296583;
	public static int viewUpperY1 = 2131296805;
	public static int viewUpperY2 = 2131296963;
	public static int viewUpperZ = 2131296498;
	public static int viewUpperZ0 = 2131296587;
	public static int viewUpperZ1 = 2131296806;
	public static int viewUpperZ2 = 2131296965;
	/**
	 * The lower group without suffix holds the smallest values in this class, 2131296263 to
	 * 2131296402.
	 */
	public static int viewLowerA = 2131296263;
	/**
	 * The lower0 group runs from 2131296502 to 2131296530, above viewUpperZ at 2131296498.
	 */
	public static int viewLowerA0 = 2131296502;
	/**
	 * The lower1 group runs from 2131296590 to 2131296691, above viewUpperZ0 at 2131296587.
	 */
	public static int viewLowerA1 = 2131296590;
	/**
	 * The lower2 group runs from 2131296807 to 2131296864. It starts right after viewUpperZ1,
	 * 2131296806.
	 */
	public static int viewLowerA2 = 2131296807;
	/**
	 * The lower3 group has only A3 through T3, twenty fields. It holds the largest values in this
	 * class, 2131296973 to 2131297032.
	 */
	public static int viewLowerA3 = 2131296973;
	public static int viewLowerB = 2131296271;
	public static int viewLowerB0 = 2131296505;
	public static int viewLowerB1 = 2131296591;
	public static int viewLowerB2 = 2131296808;
	public static int viewLowerB3 = 2131296974;
	public static int viewLowerC = 2131296272;
	public static int viewLowerC0 = 2131296506;
	public static int viewLowerC1 = 2131296592;
	public static int viewLowerC2 = 2131296809;
	public static int viewLowerC3 = 2131296975;
	public static int viewLowerD = 2131296274;
	public static int viewLowerD0 = 2131296507;
	public static int viewLowerD1 = 2131296599;
	public static int viewLowerD2 = 2131296810;
	public static int viewLowerD3 = 2131296977;
	public static int viewLowerE = 2131296339;
	public static int viewLowerE0 = 2131296508;
	public static int viewLowerE1 = 2131296602;
	public static int viewLowerE2 = 2131296814;
	public static int viewLowerE3 = 2131296978;
	public static int viewLowerF = 2131296362;
	public static int viewLowerF0 = 2131296509;
	public static int viewLowerF1 = 2131296607;
	public static int viewLowerF2 = 2131296818;
	public static int viewLowerF3 = 2131296979;
	public static int viewLowerG = 2131296363;
	public static int viewLowerG0 = 2131296510;
	public static int viewLowerG1 = 2131296608;
	public static int viewLowerG2 = 2131296821;
	public static int viewLowerG3 = 2131296993;
	public static int viewLowerH = 2131296364;
	public static int viewLowerH0 = 2131296511;
	public static int viewLowerH1 = 2131296612;
	public static int viewLowerH2 = 2131296822;
	public static int viewLowerH3 = 2131296994;
	public static int viewLowerI = 2131296368;
	public static int viewLowerI0 = 2131296512;
	public static int viewLowerI1 = 2131296613;
	public static int viewLowerI2 = 2131296824;
	public static int viewLowerI3 = 2131296995;
	public static int viewLowerJ = 2131296369;
	public static int viewLowerJ0 = 2131296513;
	public static int viewLowerJ1 = 2131296614;
	public static int viewLowerJ2 = 2131296826;
	public static int viewLowerJ3 = 2131296996;
	public static int viewLowerK = 2131296374;
	public static int viewLowerK0 = 2131296514;
	public static int viewLowerK1 = 2131296615;
	public static int viewLowerK2 = 2131296827;
	public static int viewLowerK3 = 2131296997;
	public static int viewLowerL = 2131296375;
	public static int viewLowerL0 = 2131296515;
	public static int viewLowerL1 = 2131296616;
	public static int viewLowerL2 = 2131296829;
	public static int viewLowerL3 = 2131297001;
	public static int viewLowerM = 2131296377;
	public static int viewLowerM0 = 2131296516;
	public static int viewLowerM1 = 2131296621;
	public static int viewLowerM2 = 2131296830;
	public static int viewLowerM3 = 2131297002;
	public static int viewLowerN = 2131296378;
	public static int viewLowerN0 = 2131296517;
	public static int viewLowerN1 = 2131296622;
	public static int viewLowerN2 = 2131296831;
	public static int viewLowerN3 = 2131297003;
	public static int viewLowerO = 2131296379;
	public static int viewLowerO0 = 2131296518;
	public static int viewLowerO1 = 2131296623;
	public static int viewLowerO2 = 2131296837;
	public static int viewLowerO3 = 2131297005;
	public static int viewLowerP = 2131296380;
	public static int viewLowerP0 = 2131296519;
	public static int viewLowerP1 = 2131296624;
	public static int viewLowerP2 = 2131296838;
	public static int viewLowerP3 = 2131297009;
	public static int viewLowerQ = 2131296381;
	public static int viewLowerQ0 = 2131296520;
	public static int viewLowerQ1 = 2131296628;
	public static int viewLowerQ2 = 2131296839;
	public static int viewLowerQ3 = 2131297011;
	public static int viewLowerR = 2131296382;
	public static int viewLowerR0 = 2131296521;
	public static int viewLowerR1 = 2131296632;
	public static int viewLowerR2 = 2131296844;
	public static int viewLowerR3 = 2131297012;
	public static int viewLowerS = 2131296383;
	public static int viewLowerS0 = 2131296522;
	public static int viewLowerS1 = 2131296644;
	public static int viewLowerS2 = 2131296846;
	public static int viewLowerS3 = 2131297023;
	public static int viewLowerT = 2131296384;
	public static int viewLowerT0 = 2131296523;
	public static int viewLowerT1 = 2131296645;
	public static int viewLowerT2 = 2131296858;
	public static int viewLowerT3 = 2131297032;
	public static int viewLowerU = 2131296386;
	public static int viewLowerU0 = 2131296524;
	public static int viewLowerU1 = 2131296647;
	public static int viewLowerU2 = 2131296859;
	public static int viewLowerV = 2131296388;
	public static int viewLowerV0 = 2131296525;
	public static int viewLowerV1 = 2131296648;
	public static int viewLowerV2 = 2131296860;
	public static int viewLowerW = 2131296389;
	public static int viewLowerW0 = 2131296526;
	public static int viewLowerW1 = 2131296677;
	public static int viewLowerW2 = 2131296861;
	public static int viewLowerX = 2131296390;
	public static int viewLowerX0 = 2131296527;
	public static int viewLowerX1 = 2131296688;
	public static int viewLowerX2 = 2131296862;
	public static int viewLowerY = 2131296399;
	public static int viewLowerY0 = 2131296528;
	public static int viewLowerY1 = 2131296689;
	public static int viewLowerY2 = 2131296863;
	public static int viewLowerZ = 2131296402;
	public static int viewLowerZ0 = 2131296530;
	public static int viewLowerZ1 = 2131296691;
	public static int viewLowerZ2 = 2131296864;
}
