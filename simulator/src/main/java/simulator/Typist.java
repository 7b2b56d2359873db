package simulator;

import java.awt.TextField;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Date;

 /**
 * <p>Title: RAP Client </p>
 * <p>Description: This is the Typist-Builder (INPUT data operation). </p>
 */
 
class Typist extends Thread {
  protected PrintStream sout; //for sending single lines to the server
  protected TextField window; //where are written the messages from the client
  protected boolean running = false;
  protected Client applet;
  protected long lineId = 0;

  public Typist(Socket s, TextField theWindow, Client mainApplet) {

    System.err.println("I try to initialize the typist...     [OK]");
    window = theWindow;
    applet = mainApplet;

//open the output stream
    try {
      sout = new PrintStream(s.getOutputStream());
      System.err.println("Typist thread had open the output stream throw the server.   [OK]");
    }
    catch (IOException E) {
      System.err.println("[ERROR] Typist thread can't open the output stream throw the server");
      running = false;
      applet.cleanUp();
      return;
    }
    // The thread is started only when the output stream opened. On failure the client is cleaned
    // up and running stays false.
    this.start();
  }

  /**
   * Close the output stream, when the server connection will be terminated.
   */
  protected void finalize() throws Throwable {
      sout.close();
      sout = null;
      System.err.println("(Typist thread) Closing output stream.     [OK]");
      System.out.println("(Typist thread) TERMINATED!.     [OK]");
    }

//marks the typist as running; the lines are sent by sendLine()
  public void run() {
    System.err.println("Typist thread running ...     [OK]");
//set the flag that this thread is running
    running = true;
  }

  /*
   it reads the requested line from the entry window and sends it to the server
   */
  public void sendLine() {
    String str = window.getText(); //read the single line

    window.setText(""); //clean the line

    str = str.trim(); //delete spaces from the line
    // Input that is empty after trimming still sends a bare newline.
    str = str + "\n";

    if (applet.showRoundTripCheck.getState()) {
      long currentTime = (new Date()).getTime();
//send this information to the server
      sout.print("TIMESTAMP istance_ID:" + applet.istance_ID + " lineid:" + this.lineId +
                         " timesent:" + currentTime + "\n");
    }
    sout.print(str); //send the single line to the server (throw the connection)
    sout.flush();
    // The id advances for every line sent, whether or not a timestamp was attached.
    this.lineId++;
  }
}
