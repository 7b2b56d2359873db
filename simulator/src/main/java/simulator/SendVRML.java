package simulator;

class SendVRML extends Thread {

    // server infos
    protected GenericSendVRML GSV;
    protected Server server;
    protected int timeToSend;

    public SendVRML(Server server, GenericSendVRML g) {
        this.server = server;
        this.timeToSend = server.timeToSend;

        GSV = g; 

        start();
    }
    
    public void run() {
        int actualIteration=0;
        
        // initizalization param for Ambinet class derived
        GSV.init(server);
        
        while (true) {
            suspend();                       // wait for the next time slice
            actualIteration++;
            synchronized (GSV) {    // commands run only between two ticks
                GSV.runTask();

                if (actualIteration%timeToSend == 0) GSV.sendVRML();
            }

        }                   // while (true)
    }
}
