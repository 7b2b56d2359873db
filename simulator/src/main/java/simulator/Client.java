/*
 * Runs an applet client that connects to a server over TCP, shows incoming text in a scrolling
 * area and drives a VRML scene through the browser's external interface. init reads the applet
 * parameters and builds the per-type field-name tables. start opens the socket, sends the user
 * name as one newline-ended line, builds the window and hands the socket to a Listener and a
 * Typist. Lines passed to runCommand either go to the text area or, when they begin with a lone
 * "#", create, remove or change scene nodes kept by name in nodesList. stop runs cleanUp, which
 * ends the threads, closes the socket and empties the applet, after which paint shows a notice.
 */
package simulator;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;

import vrml.external.Browser;
import vrml.external.Node;
import vrml.external.exception.InvalidEventInException;
import vrml.external.exception.InvalidNodeException;
import vrml.external.field.EventInMFNode;
import vrml.external.field.EventInSFBool;
import vrml.external.field.EventInSFColor;
import vrml.external.field.EventInSFFloat;
import vrml.external.field.EventInSFInt32;
import vrml.external.field.EventInSFNode;
import vrml.external.field.EventInSFRotation;
import vrml.external.field.EventInSFVec2f;
import vrml.external.field.EventInSFVec3f;

/**
 * Being abstract, it must be extended; the lifecycle, the socket, the text area and the VRML
 * command interpreter all live here.
 */
abstract class Client extends Applet {

  /**
   * Returned by getAppletInfo, logged by init and written first into the text area by
   * graphAppletInit.
   */
  public static String about;
  public static final int DEFAULT_PORT = 6472;
  public static final String DEFAULT_HOST = "localhost";
  public static final boolean DEFAULT_SHOWROUNDTRIP = false;
  /**
   * Used as maxChars when the maxChars parameter is missing or not an integer.
   */
  public static final int MAX_CHARS = 10000; 

  /**
   * Shared by all instances; it seeds istance_ID and the fallback user name in start.
   */
  public static Random idGen = new Random();

  // references to the threads which run the application.
  // They must be stopped when closing the application
  protected Listener listener = null;
  protected Typist typist = null;

  protected int port;               // server port
  protected String host;            // server host name
  /**
   * insertText cuts whole lines from the top to stay within this, unless the text has no newline
   * left to cut.
   */
  protected int maxChars;           // max number of chars kept in the text area
  /**
   * Opened in start and given to both threads; cleanUp closes it and sets it to null, and paint
   * reads that null as the stopped state.
   */
  protected Socket s = null;
  /**
   * Built from the socket's address and port once connected; cleanUp resets it to an empty string.
   */
  protected String remote_name;     // server name/IP (e.g. "machine_name:port")
  /**
   * Drawn from the shared idGen when each instance is created.
   */
  protected int istance_ID = idGen.nextInt();
  /**
   * Carries the checkbox state across a stop/start cycle: init sets it from the parameter, cleanUp
   * saves the live checkbox state into it, and graphAppletInit restores it.
   */
  protected boolean showRoundTripInitial;

  // windows of the application
  TextField winLocal;
  Label typePrompt;
  /**
   * Read-only scrollback whose length insertText keeps near maxChars.
   */
  TextArea winAll;
  Checkbox showRoundTripCheck;
  /**
   * Obtained in start after the GUI is built; runCommand uses it to create VRML from text and to
   * look up the World node.
   */
  Browser browser;
  /**
   * Maps command names to scene nodes: NEW, ADDSFNODE and ADDMFNODE add entries, DEL and ERASE
   * remove them, and MODIFY and the ADD commands look them up.
   */
  Hashtable nodesList;

  // virtual machine code organization 
  protected Hashtable tableSFVec3f;
  protected Hashtable tableSFColor;
  protected Hashtable tableSFRotation;
  protected Hashtable tableSFFloat;
  protected Hashtable tableSFBool;
  protected Hashtable tableSFVec2f;
  protected Hashtable tableSFNode;
  protected Hashtable tableMFNode;
  protected Hashtable tableSFTime;
  protected Hashtable tableSFInt32;

  /**
   * Fills each table with two groups: eventIn names with the set_ prefix numbered from 1, and bare
   * field names numbered from 101, so where both forms exist they differ by 100 (set_center is 3,
   * center is 103). The numbers are not read in this class; runCommand only needs the keys.
   */
  protected void buildFieldTable() {
    // SFVec3f
    tableSFVec3f = new Hashtable();
    tableSFVec3f.put("set_attenuation", new Integer(1));
    tableSFVec3f.put("set_axisOfRotation", new Integer(2));
    tableSFVec3f.put("set_center", new Integer(3));
    tableSFVec3f.put("set_direction", new Integer(4));
    tableSFVec3f.put("set_location", new Integer(5));
    tableSFVec3f.put("set_offset", new Integer(6));
    tableSFVec3f.put("set_scale", new Integer(7));
    tableSFVec3f.put("set_size", new Integer(8));
    tableSFVec3f.put("set_translation", new Integer(9));
    tableSFVec3f.put("attenuation", new Integer(101));
    tableSFVec3f.put("axisOfRotation", new Integer(102));
    tableSFVec3f.put("center", new Integer(103));
    tableSFVec3f.put("direction", new Integer(104));
    tableSFVec3f.put("location", new Integer(105));
    tableSFVec3f.put("offset", new Integer(106));
    tableSFVec3f.put("scale", new Integer(107));
    tableSFVec3f.put("size", new Integer(108));
    tableSFVec3f.put("translation", new Integer(109));

    // SFRotation
    tableSFRotation = new Hashtable();
    tableSFRotation.put("set_offset", new Integer(1));
    tableSFRotation.put("set_orientation", new Integer(2));
    tableSFRotation.put("set_rotation", new Integer(3));
    tableSFRotation.put("set_scaleOrientation", new Integer(4));

    tableSFRotation.put("offset", new Integer(101));
    tableSFRotation.put("orientation", new Integer(102));
    tableSFRotation.put("rotation", new Integer(103));
    tableSFRotation.put("scaleOrientation", new Integer(104));

    // SFColor
    tableSFColor = new Hashtable();
    tableSFColor.put("set_color", new Integer(1));
    tableSFColor.put("set_diffuseColor", new Integer(2));
    tableSFColor.put("set_emissiveColor", new Integer(3));
    tableSFColor.put("set_specularColor", new Integer(4));

    tableSFColor.put("color", new Integer(101));
    tableSFColor.put("diffuseColor", new Integer(102));
    tableSFColor.put("emissiveColor", new Integer(103));
    tableSFColor.put("specularColor", new Integer(104));

    // SFFloat
    tableSFFloat = new Hashtable();
    tableSFFloat.put("set_ambientIntensity", new Integer(1));
    tableSFFloat.put("set_beamWidth", new Integer(2));
    tableSFFloat.put("set_cutOffAngle", new Integer(3));
    tableSFFloat.put("set_diskAngle", new Integer(4));
    tableSFFloat.put("set_fieldOfView", new Integer(5));
    tableSFFloat.put("set_fraction", new Integer(6));
    tableSFFloat.put("set_intensity", new Integer(7));
    tableSFFloat.put("set_maxAngle", new Integer(8));
    tableSFFloat.put("set_maxBack", new Integer(9));
    tableSFFloat.put("set_maxFront", new Integer(10));
    tableSFFloat.put("set_minAngle", new Integer(11));
    tableSFFloat.put("set_minBack", new Integer(12));
    tableSFFloat.put("set_minFront", new Integer(13));
    tableSFFloat.put("set_pitch", new Integer(14));
    tableSFFloat.put("set_priority", new Integer(15));
    tableSFFloat.put("set_radius", new Integer(16));
    // set_rotation is also in tableSFRotation; MODIFY picks the table from its type token, so the
    // two entries do not clash.
    tableSFFloat.put("set_rotation", new Integer(17));
    tableSFFloat.put("set_shininess", new Integer(18));
    tableSFFloat.put("set_speed", new Integer(19));
    tableSFFloat.put("set_transparency", new Integer(20));

    tableSFFloat.put("ambientIntensity", new Integer(101));
    tableSFFloat.put("beamWidth", new Integer(102));
    tableSFFloat.put("cutOffAngle", new Integer(103));
    tableSFFloat.put("diskAngle", new Integer(104));
    tableSFFloat.put("fieldOfView", new Integer(105));
    tableSFFloat.put("intensity", new Integer(107));
    tableSFFloat.put("maxAngle", new Integer(108));
    tableSFFloat.put("maxBack", new Integer(109));
    tableSFFloat.put("maxFront", new Integer(110));
    tableSFFloat.put("minAngle", new Integer(111));
    tableSFFloat.put("minBack", new Integer(112));
    tableSFFloat.put("minFront", new Integer(113));
    tableSFFloat.put("pitch", new Integer(114));
    tableSFFloat.put("priority", new Integer(115));
    tableSFFloat.put("radius", new Integer(116));
    tableSFFloat.put("rotation", new Integer(117));
    tableSFFloat.put("shininess", new Integer(118));
    tableSFFloat.put("speed", new Integer(119));
    tableSFFloat.put("transparency", new Integer(120));

    // SFBool
    tableSFBool = new Hashtable();
    tableSFBool.put("set_autoOffset", new Integer(1));
    tableSFBool.put("set_bind", new Integer(2));
    tableSFBool.put("set_collide", new Integer(3));
    tableSFBool.put("set_enable", new Integer(4));
    tableSFBool.put("set_loop", new Integer(5));
    tableSFBool.put("set_jump", new Integer(6));
    tableSFBool.put("set_on", new Integer(7));

    tableSFBool.put("autoOffset", new Integer(101));
    tableSFBool.put("collide", new Integer(103));
    tableSFBool.put("enable", new Integer(104));
    tableSFBool.put("loop", new Integer(105));
    tableSFBool.put("jump", new Integer(106));
    tableSFBool.put("on", new Integer(107));

    // SFVec2f
    tableSFVec2f = new Hashtable();
    tableSFVec2f.put("set_crossSection", new Integer(1));
    tableSFVec2f.put("set_maxPosition", new Integer(2));
    tableSFVec2f.put("set_minPosition", new Integer(3));
    tableSFVec2f.put("set_scale", new Integer(4));
    tableSFVec2f.put("set_translation", new Integer(5));

    tableSFVec2f.put("maxPosition", new Integer(102));
    tableSFVec2f.put("minPosition", new Integer(103));
    tableSFVec2f.put("scale", new Integer(104));
    tableSFVec2f.put("translation", new Integer(105));

    // SFTime
    tableSFTime = new Hashtable();
    tableSFTime.put("set_cycleInterval", new Integer(1));
    tableSFTime.put("set_startTime", new Integer(2));
    tableSFTime.put("set_stopTime", new Integer(3));

    tableSFTime.put("cycleInterval", new Integer(101));
    tableSFTime.put("startTime", new Integer(102));
    tableSFTime.put("stopTime", new Integer(103));

    // SFInt32
    tableSFInt32 = new Hashtable();
    tableSFInt32.put("set_whichChoice", new Integer(1));
    tableSFInt32.put("whichChoice", new Integer(101));

    // SFNode
    tableSFNode = new Hashtable();
    tableSFNode.put("set_appearance", new Integer(1));
    // set_color is also in tableSFColor; ADDSFNODE checks only this table, and MODIFY with type
    // SFCOLOR only the colour table.
    tableSFNode.put("set_color", new Integer(2));
    tableSFNode.put("set_coord", new Integer(3));
    tableSFNode.put("set_fontStyle", new Integer(4));
    tableSFNode.put("set_geometry", new Integer(5));
    tableSFNode.put("set_material", new Integer(6));
    tableSFNode.put("set_normal", new Integer(7));
    tableSFNode.put("set_source", new Integer(8));
    tableSFNode.put("set_texCoord", new Integer(9));
    tableSFNode.put("set_texture", new Integer(10));
    tableSFNode.put("set_textureTransform", new Integer(11));

    tableSFNode.put("appearance", new Integer(101));
    tableSFNode.put("color", new Integer(102));
    tableSFNode.put("coord", new Integer(103));
    tableSFNode.put("fontStyle", new Integer(104));
    tableSFNode.put("geometry", new Integer(105));
    tableSFNode.put("material", new Integer(106));
    tableSFNode.put("normal", new Integer(107));
    tableSFNode.put("source", new Integer(108));
    tableSFNode.put("texCoord", new Integer(109));
    tableSFNode.put("texture", new Integer(110));
    tableSFNode.put("textureTransform", new Integer(111));

    // MFNode
    tableMFNode = new Hashtable();
    tableMFNode.put("set_addChildren", new Integer(1));
    tableMFNode.put("set_children", new Integer(2));
    tableMFNode.put("set_choice", new Integer(3));
    tableMFNode.put("set_level", new Integer(4));
    tableMFNode.put("set_removeChildren", new Integer(5));

    tableMFNode.put("children", new Integer(102));
    tableMFNode.put("choice", new Integer(103));
    tableMFNode.put("level", new Integer(104));

  }

  /**
   * Called from stop and when the connection in start fails. It reads the checkbox before
   * removeAll discards it, and stops the Typist and Listener before closing the socket they were
   * given. Each step checks for null first, so it can run before start has set anything up, or a
   * second time.
   */
  public void cleanUp() {
    System.err.println("Executing cleanUp() ...");
    // save the state of the checkbox
    if (showRoundTripCheck != null)
      showRoundTripInitial = showRoundTripCheck.getState();

    // close the typist & listener threads
    if (typist != null && typist.running)
      typist.stop();
    // Cleared even when the thread was not running, so keyUp stops forwarding Enter.
    typist = null;
    System.err.println("Typist thread --> STOPPED & ERASED");

    if (listener != null && listener.running) {
      System.err.println("Closing the Listener...");
      listener.stop();
    }
    listener = null;
    System.err.println("Listener Thread --> STOPPED & ERASED");

    // erase all the components
    removeAll();

    // close the socket
    try {
      if (s != null) {
        s.close();
        System.err.println("socket closed.  [OK]");
      }
    } catch (IOException e) {
      System.err.println("[ERROR] Can't close the socket: "+e);
    }
    s = null;
    remote_name = "";
    // With typist, listener and s all null now, this repaint makes paint draw the disconnected
    // notice.
    repaint();
  }

  /**
   * Finalize when the applet is destroyed (Browser garbage collection)
   */
  public void destroy() {
    // Only logs; all teardown happens earlier in stop through cleanUp.
    System.err.println("running destroy().    [OK]");
  }


  /**
   * Finalize when the class is unloaded (objects garbage collection)
   */
  public void finalize() throws Throwable {
    // Only logs; nothing is released here.
    System.err.println("running finalize().   [OK]");
  }

  public String getAppletInfo() {
    return about;
  }

  /**
   * Lists the four parameters that init reads, each with the fallback described there.
   */
  public String[][] getParameterInfo() {
    String[][] info = {
                        // Parameter Name, Kind of Value, Description
                        {"host", "string", "server host name"},
                        {"port", "integer", "port used for the connection"},
                        {"showRoundTrip", "boolean", "initial value for RTT checkbox"},
                        {"maxChars", "integer", "max number of chars before cutting"}
                      };
    return info;
  }

  /**
   * Uses a null layout, so each component sits at the fixed pixel box given to reshape inside a
   * 511 by 377 applet. start calls it only after the socket is open, so a failed connection leaves
   * the applet without these components.
   */
  public void graphAppletInit() {

    setLayout(null);

    resize(511, 377);
    winLocal = new TextField(44);
    winLocal.setFont(new Font("Courier", Font.PLAIN, 12));
    add(winLocal);
    winLocal.reshape(126, 315, 371, 30);

    typePrompt = new Label("Send:", Label.RIGHT);
    typePrompt.setFont(new Font("Helvetica", Font.PLAIN, 12));
    add(typePrompt);
    typePrompt.reshape(7, 330, 112, 15);

    winAll = new TextArea(19, 60);
    winAll.setFont(new Font("Courier", Font.PLAIN, 12));
    add(winAll);
    winAll.reshape(7, 4, 497, 308);
    winAll.setBackground(Color.white);

    showRoundTripCheck = new Checkbox("Show RTT");
    add(showRoundTripCheck);
    showRoundTripCheck.reshape(126, 353, 154, 22);

    // other initializations
    // set the initial state of the checkbox
    showRoundTripCheck.setState(showRoundTripInitial);

    // clean & initialize the text area
    winAll.setEditable(false);
    winAll.appendText(about + "\n");
  }

  /**
   * Runs before start and builds the field tables, which runCommand reads, before any command can
   * arrive.
   */
  public void init() {
    System.err.println("Initializing applet ...  [OK]");
    System.err.println(about);

    try {
      // A missing parameter makes Integer.parseInt(null) throw NumberFormatException, so a missing
      // or non-numeric port falls back to DEFAULT_PORT; maxChars below works the same way.
      port = Integer.parseInt(getParameter("port"));
    } catch (NumberFormatException e) {
      port = DEFAULT_PORT;
    }
    host = getParameter("host");
    if (host == null)
      host = DEFAULT_HOST;
    // Boolean.valueOf is true only for "true" in any case; a missing parameter or any other text
    // gives false.
    showRoundTripInitial = 
        (Boolean.valueOf(getParameter("showRoundTrip"))).booleanValue();
    try {
      maxChars = Integer.parseInt(getParameter("maxChars"));
    } catch (NumberFormatException e) {
      maxChars = MAX_CHARS;
    }

    System.out.println("host = " + host + 
                       "\nport = " + port + 
                       "\nshowRoundTrip = " + showRoundTripInitial + 
                       "\nmaxChars = " + maxChars
                      );

    // virtual machine organization
    buildFieldTable();
  }

  /**
   * Cuts whole lines from the top before appending. For example, with maxChars 20, scrollback
   * "abc\ndefghij\n" (12 chars) and s of 10 chars, the total of 22 is over 20, so "abc\n" goes and
   * 8 plus 10 then fits. The parameter s shadows the socket field inside this method.
   */
  public void insertText(String s) {
    int t;
    TextArea area = winAll;
    String scrollback = area.getText();

    // drop the oldest lines until the new text fits
    while ((scrollback.length() + s.length()) > maxChars) {
      // indexOf gives -1 when no newline is left, so t becomes 0 and the loop stops; the text is
      // then appended anyway, for instance when s alone is longer than maxChars.
      t = scrollback.indexOf("\n") + 1;
      if (t == 0)
        break;
      area.replaceText("", 0, t);
      // Re-read after each cut because replaceText has changed the area's contents.
      scrollback = area.getText();
    }
    area.appendText(s);
  }

  /**
   * Enter released anywhere in the applet asks the Typist to send its line; returning true marks
   * the event handled, and other keys return false for default handling. Before a successful
   * start, or after cleanUp, typist is null and Enter is consumed without sending.
   */
  public boolean keyUp(Event e, int state) {
    if ((e.id == Event.KEY_RELEASE) && (e.key == Event.ENTER)) {
      // send the line
      if (typist != null)
        typist.sendLine();

      return true;
    }
    return false;
  }

  /**
   * Draws the notice only in the state cleanUp leaves, with typist, listener and s all null; while
   * connected it draws nothing itself.
   */
  public void paint(Graphics g) {
    if (typist == null && listener == null && s == null) {
      g.setFont(new Font("Helvetica", Font.BOLD, 18));
      g.drawString("Connection with server not available."+
                   " Threads stopped.", 20, 180);
    }
  }

  /**
   * Tokens split on spaces, square brackets and commas, so a vector written as [1, 0, 0] yields
   * three tokens. A first token of "%" drops the line, any first token other than a lone "#" shows
   * the line in the text area, and after "#" the next token picks NEW, DEL, ADDSFNODE, ADDMFNODE,
   * ERASE or MODIFY. An unknown verb does nothing, and at most one of the separate ifs below can
   * match.
   */
  public void runCommand(String commandLine) {
    // Built on each call; it turns the MODIFY type token into the number the switch tests.
    CodeTable table = new CodeTable();
    StringTokenizer st = new StringTokenizer(commandLine, " [],", false);
    String com = "";
    String text = "";
    float[] localValue2 = new float[2];
    float[] localValue3 = new float[3];
    float[] localValue4 = new float[4];
    String nodeName = "";
    String fieldName = "";
    String newNodeName = "";
    String nodeType = "";

    System.out.println("I'm executing: " + commandLine);

    if (st.countTokens() > 0) {
      com = st.nextToken(); // the first token is the command 
    }
    else {
      com = "";
    }

    if (com.equals("%")) {
      return;
    }
    if (!com.equals("#")) {
      insertText(commandLine + "\n");
      return;
    }

    // A bare "#" with no verb leaves com empty, so no branch below matches.
    com = st.hasMoreTokens() ? st.nextToken() : "";


    // create a new node
    if (com.equals("NEW"))
      if (st.countTokens() > 0) {
        nodeName = st.nextToken();
        // Skips the 6-character prefix "# NEW " and the node name, so the rest of the raw line is
        // the VRML text; this relies on single spaces between the leading tokens. For "# NEW box
        // Shape {}" the offset is 6 + 3 = 9, leaving " Shape {}".
        text = commandLine.substring(6 + nodeName.length());
        Node[] newNode = browser.createVrmlFromString(text);
        // Every created node is added to World below, but only the first is recorded, and a name
        // already present is replaced.
        nodesList.put(nodeName, newNode[0]);
        Node world = null;
        try {
          // The scene needs a node named World; without it the node has already been recorded here
          // but is not added to the scene.
          world = browser.getNode("World");
        } catch (InvalidNodeException e) {
          return;
        }
        try {
          ((EventInMFNode) world.getEventIn("addChildren")).setValue(newNode);
        } catch (InvalidEventInException e) {}
      }

    // delete a node
    if (com.equals("DEL"))
      if (st.countTokens() > 0) {
        nodeName = st.nextToken();
        // The name is dropped before World is looked up, so commands can no longer reach the node
        // even if World is missing.
        Node node2del = (Node) nodesList.get(nodeName);
        nodesList.remove(nodeName);
        Node world = null;
        try {
          world = browser.getNode("World");
        } catch (InvalidNodeException e) {
          return;
        }
        Node[] node2del1 = new Node[1];
        node2del1[0] = node2del;
        // The node goes out through World's removeChildren eventIn, which acts on World's own
        // children.
        try {
          ((EventInMFNode) world.getEventIn("removeChildren"))
          .setValue(node2del1);
        } catch (InvalidEventInException e) {}
      }

    // add a SFNode child
    if (com.equals("ADDSFNODE"))
      if (st.countTokens() > 3) {
        newNodeName = st.nextToken();
        nodeName = st.nextToken();
        fieldName = st.nextToken();
        Node father = (Node) nodesList.get(nodeName);
        if (father == null) return;   // unknown parent: no VRML is created
        // Skips "# ADDSFNODE " (12 characters), the three names and the two single spaces between
        // them. For "# ADDSFNODE a b geometry Box {}" the offset is 14 + 1 + 1 + 8 = 24, leaving "
        // Box {}".
        text = commandLine.substring(
                14 + newNodeName.length() + 
                nodeName.length() + 
                fieldName.length()
              );
        Node[] newNode = browser.createVrmlFromString(text);
        // The field name is checked only after the VRML has been created; a name not listed
        // returns without attaching or recording anything.
        if (tableSFNode.get(fieldName) == null) {
          // invalid SFNode field
          return;
        }
        try {
          ((EventInSFNode) father.getEventIn(fieldName)).setValue(newNode[0]);
        } catch (InvalidEventInException e) {}
        // Recorded even when the eventIn is rejected, since the catch above swallows
        // InvalidEventInException.
        nodesList.put(newNodeName, newNode[0]);
      }

    // add a MFNode child
    if (com.equals("ADDMFNODE"))
      if (st.countTokens() > 3) {
        newNodeName = st.nextToken();
        nodeName = st.nextToken();
        fieldName = st.nextToken();
        Node father = (Node) nodesList.get(nodeName);
        if (father == null) return;
        // Same offset rule as ADDSFNODE, because "# ADDMFNODE " is also 12 characters.
        text = commandLine.substring(
                14 + newNodeName.length() + 
                nodeName.length() + 
                fieldName.length()
              );
        Node[] newNode = browser.createVrmlFromString(text);
        if (tableMFNode.get(fieldName) == null) {
          // invalid MFNode field
          return;
        }
        try {
          ((EventInMFNode) father.getEventIn(fieldName)).setValue(newNode);
        } catch (InvalidEventInException e) {}
        nodesList.put(newNodeName, newNode[0]);
      }


    // node destruction => erase from the table (not from the root)
    if (com.equals("ERASE"))
      if (st.countTokens() > 0) {
        nodeName = st.nextToken();
        // Later MODIFY, ADDSFNODE or ADDMFNODE commands that name it as the target or parent
        // return early, because the lookup now gives null.
        nodesList.remove(nodeName);
      }


    // modify a field of a node
    if (com.equals("MODIFY"))
      if (st.countTokens() > 3) {
        nodeName = st.nextToken();
        Node node = (Node) nodesList.get(nodeName);
        if (node == null) return;   // a node that this client does not hold
        nodeType = st.nextToken();
        fieldName = st.nextToken();

        // CodeTable upper-cases the type, so sfvec3f and SFVec3f both give 18. Types without a
        // case here, such as SFTIME, and unknown names, which give 0, fall through the switch and
        // do nothing.
        switch (table.Code(nodeType)) {

        case 1: // SFBool
          if (st.countTokens() >= 1) {
            // new Boolean is true only for "true" in any case; any other token gives false.
            boolean localValue = (new Boolean(st.nextToken())).booleanValue();
            if (tableSFBool.get(fieldName) != null) {
              try { 
                ((EventInSFBool) node.getEventIn(fieldName)).setValue(localValue);
              } catch (InvalidEventInException e) {}
              nodesList.put(nodeName, node);
            }
          }
          break;

        case 4: // SFColor
          if (st.countTokens() >= 3) {
            // new Float throws NumberFormatException for a non-numeric token; nothing here catches
            // it, so it propagates out of runCommand.
            localValue3[0] = (new Float(st.nextToken())).floatValue();
            localValue3[1] = (new Float(st.nextToken())).floatValue();
            localValue3[2] = (new Float(st.nextToken())).floatValue();
            if (tableSFColor.get(fieldName) != null) {
              try {
                ((EventInSFColor) node.getEventIn(fieldName))
                .setValue(localValue3);
              } catch (InvalidEventInException e) {}
              nodesList.put(nodeName, node);
            }
          }
          break;

        case 6: // SFFloat
          if (st.countTokens() >= 1) {
            float localValue = (new Float(st.nextToken())).floatValue();
            if (tableSFFloat.get(fieldName) != null) {
              try {
                ((EventInSFFloat) node.getEventIn(fieldName))
                .setValue(localValue);
              } catch (InvalidEventInException e) {}
              nodesList.put(nodeName, node);
            }
          }
          break;

        case 8: // SFInt32
          if (st.countTokens() >= 1) {
            // A token that is not a decimal integer throws NumberFormatException out of
            // runCommand, as with the float cases.
            int localValue = (new Integer(st.nextToken())).intValue();
            if (tableSFInt32.get(fieldName) != null) {
              try {
                ((EventInSFInt32) node.getEventIn(fieldName))
                .setValue(localValue);
              } catch (InvalidEventInException e) {}
              nodesList.put(nodeName, node);
            }
          }
          break;

        case 12: // SFRotation
          if (st.countTokens() >= 4) {
            // Read in order as axis x, y, z and then the angle, so "[0 1 0 1.57]" fills 0, 1, 0
            // and 1.57.
            localValue4[0] = (new Float(st.nextToken())).floatValue();
            localValue4[1] = (new Float(st.nextToken())).floatValue();
            localValue4[2] = (new Float(st.nextToken())).floatValue();
            localValue4[3] = (new Float(st.nextToken())).floatValue();
            if (tableSFRotation.get(fieldName) != null) {
              try {
                ((EventInSFRotation) node.getEventIn(fieldName))
                .setValue(localValue4);
              } catch (InvalidEventInException e) {}
              nodesList.put(nodeName, node);
            }
          }
          break;

        case 16: // SFVec2f
          if (st.countTokens() >= 2) {
            // Two values are read in order into the shared two-element array.
            localValue2[0] = (new Float(st.nextToken())).floatValue();
            localValue2[1] = (new Float(st.nextToken())).floatValue();
            if (tableSFVec2f.get(fieldName) != null) {
              try {
                ((EventInSFVec2f) node.getEventIn(fieldName))
                .setValue(localValue2);
              } catch (InvalidEventInException e) {}
              nodesList.put(nodeName, node);
            }
          }
          break;

        case 18: // SFVec3f
          if (st.countTokens() >= 3) {
            // For example, "# MODIFY box SFVec3f set_translation [1, 2, 3]" tokenizes to box,
            // SFVec3f, set_translation, 1, 2 and 3, and sets the translation to (1, 2, 3).
            localValue3[0] = (new Float(st.nextToken())).floatValue();
            localValue3[1] = (new Float(st.nextToken())).floatValue();
            localValue3[2] = (new Float(st.nextToken())).floatValue();
            if (tableSFVec3f.get(fieldName) != null) {
              try {
                ((EventInSFVec3f) node.getEventIn(fieldName))
                .setValue(localValue3);
              } catch (InvalidEventInException e) {}
              nodesList.put(nodeName, node);
            }
          }
          break;

        } // end of switch
      }

  }

  /**
   * Opens the connection first; the GUI, the browser handle, nodesList and both threads are set up
   * only once the connection succeeds. Any IOException, such as a refused connection or a failed
   * first write, runs cleanUp and returns, leaving the applet showing the disconnected notice.
   */
  public void start() {
    System.err.println("Start() executing... ");
    try {
      s = new Socket(host, port);
      String user_id = "?";

      // register the user/client: send the user name to the server
      try {
        // Under an applet security manager, reading user.name may throw SecurityException; "?"
        // followed by a random number is then used instead.
        user_id = System.getProperty("user.name");
      } catch (SecurityException e) {
        user_id = "?"+idGen.nextInt();  // can be any name
      }

      DataOutputStream output =
        new DataOutputStream(s.getOutputStream());
      // writeBytes sends the low byte of each char, and the 0x0A that follows ends the line the
      // server reads as the user name.
      output.writeBytes(user_id);
      output.writeByte(0x0A);
      output.flush();

      // prepare a String identifying the remote end of the socket
      remote_name = 
        String.valueOf(s.getInetAddress()) + ":" + s.getPort();

      System.out.println("Connecting to the server \'" + 
                         remote_name + "\' is done\n");
    } catch (IOException e) {
      System.err.println("Can't activate the socket connection with " 
                         + remote_name);
      cleanUp();
      return;
    }
    // go on creating the GUI

    graphAppletInit();

    // VRML related initializations 
    browser = Browser.getBrowser(this);
    // Created anew on each start, so names from an earlier connection are forgotten.
    nodesList = new Hashtable();

    // create TCP communication threads
    listener = new Listener(s, winAll, this);
    // The Listener is given winAll and the Typist winLocal, which is why graphAppletInit runs
    // before either is created.
    typist = new Typist(s, winLocal, this);
  }

  /**
   * Ends the connection each time the applet stops; a later start opens a new socket and rebuilds
   * the GUI with the saved checkbox state.
   */
  public void stop() {
    System.err.println("I'm in stop() ...  [OK]");
    cleanUp();
    super.stop();
  }

}
