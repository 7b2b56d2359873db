/*
 * Client variant that sets its about text, then runs the inherited init; stop only delegates.
 */
package simulator;

public class TransportClient extends Client
{

	public void init() 
	{
		about="\n Virtual Lab Client \n di Marco Verdi";
		super.init();
	}
	
	public void stop() 
	{
		super.stop();
	}
	
}
