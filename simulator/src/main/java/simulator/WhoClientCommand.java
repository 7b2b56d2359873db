/*
 * Handles the WHO command by writing the connection's whoString output to that same client and
 * flushing it, then always returning false.
 */
package simulator;

import java.util.StringTokenizer;

class WhoClientCommand extends ClientCommand {
  public WhoClientCommand() {
    super("WHO       : list the connected users",
          "WHO : list the connected users");
  }

  public boolean runCommand(StringTokenizer argument,
                            Connection connection) {
    connection.out.println(connection.whoString());
    connection.out.flush();
    return false;
  }
}
