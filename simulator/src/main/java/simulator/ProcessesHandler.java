package simulator;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Enumeration;
import java.util.Hashtable;

class ProcessesHandler extends Thread {

    protected Hashtable processesList;
    Thread printer;
    protected ServerAmbient serverAmbient;
    int realTime;
    int resolutionTime;
    int printerTime;
    int agentsTime;

    public ProcessesHandler(Hashtable processesList, Thread printer,
                            ServerAmbient serverAmbient, int resolutionTime, int printerTime,
                            int agentsTime, int realTime) {
        this.processesList = processesList;
        this.printer = printer;
        this.serverAmbient = serverAmbient;
        this.resolutionTime = resolutionTime;
        this.printerTime = printerTime;
        this.agentsTime = agentsTime;
        this.realTime = realTime;
        start();
    }

    public void run() {
        int i;

        i = 0;
        while (true) {
            try {
                sleep(resolutionTime * realTime);
            } catch (Exception ex) {}
            i += resolutionTime;
            // the agents' round runs whole between two ticks, with no command meanwhile
            if (i % agentsTime == 0) synchronized (Server.GSV) {
                waitForAgents();   // so that a group just added starts its rounds together
                Enumeration e = processesList.keys();
                while (e.hasMoreElements()) {
                    ((Thread) processesList.get(e.nextElement())).resume();
                }
                serverAmbient.resume();
                waitForAgents();
            }
            if (i % printerTime == 0) {
                printer.resume();
                serverAmbient.resume();
            }
        }
    }

    /**
     * Waits until each agent is in its suspend() again, or has ended, and the ambient has applied
     * all that they sent.
     */
    void waitForAgents() {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        Enumeration e = processesList.elements();
        while (e.hasMoreElements()) {
            ThreadInfo agent;
            long id = ((Thread) e.nextElement()).getId();
            while ((agent = threads.getThreadInfo(id)) != null && !agent.isSuspended()) pause();
        }
        // the ambient waits for a message, so it has none left
        while (serverAmbient.clientQueue[0].presentMessage[0].waiting == 0) pause();
    }

    void pause() {
        try {
            sleep(1);
        } catch (Exception ex) {}
    }
}
