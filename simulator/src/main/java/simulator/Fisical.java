/*
 * Holds the simulation's physical constants and parameters as static fields shared across the
 * package, in SI units (metres, kilograms, m/s^2). Only barLength, boxDim, boxMass and boxWeight
 * can change. The first three are overwritten by BarClient.runCommand and read back by
 * BarClient.paint.
 */
package simulator;

class Fisical
{
    // Geometry
    public static double barLength   = 2.0;
    public static final double barRadius   = 0.025;
    public static final double barMass     = 1.0;

    /**
     * Stored in metres. The client shows and accepts it in centimetres.
     */
    public static double boxDim      = 0.1;
    public static double boxMass     = 0.5;
    public static final double boxStaticRot   = 0.6;
    public static final double boxStaticTra   = 0.6;
    public static final double boxDinamicRot  = 0.5;
    public static final double boxDinamicTra  = 0.5;

    public static final double robotRadius   = 0.12;
    public static final double robotHeight   = 0.08;
    public static final double robotSupportMass         = 0.2;
    public static final double robotCounterbalanceMass  = 0.05;

    public static final double sensorRadius  = 0.015;
    public static final double sensorLength  = 0.1;

    public static final double sensor1Repose = 0.1;
    public static final double sensor2Repose = 0.07;
    public static final double robotRemoval1 = 0.07;
    public static final double robotRemoval2 = 0.02;
    public static final double sensor1Costant= 160;
    public static final double sensor2Costant= 200;

    // Attrition constant
    public static final double coefAttrition1 = 0.2;
    public static final double coefAttrition2 = 0.2;
    public static final double coefAttrition3 = 0.2;
    public static final double coefAttrition4 = 0.2;
    public static final double coefAttrition5 = 0.00005;
    public static final double coefAttrition6 = 0.00005;

    public static final double g = 9.81;                                           // Gravità m/s^2
    /**
     * Fixed at 0.2 * 9.81 = 1.962 N.
     */
    public static final double prismaticWeight = robotSupportMass * g;             // Peso del prismatico
    /**
     * Computed once when the class loads, as 0.5 * 9.81 = 4.905 N. Later assignments to boxMass do
     * not update it.
     */
    public static double boxWeight = boxMass*g;                                   // Peso della scatola
    public static final int maxRobot = 20;
}
