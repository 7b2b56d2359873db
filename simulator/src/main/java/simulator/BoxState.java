package simulator;

class BoxState 
{
	public double contactPoint;	// the angle between the two bar
		
	public BoxState(BoxState st)	// clonable function
		{
		// The Position is copied, so moving the clone's mass center leaves the original untouched;
		// every other field is a primitive.
		massCenter=new Position(st.massCenter);
		xAngle=st.xAngle;
		ID=st.ID;
		collisionBar=st.collisionBar;
		attachedBar=st.attachedBar;
		lock=st.lock;
		contactPoint=st.contactPoint;
		}

	public BoxState(Position massC,double xAngl,int id)
		{
		massCenter=massC;
		xAngle=xAngl;
		ID=id;
		collisionBar=false;
		attachedBar=false;
		lock=true;
		// NaN means no contact angle has been computed yet.
		contactPoint=Double.NaN;		
		}
	
	public Position massCenter;		// coordiante of match center 
	public double xAngle;	// box orientation
	public boolean collisionBar;	// is the box in collision? 
	public boolean attachedBar;	// is the box locked to some bar?
	public boolean lock;			// is the box locked to the bod?
	public int ID;			// the bor number
	}
