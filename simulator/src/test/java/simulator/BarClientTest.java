/*
 * Tests BarClient by hosting it in a window through AppletHost with page parameters, while each
 * test plays the server on a loopback ServerSocket. accept() reads the client's first line, its
 * user name, and then the test writes server lines through toClient and reads client lines through
 * fromClient. System.out is captured into printed for each test, so the "VRML ..." lines the
 * client prints can be awaited with waitForScene. close() shuts the window, which runs stop and
 * destroy, then closes the server and restores the console.
 */
package simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import host.AppletHost;

/** BarClient started by the host stand-in, under a display, against a server on loopback. */
public class BarClientTest {
  ServerSocket server;
  Socket connection;
  BufferedReader fromClient;
  PrintStream toClient;
  BarClient applet;
  Frame frame;
  /**
   * The real console is kept here so close() can put it back after the redirect in listen().
   */
  PrintStream console = System.out;
  ByteArrayOutputStream printed = new ByteArrayOutputStream();

  @Before
  public void listen() throws IOException {
    // Port 0 takes any free port and the socket binds to loopback only. open() and the tests then
    // hand getLocalPort() to the client as its "port" parameter.
    server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    // Autoflush pushes each println from the client's thread into printed at once, so waitForScene
    // sees it.
    System.setOut(new PrintStream(printed, true));
  }

  @After
  public void close() throws IOException {
    // frame stays null if a test fails before show. The closing event makes AppletHost call
    // stop(), destroy() and dispose().
    if (frame != null) frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    server.close();
    System.setOut(console);
  }

  /** Starts BarClient as its page does, with these parameters and the server's port. */
  void open(String... parameters) throws IOException {
    Map<String, String> page = new HashMap<>();
    page.put("port", String.valueOf(server.getLocalPort()));
    // Arguments are name, value pairs and go in after "port". For example, open("maxChars", "120")
    // gives {port=<server port>, maxChars=120}. An odd count throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < parameters.length; i += 2) page.put(parameters[i], parameters[i + 1]);
    applet = new BarClient();
    // show() runs init() and start() before it returns, so the client connects here and the
    // server's backlog holds the connection until accept().
    frame = AppletHost.show(applet, page);
    accept();
  }

  /** Takes the client's connection and returns the user name it sends first. */
  String accept() throws IOException {
    connection = server.accept();
    // A 10 s read timeout makes a silent client fail readLine with SocketTimeoutException instead
    // of hanging the test.
    connection.setSoTimeout(10000);
    fromClient = new BufferedReader(new InputStreamReader(connection.getInputStream()));
    // Autoflush sends each println to the client straight away.
    toClient = new PrintStream(connection.getOutputStream(), true);
    return fromClient.readLine();
  }

  /**
   * Polls 100 times with 100 ms between polls, about 10 s in all, then fails and names what never
   * happened.
   */
  static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      if (condition.getAsBoolean()) return;
      Thread.sleep(100);
    }
    fail("never: " + what);
  }

  void waitForText(String text) throws InterruptedException {
    waitUntil("text area shows " + text, () -> applet.winAll.getText().contains(text));
  }

  void waitForScene(String line) throws InterruptedException {
    waitUntil("browser gets " + line, () -> printed.toString().contains(line));
  }

  void pressEnter() {
    // Dispatches a synthetic Enter key release directly to the send field on the test thread.
    applet.winLocal.dispatchEvent(new KeyEvent(applet.winLocal, KeyEvent.KEY_RELEASED,
        System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
  }

  /** Types text into a field and presses Enter, with no repaint between, which refills the field. */
  static void enter(TextField field, String text) throws Exception {
    EventQueue.invokeAndWait(() -> {
      field.setText(text);
      field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, ""));
    });
  }

  /** True when paint() draws text across the middle of the applet, where the disconnected message goes. */
  static boolean drawsTheDisconnectedMessage(BarClient client) {
    // The image is the frame's 600x400 size. The counted band, x 20 to 399 and y 160 to 184, holds
    // 9500 pixels, and more than 200 non-white ones count as drawn text.
    BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 600, 400);
    g.setColor(Color.black);
    client.paint(g);
    int dark = 0;
    for (int x = 20; x < 400; x++)
      for (int y = 160; y < 185; y++) if (image.getRGB(x, y) != Color.white.getRGB()) dark++;
    return dark > 200;
  }

  @Test
  public void startReadsThePageConnectsSendsTheUserNameAndBuildsTheWindow() throws Exception {
    applet = new BarClient();
    // showRoundTrip "true" should make the checkbox start checked.
    frame = AppletHost.show(applet, Map.of("port", String.valueOf(server.getLocalPort()), "showRoundTrip", "true"));
    assertEquals(System.getProperty("user.name"), accept());
    assertEquals(Client.MAX_CHARS, applet.maxChars);
    assertTrue(applet.winAll.getText().startsWith("\n Virtual Lab Client \n for Bar pushing"));
    assertEquals("Send:", applet.typePrompt.getText());
    assertEquals("Show RTT", applet.showRoundTripCheck.getLabel());
    assertTrue(applet.showRoundTripCheck.getState());
    assertEquals("0.5", applet.boxMassText.getText());
    assertFalse(drawsTheDisconnectedMessage(applet));
  }

  @Test
  public void startWithNoServerDrawsTheDisconnectedMessage() throws Exception {
    int port = server.getLocalPort();
    // The port is freed first, so the client's connect is refused.
    server.close();
    applet = new BarClient();
    frame = AppletHost.show(applet, Map.of("port", String.valueOf(port)));
    assertEquals(0, applet.getComponentCount());
    assertTrue(drawsTheDisconnectedMessage(applet));
  }

  @Test
  public void enterSendsTheLineAndATimestampFirstWhenShowRttIsOn() throws Exception {
    open();
    applet.winLocal.setText("  hello all ");
    pressEnter();
    // Surrounding spaces are trimmed before sending, and the field is emptied afterwards.
    assertEquals("hello all", fromClient.readLine());
    assertEquals("", applet.winLocal.getText());
    applet.showRoundTripCheck.setState(true);
    applet.winLocal.setText("WHO");
    pressEnter();
    // With Show RTT on, a TIMESTAMP line is sent before the typed line.
    assertTrue(fromClient.readLine().matches("TIMESTAMP istance_ID:-?\\d+ lineid:1 timesent:\\d+"));
    assertEquals("WHO", fromClient.readLine());
  }

  @Test
  public void serverLinesAreShownTrimmedToMaxCharsAndPercentLinesAreNot() throws Exception {
    // Each "line number i" plus its newline is 14 chars, so ten of them (140) exceed 120 and the
    // oldest text is dropped.
    open("maxChars", "120");
    // Lines starting with % are not shown in the text area.
    toClient.println("% hidden");
    for (int i = 0; i < 10; i++) toClient.println("line number " + i);
    waitForText("line number 9");
    String shown = applet.winAll.getText();
    assertTrue(shown, shown.length() <= 120);
    assertFalse(shown, shown.contains("line number 0"));
    assertFalse(shown, shown.contains("hidden"));
  }

  @Test
  public void sceneLinesEditTheVrmlScene() throws Exception {
    open();
    toClient.println("# NEW box Transform { children [ ] }");
    // A NEW node is added to the World group.
    waitForScene("VRML DEF World Group { children [ ] } addChildren [Transform { children [ ] }]");
    // lines for a node that the client does not hold change nothing, and the next lines apply
    toClient.println("# MODIFY nobody SFVEC3F set_translation 1 2 3");
    toClient.println("# ADDMFNODE orphan nobody set_children Shape { }");
    toClient.println("# ADDSFNODE orphan nobody set_appearance Appearance { }");
    toClient.println("# ADDMFNODE kid box set_children Shape { }");
    waitForScene("VRML Transform { children [ ] } set_children [Shape { }]");
    toClient.println("# ADDSFNODE look kid set_appearance Appearance { }");
    waitForScene("VRML Shape { } set_appearance Appearance { }");
    toClient.println("# ADDSFNODE mat look set_material Material { }");
    waitForScene("VRML Appearance { } set_material Material { }");
    toClient.println("# MODIFY box SFVEC3F set_translation 1 2 3");
    waitForScene("VRML Transform { children [ ] } set_translation 1.0 2.0 3.0");
    toClient.println("# MODIFY box SFROTATION set_rotation [0, 1, 0, 1.5]");
    waitForScene("VRML Transform { children [ ] } set_rotation 0.0 1.0 0.0 1.5");
    toClient.println("# MODIFY mat SFCOLOR set_diffuseColor 1 0 0");
    waitForScene("VRML Material { } set_diffuseColor 1.0 0.0 0.0");
    toClient.println("# MODIFY mat SFFLOAT set_transparency 0.5");
    waitForScene("VRML Material { } set_transparency 0.5");
    toClient.println("# NEW sw Switch { }");
    toClient.println("# MODIFY sw SFINT32 set_whichChoice 1");
    waitForScene("VRML Switch { } set_whichChoice 1");
    toClient.println("# NEW col Collision { }");
    toClient.println("# MODIFY col SFBOOL set_collide TRUE");
    waitForScene("VRML Collision { } set_collide true");
    toClient.println("# NEW ps PlaneSensor { }");
    toClient.println("# MODIFY ps SFVEC2F set_maxPosition 1 2");
    waitForScene("VRML PlaneSensor { } set_maxPosition 1.0 2.0");
    // a field that the type does not list is not sent to the browser
    toClient.println("# MODIFY mat SFCOLOR set_translation 1 1 1");
    toClient.println("# DEL box");
    waitForScene("VRML DEF World Group { children [ ] } removeChildren [Transform { children [ ] }]");
    assertFalse(printed.toString().contains("set_translation 1.0 1.0 1.0"));
    toClient.println("# ERASE col");
    // ERASE removes col from nodesList, DEL has already removed box, and kid remains.
    waitUntil("col erased", () -> !applet.nodesList.containsKey("col"));
    assertNull(applet.nodesList.get("box"));
    assertTrue(applet.nodesList.containsKey("kid"));
  }

  @Test
  public void theEchoOfTheOwnTimestampShowsTheRoundTrip() throws Exception {
    open("showRoundTrip", "true");
    applet.winLocal.setText("ping");
    pressEnter();
    String timestamp = fromClient.readLine();
    // A timestamp carrying another istance_ID is not this client's own, so it gives no round trip
    // and is not shown.
    toClient.println("someone> TIMESTAMP istance_ID:" + (applet.istance_ID + 1) + " lineid:0 timesent:0");
    // The client's own timestamp, echoed back with a sender prefix, produces the "[roundtrip: N
    // ms]" text.
    toClient.println("me> " + timestamp);
    waitForText(" ms] ");
    assertTrue(applet.winAll.getText(), applet.winAll.getText().matches("(?s).*\\[roundtrip: \\d+ ms\\] $"));
    assertFalse(applet.winAll.getText().contains("TIMESTAMP"));
  }

  @Test
  public void physicalFieldsFillTheSendFieldAndFollowTheServersValues() throws Exception {
    open();
    // Each physical field fills the send field with "FISICAL <index> <value>". Entering 20 in the
    // dimension field becomes 20.0.
    enter(applet.boxMassText, "2.5");
    assertEquals("FISICAL 1 2.5", applet.winLocal.getText().trim());
    enter(applet.boxDimText, "20");
    assertEquals("FISICAL 2 20.0", applet.winLocal.getText().trim());
    enter(applet.barLengthText, "1.5");
    assertEquals("FISICAL 3 1.5", applet.winLocal.getText().trim());
    try {
      toClient.println("%% 1 3.5");
      toClient.println("%% 2 0.25");
      toClient.println("%% 3 2.5");
      toClient.println("done");
      waitForText("done");
      // paint() runs, and its drawing result is ignored, before the fields are read. The dimension
      // line "%% 2 0.25" is expected to show as 25.0.
      drawsTheDisconnectedMessage(applet);
      assertEquals("3.5", applet.boxMassText.getText());
      assertEquals("25.0", applet.boxDimText.getText());
      assertEquals("2.5", applet.barLengthText.getText());
    } finally {
      // The Fisical values are static and shared by other tests, so they are reset to 0.5, 0.1 and
      // 2.0 even if an assertion fails.
      Fisical.boxMass = 0.5;
      Fisical.boxDim = 0.1;
      Fisical.barLength = 2.0;
    }
  }

  @Test
  public void stopDisconnectsClearsAndALaterStartConnectsAgain() throws Exception {
    open();
    // The thread is taken before stop(), so the test can check it has ended afterwards.
    Thread listener = applet.listener;
    applet.stop();
    // A null read means the client closed its end of the connection.
    assertNull(fromClient.readLine());
    listener.join(5000);
    assertFalse(listener.isAlive());
    assertEquals(0, applet.getComponentCount());
    assertTrue(drawsTheDisconnectedMessage(applet));
    // The server is still listening, so start() connects again and sends its user name once more.
    applet.start();
    assertEquals(System.getProperty("user.name"), accept());
    waitForText("Virtual Lab Client");
    assertFalse(drawsTheDisconnectedMessage(applet));
  }
}
