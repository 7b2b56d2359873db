/*
 * Base for the server ambient; init hands it the shared state table and client queues for runTask
 * to use.
 */
package simulator;

import java.util.Hashtable;

abstract class GenericServerAmbient {
    protected Hashtable state;
    protected Queue[] clientQueue;

    public void init(Hashtable state, Queue[] clientQueue)
    {
        this.state=state;
        this.clientQueue=clientQueue;
    }
    
    public abstract void runTask();
}
