package simulator;

class SensorState 
{
	public SensorState(Position massC,double xAngle) 
		{
		// Stores the given Position itself, so later changes to it show here.
		massCenter=massC;
		this.xAngle=xAngle;
		}
	
	Position massCenter;	// coordiante of match center 
	double xAngle;	// robot orientation
}
