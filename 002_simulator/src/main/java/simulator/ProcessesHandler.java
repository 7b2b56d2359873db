package simulator;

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
        int i, j;

        i = j = 0;
        while (true) {
            try {
                sleep(resolutionTime * realTime);
            } catch (Exception ex) {}
            i += resolutionTime;
            if (i % agentsTime == 0) {
                Enumeration e = processesList.keys();
                while (e.hasMoreElements()) {
                    ((Thread) processesList.get(e.nextElement())).resume();
                }
                serverAmbient.resume();
            }
            if (i % printerTime == 0) {
                printer.resume();
                serverAmbient.resume();
            }
        }
    }
}
