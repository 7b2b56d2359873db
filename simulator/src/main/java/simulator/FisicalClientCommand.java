/*
 * Changes one global physical parameter, chosen by number, after a range check. It writes the
 * static Fisical fields and broadcasts both a readable notice and a "%% n value" line to every
 * client.
 */
package simulator;

import java.util.StringTokenizer;

class FisicalClientCommand extends ClientCommand {
	public FisicalClientCommand() {
		super("FISICAL   : change some fisical parameter of objects","FISICAL n val : change the n\u00b0 parameter to value\n"+
								"n=1: change box mass (value=Kg)\n"+
								"n=2: change box x,y dimension (value=cm)\n"+
								"n=3: change bar length (value=m)\n"+
								"if you use an 1.1 browser, you can use the applet rigth control instead");
	}

	public boolean runCommand(StringTokenizer st,Connection ct) 
		{
		if (st.countTokens()!=2)
			{
		   	ct.out.println("Invalid number of parameter");
	   		ct.out.flush();
			return false;
			}
		// Non-numeric tokens make these conversions throw NumberFormatException.
		int n=new Integer(st.nextToken()).intValue();
		double val=new Double(st.nextToken()).doubleValue();
		// A number other than 1, 2 or 3 changes nothing and sends no reply.
		switch (n)
			{
			case 1:
				if ((val<0.1)||(val>25))
					{
					ct.out.println("Value for box mass is out of limit (0,1..25kg)");
					return false;
					}
				Fisical.boxMass=val;
				// Weight is recomputed together with mass so the two stay consistent.
				Fisical.boxWeight=val*Fisical.g;
				ct.broadcast("Box mass changes to "+val+" Kg");
				ct.broadcast("%% 1 "+Fisical.boxMass); 
				break;
			case 2:
				if ((val<5)||(val>100))
					{
					ct.out.println("Value for box dimension is out of limit (5..100cm)");
					return false;
					}
				// Stored in metres: 40 cm becomes 0.4, and the "%%" line carries 0.4.
				Fisical.boxDim=val/100;
				ct.broadcast("Box dimendion changes to "+val+" cm");
				ct.broadcast("%% 2 "+Fisical.boxDim); 
				break;
			case 3:
				if ((val<1)||(val>3))
					{
					ct.out.println("Value for bar length is out of limit (1..3m)");
					return false;
					}
				Fisical.barLength=val;
				ct.broadcast("Bar length changes to "+val+" m");
				ct.broadcast("%% 3 "+Fisical.barLength); 
				break;
			}
		return false;
		}		
}
