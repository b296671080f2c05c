/*
 * Holds fixed integer data as named int constants and named int arrays, all reached statically.
 * Each constant is a compile-time constant, so the compiler copies its value into every class that
 * reads it, and those classes keep the old value until rebuilt. Many names share a value, so a
 * number cannot be traced back to one name. Every non-empty array lists its values in strictly
 * ascending order, so no value repeats within an array. Where an array mixes eight-digit and
 * ten-digit values, the eight-digit ones come first.
 */
package resources;

/**
 * Being abstract, it can never be created with new, though a subclass could be, since no private
 * constructor stops that.
 */
public abstract class ResourceIds
{
    /**
     * The suffix-2 constants from resIdA2 to resIdZ2 count up by one from 3 to 28, and resIdLa3
     * continues that run with 29.
     */
    public static final int resIdA = 2;
    /**
     * From resIdA1 through resIdS1, each suffix-1 value is one more than its suffix-2 partner, as
     * resIdA1 = 4 against resIdA2 = 3. Past S that pairing does not hold: resIdU1 is 1 beside
     * resIdU2 = 23.
     */
    public static final int resIdA1 = 4;
    public static final int resIdA2 = 3;
    /**
     * resIdA0 shares the value 1 with resIdH, resIdQ, resIdR0 and others. Java rejects two such
     * names as case labels in one switch, since duplicate case constants do not compile.
     */
    public static final int resIdA0 = 1;
    public static final int resIdB = 3;
    public static final int resIdB1 = 5;
    public static final int resIdB2 = 4;
    /**
     * resIdB0 stands apart at 86, while from resIdC0 the suffix-0 values climb one by one from 116
     * to 126 at resIdM0.
     */
    public static final int resIdB0 = 86;
    /**
     * The bare-letter names count in short runs: resIdA to resIdD take 2 to 5, resIdG to resIdN
     * take 0 to 7, and resIdQ to resIdS take 1 to 3.
     */
    public static final int resIdC = 4;
    public static final int resIdC1 = 6;
    public static final int resIdC2 = 5;
    public static final int resIdC0 = 116;
    public static final int resIdD = 5;
    public static final int resIdD1 = 7;
    public static final int resIdD2 = 6;
    public static final int resIdD0 = 117;
    public static final int resIdE0 = 118;
    public static final int resIdE1 = 8;
    public static final int resIdE2 = 7;
    public static final int resIdF0 = 119;
    public static final int resIdF1 = 9;
    public static final int resIdF2 = 8;
    public static final int resIdG = 0;
    public static final int resIdG1 = 10;
    public static final int resIdG2 = 9;
    public static final int resIdG0 = 120;
    public static final int resIdH = 1;
    public static final int resIdH1 = 11;
    public static final int resIdH2 = 10;
    public static final int resIdH0 = 121;
    public static final int resIdI = 2;
    public static final int resIdI1 = 12;
    public static final int resIdI2 = 11;
    public static final int resIdI0 = 122;
    public static final int resIdJ = 3;
    public static final int resIdJ1 = 13;
    public static final int resIdJ2 = 12;
    public static final int resIdJ0 = 123;
    public static final int resIdK = 4;
    public static final int resIdK1 = 14;
    public static final int resIdK2 = 13;
    public static final int resIdK0 = 124;
    public static final int resIdL = 5;
    public static final int resIdL1 = 15;
    public static final int resIdL2 = 14;
    public static final int resIdL0 = 125;
    public static final int resIdM = 6;
    public static final int resIdM1 = 16;
    public static final int resIdM2 = 15;
    public static final int resIdM0 = 126;
    public static final int resIdN = 7;
    public static final int resIdN1 = 17;
    public static final int resIdN2 = 16;
    public static final int resIdO1 = 18;
    public static final int resIdO2 = 17;
    /**
     * From resIdO0 the suffix-0 values drop back to small numbers. resIdO0 and resIdQ0 are both 0,
     * resIdR0 to resIdT0 take 1 to 3, and resIdV0 to resIdY0 repeat 0 to 3.
     */
    public static final int resIdO0 = 0;
    public static final int resIdP1 = 19;
    public static final int resIdP2 = 18;
    public static final int resIdQ = 1;
    public static final int resIdQ1 = 20;
    public static final int resIdQ2 = 19;
    public static final int resIdQ0 = 0;
    public static final int resIdR = 2;
    public static final int resIdR1 = 21;
    public static final int resIdR2 = 20;
    public static final int resIdR0 = 1;
    public static final int resIdS = 3;
    public static final int resIdS1 = 22;
    public static final int resIdS2 = 21;
    public static final int resIdS0 = 2;
    public static final int resIdT0 = 3;
    public static final int resIdT2 = 22;
    /**
     * resIdU to resIdX count 0 to 3, while resIdU1 to resIdX1 take 1, 5, 7 and 8.
     */
    public static final int resIdU = 0;
    public static final int resIdU1 = 1;
    public static final int resIdU2 = 23;
    public static final int resIdV = 1;
    public static final int resIdV1 = 5;
    public static final int resIdV2 = 24;
    public static final int resIdV0 = 0;
    public static final int resIdW = 2;
    public static final int resIdW1 = 7;
    public static final int resIdW2 = 25;
    public static final int resIdW0 = 1;
    public static final int resIdX = 3;
    public static final int resIdX1 = 8;
    public static final int resIdX2 = 26;
    public static final int resIdX0 = 2;
    public static final int resIdY0 = 3;
    public static final int resIdY2 = 27;
    /**
     * resIdZ and resIdZ1 both hold 0. That is also an int field's default, so comparing by value
     * cannot tell them from an unset int.
     */
    public static final int resIdZ = 0;
    public static final int resIdZ1 = 0;
    public static final int resIdZ2 = 28;
    /**
     * The L-prefixed suffix-0 values climb from 1 at resIdLa0 to 6 at resIdLf0 and restart at 1
     * with resIdLh0. They then rise from resIdLi0 = 2 to resIdLv0 = 15, take 18 and 19 at resIdLw0
     * and resIdLx0, and resIdLz0 is 0.
     */
    public static final int resIdLa2 = 2;
    public static final int resIdLa3 = 29;
    public static final int resIdLa0 = 1;
    /**
     * The bare L names run 0 to 3 from resIdLb to resIdLe, then rise with gaps from 7 at resIdLf
     * to 28 at resIdLs. resIdLu, resIdLw and resIdLz are each 0.
     */
    public static final int resIdLb = 0;
    /**
     * The L suffix-1 values restart at 0 four times: resIdLb1 to resIdLj1 run 0 to 8, resIdLm1 and
     * resIdLn1 take 0 and 1, resIdLp1 to resIdLu1 run 0 to 5, and resIdLw1 to resIdLz1 run 0 to 3.
     */
    public static final int resIdLb1 = 0;
    public static final int resIdLb0 = 2;
    public static final int resIdLc = 1;
    /**
     * Among the L suffix-3 values, resIdLc3 is 0 and resIdLd3 is 4. resIdLf3 to resIdLh3 and
     * resIdLj3 to resIdLl3 each run 0 to 2.
     */
    public static final int resIdLc3 = 0;
    public static final int resIdLc1 = 1;
    public static final int resIdLc0 = 3;
    public static final int resIdLd = 2;
    /**
     * The L suffix-2 values: resIdLd2 and resIdLe2 take 0 and 1, resIdLh2 to resIdLl2 run 0 to 4,
     * resIdLo2 to resIdLq2 run 0 to 2, and resIdLr2 to resIdLw2 run 10 to 15.
     */
    public static final int resIdLd2 = 0;
    public static final int resIdLd3 = 4;
    public static final int resIdLd0 = 4;
    public static final int resIdLd1 = 2;
    public static final int resIdLe = 3;
    public static final int resIdLe2 = 1;
    public static final int resIdLe0 = 5;
    public static final int resIdLe1 = 3;
    public static final int resIdLf = 7;
    public static final int resIdLf3 = 0;
    public static final int resIdLf0 = 6;
    public static final int resIdLf1 = 4;
    public static final int resIdLg = 9;
    public static final int resIdLg3 = 1;
    public static final int resIdLg1 = 5;
    public static final int resIdLh = 10;
    public static final int resIdLh2 = 0;
    public static final int resIdLh3 = 2;
    public static final int resIdLh0 = 1;
    public static final int resIdLh1 = 6;
    public static final int resIdLi = 12;
    public static final int resIdLi2 = 1;
    public static final int resIdLi0 = 2;
    public static final int resIdLi1 = 7;
    public static final int resIdLj = 13;
    public static final int resIdLj3 = 0;
    public static final int resIdLj2 = 2;
    public static final int resIdLj0 = 3;
    public static final int resIdLj1 = 8;
    public static final int resIdLk = 14;
    public static final int resIdLk3 = 1;
    public static final int resIdLk2 = 3;
    public static final int resIdLk0 = 4;
    public static final int resIdLl = 15;
    public static final int resIdLl3 = 2;
    public static final int resIdLl2 = 4;
    public static final int resIdLl0 = 5;
    public static final int resIdLm = 17;
    public static final int resIdLm1 = 0;
    public static final int resIdLm0 = 6;
    public static final int resIdLn = 20;
    public static final int resIdLn1 = 1;
    public static final int resIdLn0 = 7;
    public static final int resIdLo = 22;
    public static final int resIdLo2 = 0;
    public static final int resIdLo0 = 8;
    public static final int resIdLp = 25;
    public static final int resIdLp2 = 1;
    public static final int resIdLp1 = 0;
    public static final int resIdLp0 = 9;
    public static final int resIdLq = 26;
    public static final int resIdLq2 = 2;
    public static final int resIdLq1 = 1;
    public static final int resIdLq0 = 10;
    public static final int resIdLr = 27;
    public static final int resIdLr2 = 10;
    public static final int resIdLr1 = 2;
    public static final int resIdLr0 = 11;
    public static final int resIdLs = 28;
    public static final int resIdLs2 = 11;
    public static final int resIdLs1 = 3;
    public static final int resIdLs0 = 12;
    public static final int resIdLt1 = 4;
    public static final int resIdLt2 = 12;
    public static final int resIdLt0 = 13;
    public static final int resIdLu2 = 13;
    public static final int resIdLu0 = 14;
    public static final int resIdLu1 = 5;
    public static final int resIdLu = 0;
    public static final int resIdLv2 = 14;
    public static final int resIdLv0 = 15;
    public static final int resIdLw2 = 15;
    public static final int resIdLw1 = 0;
    public static final int resIdLw0 = 18;
    public static final int resIdLw = 0;
    public static final int resIdLx1 = 1;
    public static final int resIdLx0 = 19;
    public static final int resIdLy2 = 0;
    public static final int resIdLy1 = 2;
    public static final int resIdLz2 = 2;
    public static final int resIdLz1 = 3;
    public static final int resIdLz0 = 0;
    public static final int resIdLz = 0;
    
    /**
     * final fixes only the array reference, so any code can still overwrite elements, and every
     * reader shares that one array. attrGroupA holds 29 ten-digit values. Arrays.binarySearch
     * works only on a sorted array, so a new value belongs in its ordered place.
     */
    public static final int  [] attrGroupA = new int [] {
            2130968630,
            2130968631,
            2130968632,
            2130968679,
            2130968680,
            2130968681,
            2130968682,
            2130968683,
            2130968684,
            2130968686,
            2130968691,
            2130968692,
            2130968711,
            2130968729,
            2130968730,
            2130968731,
            2130968732,
            2130968733,
            2130968740,
            2130968743,
            2130968763,
            2130968771,
            2130968783,
            2130968786,
            2130968787,
            2130968816,
            2130968819,
            2130968847,
            2130968856
    };
    
    /**
     * attrGroupT and attrGroupV each hold a single eight-digit value.
     */
    public static final int  [] attrGroupT = new int [] {
            16842931
    };
    
    public static final int  [] attrGroupV = new int [] {
            16843071
    };
    
    /**
     * attrGroupX has length 0: a loop over it does nothing, while reading any index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int  [] attrGroupX = new int [] {
    };
    
    /**
     * attrGroupY shares 2130968630, 2130968631, 2130968729, 2130968819 and 2130968856 with
     * attrGroupA. Values may repeat across arrays, but never within one.
     */
    public static final int  [] attrGroupY = new int [] {
            2130968630,
            2130968631,
            2130968662,
            2130968729,
            2130968819,
            2130968856
    };
    
    public static final int  [] attrGroupE = new int [] {
            2130968713,
            2130968741
    };
    
    public static final int  [] attrGroupF = new int [] {
            16842994,
            2130968645,
            2130968646,
            2130968752,
            2130968753,
            2130968768,
            2130968806,
            2130968807
    };
    
    /**
     * attrGroupO is empty as well, yet each array creation makes its own object, so attrGroupO and
     * attrGroupX are not == to each other.
     */
    public static final int  [] attrGroupO = new int [] {
    };
    
    public static final int  [] attrGroupP = new int [] {
            16843033,
            2130968812,
            2130968845,
            2130968846
    };
    
    public static final int  [] attrGroupTT = new int [] {
            16843074,
            2130968842,
            2130968843,
            2130968844
    };
    
    /**
     * attrGroupYY and attrGroupG0 both begin with 16842804.
     */
    public static final int  [] attrGroupYY = new int [] {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };
    
    public static final int  [] attrGroupG0 = new int [] {
            16842804,
            2130968625,
            2130968626,
            2130968627,
            2130968628,
            2130968629,
            2130968696,
            2130968697,
            2130968698,
            2130968699,
            2130968701,
            2130968702,
            2130968703,
            2130968704,
            2130968712,
            2130968714,
            2130968716,
            2130968725,
            2130968745,
            2130968747,
            2130968825,
            2130968836
    };
    
    /**
     * attrGroupY0 is by far the longest array. After its two eight-digit values come long unbroken
     * runs such as 2130968576 through 2130968588, so a new value goes between its neighbours, not
     * at the end.
     */
    public static final int  [] attrGroupY0 = new int [] {
            16842839,
            16842926,
            2130968576,
            2130968577,
            2130968578,
            2130968579,
            2130968580,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968590,
            2130968591,
            2130968592,
            2130968593,
            2130968594,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968611,
            2130968615,
            2130968616,
            2130968617,
            2130968618,
            2130968624,
            2130968636,
            2130968637,
            2130968638,
            2130968639,
            2130968640,
            2130968641,
            2130968648,
            2130968649,
            2130968658,
            2130968659,
            2130968666,
            2130968667,
            2130968668,
            2130968669,
            2130968670,
            2130968671,
            2130968672,
            2130968673,
            2130968674,
            2130968676,
            2130968685,
            2130968688,
            2130968689,
            2130968690,
            2130968693,
            2130968695,
            2130968706,
            2130968707,
            2130968708,
            2130968709,
            2130968710,
            2130968731,
            2130968739,
            2130968748,
            2130968749,
            2130968750,
            2130968751,
            2130968754,
            2130968755,
            2130968756,
            2130968757,
            2130968758,
            2130968759,
            2130968760,
            2130968761,
            2130968762,
            2130968779,
            2130968780,
            2130968781,
            2130968782,
            2130968784,
            2130968791,
            2130968792,
            2130968793,
            2130968794,
            2130968798,
            2130968799,
            2130968800,
            2130968801,
            2130968809,
            2130968810,
            2130968823,
            2130968826,
            2130968827,
            2130968828,
            2130968829,
            2130968830,
            2130968831,
            2130968832,
            2130968833,
            2130968834,
            2130968835,
            2130968857,
            2130968858,
            2130968859,
            2130968860,
            2130968866,
            2130968868,
            2130968869,
            2130968870,
            2130968871,
            2130968872,
            2130968873,
            2130968874,
            2130968875,
            2130968876,
            2130968877
    };
    
    public static final int  [] attrGroupN0 = new int [] {
            2130968619
    };
    
    /**
     * attrGroupP0 and attrGroupU0 each hold one eight-digit value followed by three ten-digit
     * ones, and their eight-digit values differ by one.
     */
    public static final int  [] attrGroupP0 = new int [] {
            16843016,
            2130968655,
            2130968656,
            2130968657
    };
    
    public static final int  [] attrGroupU0 = new int [] {
            16843015,
            2130968642,
            2130968652,
            2130968653
    };
    
    /**
     * attrGroupZ0 holds only ten-digit values, eight of them.
     */
    public static final int  [] attrGroupZ0 = new int [] {
            2130968622,
            2130968623,
            2130968635,
            2130968665,
            2130968700,
            2130968727,
            2130968808,
            2130968838
    };
    
    /**
     * attrGroupA1 holds five eight-digit values, then four ten-digit ones, and starts with
     * 16842927 as attrGroupX2 does.
     */
    public static final int  [] attrGroupA1 = new int [] {
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130968692,
            2130968694,
            2130968766,
            2130968804
    };
    
    /**
     * attrGroupK1 begins with 16842931, the sole value of attrGroupT.
     */
    public static final int  [] attrGroupK1 = new int [] {
            16842931,
            16842996,
            16842997,
            16843137
    };
    
    public static final int  [] attrGroupL1 = new int [] {
            16843436,
            16843437
    };
    
    /**
     * Five of these six values also appear in attrGroupV1; only 16843232 does not.
     */
    public static final int  [] attrGroupO1 = new int [] {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };
    
    public static final int  [] attrGroupV1 = new int [] {
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968589,
            2130968609,
            2130968610,
            2130968621,
            2130968678,
            2130968734,
            2130968735,
            2130968773,
            2130968803,
            2130968861
    };
    
    /**
     * attrGroupT1 starts with 16842926, which also appears in attrGroupY0.
     */
    public static final int  [] attrGroupT1 = new int [] {
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130968785,
            2130968814
    };
    
    public static final int  [] attrGroupY1 = new int [] {
            16843126,
            16843465,
            2130968774
    };
    
    public static final int  [] attrGroupB2 = new int [] {
            2130968813
    };
    
    /**
     * attrGroupC2 holds two ten-digit values three apart.
     */
    public static final int  [] attrGroupC2 = new int [] {
            2130968775,
            2130968778
    };
    
    /**
     * attrGroupF2's first value, 16842970, also appears in attrGroupB3.
     */
    public static final int  [] attrGroupF2 = new int [] {
            16842970,
            16843039,
            16843296,
            16843364,
            2130968661,
            2130968677,
            2130968687,
            2130968728,
            2130968736,
            2130968746,
            2130968788,
            2130968789,
            2130968796,
            2130968797,
            2130968815,
            2130968820,
            2130968867
    };
    
    /**
     * attrGroupG2 shares 16843126 with attrGroupY1 and 2130968783 with both attrGroupA and
     * attrGroupX2.
     */
    public static final int  [] attrGroupG2 = new int [] {
            16842930,
            16843126,
            16843131,
            16843362,
            2130968783
    };
    
    /**
     * attrGroupM2 shares 16843074 with the first entry of attrGroupTT.
     */
    public static final int  [] attrGroupM2 = new int [] {
            16843044,
            16843045,
            16843074,
            2130968805,
            2130968811,
            2130968821,
            2130968822,
            2130968824,
            2130968839,
            2130968840,
            2130968841,
            2130968862,
            2130968863,
            2130968864
    };
    
    /**
     * The last four values here, 2130968716, 2130968725, 2130968825 and 2130968836, also close
     * attrGroupG0.
     */
    public static final int  [] attrGroupN2 = new int [] {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130968716,
            2130968725,
            2130968825,
            2130968836
    };
    
    /**
     * attrGroupX2 repeats the run 2130968679 to 2130968684 found in attrGroupA.
     */
    public static final int  [] attrGroupX2 = new int [] {
            16842927,
            16843072,
            2130968643,
            2130968663,
            2130968664,
            2130968679,
            2130968680,
            2130968681,
            2130968682,
            2130968683,
            2130968684,
            2130968763,
            2130968764,
            2130968765,
            2130968767,
            2130968769,
            2130968770,
            2130968783,
            2130968816,
            2130968817,
            2130968818,
            2130968847,
            2130968848,
            2130968849,
            2130968850,
            2130968851,
            2130968852,
            2130968853,
            2130968854,
            2130968855
    };
    
    public static final int  [] attrGroupB3 = new int [] {
            16842752,
            16842970,
            2130968776,
            2130968777,
            2130968837
    };
    
    /**
     * attrGroupE3 holds one eight-digit value and two consecutive ten-digit ones.
     */
    public static final int  [] attrGroupE3 = new int [] {
            16842964,
            2130968633,
            2130968634
    };
    
    /**
     * attrGroupI3 holds only eight-digit values. 16842960 also appears in attrGroupO1 and
     * attrGroupV1, and 16842994 opens attrGroupF.
     */
    public static final int  [] attrGroupI3 = new int [] {
            16842960,
            16842994,
            16842995
    };
}
