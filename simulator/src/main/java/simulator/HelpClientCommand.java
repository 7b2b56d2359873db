/*
 * HELP command: when the first word equals a command's getName, prints that command's description;
 * otherwise prints the shared list from Connection.availableCommands. Later words are ignored and
 * it always returns false.
 */
package simulator;

import java.util.Enumeration;
import java.util.StringTokenizer;

class HelpClientCommand extends ClientCommand{
    
    public HelpClientCommand(){
        super("HELP      : show list of command or description of a command"  ,
              "HELP command : show list of command or description of a command\n"+
              "command=[string]=show a description of the command if it exists, else the list of command");
    }
    
    public boolean runCommand(StringTokenizer st,Connection conn) {
        String com="";
        
        if(st.countTokens()>0) com=st.nextToken();
        Enumeration e=conn.clientCommands.elements();
        ClientCommand c;
        while(e.hasMoreElements()){
            c=(ClientCommand)(e.nextElement());
            if (com.equals(c.getName())) {
                conn.out.println(c.getDescription()+"\n ");
                return false;
            }
        }
        conn.out.println(Connection.availableCommands);
        return false;
        
    } 
}
