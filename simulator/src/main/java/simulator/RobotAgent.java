package simulator;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

class RobotAgent extends Agent
{
	Position actualVel;
	Position actualPos; // both x,y
	Position goal; 	// goal position (x,y)
	double angle;		// current angle respect the initial robot's posture
	double goalAngle;	// final angle 
	Queue[] agentQueue;	// pointer for the agent queue
	int I;			// label identify the robot index
	String name;			// label identify the robot name
	double force1=0;
	double force2=0;
	double old1,old2;		// force 1,2 at t=t-1
	public static final double Vmin=0.05;
	public static final double Vnom=0.15;
	public static final double Vmax=0.25;
	public static final double Vperc=0.5;
	public static final double epsGoal=0.005;
	public static final double epsNearGoal=0.05;
	public static final double epsForce1=0.35;
	public static final double epsForce2=1.05;
	/**
	 * 4 degrees in radians; alfaMin is 0.5 degrees.
	 */
	public static final double alfaMax=0.06981317007977318;
	public static final double alfaMin=0.008726646259971648;
	public double alfa;
	
	public static final double force2Max=8.000000000000002;
	public static final double force2Min=1.05;
	public static final double force1Max=8.000000000000002;
	public static final double force1Min=0.35;
	public int actionType; // kind of action in use, -1 reverses the velocity step
	OldValue old;

	public RobotAgent(int Index,String Name,Position actualPosition,double angl,Position Gol,double goalAngl,Queue[] aq,int actionT) 
		{
		I=Index;
		name=Name;
		actualPos=actualPosition;
		angle=angl;
		goal=Gol;
		goalAngle=goalAngl;
		agentQueue=aq;
		actionType=actionT;
    		// With 3 slots, old1 is the force1 read three cycles earlier, and 0 for the first
    		// three cycles.
    		old=new OldValue(3);
 		setPriority(MAX_PRIORITY);
 		start();		
 		}
 		
 	public void run()
 		{
 		boolean done=false;
 		String s="";
		// Behaviour code: 0 cruise, 1 bump avoidance, 2 torsion avoidance, 3 rotation at the goal.
		int beh;
 		double acc=0,destVel;
 		actualVel=new Position(0,0);
 		// Any IOException, including a failure to open this file, silently ends the agent loop.
 		try (BufferedWriter tmpf=new BufferedWriter(new FileWriter("c:/temp/tmp/AG"+I)))
 			{
 		while (done==false)
 			{
			// The thread parks itself each cycle and runs one step per resume. One that is stopped
			// is interrupted first, and ends here rather than die in the middle of a shared queue.
			suspend();
			if (isInterrupted()) break;
 			// Requests go on shared queue 0 and the reply arrives on this robot's own queue I.
 			agentQueue[0].put(name,name+" "+I+" GET POS",0); 
			// get data from sensor
			s=agentQueue[I].get(name,I);
			// Reply format is "x y  angle", with two spaces before the angle; Float.valueOf trims
			// the leading space each substring keeps.
			actualPos.x=Float.valueOf(s.substring(0,s.indexOf(" "))).floatValue();
			actualPos.y=Float.valueOf(s.substring(s.indexOf(" "),s.indexOf("  "))).floatValue();
			angle=Float.valueOf(s.substring(s.indexOf("  "),s.length())).floatValue();
 			agentQueue[0].put(name,name+" "+I+" GET FOR1",0); 
			s=agentQueue[I].get(name,I);
			old1=old.get(); // force1 at time t-1
			force1=Float.valueOf(s).floatValue();
			old.set(force1);
 			agentQueue[0].put(name,name+" "+I+" GET FOR2",0); 
			s=agentQueue[I].get(name,I);
			old2=force2; // force2 at time t-1
			force2=Float.valueOf(s).floatValue();
			// check if the destination is near 
			if ((Math.abs(actualPos.x-goal.x)>epsGoal) |(Math.abs(actualPos.y-goal.y)>epsGoal)) 
				{
				double theta,destTheta;
				acc=Math.sqrt(actualVel.x*actualVel.x+actualVel.y*actualVel.y); // current speed
				// Adding π for a goal on the left puts the heading in (-π/2, 3π/2); when dx is 0,
				// atan of ±Infinity still gives ±π/2.
				destTheta=Math.atan((goal.y-actualPos.y)/(goal.x-actualPos.x)); // find destination angle
				if ((goal.x-actualPos.x)<0) destTheta+=Math.PI;		// case for destination angle in left side plane 
				if (Math.abs(force2)>epsForce2) // torsion avoidance if value out of the force2 activation range
					{
					// find new angle to avoid obstacle, growing with force2
					alfa=alfaMin+0.008789427887741225*(Math.abs(force2)-force2Min);
					// find velocity step, growing with force2
					destVel=(Vmin+0.02877697841726618*(Math.abs(force2)-force2Min))/7;
					if (actionType==-1) destVel=-destVel;
					
					if (force2>0) alfa=-alfa;		// angle correction for negative, right side collision
					
					// steering correction disabled
					alfa=0;										
					
					theta=destTheta+alfa;					
					acc+=destVel;
					// check for the acceleration direction
					if (Math.abs(old1-force1)>epsForce1) // disturb avoidance if value out of the force1 activation range
						{
						// The slope is (Vmax-Vmin)/(force1Max-force1Min) = 0.2/7.65.
						destVel=(Vmin+0.026143790849673196*Math.abs(old1-force1))/4.5;  // velocity step
						//old'force1>0 change the velocity ...
						if ((force1-old1)>0) destVel=-destVel;
						acc+=destVel;
						}
					// proportional action to increase speed... 
					if (force1<-1) acc+=Vmax*0.15;
					//check for velocity on correct range
					
					if (acc>Vmax) acc=Vmax;
					if (acc<Vmin) acc=Vmin;
					if ((Math.abs(goal.x-actualPos.x)<epsNearGoal)&(Math.abs(goal.y-actualPos.y)<epsNearGoal)) {acc=Vmin;} // slow velocity for near destination
					actualVel.x=acc*Math.cos(theta);
					actualVel.y=acc*Math.sin(theta);
					beh=2;
					angle+=alfa;
					}
				else if (Math.abs(old1-force1)>epsForce1) // bump avoidance if value out of the force1 activation range
					{
					destVel=(Vmin+0.026143790849673196*(Math.abs(force1)-force1Min))/4;  // velocity step
					//old'force1>0 change the velocity ...
					if ((force1-old1)>0) destVel=-destVel;
					acc+=destVel;
					// proportional action to increase speed... 
					if (force1<-1) acc+=Vmax*0.12;
					//check for velocity on correct range
					if (acc>Vmax) acc=Vmax;
					if (acc<Vmin) acc=Vmin;
					if ((Math.abs(goal.x-actualPos.x)<epsNearGoal)&(Math.abs(goal.y-actualPos.y)<epsNearGoal)) {acc=Vmin;} // slow velocity for near destination
					theta=destTheta;
					// The body angle is kept a quarter turn behind the heading.
					angle=destTheta-Math.PI/2;
					actualVel.x=acc*Math.cos(theta);
					actualVel.y=acc*Math.sin(theta);
					beh=1;
					}
				else
					{
					// Closes half the gap to Vnom each cycle, e.g. 0, then 0.075, then 0.1125.
					if (acc<Vnom) acc+=(Vnom-acc)*Vperc;  // if the  velocity is less then nominal velocity value, use a ramp function for increase 
					if (acc>Vnom) acc-=(acc-Vnom)*Vperc;	
					if ((Math.abs(goal.x-actualPos.x)<epsNearGoal)&(Math.abs(goal.y-actualPos.y)<epsNearGoal)) {acc=Vmin;} // slow velocity for near destination
					theta=destTheta;
					angle=destTheta-Math.PI/2;
					actualVel.x=acc*Math.cos(theta);
					actualVel.y=acc*Math.sin(theta);
					beh=0;
					}
				}
			else
				{// rotation requare
					if (angle>2*Math.PI) angle-=2*Math.PI;
					// Comparing sines accepts any angle with the same sine as goalAngle, within
					// 0.04; otherwise the error halves each cycle.
					if (Math.abs(Math.sin(angle)-Math.sin(goalAngle))<0.04) 
						{
						angle=goalAngle;
						done=true;
						}
					else angle-=(angle-goalAngle)/2;
				
				actualVel.x=0; actualVel.y=0;
				beh=3;
				}
			// write actual info to agents queue
			agentQueue[0].put(name,name+" "+I+" PUT VEL "+actualVel.x+" "+actualVel.y,0);
			agentQueue[0].put(name,name+" "+I+" PUT ANGLE "+angle,0);
			agentQueue[0].put(name,name+" "+I+" PUT BEH "+beh,0);
			System.out.println("AGENT "+I+"("+beh+"): "+force1+" "+force2+" "+acc);
			tmpf.write(""+beh+" "+force1+" "+force2+" "+acc+"\n");
			tmpf.flush();
			}
		}
		catch (IOException e) {}
 		}
}
