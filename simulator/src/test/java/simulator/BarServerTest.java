package simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** BarServer started by the README's start, bin/barserver, on a loopback port, talked to as a client does. */
public class BarServerTest {
  static final String CLOSED = "\u0000closed";
  static Process server;
  static int port;

  @BeforeClass
  public static void startServer() throws Exception {
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    server = barserver(String.valueOf(port)).redirectOutput(new File("target/barserver.log")).start();
    waitForPort(port);
  }

  @AfterClass
  public static void stopServer() {
    server.destroy();
  }

  static ProcessBuilder barserver(String... args) {
    List<String> command = new ArrayList<>(List.of("bash", "../bin/barserver"));
    command.addAll(List.of(args));
    return new ProcessBuilder(command).redirectErrorStream(true);
  }

  static void waitForPort(int port) throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      try (Socket probe = new Socket("127.0.0.1", port)) {
        return;
      } catch (IOException e) {
        Thread.sleep(100);
      }
    }
    fail("BarServer does not listen on " + port);
  }

  /** A plain TCP client: its first line is its name, then it sends lines and reads what comes back. */
  static class User implements Closeable {
    final Socket socket;
    final PrintStream out;
    final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    /** Connects and waits until the server has sent this user the static scene. */
    static User join(String name) throws Exception {
      User user = new User(port, name);
      user.expect("# MODIFY STATIC_1 SFROTATION");
      return user;
    }

    User(int port, String name) throws IOException {
      socket = new Socket("127.0.0.1", port);
      out = new PrintStream(socket.getOutputStream(), true);
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      Thread reader = new Thread(() -> {
        try {
          for (String line; (line = in.readLine()) != null; ) lines.add(line);
        } catch (IOException e) {
        }
        lines.add(CLOSED);
      });
      reader.setDaemon(true);
      reader.start();
      out.println(name);
    }

    void send(String line) {
      out.println(line);
    }

    /** Skips lines until one contains text, and returns it. */
    String expect(String text) throws InterruptedException {
      return expect(text, 10);
    }

    String expect(String text, int seconds) throws InterruptedException {
      long end = System.currentTimeMillis() + seconds * 1000L;
      String line;
      while ((line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
        if (line.contains(text)) return line;
      }
      throw new AssertionError("no line with '" + text + "'");
    }

    public void close() throws IOException {
      socket.close();
    }
  }

  static void withSim(String name, String text, Runnable run) throws IOException {
    withFile(name + ".sim", text, run);
  }

  static void withFile(String name, String text, Runnable run) throws IOException {
    Path file = Paths.get("scene", name);
    Files.writeString(file, text);
    try {
      run.run();
    } finally {
      Files.delete(file);
    }
  }

  static void expect(User user, String text) {
    try {
      user.expect(text);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void startRefusesAPortThatIsNotANumberAndListensOnTheDefaultPort() throws Exception {
    Process wrong = barserver("sixty").start();
    String output = new String(wrong.getInputStream().readAllBytes());
    assertEquals(1, wrong.waitFor());
    assertTrue(output, output.contains("Usage:"));

    Process standard = barserver().redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    try {
      waitForPort(Server.DEFAULT_PORT);
      try (User ann = new User(Server.DEFAULT_PORT, "ann")) {
        ann.expect("Welcome!!");
      }
    } finally {
      standard.destroy();
    }
  }

  @Test
  public void joinWelcomesTellsEveryoneAndSendsTheStaticSceneAndTheNodesAlreadyThere() throws Exception {
    try (User bea = User.join("bea")) {
      bea.send("ADD beaCube cube 1 2 3");
      bea.expect("# NEW beaCube");
      try (User twin = new User(port, "bea")) {
        twin.expect("Welcome!!  you are connected with Server for Robot Bar Boxs Pushing");
        twin.expect("Available command:");
        twin.expect("ADDFILE   : add object and start simulation");
        // a taken name becomes address:port
        String info = bea.expect("INFO: '/127.0.0.1:");
        assertTrue(info, info.endsWith("' is connected."));
        twin.expect("# NEW STATIC_1 Transform {");
        twin.expect("# MODIFY STATIC_1 SFVEC3F  set_translation 0.1 0 -0.2");
        twin.expect("# MODIFY STATIC_1 SFROTATION set_rotation 0 1 0 0");
        twin.expect("# NEW beaCube Transform {");
      }
    }
  }

  @Test
  public void chatLineGoesToEveryone() throws Exception {
    try (User cal = User.join("cal"); User dot = User.join("dot")) {
      cal.expect("INFO: 'dot' is connected.");
      dot.send("hello all");
      cal.expect("dot> hello all");
      dot.expect("dot> hello all");
    }
  }

  @Test
  public void whoListsTheConnectedUsers() throws Exception {
    try (User eli = User.join("eli"); User fox = User.join("fox")) {
      eli.expect("INFO: 'fox' is connected.");
      eli.send("WHO");
      eli.expect("CONNECTED USERS:");
      List<String> listed = new ArrayList<>();
      for (String line; !(line = eli.expect("")).isEmpty(); ) listed.add(line);
      assertTrue(listed.toString(), listed.stream().anyMatch(l -> l.startsWith("eli (")));
      assertTrue(listed.toString(), listed.stream().anyMatch(l -> l.startsWith("fox (")));
    }
  }

  @Test
  public void nameRenamesAndTheObjectsFollowButRefusesWrongCountAndTakenName() throws Exception {
    try (User gus = User.join("gus"); User hub = User.join("hub")) {
      gus.send("ADD gusBox cube 0 0 0");
      hub.expect("# NEW gusBox");
      gus.send("NAME gustav");
      hub.expect("INFO: 'gus' RENAMED in 'gustav'");
      hub.send("NAME gustav");
      hub.expect("Name 'gustav' is already in use");
      hub.send("NAME a b");
      hub.expect("Invalid number of parameter");
      gus.send("DEL gusBox");
      hub.expect("# DEL gusBox");
    }
  }

  @Test
  public void helpListsTheCommandsOrDescribesOne() throws Exception {
    try (User ida = User.join("ida")) {
      ida.send("HELP MODIFY");
      ida.expect("MODIFY object_name vrml_field type <..>  : modify an vrml object");
      ida.send("HELP");
      ida.expect("DELFILE   : stop simualtion and delate objects");
    }
  }

  @Test
  public void exitOrADroppedConnectionClosesDeletesTheUsersObjectsAndStopsTheirGroup() throws Exception {
    try (User jan = User.join("jan"); User kai = User.join("kai"); User lux = User.join("lux")) {
      jan.send("ADD janBox cube 0 0 0");
      kai.expect("# NEW janBox");
      jan.send("ADDFILE j example");
      barMoves(kai, "j");
      lux.send("ADD luxBox cube 0 0 0");
      kai.expect("# NEW luxBox");
      jan.send("EXIT");
      List<String> gone = new ArrayList<>();
      for (String line; !(line = kai.expect("")).startsWith("The users 'jan'"); ) gone.add(line);
      assertTrue(gone.toString(), gone.containsAll(List.of("# DEL janBox", "# DEL jBAR", "# DEL jROB1")));
      jan.expect(CLOSED);
      Thread.sleep(1000);
      assertFalse(kai.lines.stream().anyMatch(l -> l.startsWith("# MODIFY j")));
      // the next group runs
      kai.send("ADDFILE k example");
      barMoves(kai, "k");
      kai.send("DELFILE k");
      kai.expect("# DEL kBAR");
      lux.close();
      kai.expect("# DEL luxBox");
      kai.expect("The users 'lux'");
    }
  }

  @Test
  public void addSendsTheModelAndItsPositionToEveryoneButRefusesATakenNameAndAFileOutside() throws Exception {
    try (User max = User.join("max"); User ned = User.join("ned")) {
      max.send("ADD maxCube cube 1 2 3");
      ned.expect("# NEW maxCube Transform {   children [     Shape {       appearance");
      ned.expect("# MODIFY maxCube SFVEC3F set_translation 1.0 2.0 3.0");
      ned.send("ADD maxCube cube 0 0 0");
      ned.expect("Object maxCube already exist.");
      ned.send("ADD nedCube ../scene/cube 0 0 0");
      ned.expect("Invalid file name ../scene/cube");
      ned.send("ADD nedCube cube");
      ned.expect("Invalid number of parameter");
      // a comment after text on a line goes, and the text before it stays whole
      withFile("tail.wrl", "Transform { children [# none yet\n] }\n", () -> {
        ned.send("ADD nedTail tail 0 0 0");
        expect(max, "# NEW nedTail Transform { children [ ] }");
      });
      max.send("DEL maxCube");
    }
  }

  @Test
  public void delRemovesTheOwnObjectButRefusesAMissingOneAndAnothersOne() throws Exception {
    try (User oz = User.join("oz"); User pia = User.join("pia")) {
      oz.send("ADD ozBox cube 0 0 0");
      pia.expect("# NEW ozBox");
      pia.send("DEL ozBox");
      pia.expect("Object (ozBox) can't be erased");
      pia.send("DEL noBox");
      pia.expect("Object (noBox) don't exist");
      pia.send("DEL");
      pia.expect("Invalid number of parameter");
      oz.send("DEL ozBox");
      pia.expect("# DEL ozBox");
    }
  }

  @Test
  public void modifyReachesEveryClientAsASceneLineButRefusesAMissingObjectAndAnothersOne() throws Exception {
    try (User quin = User.join("quin"); User rex = User.join("rex")) {
      quin.send("ADD quinCube cube 1 2 3");
      rex.expect("# NEW quinCube");
      quin.send("MODIFY quinCube SFVEC3F set_translation 4 5 6");
      rex.expect("# MODIFY quinCube SFVEC3F set_translation 4 5 6");
      rex.send("MODIFY quinCube SFVEC3F set_translation 0 0 0");
      rex.expect("Object (quinCube) don't be Modified");
      rex.send("MODIFY noCube SFVEC3F set_translation 0 0 0");
      rex.expect("Object (noCube) don't exist");
      rex.send("MODIFY");
      rex.expect("Invalid number of parameter");
      quin.send("DEL quinCube");
    }
  }

  @Test
  public void addFileSendsTheGroupAndRefusesAnExistingGroupAndAWrongCount() throws Exception {
    try (User sam = User.join("sam")) {
      sam.send("ADDFILE a example");
      sam.expect("# NEW aBOX0 DEF Box Group");
      sam.expect("# MODIFY aBOX0 SFVEC3F set_translation 0.3 0 -0.5");
      sam.expect("# NEW aBAR DEF Bar Group");
      sam.expect("# MODIFY aBAR SFVEC3F set_translation 0.0 0 -0.0");
      sam.expect("# NEW aROB1 DEF Cilindro Transform {}");
      sam.expect("# ADDSFNODE aROB1color aROB1kkk set_material Material { diffuseColor 0 0 1 }");
      sam.expect("# MODIFY aROB1 SFVEC3F set_translation -0.699999988079071 0 0.12");
      sam.expect("# NEW aSEN1 Transform {");
      sam.expect("# NEW aROB2 DEF Cilindro Transform {}");
      sam.expect("# NEW aSTART Transform {");
      sam.expect("# NEW aGOAL Transform {");
      sam.expect("# MODIFY aGOAL SFVEC3F set_translation 0.0 0 -1.0");
      sam.send("ADDFILE a example");
      sam.expect("The group a already exists!!!");
      sam.send("ADDFILE b");
      sam.expect("Invalid number of parameter");
      sam.send("DELFILE a");
      sam.expect("# DEL aBAR");
    }
  }

  @Test
  public void addFileRefusesRobotsOffTheBarOutOfOrderOrOnOneSide() throws Exception {
    try (User tim = User.join("tim")) {
      String head = "bar 0 0 0 1 0 0\n2 robot sensor\n";
      String boxes = "0 box\n";
      withSim("offbar", head + "-0.5\n1.5\n" + boxes, () -> {
        tim.send("ADDFILE off offbar");
        expect(tim, "Invalid relative position");
      });
      withSim("unordered", head + "0.5\n-0.5\n" + boxes, () -> {
        tim.send("ADDFILE uno unordered");
        expect(tim, "Insert robot from sx to dx position");
      });
      withSim("oneside", head + "0.2\n0.5\n" + boxes, () -> {
        tim.send("ADDFILE one oneside");
        expect(tim, "Invalid robot position");
      });
      // a file that ends early or holds a word for a number leaves the user connected
      for (String text : List.of(head + "-0.5\n", "bar 0 0 0 one 0 0\n"))
        withSim("bad", text, () -> {
          tim.send("ADDFILE bad bad");
          tim.send("WHO");
          expect(tim, "CONNECTED USERS:");
        });
    }
  }

  /** Returns the x and -y of a "# MODIFY ... set_translation x 0 -y" line. */
  static double[] translation(String line) {
    String[] t = line.split(" ");
    return new double[] {Double.parseDouble(t[t.length - 3]), Double.parseDouble(t[t.length - 1])};
  }

  static void barMoves(User user, String group) throws InterruptedException {
    String modify = "# MODIFY " + group + "BAR SFVEC3F set_translation";
    for (int i = 0; i < 100; i++) if (translation(user.expect(modify))[1] < -0.05) return;
    fail("the bar of " + group + " does not move");
  }

  /** Waits up to 40 s for the group's bar to come within the given distance of (x, y), and returns its x and -y. */
  static double[] reachesGoal(User user, String group, double x, double y, double within) throws InterruptedException {
    long end = System.currentTimeMillis() + 40000;
    double[] bar;
    do {
      assertTrue("the bar did not reach its goal", System.currentTimeMillis() < end);
      bar = translation(user.expect("# MODIFY " + group + "BAR SFVEC3F set_translation"));
    } while (Math.abs(bar[0] - x) > within || Math.abs(bar[1] + y) > within);
    return bar;
  }

  @Test
  public void simulationCarriesTheBarFromItsStartToItsGoalPushingTheBoxOnItsWay() throws Exception {
    try (User uma = User.join("uma")) {
      uma.send("ADDFILE s example");
      uma.expect("# NEW sGOAL");
      double[] bar = reachesGoal(uma, "s", 0, 1, 0.02);
      // the box at (0.3, 0.5) met the bar and went on ahead of it
      double[] box = translation(uma.expect("# MODIFY sBOX0 SFVEC3F set_translation"));
      assertTrue(box[1] + " " + bar[1], box[1] < bar[1] - 0.05);
      uma.expect("# MODIFY sSEN1 SFVEC3F set_translation");
      // at the goal the robots turn, behaviour 3, cyan
      uma.expect("# MODIFY sROB1color SFCOLOR set_diffuseColor 0 1 1");
      uma.send("DELFILE s");
      uma.expect("# DEL sBAR");
    }
  }

  @Test
  public void simulationCarriesTheBarToAGoalAlongItsOwnAxis() throws Exception {
    try (User vic = User.join("vic")) {
      withSim("axis", "bar 0 0 0 1 0 0\n2 robot sensor\n-0.6\n0.6\n0 box\n", () -> {
        vic.send("ADDFILE x axis");
        expect(vic, "# NEW xGOAL");
      });
      reachesGoal(vic, "x", 1, 0, 0.05);
      String rotation = vic.expect("# MODIFY xBAR SFROTATION set_rotation 0 1 0 ");
      assertTrue(rotation, Math.abs(Double.parseDouble(rotation.substring(rotation.lastIndexOf(' ')))) < 0.1);
      vic.send("DELFILE x");
      vic.expect("# DEL xBAR");
    }
  }

  @Test
  public void simulationDrivesTheRobotsAtCruisingSpeedToAGoalLeftAndBelow() throws Exception {
    try (User ben = User.join("ben")) {
      withSim("leftdown", "bar 0 0 0 -1 -1 0\n2 robot sensor\n-0.7\n0.7\n0 box\n", () -> {
        ben.send("ADDFILE l leftdown");
        expect(ben, "# NEW lGOAL");
      });
      double[] bar = null;
      for (int tick = 0; tick < 30; tick++) bar = translation(ben.expect("# MODIFY lBAR SFVEC3F set_translation"));
      // at the slowest speed it would be near (-0.1, -0.1)
      assertTrue(bar[0] + " " + bar[1], bar[0] < -0.2 && bar[1] > 0.2);
      ben.send("DELFILE l");
      ben.expect("# DEL lBAR");
    }
  }

  @Test
  public void aBarThatMovesIntoABoxGoesBackToWhereItMeetsIt() {
    BarSendVRML scene = new BarSendVRML();
    scene.box[0] = new BoxState(new Position(0, 0.135), 0, 0);
    scene.M = 1;
    BarState bar = scene.moveBackBar(new BarState(new Position(0, 0), 0), new BarState(new Position(0, 0.1), 0), new int[] {0, 1});
    // the bar's edge, 0.025 ahead of its centre, meets the box's side, 0.05 from its centre
    assertEquals(0.06, bar.massCenter.y, 0.001);
  }

  @Test
  public void delFileStopsTheRobotsAndDeletesTheGroupButRefusesAMissingGroupAndAnothersGroup() throws Exception {
    try (User wes = User.join("wes"); User xia = User.join("xia")) {
      wes.send("ADDFILE d example");
      xia.expect("# NEW dGOAL");
      barMoves(xia, "d");
      xia.send("DELFILE d");
      xia.expect("Can't erase the group becouse it's of another uses!!!");
      xia.send("DELFILE nothing");
      xia.expect("The group don't exist");
      xia.send("DELFILE");
      xia.expect("Invalid number of parameter");
      wes.send("DELFILE d");
      for (String node : List.of("dROB1", "dSEN1", "dROB2", "dSEN2", "dBOX0", "dSTART", "dGOAL", "dBAR"))
        xia.expect("# DEL " + node);
      Thread.sleep(1000);
      assertFalse(xia.lines.stream().anyMatch(l -> l.startsWith("# MODIFY d")));
      // a group deleted on its way leaves the simulation working for the next one
      wes.send("ADDFILE e example");
      barMoves(wes, "e");
      wes.send("DELFILE e");
      wes.expect("# DEL eBAR");
    }
  }

  @Test
  public void fisicalChangesTheServersValuesAndTellsEveryoneButRefusesWrongCountAndRange() throws Exception {
    try (User yan = User.join("yan"); User zed = User.join("zed")) {
      try {
        yan.send("FISICAL 1 2");
        zed.expect("Box mass changes to 2.0 Kg");
        zed.expect("%% 1 2.0");
        yan.send("FISICAL 2 20");
        zed.expect("Box dimendion changes to 20.0 cm");
        zed.expect("%% 2 0.2");
        yan.send("FISICAL 3 1");
        zed.expect("Bar length changes to 1.0 m");
        zed.expect("%% 3 1.0");
        // robots 0.7 from the centre are now off the bar
        yan.send("ADDFILE len example");
        yan.expect("Invalid relative position");
        yan.send("FISICAL 1");
        yan.expect("Invalid number of parameter");
        yan.send("FISICAL 1 30");
        yan.expect("Value for box mass is out of limit");
        yan.send("FISICAL 2 4");
        yan.expect("Value for box dimension is out of limit");
        yan.send("FISICAL 3 3.5");
        yan.expect("Value for bar length is out of limit");
      } finally {
        yan.send("FISICAL 1 0.5");
        yan.send("FISICAL 2 10");
        yan.send("FISICAL 3 2");
        yan.expect("%% 3 2.0");
      }
    }
  }
}
