package simulator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

abstract class GenericSendVRML {
    // server infos
    protected ConcurrentHashMap connectedUsers;
    protected Hashtable state;

    protected Server server;
    
    public void broadcast(String s) {
        
        // the connections themselves: one that leaves meanwhile is either told or skipped
        Enumeration e = connectedUsers.elements();
        Connection c;
        
        while (e.hasMoreElements()) {
            c = (Connection)e.nextElement();
            c.out.println(s);
            c.out.flush();
        }
    }
    
    public void init(Server server)
    {
        this.server=server;
        
        // initizalization param for Ambinet class derived
        connectedUsers = server.connectedUsers;
        state = server.state;
    }
    
    public abstract void runTask();
    public abstract void sendVRML();
}
