/*
 * Abstract base whose subclasses must implement buildStatic, which receives a Connection.
 */
package simulator;

abstract class Ambient {
	public Ambient() {}
	
	public abstract void buildStatic(Connection conn);
}
