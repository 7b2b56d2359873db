/*
 * Serves one connected client on its own thread, working on tables and locks owned by the server.
 * The constructor opens the socket streams and takes the first line read as the client's name.
 * Then, under Server.GSV, it registers the connection, greets the client, announces it and sends
 * it the static scene and the existing objects before starting the thread. run reads line by line:
 * a first word naming a ClientCommand runs that command, and any other line is broadcast as chat.
 * When reading stops, the client's objects, their agents and state are dropped and the socket is
 * closed.
 */
package simulator;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

class Connection extends Thread {
    /**
     * Static and rebuilt by every new Connection from clientCommands, one entry per line plus a
     * trailing "\n " line; HelpClientCommand prints it when no single command is asked for.
     */
    public static String availableCommands="";
    // variable belong to the client
    protected Socket client;                          // socket
    protected DataInputStream in;                     // input stream
    protected PrintStream out;                        // output stream
    protected InetAddress clientAddress;              // client address and port
    protected int clientPort;
    protected String clientName;                      // client name
    protected String line;                            // message from client
    protected Hashtable clientCommands;
    /**
     * Agent threads keyed by object name; the cleanup in run removes a departing client's entries
     * with the same keys it removes from nodesList.
     */
    protected Hashtable processesList;
    
    // ambient same in all connection
    protected ServerAmbient ServAmb;
    protected Semaphore[] availableCells;
    protected Semaphore[] presentMessage;
    protected Queue[] processesQueue;
    protected int dimQueue;

    protected Ambient staticAmb;
    protected Hashtable state;                        // actual state of VRML share file
    
    protected SendVRML SV;
    protected ProcessesHandler GP;                   
    
    /**
     * Keyed by the "address:port" string built in the constructor and removed in run, so a client
     * renamed with NAME keeps its key.
     */
    protected ConcurrentHashMap connectedUsers;       // hashtable of connected user
    protected Hashtable nodesList;

    /**
     * start() comes last, so this client's commands are handled only after it is registered and
     * has received the scene.
     */
    public Connection(Socket client, Server server) {
        logActivity("Client connection accepted. Try to build an handler thread...");
        
        // setting var. shared by the Server 
        this.client= client;
        connectedUsers = server.connectedUsers;
        nodesList = server.nodesList;
        processesList = server.processesList;
        ServAmb = server.SA;
        availableCells = server.availableCells;
        presentMessage = server.presentMessage;
        processesQueue = server.processesQueue;
        dimQueue=Server.dimQueue;
        staticAmb = server.staticAmb;
        state = server.state;
        SV = server.SV;
        GP = server.GP;
        clientCommands = server.clientCommands;
        
        // build the list of available commands
        availableCommands="";
        Enumeration e=clientCommands.elements();
        while(e.hasMoreElements())
            availableCommands+="\n"+((ClientCommand)(e.nextElement())).getText();
        availableCommands+="\n ";
        
        System.out.println(availableCommands);
        
        try {
            in = new DataInputStream(this.client.getInputStream());
            logActivity("Builded an input stream for the new socket    [OK]");
            out = new PrintStream(this.client.getOutputStream());
            logActivity("Builded an output stream for the new socket   [OK]");
            // The first line the client sends is its name; readLine gives null if the client
            // closes at once.
            clientName = in.readLine();
        } catch (IOException e1) {
            logActivity("[ERROR] don't able to build I/O stream => closing socket ...");
            try {
                this.client.close();
                logActivity("    Socket CLOSED      [OK]");
            } catch (IOException e2) {}
            stop();
            // Leaves without registering or starting the thread, so no handler serves this socket.
            return ;
        }
        
        clientAddress = this.client.getInetAddress();
        clientPort = this.client.getPort();
        // A null name, or one held by another user, falls back to the same address:port text used
        // as the map key.
        if (clientName == null || isNameInUse(clientName)) {
            clientName = clientAddress+":"+clientPort;
        }
        
        // no command and no tick between joining and getting the scene
        synchronized (Server.GSV) {
            connectedUsers.put(clientAddress+":"+clientPort, this);
        
            logActivity("Connection with '"+clientName+"' done");
            // send welcome message
            out.println(
                    "---------------------------------------------------\n" +
                    "Welcome!!  you are connected with "+Server.about+"\n" +
                    "---------------------------------------------------\n");
            out.println("Available command:"+availableCommands);
            // The new client is already in connectedUsers, so it also gets its own join notice.
            broadcast("INFO: '"+clientName+"' is connected.");
            setPriority(MAX_PRIORITY);
        
            // build the static VRML for the new connection
            staticAmb.buildStatic(this);
            // then the nodes already there, as they were created
            Enumeration n = nodesList.elements();
            while (n.hasMoreElements()) out.println(((Nodes)n.nextElement()).strNode);
        }
        
        // start execution of thread Connection
        start();
        
    }

    /**
     * PrintStream records write errors instead of throwing, so a client whose socket has broken
     * does not stop delivery to the rest.
     */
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

    /**
     * Case-sensitive scan of the other connections' names; this connection is skipped, so keeping
     * one's own name is never a clash.
     */
    private boolean isNameInUse(String name) {
        Enumeration e = connectedUsers.elements();
        while (e.hasMoreElements()) {
            Connection c = (Connection)e.nextElement();
            if (c != this && name.equals(c.clientName)) return true;
        }
        return false;
    }

    public static void fail(Exception e, String msg) {
        System.err.println(msg + "\n  [java error code]: " + e);
        System.exit(1);
    }

    // log activity
    public void logActivity(String s)
    {
        System.out.println(s);
    }
    
    // write exceptions on I/0
    public void logException(Exception e, String s)
    {
        System.err.println(s+": "+e);
    }
    
    /* this method read the whole vrml file, dropping '#' comments.
     */
    public String readFile(String path) {
        // Joins all lines with single spaces and cuts each at its first '#', dropping a line that
        // starts with one; e.g. "Shape { # red box" becomes "Shape { " and "#VRML V2.0 utf8" adds
        // nothing. A missing or unreadable file gives an empty Group in place of the body.
        String line, ret="";
        int pos;
        
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            line = in.readLine();
            while (line != null) {
                if ((pos=line.indexOf("#"))==-1) ret+=line+" ";
                else if (pos != 0) ret+=line.substring(0,pos)+" ";
                line = in.readLine();
            }
        } catch (FileNotFoundException e) {
            logException(e,"[ERROR] File "+path+" not found");
            ret="Group {} # null vrml body of object\n";
        } catch (IOException e) {
            logException(e,"[ERROR] don't able to read the file "+path);
            ret="Group {} # null vrml body of object\n";
        }
        return ret;
    }
    
    /**
     * Loops until end of stream, a failed read or a command returning true; every way out goes
     * through the finally block with the cleanup.
     */
    public void run() {

        try {
            
            boolean bExit;
            do {
                line = in.readLine();
                logActivity("Receved: "+line);
                bExit = false;
                // Only a command such as EXIT returns true; chat and unknown words keep the loop
                // going.
                if (line != null) bExit = runCommand(line);
            } while (!(bExit | (line == null)));
        } catch (IOException e) {
            logException(e,"[ERROR] don't able to read with the socket of: \n     "+clientName+
                    "("+clientAddress+":"+clientPort+")");
        } finally {                   // close and remove the socket

            // remove all the nodes of the user
            Vector v=new Vector();
            // Owners are matched by name, so objects moved by NAME are found under the current
            // clientName. Keys go into v so the deletions are broadcast after the lock is
            // released.
            synchronized (Server.GSV) {   // as for a command, no other one removes nodes meanwhile
                Enumeration en=nodesList.keys();
                while(en.hasMoreElements()){
                    String key=(String)en.nextElement();
                    if (((Nodes)nodesList.get(key)).userName.equals(clientName)){ 
                        nodesList.remove(key);
                        v.addElement(key);
                        // a group of theirs ends as DELFILE ends it: its agents stop, its state goes
                        Thread agent = (Thread)processesList.remove(key);
                        if (agent != null) {
                            agent.interrupt();
                            agent.stop();
                        }
                        state.remove(key);
                    }
                }
            }
            int p;
            String str="";
            for (p=0;p<v.size();p++){
                String key=(String)(v.elementAt(p));
                // One "# DEL name" line per removed object in a single message; e.g. objects a and
                // b give "# DEL a\n# DEL b\n", and with none the clients get a blank line.
                str += "# DEL "+key+"\n";
            }
            // Sent while this connection is still registered, so its own stream is written too.
            broadcast(str);

            logActivity("The connection with "+clientAddress+":"+clientPort+" don't work rigth. It will be closed");
            try {
                client.close();
                logActivity("[OK] Close the socket with "+clientAddress+":"+clientPort);
            } catch (IOException ex1) {
                logException(ex1,"[ERROR] closing the socket with "+clientAddress+":"+clientPort);
            } finally {
                client = null;
                logActivity("The 'Broken socket' is been ERASED");
                // Removed before the last notice, so only the remaining users receive it.
                connectedUsers.remove(clientAddress+":"+clientPort);
                broadcast("The users '"+clientName+"' ("+clientAddress+":"+clientPort+
                          ") has close the connection.");
            }
        }
    }
        
    /**
     * Splits on spaces; the first token is looked up exactly as typed and the rest stay in the
     * tokenizer for the command. A line of only spaces has no token and does nothing. Commands
     * hold Server.GSV, the monitor ProcessesHandler holds during an agent round.
     */
    private boolean runCommand(String line) {

        ClientCommand c;
        StringTokenizer st = new StringTokenizer(line," ",false);
        String com;
        boolean bExit=false;
        
        com="";
        if(st.countTokens()>0){
            com=st.nextToken();
            c=(ClientCommand)clientCommands.get(com);
            if (c!=null) synchronized (Server.GSV) { bExit=c.runCommand(st,this); }
            else broadcast(clientName+"> "+line);
        }
        return bExit;
    }
    
    /**
     * One line per user as "name (address:port)", in the map's unspecified order.
     */
    public String whoString() {
        String w="\nCONNECTED USERS:\n";
        Enumeration e = connectedUsers.keys();
        Connection c;
        String f;
        
        while (e.hasMoreElements()) {
            f = (String)e.nextElement();
            c = (Connection)connectedUsers.get(f);
            w+=c.clientName+" ("+f+")\n";
        }
        return w;
    }
}// class Connection
