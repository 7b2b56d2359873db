package simulator;

class RobotState 
{
	public RobotState(Position massC,double xAngle,Position massCV,double RelativePos,double rF) 
		{
		massCenter=massC;
		this.xAngle=xAngle;
		massCenterVel=massCV;
		relativePos=RelativePos;
		resultForce=rF;
		}
	
	Position massCenter;	// coordiante of match center 
	double xAngle;	// robot orientation
	Position massCenterVel; //speed vector
	double relativePos; // position over bar
	/**
	 * Sensor lengths are fixed defaults, not constructor arguments.
	 */
	double sensor1Length=Fisical.sensor1Repose;
	double sensor2Length=Fisical.sensor2Repose;
	double resultForce;
	/**
	 * Not set by the constructor, so it starts at 0.
	 */
	int behavior;
}
