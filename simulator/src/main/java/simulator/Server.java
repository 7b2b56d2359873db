package simulator;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Title: RAP simulator server</p>
 * <p>An abstract super-class of the actual server.
 *    Its is the basic skeletal implementation to minimize the effort required to implement the actual server.</p>
 */
abstract class Server extends Thread{
    public static String about;
    public static int realTime = 1;
    public static int resolutionTime, printerTime, agentsTime;
    public int timeToSend;
    public static GenericSendVRML GSV;
    public static GenericServerAmbient GSA;

    public final static int  
    DEFAULT_PORT = 6472, //server port
    maxNumProc = 100,
    dimQueue = 100000;


    //group of information known by the server
    protected int port = DEFAULT_PORT; //server port
    protected ServerSocket server_socket;
    protected ConcurrentHashMap connectedUsers; //connections of the users; they come and go while others walk them
    protected Hashtable nodesList; //list of "logical agent" in the system
    protected Hashtable processesList; //list of "processes" in the system

    protected ServerAmbient SA; //ambient server-side
    protected ProcessesHandler GP; //sevice which handle the update of the actual system
    protected SendVRML SV; //service which sends the VRML

    //data structure useful for the ambient server-side
    protected Semaphore[] availableCells; //availableCells[n] = free cells of the queue number 'n'
    protected Semaphore[] presentMessage; //presentMessage[n] = in the queue number 'n' there is a message to send
    protected Queue[] processesQueue; //queue of message for every processes in the system
    protected Ambient staticAmb; //description of the actual ambient
    protected Hashtable state; //state of the system, shared with the ambient server-side
    
    protected Hashtable clientCommands = new Hashtable(); //list of the commands which the server ca accomplish

    public Server(String[] args) {
        // Runs before the banner and before the port is parsed, so the subclass must set the
        // static about text and any timing values here.
        init();
        System.out.println(about);

        //init the server host and port
        if (args.length == 1) {
            try {
                port = Integer.parseInt(args[0]);
            }
            catch (NumberFormatException E) {
                // A port that is not a number ends the process with status 1 instead of falling
                // back to the default.
                helpScreen();
            }
        }
        else port = DEFAULT_PORT;

//print the actual setting
        System.out.println("Actual setting: \nport                     " +
                           port +
                           "\n\n\n" +
                           "... Server is active and attends connection...");

//setting the communication socket
        try {
            server_socket = new ServerSocket(port);
        }
        catch (IOException E) {
            // fail exits the process, so the code below only runs with a bound socket.
            fail(E, "[ERROR] I don't be able to create the server-socket");
        }
//initializing the data structure
        connectedUsers = new ConcurrentHashMap();
        nodesList = new Hashtable();
        processesList = new Hashtable();
        availableCells = new Semaphore[maxNumProc];
        presentMessage = new Semaphore[maxNumProc];
        processesQueue = new Queue[maxNumProc];
        state = new Hashtable();
        this.setPriority(Thread.MIN_PRIORITY);
//starting the server
        this.start();
    }

    protected abstract void init();


    public static void fail(Exception E, String msg) {
        System.err.println(msg + "\n" + "  [java error code]: " + E);
        System.exit(1);
    }

    public static void helpScreen() {
        System.out.println(about + "Usage:\n\n" +
                           "" + "     java Server port \n" +
                           "where:\n" +
                           "     - port   =  server port number\n");
        System.exit(1);
    }

    /**
     * Sets up the ambient server-side and the services, then accepts client connections, opening a new Connection for each one
     */
    public void run() {
        //initializing the ambient server-side
        presentMessage[0] = new Semaphore(0,"");
        availableCells[0] = new Semaphore(dimQueue,"");
        processesQueue[0] = new Queue(dimQueue, availableCells, presentMessage);

        // Built before the services that depend on it, because ProcessesHandler receives both the
        // ambient and the VRML sender.
        SA = new ServerAmbient(state, processesQueue, GSA);
        SV = new SendVRML(this, GSV);
        GP = new ProcessesHandler(processesList, SV, SA, resolutionTime, printerTime, agentsTime, realTime);

        try {
            // Each accepted socket gets its own Connection, so this loop never blocks on a client.
            // Any accept error stops the whole server.
            while (true) {
                Socket client = server_socket.accept();
                new Connection(client, this);
            }
        }
        catch (IOException E) {
            fail(E, "[ERROR] when the server was attending a connection with a client");
        }
    }
}
