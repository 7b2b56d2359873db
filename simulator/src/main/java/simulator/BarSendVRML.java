package simulator;

import java.util.Enumeration;

class BarSendVRML extends GenericSendVRML{

  RobotState[] robot = new RobotState[Fisical.maxRobot];
  SensorState[] sensor = new SensorState[Fisical.maxRobot];
  BoxState[] box = new BoxState[20];
  BoxState[] boxColl = new BoxState[20];
  
  int N; //..number of robot.
  int M; //..number of non colliding box.
  int K; //..number of box colliding with the bar.
  
  /**
   * Holds two meanings in turn. adjustBoxesPosition stores a per-iteration approach distance here,
   * but the end of runTask overwrites it with the bar's rotation for the tick, so the next runTask
   * adds last tick's rotation to the estimated angle.
   */
  double delta=0;
  
  public void adjustBoxesPosition(BarState stimateState, BarState actualState){
  	//sistemiamo i punti di contatto dei pezzi agganciati alla barra.
  	for(int i=0; i<K; i++){
  		if(boxColl[i].attachedBar){
  			//il contact point resta sempre lo stesso, cambia solo la posizione del centro
  			boxColl[i].massCenter.x = actualState.massCenter.x - Fisical.barRadius*Math.sin(actualState.xAngle) + boxColl[i].contactPoint*Math.cos(actualState.xAngle) - Fisical.boxDim/2*Math.sin(actualState.xAngle);
  			boxColl[i].massCenter.y = actualState.massCenter.y + Fisical.barRadius*Math.cos(actualState.xAngle) + boxColl[i].contactPoint*Math.sin(actualState.xAngle) + Fisical.boxDim/2*Math.cos(actualState.xAngle);
  			// Attached boxes turn by the bar's own rotation: subtracting old minus new equals
  			// adding new minus old.
  			boxColl[i].xAngle -= stimateState.xAngle - actualState.xAngle;
  		} else{
  			// stimiamo il punto di contatto in base a quello vecchio.
  			Position contactPoint = new Position(stimateState.massCenter.x + boxColl[i].contactPoint*Math.cos(stimateState.xAngle),
  					stimateState.massCenter.y + boxColl[i].contactPoint*Math.sin(stimateState.xAngle));
  			Position v1 = contactPoint.diff(boxColl[i].massCenter);
  			Position v2 = stimateState.massCenter.diff( new Position(stimateState.massCenter.x-Fisical.barLength/2*Math.cos(stimateState.xAngle) , 
  					stimateState.massCenter.y-Fisical.barLength/2*Math.sin(stimateState.xAngle)));
  			Position v3 = contactPoint.diff( new Position(actualState.massCenter.x + boxColl[i].contactPoint*Math.cos(stimateState.xAngle) , actualState.massCenter.y + boxColl[i].contactPoint*Math.sin(stimateState.xAngle)));
  			double theta1=v3.findAngle(v2);
  			double theta2=v1.findAngle(v3);
  			// acos(1/sqrt(2)) is pi/4, so theta3 = 3pi/4 - theta1.
  			double theta3=Math.PI-theta1- Math.acos(1/Math.sqrt(2));
  			// Half the square's diagonal. For boxDim = 0.1 it is about 0.0707.
  			double l=Fisical.boxDim/Math.sqrt(2);
  			// integrale da integrare per trovare il numero di step ancora da fare
  			double s=l/(Math.sin(theta1))*(-Math.sin(theta1+theta3)-l/2*Math.log( Math.abs( ( (1+Math.sin(theta1+theta3)) ) / ( (1-Math.sin(theta1+theta3) ) ) ) )+ Math.sin(theta1+theta2)+l/2*Math.log( Math.abs( ( (1+Math.sin(theta1+theta2)) ) / ( (1-Math.sin(theta1+theta2) ) ) ) ));
  			//proiettiamo perpendicolarmente il centro della scatola sulla retta della barra.
  			
  			double m=Math.tan(stimateState.xAngle);
  			double q=m*(-stimateState.massCenter.x+ Fisical.barRadius*Math.sin(stimateState.xAngle))+stimateState.massCenter.y+ Fisical.barRadius*Math.cos(stimateState.xAngle);
  			Position foot =perpendicularPoint(boxColl[i].massCenter, stimateState, m, q);
  			// distanza del centro dalla retta della barra
  			double d=Math.sqrt(Math.pow(foot.x-boxColl[i].massCenter.x, 2)+Math.pow(foot.y-boxColl[i].massCenter.y, 2));
  			// This local K hides the field K only inside this else-block. The enclosing loop bound
  			// i<K still reads the field, so renaming either one changes which count is used.
  			int K=(int)(s/Math.sqrt(Math.pow(v3.x, 2)+Math.pow(v3.y, 2)));
  			// Clamped to at least 1 so the division below never divides by zero. A negative or
  			// sub-unit ratio still yields one step.
  			K=K >0 ? K : 1;
  			delta=(d-(Fisical.boxDim/2.0))/K; //ossia calcolo quanto si sta avvicinando tra una iterazione ad un'altra allo spigolo della barra
  			System.out.println("\n" + delta*K + " " +K);
  			Position direction = new Position(v3.x/Math.sqrt(v3.x * v3.x + v3.y * v3.y), v3.y/Math.sqrt(v3.x * v3.x + v3.y * v3.y) );
  			// Snapshot taken before the translation below, so boxRotation can compare the old pose
  			// with the new one.
  			BoxState boxColl1= new BoxState(this.boxColl[i]);
  			boolean boxTouched=false;
  			// Counts as touching within 0.0033 of boxDim/2, or when the center is already closer
  			// than boxDim/2.
  			if(Math.abs(d-(Fisical.boxDim/2.0)) <=0.00330 || d<(Fisical.boxDim/2.0) )
  			{
  				boxTouched=true;
  			}
  			if(!boxTouched) {
  				//se non è andato ancora a contatto
  				boxColl[i].massCenter.x+=(v3.x - direction.x * delta );
  				boxColl[i].massCenter.y+=(v3.y - direction.y * delta );
  			}
  			 
  			// se è a contatto oppure la rotazione non è possibile, il box viene agganciato alla barra

  			if(boxTouched ||!boxRotation(stimateState, actualState, boxColl1, boxColl[i]))
  			{
  				
  				boxColl[i].attachedBar= true;
  				//calcolo il punto di contatto
  				m=Math.tan(actualState.xAngle);
  				q=m*(-actualState.massCenter.x+ Fisical.barRadius*Math.sin(actualState.xAngle))+actualState.massCenter.y+ Fisical.barRadius*Math.cos(actualState.xAngle);
    			foot =perpendicularPoint(boxColl[i].massCenter, actualState, m, q);
    			// punto di contatto con la barra
    			boxColl[i].contactPoint=getRelative(foot, actualState);
  				boxColl[i].massCenter.x = actualState.massCenter.x - Fisical.barRadius*Math.sin(actualState.xAngle) + boxColl[i].contactPoint*Math.cos(actualState.xAngle) - Fisical.boxDim/2*Math.sin(actualState.xAngle);
  				boxColl[i].massCenter.y = actualState.massCenter.y + Fisical.barRadius*Math.cos(actualState.xAngle) + boxColl[i].contactPoint*Math.sin(actualState.xAngle) + Fisical.boxDim/2*Math.cos(actualState.xAngle);
  				boxColl[i].xAngle = actualState.xAngle;
  			}
  		}
  	}
  }

  
  /**
   * is used to adjust sensor (it's position and it's size).
   * @param stimateState
   */
  public void adjustRobotSensor( BarState stimateState){
  	Position sensPoint=new Position(0,0);
  	Position robotPoint=new Position(0,0);
  	for(int i=1; i<=N; i++){
  		sensPoint.x=stimateState.massCenter.x+robot[i].relativePos*Math.cos(stimateState.xAngle);
  		sensPoint.y=stimateState.massCenter.y+robot[i].relativePos*Math.sin(stimateState.xAngle);
  		// Robot reference point: 0.07 back along its heading and 0.02 to its left.
  		robotPoint.x=robot[i].massCenter.x-Fisical.robotRemoval1*Math.cos(robot[i].xAngle)-Fisical.robotRemoval2*Math.sin(robot[i].xAngle);
  		robotPoint.y=robot[i].massCenter.y-Fisical.robotRemoval1*Math.sin(robot[i].xAngle)+Fisical.robotRemoval2*Math.cos(robot[i].xAngle);
  		if(Math.cos(robot[i].xAngle) != 0){
  			// Solves sensPoint + s1*(sin A, -cos A) = robotPoint + s2*(cos R, sin R) for s1 and
  			// s2. The x equation gives s2 once s1 is known. Substituting it into the y equation,
  			// divided through by cos R, gives s1.
  			robot[i].sensor1Length=(sensPoint.y-robotPoint.y-Math.tan(robot[i].xAngle)*(sensPoint.x-robotPoint.x))/(Math.tan(robot[i].xAngle)*Math.sin(stimateState.xAngle)+Math.cos(stimateState.xAngle));
  			robot[i].sensor2Length=(sensPoint.x-robotPoint.x+robot[i].sensor1Length*Math.sin(stimateState.xAngle))/(Math.cos(robot[i].xAngle));
  		} else{
  			// Reached only when cos of the robot angle is exactly 0. Here the x equation alone
  			// gives sensor1Length.
  			robot[i].sensor1Length=-(sensPoint.x-robotPoint.x)/(Math.sin(stimateState.xAngle));
  			robot[i].sensor2Length=(sensPoint.y-robotPoint.y-robot[i].sensor1Length*Math.cos(stimateState.xAngle))/(Math.sin(robot[i].xAngle));
  		}
  	}
  }   
  
  
  public boolean boxRotation(BarState stimateState, BarState barState, BoxState box, BoxState box1){
  	// effettuata la rotazione del box si controlla ancora la collisione per il nuovo punto di contatto,
  	//altrimenti il punto di contatto è nell'altra parte pari all'altro vertice. 
  	Position v1= new Position(0,0);
  	Position v2= new Position(0,0);
  	Position contactPoint = new Position(stimateState.massCenter.x + box.contactPoint*Math.cos(stimateState.xAngle)-Fisical.barRadius*Math.sin(stimateState.xAngle),
  			stimateState.massCenter.y + box.contactPoint*Math.sin(stimateState.xAngle)+Fisical.barRadius*Math.cos(stimateState.xAngle));
  	// per valutare la retta della barra è meglio ricalcolare la retta al volo utilizzando l'ultima posizione.
  	double m=Math.tan(barState.xAngle);
  	// Line y = mx+q through the bar edge point (cx - 0.025 sin, cy + 0.025 cos), so lines drawn
  	// against this edge must reuse the same 0.025 offset.
  	double q=m*(-barState.massCenter.x+ Fisical.barRadius*Math.sin(barState.xAngle))+barState.massCenter.y+ Fisical.barRadius*Math.cos(barState.xAngle);
  	// Intersections are taken with the bar line at its new pose. false means the box face lies on
  	// the line and no rotation is needed.
  	if(getCollidedPoints(m, q, barState, box1, v1, v2)==false)
  	{
  		return false;
  	}
  	else
  	{
  		Position foot =perpendicularPoint(box1.massCenter, barState, m,q);
  		double m1=Math.tan(stimateState.xAngle);
  		double q1=m1*(-stimateState.massCenter.x+ Fisical.barRadius*Math.sin(stimateState.xAngle))+stimateState.massCenter.y+ Fisical.barRadius*Math.cos(stimateState.xAngle);
  		Position stimateFoot =perpendicularPoint(box.massCenter, stimateState, m1,q1);
  		// punto di contatto con la barra
  		int reff=signDouble(getRelative(stimateFoot, stimateState)-box.contactPoint);
  		double startPoint=getRelative(v1, barState);
  		double endPoint=getRelative(v2, barState);
  		double perpPoint=getRelative(foot, barState);
  		//***************************************************************************************************************************
  		// v1 e v2 sono punti di intersezione con il cerchio del box, stimateFoot è la proiezione del centro del box stimato.
  		//foot è il punto perpendicolare del centro del box alla retta della barra.
  		//***************************************************************************************************************************

  		Position contactPoint2 = contactPoint.diff(box.massCenter);
  		if(reff == signDouble(perpPoint-startPoint)){			
  			//significa che è concorde il punto v1

  			box1.contactPoint=startPoint;
  			Position l = v1.diff(box1.massCenter);
  			
  			// se negativo devo ruotare antioriario la scatola
  			
  			double theta= Math.atan2(contactPoint2.y, contactPoint2.x) - Math.atan2(l.y, l.x);
  			if(reff<=0)
  			{
  				box1.xAngle-=theta;
  			}
  			else {box1.xAngle+=theta;
  			}
  		}
  		else 
  		{
  			if(reff == signDouble(perpPoint-endPoint))
  			{
  				//significa che è concorde il punto v2
  				box1.contactPoint= endPoint;
  				Position l = v2.diff(box1.massCenter);
  				double theta= Math.atan2(contactPoint2.y, contactPoint2.x) - Math.atan2(l.y, l.x);
  				if(reff>=0)
  				{
  					box1.xAngle-=theta;
  				}
  				else {box1.xAngle+=theta;
  				}
  			}
  			else {
  				// Neither intersection agrees with reff, so the caller attaches the box instead.
  				return false; //quindi sicuramente é sotto o sopra ossia fuori dalla barra.
  			}
  		}
  	}
  	return true; //significa che è andato a contatto.
  }
  
  
  
  /**
   * it verifies if box and bar are in contact.
   * @param box
   * @param bar
   * @return true if they collide, false instead.
   */
  public boolean collidedBox(BoxState box, BarState bar){
  	Position barStart= new Position(bar.massCenter);
  	Position barEnd= new Position(bar.massCenter);
  	Position v1= new Position(0,0);
  	Position v2= new Position(0,0);
  	Position v3= new Position(0,0);
  	Position v4= new Position(0,0);
  	//**********************************************************************
  	// uniformazione dei sistemi di riferimento.
  	//**********************************************************************
  	barStart.x+=-Fisical.barLength/2*Math.cos(bar.xAngle);
  	barStart.y+=-Fisical.barLength/2*Math.sin(bar.xAngle);
  	barEnd.x+=Fisical.barLength/2*Math.cos(bar.xAngle);
  	barEnd.y+=Fisical.barLength/2*Math.sin(bar.xAngle);
  	//***********************************************************************
  	// traslazione del raggio rispetto al centro di rotazione.
  	//********************************************************************
  	barStart =this.shiftRadius(barStart, bar.xAngle);
  	barEnd =this.shiftRadius(barEnd, bar.xAngle);

  	//***********************************************************************
  	//per qundo avviene il contatto?
  	//Esso avviene se hanno una proiezione in comune sui due assi x e y.
  	//************************************************************************
  	findBoxVertexes(box, v1,v2,v3,v4);
  	// Checks the bar edge segment against the four sides v1-v2, v2-v3, v3-v4 and v4-v1.
  	if( quickRejection(barStart, barEnd, v1,v2) && crossProduct(barStart,barEnd ,v1, v2) ){
  		return true;
  	}else if( quickRejection(barStart, barEnd, v2,v3) && crossProduct(barStart,barEnd ,v2, v3) ){
  		return true;
  	}else if(quickRejection(barStart, barEnd, v3,v4) &&  crossProduct(barStart,barEnd ,v3, v4)){
  		return true;
  	}else if(quickRejection(barStart, barEnd, v4,v1) && crossProduct(barStart,barEnd ,v4, v1)){
  		return true;
  	}
  	return false;
  }

  
  /**
   * it returns the boxes collided; you can verify it in two different ways: looking at the first element of the matrix
   * if it's equal to -1 or looking at the M+1 element of the array; if its value is equal to -1 it means that they don't
   * collide, 'cause the other elements are, anyway, initialized at -1.
   * @param r
   * @return the array of the box collided.
   */
  public int[] collisionDetect(BarState r){
  	int index = 0;
  	int[] collided=new int [M+1];
  	for(int i=0; i<=M; i++){ collided[i]=-1; }
  	//uniformazione dei sistemi di riferimento.
  	Position barStart= new Position(r.massCenter);
  	Position barEnd= new Position(r.massCenter);
  	Position v1= new Position(0,0);
  	Position v2= new Position(0,0);
  	Position v3= new Position(0,0);
  	Position v4= new Position(0,0);
  	barStart.x+=-Fisical.barLength/2*Math.cos(r.xAngle);
  	barStart.y+=-Fisical.barLength/2*Math.sin(r.xAngle);
  	barEnd.x+=Fisical.barLength/2*Math.cos(r.xAngle);
  	barEnd.y+=Fisical.barLength/2*Math.sin(r.xAngle);
  	//***********************************************************************
  	// traslazione del raggio rispetto al centro di rotazione.
  	//********************************************************************
  	barStart =this.shiftRadius(barStart, r.xAngle);
  	barEnd =this.shiftRadius(barEnd, r.xAngle);
  	for(int i=0; i<M; i++) {
  		// Broad phase against the square circumscribing every rotation of the box, half-width
  		// boxDim*sqrt(2)/2. Only boxes passing it get the four-edge test.
  		if(quickRejection(barStart, barEnd, new Position(box[i].massCenter.x-Fisical.boxDim*Math.sqrt(2)/2,box[i].massCenter.y+Fisical.boxDim*Math.sqrt(2)/2), new Position(box[i].massCenter.x+Fisical.boxDim*Math.sqrt(2)/2,box[i].massCenter.y-Fisical.boxDim*Math.sqrt(2)/2))){
  			//verificare tutti gli oggetti presenti a table è oneroso in termini di elaborazione della funzione collision, quindi verifichiamo
  			//quali stanno nella sfera.
  			findBoxVertexes(box[i], v1,v2,v3,v4);
  			//***********************************************************************
  			//per qundo avviene il contatto?
  			//Esso avviene se hanno una proiezione in comune sui due assi x e y.
  			//************************************************************************
  			if( quickRejection(barStart, barEnd, v1,v2) && crossProduct(barStart,barEnd ,v1, v2)==true ){
  				collided[index++]=i;
  				// collided[M] is the flag: 1 if any box hit, otherwise still -1. With M=0 the
  				// array is just [-1].
  				collided[M]=1;
  			}else if( quickRejection(barStart, barEnd, v2,v3) && crossProduct(barStart,barEnd ,v2, v3)==true ){
  				collided[index++]=i;
  				collided[M]=1;
  			}else if(quickRejection(barStart, barEnd, v3,v4) == true && crossProduct(barStart,barEnd ,v3, v4)==true){
  				collided[index++]=i;
  				collided[M]=1;
  			}else if(quickRejection(barStart, barEnd, v4,v1) == true && crossProduct(barStart,barEnd ,v4, v1)==true){
  				collided[index++]=i;
  				collided[M]=1;
  			}
  		}
  	}
  	return collided;
  }



  /**
   *  funzione che ritorna se ab interseca il segmento cd 
   * @param a
   * @param b
   * @param c
   * @param d
   * @return
   */
  public boolean crossProduct(Position a, Position b, Position c, Position d){
  	Position z = new Position(c.x - a.x, c.y - a.y);
  	Position x =  new Position(b.x - a.x, b.y - a.y);
  	double val1=z.crossProduct(x);
  	z = new Position(d.x - a.x, d.y - a.y);
  	double val2=z.crossProduct(x);
  	// Tests only whether c and d lie on opposite sides of line ab, or on it. Callers pair it with
  	// quickRejection on the same segments.
  	if((val1>0 && val2 < 0) ||( val1 < 0&&  val2 > 0)) return true;
  	else if(val1==0) return true;
  	else if(val2==0) return true;
  	else return false;
  }
  
  
  public void findBoxVertexes(BoxState box, Position v1, Position v2, Position v3, Position v4){
  	double m=Math.sin(box.xAngle), n= Math.cos(box.xAngle);
  	// Corners are the center plus the rotated (1,1), (1,-1), (-1,-1) and (-1,1), each scaled by
  	// boxDim/2, so consecutive vertices share a side. Results are written into the passed-in
  	// positions.
  	v1.x= box.massCenter.x+ Fisical.boxDim/2*(-m+n);
  	v1.y= box.massCenter.y+ Fisical.boxDim/2*( m + n);
  	v2.x= box.massCenter.x+ Fisical.boxDim/2*(+m+n);
  	v2.y= box.massCenter.y+ Fisical.boxDim/2*( m - n);
  	v3.x= box.massCenter.x+ Fisical.boxDim/2*( m-n);
  	v3.y= box.massCenter.y+ Fisical.boxDim/2*( -m - n);
  	v4.x= box.massCenter.x+ Fisical.boxDim/2*( -m-n);
  	v4.y= box.massCenter.y+ Fisical.boxDim/2*( -m + n);
  }
  
  /**
   * It returns the two points of collision when a bar and a square collide, throught the resolution of a sks between the bar's
   * line and the circle of the square. Furthermore if the two objects aren't touched the fuction return a false.
   * @param m represents the angular coefficient of the line of bar.
   * @param q represents the first quote of the line of bar.
   * @param abstractRobot
   * @param box
   * @param v1 first point of collision.
   * @param v2 second point of collision.
   * @return true if the two objects are touched, false instead.
   */
  public boolean getCollidedPoints(double m, double q, BarState abstractRobot, BoxState box, Position v1, Position v2){
  	// Radius of the circle through the square's corners.
  	double r=Fisical.boxDim/Math.sqrt(2);
  	Position closestPoint =perpendicularPoint(box.massCenter, abstractRobot, m, q);
  	double c=Math.sqrt(Math.pow(closestPoint.x-box.massCenter.x, 2)+Math.pow(closestPoint.y-box.massCenter.y, 2));
  	// Center within boxDim/2 of the line: returns false and leaves v1 and v2 unchanged.
  	if(c<=Fisical.boxDim/2) return false;
  	if(Double.isInfinite(m)) {
  		double c1= box.massCenter.y*box.massCenter.y-r+Math.pow((box.massCenter.x-abstractRobot.massCenter.x),2);
  		v1.y= box.massCenter.y+Math.sqrt(box.massCenter.y-Math.pow((box.massCenter.x-abstractRobot.massCenter.x),2));
  		v2.y= box.massCenter.y-Math.sqrt(box.massCenter.y-Math.pow((box.massCenter.x-abstractRobot.massCenter.x),2));
  		v1.x=abstractRobot.massCenter.x;
  		v2.x=abstractRobot.massCenter.x;
  	}
  	else{
  		// Substituting y = mx+q into the circle of radius r around the center gives a*x^2 + b*x +
  		// c1 = 0. c1 equals cx^2 + (q-cy)^2 - r^2.
  		double a=1+m*m, b=-2*(box.massCenter.x+box.massCenter.y*m-m*q), c1= Math.pow(box.massCenter.x, 2)+Math.pow(box.massCenter.y, 2)-r*r+q*q-2*box.massCenter.y*q;
  		v1.x=(-b+Math.sqrt(b*b-4*a*c1))/(2*a);
  		v2.x=(-b-Math.sqrt(b*b-4*a*c1))/(2*a);
  		v1.y=m*(v1.x)+q;
  		v2.y=m*(v2.x)+q;
  	}
  	return true;
  }
  
  
  /**
   * it returns the relative distance from the start point of the bar's edge; a point on the left
   * will have a negative sign, while a point on the right a positive sign. 
   * @param position
   * @param bar
   * @return the relative point.
   */
  public double getRelative(Position position, BarState bar){
  	//devo trovare il punto di inizio.
  	Position originPoint=new Position( bar.massCenter.x-Fisical.barRadius*Math.sin(bar.xAngle), bar.massCenter.y+Fisical.barRadius*Math.cos(bar.xAngle)) ; 
  	double relative=Math.sqrt(Math.pow(position.x-originPoint.x,2)+Math.pow(position.y-originPoint.y,2));
  	// Positive only when stepping relative along the bar direction from the edge origin lands
  	// within 0.01 of the point on both axes. Any other point, including one off the line, gets the
  	// negative sign.
  	if(!(Math.abs(originPoint.x+relative*Math.cos(bar.xAngle)-position.x) >0.01) && !(Math.abs(originPoint.y + relative*Math.sin(bar.xAngle) - position.y)>0.01)){
  		return relative;
  	}
  	else return -relative;
  }
  
  /**
   * returns a BarState at a given linear interpolation.
   * @param startState: start State.
   * @param endState: end State.
   * @param t
   * @return
   */
  public BarState interpolation(BarState startState, BarState endState, double t){
  	Position a=new Position(startState.massCenter.x+t*(endState.massCenter.x-startState.massCenter.x), startState.massCenter.y+t*(endState.massCenter.y-startState.massCenter.y));
  	// The angle is interpolated linearly without wrapping. For 0.1 and 0.3 at t=0.5, the result is
  	// 0.2.
  	double b=startState.xAngle+t*(endState.xAngle-startState.xAngle);
  	return new BarState(a,b);
  }
  
  public BarState moveBackBar(BarState startState, BarState endState, int[] vect){
  	Position v1 = new Position(0,0);
  	Position v2 = new Position(0,0);
  	int Neps=20;
  	BarState tempState= new BarState(endState);
  	double t=0.5;
  	boolean colliding=false;
  	//**********************************************************************************
  	// entro nel ciclo e trovo il punto in cui si ha il contatto tra la barra e l'oggetto.
  	//*********************************************************************************
  	for(int i=2; i<=Neps; i++)
  	{
  		tempState=interpolation(startState, endState, t);
  		System.out.println(t);
  		colliding=false;
  		for(int j=0; j<M; j++){
  			if(vect[j]!=-1) {
  				colliding|=collidedBox(box[vect[j]], tempState);
  				if(colliding==true) break;
  			}
  		}
  		if(colliding==true){
  			if(i==Neps);else{
  				// Bisection on t between startState (t=0) and endState (t=1). A colliding pass
  				// steps back by 1/2^i, a free pass steps forward by as much. From t=0.5, a first
  				// free pass goes to 0.75, and a first colliding pass drops to 0.25. On the last
  				// pass, t is left unchanged when colliding.
  				t-=((1)/Math.pow(2,i));
  			}
  		}
  		else{
  			t+=1/Math.pow(2, i);
  		}
  	}
  	// a questo punto ho collegato ma devo capire chi ha collegato la barra
  	
  	for(int i=0; i<M; i++){
  		if(vect[i]!=-1) {
  			// collisionBar=true moves the box into boxColl on the next runTask scan.
  			if(collidedBox(box[vect[i]], tempState)) box[vect[i]].collisionBar=true;
  		}
  	}
  	tempState=interpolation(startState, endState, t);
  	//**********************************************************************************
  	// vado a verificare quali sono effettivamente i punti di collisione con l'oggetto e capisco
  	//*********************************************************************************
  	double m=Math.tan(tempState.xAngle);
  	double q=m*(-tempState.massCenter.x+Fisical.barRadius*Math.sin(tempState.xAngle))+tempState.massCenter.y+ Fisical.barRadius*Math.cos(tempState.xAngle);
  	for(int i=0; i<M; i++){
  		if(vect[i]!=-1){
  			if(box[vect[i]].collisionBar==true){
  				// false means a face of the box already lies along the bar line, so the box is
  				// attached at the foot of the perpendicular from its center.
  				if(getCollidedPoints(m, q, tempState, box[vect[i]], v1, v2)==false){
  					//devo ricollegare l'oggetto sulla barra quindi calcolare contactPoint;
  					Position foot =perpendicularPoint(box[vect[i]].massCenter, tempState, m, q);
    				box[vect[i]].contactPoint=getRelative(foot, tempState);
    				box[vect[i]].attachedBar=true;
  					
  				}
  				else{
  					// se invece si ha l'intersezione il punto di contatto è il vertice più vicino alla retta della barra.
  					Position v11 = new Position(0,0);
  					Position v22 = new Position(0,0);
  					Position v33 = new Position(0,0);
  					Position v44 = new Position(0,0);
  					findBoxVertexes(box[vect[i]], v11, v22, v33, v44);
  					double dist1, dist2, dist3, dist4;
  					if(Double.isInfinite(m) == true) // infinito
  					{
  						dist1=Math.abs(v11.y-tempState.massCenter.y);
  						dist2=Math.abs(v22.y-tempState.massCenter.y);
  						dist3=Math.abs(v33.y-tempState.massCenter.y);
  						dist4=Math.abs(v44.y-tempState.massCenter.y);
  					 
  					}
  					else{
  						// Vertical offset |mx+q-y| is the perpendicular distance times a factor
  						// common to all four vertices, so it ranks them the same way.
  						dist1= Math.abs(m*v11.x+q - v11.y);
  						dist2= Math.abs(m*v22.x+q - v22.y);
   						dist3= Math.abs(m*v33.x+q - v33.y);
  						dist4= Math.abs(m*v44.x+q - v44.y);

  					}
  					// All four tests run. On a tie, the later vertex overwrites contactPoint.
  					if((Math.min(dist1,dist2) == dist1)&& (Math.min(dist1,dist3) == dist1) && (Math.min(dist1,dist4) == dist1)) {
  						box[vect[i]].contactPoint=getRelative(v11, tempState);
  					}
  					if((Math.min(dist2,dist1) == dist2)&& (Math.min(dist2,dist3) == dist2) && (Math.min(dist2,dist4) == dist2)) {
  						box[vect[i]].contactPoint=getRelative(v22, tempState);
  					}
  					if((Math.min(dist3,dist1) == dist3)&& (Math.min(dist3,dist2) == dist3) && (Math.min(dist3,dist4) == dist3)) {
  						box[vect[i]].contactPoint=getRelative(v33, tempState);
  					}
  					if((Math.min(dist4,dist1) == dist4)&& (Math.min(dist4,dist2) == dist4) && (Math.min(dist4,dist3) == dist4)) {
  						box[vect[i]].contactPoint=getRelative(v44, tempState);
  					}
  					
  				}
  			}
  		}
  	}
  	this.adjustRobotSensor(tempState);
  	return tempState;
  }
  
 
  /**
   * @param stimateState
   * @param epsilon
   * @param sensor1Length
   * @param sensor2Length
   * @param sensor1Angles
   * @return assuming that the sensor are linked to the robot one, for each of that the sensor value
   * are compared with the linear position of the robot.
   */
  public BarState non_linear_Newton_Raphson(BarState stimateState, double epsilon, double[] sensor1Length, double[] sensor2Length, double[] sensor1Angles)
  {
  	double lockForce=0;
  	// Unknowns: 0 = x, 1 = y, 2 = bar angle, i+2 = sensor1Length of robot i, i+N+2 = sensor2Length
  	// of robot i, for 2N+3 in all. Column 2N+3 is the right-hand side: minus the residual, so
  	// solving gives the Newton step.
  	double[][] J = new double[2*N+3][2*N+4];
  	// Not a copy: every update to tempBarState also changes the caller's stimateState object.
  	BarState tempBarState  = stimateState;
  	double [] deltaX = new double[2*N+3];
  	boolean first=true, needRestart=false;
  	double s, temp1, robotCos, tempA, ep1, ep2, erANG;
  	int k=0, Neps=0;
  	double  sinA, cosA, offSetangle, robotSin, Fsign, Fsign2;
  	double barSin, barCos, sinR, cosR, stretch1, stretch2, relPos1, relPos2;
  	do
  	{
  		k++;
  		// Rows are built with += below, so the whole augmented matrix must be zeroed every
  		// iteration.
  		for(int i=0; i<=2*N+2; i++){
  			for(int j=0; j <=2*N+3; j++){
  				J[i][j]=0;
  			}
  		}
  		sinA=Math.sin(tempBarState.xAngle);
  		cosA=Math.cos(tempBarState.xAngle); 
  		// cicli per i robot
  		for(int i=1; i<=N; i++){
  			barSin=Fisical.sensor1Costant*sinA;
  			barCos=Fisical.sensor1Costant*cosA;
  			cosR=Math.cos(robot[i].xAngle);
  			sinR=Math.sin(robot[i].xAngle);
  			//quella fissata sulla barra l'angolo è 90-quello del robot.
  			offSetangle=Math.PI/2-robot[i].xAngle+tempBarState.xAngle;
  			stretch1=robot[i].sensor1Length-Fisical.sensor1Repose;
  			stretch2=robot[i].sensor2Length-Fisical.sensor2Repose;
  			//ep1 e ep2 vanno  a rappresentare l'errore di posiione da una acquisizione all'altra.
  			ep1=sensor1Length[i]-robot[i].sensor1Length;
  			ep2=sensor2Length[i]-robot[i].sensor2Length;
  			erANG=sensor1Angles[i]-offSetangle;
  			tempA=robot[i].xAngle-tempBarState.xAngle;
  			s=Fisical.sensor1Costant*stretch1;
  			robotSin=Fisical.sensor2Costant*sinR;
  			robotCos=Fisical.sensor2Costant*cosR;
  			relPos1=Fisical.sensor1Costant*robot[i].relativePos;
  			relPos2=Fisical.sensor2Costant*robot[i].relativePos;
  			Fsign=0.2*robot[i].resultForce;
  			Fsign2=0.2*robot[i].resultForce;
  	
  			// Rows 0 to 2 accumulate one contribution per robot. Terms in row 2 are scaled by
  			// relativePos. Colliding boxes add to the same rows below, using contactPoint in row
  			// 2.
  			J[0][2]+=barCos*stretch1-sign(ep1)*Fsign*cosA+(sign1(erANG)*cosA+sign(erANG)*sinA)*sign(s)*s*5e-05/robot[i].sensor1Length+(sign1(erANG)*cosA+sinA*sign(erANG))*5e-05*robot[i].resultForce/robot[i].sensor1Length;
  			J[0][i+2]+=barSin+sign1(ep1)*Fsign*sinA+sign(ep2)*0.2*cosR*Fisical.sensor1Costant*(sign1(s)*s+sign(s))-(sign1(s)*s+sign(s)*0.1/robot[i].sensor1Length)*cosA*5e-05*Fisical.sensor1Costant/robot[i].sensor1Length*sign(erANG)+sign(erANG)*cosA*5e-05*robot[i].resultForce/(robot[i].sensor1Length*robot[i].sensor1Length);
  			J[0][i+N+2]+=-robotCos-sign1(ep2)*Fsign2*cosR-sign1(ep2)*cosR*(0.3924000000000001+0.2*sign(s)*s);
  			J[0][2*N+3]-=barSin*stretch1-robotCos*stretch2-sign(ep1)*Fsign*sinA+sign(ep2)*Fsign2*cosR+sign(ep2)*cosR*(0.3924000000000001+0.2*sign(s)*s)-sign(erANG)*sign(s)*s*cosA*5e-05/robot[i].sensor1Length-sign(erANG)*cosA*5e-05*robot[i].resultForce/robot[i].sensor1Length;
  			J[1][2]+=barSin*stretch1-sign(ep1)*Fsign*sinA+(sign1(erANG)*sinA-cosA*sign(erANG))*sign(s)*s*5e-05/robot[i].sensor1Length+(sign1(erANG)*sinA-cosA*sign(erANG))*5e-05*robot[i].resultForce/robot[i].sensor1Length;
  			J[1][i+2]+=-barCos-sign1(ep1)*Fsign*cosA+sign(ep2)*0.2*sinR*Fisical.sensor1Costant*(sign1(s)*s+sign(s))-(sign1(s)*s+sign(s)*0.1/robot[i].sensor1Length)*sign(erANG)*sinA*5e-05*Fisical.sensor1Costant/robot[i].sensor1Length+sign(erANG)*sinA*5e-05*robot[i].resultForce/(robot[i].sensor1Length*robot[i].sensor1Length);
  			J[1][i+N+2]+=-robotSin-sign1(ep2)*Fsign2*sinR-sign1(ep2)*sinR*(0.3924000000000001+0.2*sign(s)*s);
  			J[1][2*N+3]-=-barCos*stretch1-robotSin*stretch2+sign(ep1)*Fsign*cosA+sign(ep2)*Fsign2*sinR+sign(ep2)*sinR*(0.3924000000000001+0.2*sign(s)*s)-sign(erANG)*sign(s)*s*sinA*5e-05/robot[i].sensor1Length-sign(erANG)*sinA*5e-05*robot[i].resultForce/robot[i].sensor1Length;
  			J[2][2]+=relPos2*stretch2*Math.cos(tempA)-sign(ep2)*Fsign2*Math.cos(tempA)*robot[i].relativePos-sign(ep2)*Math.cos(tempA)*robot[i].relativePos*(0.3924000000000001+0.2*sign(s)*s);
  			J[2][i+2]+=-relPos1-sign1(ep1)*Fsign*robot[i].relativePos+sign(ep2)*0.2*Math.sin(tempA)*robot[i].relativePos*(sign1(s)*s+sign(s));
  			J[2][i+N+2]+=-relPos2*Math.sin(tempA)-sign1(ep2)*Fsign2*Math.sin(tempA)*robot[i].relativePos-sign1(ep2)*Math.sin(tempA)*robot[i].relativePos*(0.3924000000000001+0.2*sign(s)*s);
  			J[2][2*N+3]-=-relPos1*stretch1-relPos2*stretch2*Math.sin(tempA)+sign(ep1)*Fsign*robot[i].relativePos+sign(ep2)*Fsign2*Math.sin(tempA)*robot[i].relativePos+sign(ep2)*Math.sin(tempA)*robot[i].relativePos*(0.3924000000000001+0.2*sign(s)*s);
  			// vincoli di posizione tra robot e barra lungo x
  			J[i+2][0]=1;
  			J[i+2][1]=0;
  			J[i+2][2]=-robot[i].relativePos*sinA+robot[i].sensor1Length*cosA;
  			J[i+2][i+2]=sinA;
  			J[i+2][i+N+2]=-cosR;
  			J[i+2][2*N+3]-=tempBarState.massCenter.x+robot[i].relativePos*cosA+robot[i].sensor1Length*sinA+(Fisical.robotRemoval1-robot[i].sensor2Length)*cosR+Fisical.robotRemoval2*sinR-robot[i].massCenter.x;
  			// vincoli di posizione tra robot e barra lungo y
  			J[i+N+2][0]=0;
  			J[i+N+2][1]=1;
  			J[i+N+2][2]=robot[i].relativePos*cosA+robot[i].sensor1Length*sinA;
  			J[i+N+2][i+2]=-cosA;
  			J[i+N+2][i+N+2]=-sinR;
  			J[i+N+2][2*N+3]-=tempBarState.massCenter.y+robot[i].relativePos*sinA-robot[i].sensor1Length*cosA+(Fisical.robotRemoval1-robot[i].sensor2Length)*sinR-Fisical.robotRemoval2*cosR-robot[i].massCenter.y;
 		}
  		for(int i=0; i<K; i++){
  			
  			// Locked boxes weigh in with 0.6 and unlocked ones with 0.5. attachedBar does not
  			// change the value.
  			if(boxColl[i].lock==true && boxColl[i].attachedBar==true) lockForce=Fisical.boxStaticTra;
  			if(boxColl[i].lock==true && boxColl[i].attachedBar==false) lockForce=Fisical.boxStaticTra;
  			if(boxColl[i].lock==false && boxColl[i].attachedBar==true) lockForce=Fisical.boxDinamicTra;
  			if(boxColl[i].lock==false && boxColl[i].attachedBar==false) lockForce=Fisical.boxDinamicTra;

  			//mettere il soggetto che spinge quindi la barra
  			J[0][2] =J[0][2] +lockForce*Fisical.boxWeight*(cosA);
  			J[0][2*N+3] =J[0][2*N+3] -lockForce*Fisical.boxWeight*(sinA);
  			J[1][2] =J[1][2] +lockForce*Fisical.boxWeight*(sinA);
  			J[1][2*N+3] =J[1][2*N+3] -(-lockForce*Fisical.boxWeight*(cosA));
  			J[2][2*N+3] =J[2][2*N+3] -(-lockForce*Fisical.boxWeight*(boxColl[i].contactPoint));
  		}
  		s=0;
  		// Convergence sums squared residuals of rows 0 to 2N+2. It is compared with epsilon
  		// squared to avoid a square root.
  		for(int i=0; i<=2*N+2; i++) s+=J[i][2*N+3]*J[i][2*N+3];
		
  		if(s < epsilon*epsilon) 
  		{
  			//trovata soluzione.
  			return tempBarState; 
  		}

  //*****************************************************************
  // eliminazione di Gauss con scambio di righe per i pivot nulli.
  //******************************************************************/
  		for(int i=0; i < 2*N+2; i++)
  		{
  			// Rows are swapped only when the pivot is at most 1e-11, and only with the first later
  			// row that has a nonzero entry in that column. With no such row, the division below
  			// produces NaN or infinity, which is caught after back-substitution.
  			if(Math.abs(J[i][i]) <=1e-11)
  			{
  				for(int iii=i+1; iii<=2*N+2; iii++)
  				{
  					if(J[iii][i]!=0)
  					{
  						for(int j=0; j <=2*N+3; j++)
  						{
  							temp1=J[i][j];
  							J[i][j]=J[iii][j];
  							J[iii][j]=temp1;
  						}
  						break;
  					}
  				}

  			}
  			for(int kk=i+1; kk<=2*N+2; kk++)
  			{
  				s=-J[kk][i]/J[i][i];
  				// A zero multiplier leaves the row unchanged, so the update loop is skipped.
  				if (s!= 0)
  				{
  					for(int j=i; j <=2*N+3; j++)
  					{
  						J[kk][j]+=J[i][j]*s;
  					}
  				}
  			}
  		}
  		for(int i=2*N+2; i>=0; i--)
  		{
  			s=0;
  			if(i!=2*N+2) 
  			{
  				for(int kk=i+1; kk<=2*N+2; kk++)
  				{
  					s-=J[i][kk]*deltaX[kk];
  				}
  			}
  			deltaX[i]=(J[i][2*N+3]+s)/J[i][i];
  		}
  		// A singular pivot shows up as NaN or infinity in the last unknown. The restart nudges the
  		// angle by 0.05 rad, and needRestart limits it to once per call.
  		if( (Double.isNaN(deltaX[2*N+2]) || Double.isInfinite(deltaX[2*N+2]))&& needRestart==false)
  		{
  			//si riparte da un punto di partenza un po' ruotato.
  			needRestart=true;
  			tempBarState.xAngle+=0.05;
  			// k=0 and Neps=1 allow one more pass. Because first is still true, the budget is
  			// re-estimated on the next good step.
  			k=0; Neps=1;

  		}
  		else
  		{
  			// si è trovato una soluzione e la aggiorniamo alla locazione di partenza.
  			tempBarState.massCenter.x+=deltaX[0];
  			tempBarState.massCenter.y+=deltaX[1];
  			tempBarState.xAngle+=deltaX[2];                
  			for(int i=1; i<=N; i++){
  				robot[i].sensor1Length+=deltaX[i+2];
  				robot[i].sensor2Length+=deltaX[i+N+2];
  			}
  			if(first==true){
  				first=false;
  				temp1=deltaX[0]*deltaX[0]+deltaX[1]*deltaX[1]+deltaX[2]*deltaX[2];
  				for(int i=1; i<=N; i++){ 
  					temp1+=deltaX[i+2]*deltaX[i+2]+deltaX[i+N+2]*deltaX[i+N+2];
  				}
  				// numero di iterazioni stimato dalla norma del primo passo
  				Neps=2+(int)Math.round(Math.log(Math.sqrt(temp1)/epsilon)/Math.log(2));
  				System.out.println("temp="+  Math.sqrt(temp1) + " Neps=" + Neps);
  			}
  		}
  	}while(k<=Neps);
  	return tempBarState;
  }

  public Position perpendicularPoint(Position position, BarState bar, double m, double q){
  	// caso in cui la retta è parallela all''asse y della tabella.
  	Position intersection;
  	if(Double.isInfinite(m) == true){
  		intersection = new Position( bar.massCenter.x, position.y);
  	}
  	else{
  		intersection = new Position(position);
  		// Moves the point along the bar normal (sin, -cos) by its offset from y = mx+q. With angle
  		// 0 and m=0, the point (x, y) lands on (x, q).
  		double eps=(position.y-(m*position.x+q))/Math.sqrt(1+m*m);
  		intersection.x+=eps*Math.sin(bar.xAngle);
  		intersection.y+=-eps*Math.cos(bar.xAngle);
  	}
  	return intersection;	
  }

  public boolean quickRejection (Position v1, Position v2, Position v3 , Position v4){
  	double minX1, minY1, minY2, maxX1, maxX2, maxY1,maxY2, minX2;
  	minX1 = Math.min(v1.x,v2.x);
  	maxX1 = Math.max(v1.x,v2.x);
  	minY1 = Math.min(v1.y,v2.y);
  	maxY1 = Math.max(v1.y,v2.y);

  	minX2 = Math.min(v3.x,v4.x);
  	maxX2 = Math.max(v3.x,v4.x);
  	minY2 = Math.min(v3.y,v4.y);
  	maxY2 = Math.max(v3.y,v4.y);

  	// Bounding-box overlap of the two segments. Touching edges count as overlapping.
  	if(maxX1 >= minX2 && maxX2 >= minX1 && maxY1 >= minY2 && maxY2 >= minY1){
  		return true;
  	}else{
  		return false;
  	}
  }
  /**
   * updates the bar, robots, sensors and colliding boxes in the shared state.
   */
  public void runTask(){
  	String activeKey = "";
  	String group="";
  	BarState tempBarState=  new BarState( new Position(0,0), 0); 
  	//..scan the state.
  	M=0;
  	N=0;
  	K=0;
  	//************************************************************************
  	// ottengo il numero di robot, i robot, i sensori, i box, e quanti box si trovano sotto la barra.
  	//************************************************************************
  	for ( Enumeration g = super.state.keys(); g.hasMoreElements() ; ) {
  		activeKey = (String)g.nextElement();  
  		if(activeKey.indexOf("ROB") != -1){
  			// The robot index comes from the number after ROB. Robots must be numbered 1 to N with
  			// no gaps, and below 20, since N counts keys and the loops use indices 1 to N.
  			robot[new Integer(activeKey.substring(activeKey.indexOf("ROB")+3,activeKey.length())).intValue()]  = (RobotState) super.state.get(activeKey);
  			N++;
  		}
  		if(activeKey.indexOf("SEN") != -1){
  			sensor[new Integer(activeKey.substring(activeKey.indexOf("SEN")+3,activeKey.length())).intValue()]  = (SensorState) super.state.get(activeKey);
  		}
  		if(activeKey.indexOf("BOX") != -1) {
  			BoxState b= (BoxState) super.state.get(activeKey);
  			if(b.collisionBar==true)
  			{
  				boxColl[K] = b;
  				K++;
  			}
  			else {
  				box[M]= b;
  				M++;
  			}
  		}
  		if(activeKey.indexOf("BAR") != -1){
  			tempBarState  = (BarState) super.state.get(activeKey);
  			// The key prefix before BAR is reused for every key written back.
  			group=activeKey.substring(0,activeKey.indexOf("BAR"));
  		}
  	}
  	if(N==0) {
  		return;
  	}
  	else{
  		double[] sensor1Length= new double[N+1];
  		double [] sensor2Length= new double[N+1];
  		double[] sensor1Angles= new double[N+1];
  		// Sensor readings and the reference angle are captured before robots are advanced and the
  		// bar is re-estimated.
  		for(int i=1; i<=N; i++){
  			sensor1Length[i]=robot[i].sensor1Length;
  			sensor2Length[i]=robot[i].sensor2Length;
  			sensor1Angles[i]=Math.PI/2-robot[i].xAngle+(tempBarState.xAngle);
  		}
  		for(int i=1; i<=N; i++){
  			// si considera uguale a ciò che si prevede e non a quello percepito dal sensore...
  			robot[i].massCenter=robot[i].massCenter.sum(robot[i].massCenterVel.multiply(Server.printerTime/1000.0));
  			super.state.put(group+ "ROB"+String.valueOf(i), robot[i]);
  		}
  		double startAngle=tempBarState.xAngle;
  		//stima il punto 
  		BarState bar = this.stimatePosition(tempBarState);
  		bar.xAngle+=delta;
  		System.out.println("actual " + tempBarState.massCenter.x + " " + tempBarState.massCenter.y + " " + tempBarState.xAngle );
 		System.out.println("stimate " + bar.massCenter.x + " " + bar.massCenter.y + " " + bar.xAngle );
  		BarState oldBarState = new BarState(tempBarState);
  		tempBarState =this.non_linear_Newton_Raphson(bar, 0.001, sensor1Length, sensor2Length, sensor1Angles);

  		boolean mustBack=false;
  		int []vect;
  		for(int i=0; i<K; i++){
  			// A locked box that no longer touches the solved bar means the bar moved through a
  			// static object. The old pose is restored and collision handling is skipped.
  			if(boxColl[i].lock==true && collidedBox(boxColl[i], tempBarState) == false){
  				System.out.println("THERE'S STATIC OBJECT");
  				//metto la barra al posto originale.
  				tempBarState= new BarState(oldBarState);
  				adjustRobotSensor(tempBarState);
  				mustBack=true;
  				break;
  			}
  		}
  		if(mustBack==false)
  		{
  	 if( (vect=collisionDetect(tempBarState))[M] != -1) {
  		//la barra è in collisione con qualche box
  		System.out.println("BAR BACK");
  		tempBarState=moveBackBar(oldBarState, tempBarState, vect);
  		 // aggiustiamo i box
  		adjustBoxesPosition(oldBarState, tempBarState);
  	}
  	else {
  			for(int i=0; i<K; i++){
  				// The bar moved freely, so locks on the colliding boxes are released.
  				if(boxColl[i].lock==true)
  					boxColl[i].lock=false;
  			}
  		// aggiustiamo i box
  			adjustBoxesPosition(oldBarState, tempBarState);
  	}

  	}
  	delta=tempBarState.xAngle-startAngle;
  	System.out.println("effective " + tempBarState.massCenter.x + "  " + tempBarState.massCenter.y + "  " + tempBarState.xAngle);
  	
  	super.state.put(group+ "BAR", tempBarState );
  	for(int j=1; j<=N; j++){
  		Position v1 = new Position(tempBarState.massCenter.x+robot[j].relativePos*Math.cos(tempBarState.xAngle),tempBarState.massCenter.y + robot[j].relativePos*Math.sin(tempBarState.xAngle));
  		// mettiamo i SENSORI NELLA POSIZIONE REALE.
			sensor[j].massCenter = v1;
			// sin(pi-a) = sin a and cos(pi-a) = -cos a, so the sensor sits 0.05 along (sin, -cos),
			// on the side opposite the 0.025 edge.
			sensor[j].massCenter.x+=0.05*Math.sin(Math.PI-tempBarState.xAngle);
			sensor[j].massCenter.y+=0.05*Math.cos(Math.PI-tempBarState.xAngle);
			sensor[j].xAngle=tempBarState.xAngle;
  		super.state.put(group+ "SEN"+String.valueOf(j), sensor[j]);
  		super.state.put(group+ "ROB"+String.valueOf(j), robot[j]);
  	}
  	
   }
 }

  /**
   * sends messages to update VRML entities field values on server.
   * each message is in the form:
   *
   *    MODIFY defName fieldName value
   */
  public void sendVRML(){
  	String activeKey = "";
  	String message = "";
  	//..scan the state.
  	for ( Enumeration g = super.state.keys(); g.hasMoreElements() ; ) {
  		activeKey = (String)g.nextElement();
  		if(activeKey.endsWith("BAR") ) {
  			BarState barState = (BarState) state.get(activeKey);
  			// The plane maps to VRML as (x, 0, -y). xAngle becomes a rotation about the Y axis.
  			message+="# MODIFY " + activeKey +" SFVEC3F set_translation "+ barState.massCenter.x + " 0 " + -barState.massCenter.y + "\n";
  			message+="# MODIFY " + activeKey +" SFROTATION set_rotation 0 1 0 "+ barState.xAngle + "\n";
  		}
  		//scatole a contatto con la barra
  		if(activeKey.indexOf("BOX") != -1) {
  			BoxState boxState = (BoxState) state.get(activeKey);
  			// Only boxes touching the bar are sent; the others do not move in runTask.
  			if(boxState.collisionBar==true) {
  				message+="# MODIFY " + activeKey +" SFVEC3F set_translation "+ boxState.massCenter.x + " 0 " + -boxState.massCenter.y + "\n";
  				message+="# MODIFY " + activeKey +" SFROTATION set_rotation 0 1 0 "+ boxState.xAngle + "\n";
  			}
  		}
  		//Movimento dei robot nell'ambiente
  		if(activeKey.indexOf("ROB") != -1) {
  			RobotState activeSpriteState  = (RobotState) super.state.get(activeKey);
  			message+="# MODIFY " + activeKey  +" SFVEC3F set_translation "+ activeSpriteState.massCenter.x + " 0 " + -activeSpriteState.massCenter.y + "\n";
  			message+="# MODIFY " + activeKey  +" SFROTATION set_rotation 0 1 0 "+ activeSpriteState.xAngle + "\n";
  			//il colore dipende dal comportamento del robot.
  			switch(activeSpriteState.behavior){
  			case 0:
  				message+="# MODIFY " + activeKey +"color SFCOLOR set_diffuseColor 0 0 1 \n";
  				break;
  			case 1:
  				message+="# MODIFY " + activeKey +"color SFCOLOR set_diffuseColor 1 1 0 \n";
  				break;
  			case 2:
  				message+="# MODIFY " + activeKey +"color SFCOLOR set_diffuseColor 0 1 0 \n";
  				break;
  			case 3:
  				message+="# MODIFY " + activeKey +"color SFCOLOR set_diffuseColor 0 1 1 \n";
  				break;
  			// Other behaviors leave the color unchanged.
  			default:
  				break;
  			}
  		}
  		if(activeKey.indexOf("SEN") != -1){
  			SensorState activeSpriteState  = (SensorState) super.state.get(activeKey);
  			message+="# MODIFY " + activeKey  +" SFVEC3F set_translation "+ activeSpriteState.massCenter.x + " 0 " + -activeSpriteState.massCenter.y + "\n";
  			message+="# MODIFY " + activeKey  +" SFROTATION set_rotation 0 1 0 "+ activeSpriteState.xAngle + "\n";
  		}
  	}
  	broadcast(message);
  }
  
  public Position shiftRadius(Position abstractRobot, double xAngle)
  {
  	// Offsets a point 0.025 along the bar normal (-sin, cos). At angle 0 it adds (0, 0.025).
  	return (new Position(abstractRobot).sum(new Position(-Fisical.barRadius*Math.sin(xAngle), Fisical.barRadius*Math.cos(xAngle))));

  }

	
  //**********************************************************************************************
  // SIGN DI UNA VARIABILE CON UNA CERTA TOLLERANZA.
  //**********************************************************************************************

  public double sign(double a){
  	double alpha=0.001, beta=1000.0;
  	if(a<=-alpha) return -1;
  	if(a>=alpha) return 1;
  	// Inside the band |a| < 0.001 a blended value is returned. Anything at or below 1e-08 becomes
  	// 0.
  	double value=(beta*a-2/Math.PI*Math.cos(Math.PI/2*(alpha-a)*beta))*Math.sin(Math.PI/2*(a-alpha)*beta);
  	if(value<=1e-08) return 0;
  	return value;
  }

  public double sign1(double a){
  	double alpha=0.001, beta=1000.0;
  	if(a>=alpha) return 0;
  	else if(a<=-alpha) return 0;
  	else return 2*beta*(1-Math.cos(Math.PI/2*(a-alpha)*beta)*Math.cos(Math.PI/2*(a-alpha)*beta));
  }
  
  public int signDouble(double a){
  	// NaN falls through both comparisons and yields 0.
  	if(a>0) return 1;
  	else if (a<0) return -1;
  	else return 0;
  }
  
  public BarState stimatePosition(BarState barstate)
  {
  	BarState recycled= new BarState(new Position(0,0), barstate.xAngle);
  	for(int i=1; i<=N; i++)
  	{
  		recycled.massCenter= recycled.massCenter.sum(robot[i].massCenterVel.multiply(Server.printerTime/1000.0));
  	}
  	// Average robot displacement over one period. For velocities (0.2,0) and (0,0.2) and a period
  	// factor of 0.1, the shift is (0.01,0.01). N must be nonzero; runTask returns earlier when it
  	// is 0.
  	recycled.massCenter=recycled.massCenter.multiply((1.0/N));
  	recycled.massCenter=recycled.massCenter.sum(barstate.massCenter);
  	return recycled;
  }
  	
}
