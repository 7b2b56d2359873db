package simulator;

import java.util.StringTokenizer;

/**
 * A client command whose name is the first space-separated word of its text.
 */
abstract class ClientCommand  {
  // -------------------- variables ---------------------------
  protected String  command;          // command text        
  protected String  description;      // command description
  protected String  name;             // command name

  // ------------------- constructor --------------------------
  // the command name is the first word of the command text
  public ClientCommand(String command, String description) {
    StringTokenizer st = new StringTokenizer(command, " ", false);
    this.command = command;
    this.description = description;
    // The command text must contain at least one non-space character, or nextToken() throws
    // NoSuchElementException.
    this.name = st.nextToken();
  }

  // -------------------- methods -----------------------------
  public String getDescription() 
  {
    return this.description;
  }

  public String getName() 
  {
    return this.name;
  }

  public String getText()
  {
    // Returns the full text, including the name.
    return this.command;
  }

  // executes the command
  public abstract boolean runCommand(StringTokenizer st, Connection con);
}
