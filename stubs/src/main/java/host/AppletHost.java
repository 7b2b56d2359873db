// Stand-in for the applet's web page with its Java plug-in: it shows the applet in a window, answers
// its page parameters, calls init() and start(), and stop() and destroy() when the window is closed.
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppletHost {

  /** java host.AppletHost applet_class [name=value ...] */
  public static void main(String[] args) throws Exception {
    Map<String, String> parameters = new HashMap<>();
    for (int i = 1; i < args.length; i++) {
      String[] pair = args[i].split("=", 2);
      parameters.put(pair[0], pair.length > 1 ? pair[1] : "");
    }
    show((Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance(), parameters);
  }

  public static Frame show(Applet applet, Map<String, String> parameters) {
    Frame frame = new Frame(applet.getClass().getSimpleName());
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      public String getParameter(String name) { return parameters.get(name); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) {}
    });
    frame.add(applet);
    frame.setSize(600, 400);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        frame.dispose();
      }
    });
    applet.init();
    applet.start();
    frame.setVisible(true);
    return frame;
  }
}
