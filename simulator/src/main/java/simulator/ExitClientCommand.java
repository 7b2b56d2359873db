/*
 * EXIT command: logs and returns true, which ends Connection's read loop so its cleanup runs and
 * the socket closes.
 */
package simulator;

import java.util.StringTokenizer;

class ExitClientCommand extends ClientCommand{
    
    public ExitClientCommand(){
        super("EXIT      : close connection","EXIT : close connection");
    }
    
    public boolean runCommand(StringTokenizer st,Connection conn) {
        conn.logActivity("'EXIT' command ==> CLOSE!");
        return true;
        
    } 
}
