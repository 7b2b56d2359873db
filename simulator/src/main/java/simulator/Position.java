/*
 * Two-dimensional point or vector in doubles; each arithmetic method returns a new Position and
 * leaves both operands unchanged.
 */
package simulator;

class Position 
{
	double x,y;
	
	public Position(double xx,double yy) 
		{
		x=xx;
		y=yy;
		}
	
	public Position(Position cl)	// cloneable function
		{
		x=cl.x;
		y=cl.y;
		}	
	
	public double crossProduct(Position cp2)
		{
		return x*cp2.y-cp2.x*y;			
		}

	/**
	 * Returns cp2 minus this, so a.diff(b) points from a to b.
	 */
	public Position diff(Position cp2)
		{
		Position rc=new Position(0,0);
		rc.x=cp2.x-x;	rc.y=cp2.y-y;
		return rc;
		}
	
	public double dist(Position cp2) 
		{ 
		return Math.sqrt(((cp2.y-y)*(cp2.y-y))+((cp2.x-x)*(cp2.x-x))); 
		}

	/**
	 * Signed angle from this vector to cp, in radians; it is not wrapped, so the result lies
	 * between -2π and 2π.
	 */
	public double findAngle(Position cp)
		{
		return Math.atan2(cp.y,cp.x)-Math.atan2(y,x);
		}
	
	public Position multiply(double ff)
		{
		Position rc=new Position(0,0);
		rc.x=ff*x;	rc.y=ff*y;
		return rc;
		}
		
	public Position sum(Position cp2)
		{
		Position rc=new Position(0,0);
		rc.x=x+cp2.x;	rc.y=y+cp2.y;
		return rc;
		}
	}
