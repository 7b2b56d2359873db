package simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import org.junit.Test;

import host.AppletHost;

/** TransportClient started by the host stand-in, under a display, against a server on loopback. */
public class TransportClientTest {

  @Test
  public void startsLikeTheOtherClientWithItsOwnAboutText() throws Exception {
    try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
      TransportClient applet = new TransportClient();
      Frame frame = AppletHost.show(applet, Map.of("port", String.valueOf(server.getLocalPort())));
      Socket connection = server.accept();
      try {
        BufferedReader fromClient = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        assertEquals(System.getProperty("user.name"), fromClient.readLine());
        assertTrue(applet.winAll.getText().startsWith("\n Virtual Lab Client \n di Marco Verdi"));
      } finally {
        // the window closes before the server's end does, as a user would leave
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        connection.close();
      }
    }
  }
}
