package simulator;

import java.util.Hashtable;

/**
 * <p>Title: RAP simulator server</p>
 * <p>Description: server-side service which runs the user's GenericServerAmbient</p>
 */
 
class ServerAmbient extends Thread {
  protected Queue[] clientQueue; //queue of message for every client
  protected GenericServerAmbient GSA; //it execute all the code and is decided by the user

  protected Hashtable state; //state of the system

  public ServerAmbient(Hashtable st, Queue[] coda, GenericServerAmbient GSA) {
    clientQueue = coda;
    state = st;
    this.GSA = GSA;
    // Runs above normal priority, while the accepting server thread sits at minimum priority.
    this.setPriority(Thread.NORM_PRIORITY + 2);
    this.start();
  }
  public void run() {
    GSA.init(state, clientQueue); //called just once, before the task loop
    while (true) {
	// runTask is called back to back with no pause, so this thread never ends.
	GSA.runTask();
    }
  }
}
