/*
 * Client-side thread that reads server lines until end of stream or a read error, then sets
 * running false and calls the client's cleanUp. Each ordinary line goes to the client's
 * runCommand. Lines marked as timestamps are not run; when the round-trip box is checked and such
 * a line carries this instance's id, it yields a delay text that insertText shows.
 */
package simulator;

import java.awt.TextArea;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.StringTokenizer;

/****************************************************************
 ** Thread running at client side (Java application)           **
 ** Wait for messages from server and put them in the output   **
 ** windows                                                    **
 ** Parameter: socket for connection to server                 **
 ****************************************************************
 */
class Listener extends Thread {

    protected DataInputStream sin;
    protected TextArea window;
    /**
     * Set true only once run starts, and back to false on every exit path.
     */
    protected boolean running = false;
    protected Client applet;
    
    public Listener(Socket server, TextArea ta, Client _applet) {

        System.out.println("Initializing a Listener Thread ...    [OK]");
        window = ta;
        applet = _applet;
        try {                     // open data stream on input side
            sin = new DataInputStream(server.getInputStream());
            System.out.println("Listener thread had opened the input stream.   [OK]");
        } catch (IOException e) {
            System.err.println("[ERROR] Listener thread can't open the input stream: " + e);
            running = false;
            applet.cleanUp();
            return;
        }
        // Reached only when the stream opened, so run never sees a null stream.
        start();
    }

    public void run() {

        String s;
	String time_info;
        long time_now;
        System.out.println("Listener thread running ...   [OK]");
        running = true;
        StringTokenizer st;
        while (true) {
        
            try {
                s = sin.readLine();   // read message from server
                // Time is taken right after the read so the delay excludes local parsing.
                time_now = (new Date()).getTime();
            } catch (IOException e) {
                System.err.println("[ERROR] Listener: can't read from socket: " + e);
                running = false;
                applet.cleanUp();   // close streams and socket
                return;
            }
            
            if (s == null) {         // EOT received
                System.out.println("Listener receved 'EOF' from server: CLOSING listner");
                running = false;
                applet.cleanUp();     // close streams and sock
                return;
            }
            
            time_info="";
            if (applet.showRoundTripCheck.getState()){
                int pos=s.indexOf("TIMESTAMP istance_ID:"+applet.istance_ID);  
                // Expects "lineid:" before "timesent:" with a millisecond count at the end; e.g.
                // sent at 1200 and read at 1500 shows "[roundtrip: 300 ms] ".
                if (pos!=-1){
                    int timesent=s.indexOf("timesent:");  
                    int atpos=s.indexOf("lineid:");
                    int lineid=(Integer.parseInt((s.substring(atpos+"lineid:".length(),timesent).trim()))); 
                    long delta_t=time_now-(Long.parseLong(s.substring(timesent+"timesent:".length())));
                    time_info="[roundtrip: "+delta_t+" ms] ";
                }
            }
            
            if((s.indexOf("TIMESTAMP istance_ID:"))==-1){
                // readLine strips line ends, so the tokenizer gives one token, or none for an
                // empty line, which is thus never run.
                st=new StringTokenizer(s,"\n\r",false);
                while(st.hasMoreTokens())
                    applet.runCommand((st.nextToken()));
            }
            
            // Called for every line, with an empty string when no delay was measured.
            applet.insertText(time_info);
       }
    }
}
