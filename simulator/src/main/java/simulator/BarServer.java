/*
 * Configures and starts the bar-pushing server. main builds a BarServer from the command-line
 * arguments, and init fills the inherited settings: the timing values, the VRML translator, the
 * ambient that answers robot requests, the static scene, and the table of client commands.
 */
package simulator;

class BarServer extends Server{

    public BarServer(String [] args){
        super(args);
    }

    protected void init(){
        about = "Server for Robot Bar Boxs Pushing";
        resolutionTime = 100;
        printerTime = 100;
        agentsTime = 200;
        timeToSend = 1;
        realTime = 1;
        // BarSendVRML, BarServerAmbient and BarAmbient are the bar-specific parts plugged into the
        // generic Server fields.
        GSV = new BarSendVRML(); // Object for transform
        // java matrix in vrml code
        GSA = new BarServerAmbient();
        // state of al the ambient
        staticAmb = new BarAmbient();
        
        // exit command
        ClientCommand command = new ExitClientCommand();
        // Each command is stored under its own getName(), so a later command with the same name
        // would replace an earlier one; ADDFILE is handled by AddFileClientCommand.
        clientCommands.put(command.getName(), command);
        // who command
        command = new WhoClientCommand();
        clientCommands.put(command.getName(), command);
        // name command
        command = new NameClientCommand();
        clientCommands.put(command.getName(), command);
        // help command
        command = new HelpClientCommand();
        clientCommands.put(command.getName(), command);
        // add command
        command = new AddClientCommand();
        clientCommands.put(command.getName(), command);
        // delete command
        command = new DelClientCommand();
        clientCommands.put(command.getName(), command);
        // addfile command
        command = new AddFileClientCommand();
        clientCommands.put(command.getName(), command);
        // delfile command
        command = new DelFileClientCommand();
        clientCommands.put(command.getName(), command);
        // modify command
        command = new ModifyClientCommand();
        clientCommands.put(command.getName(), command);
        // fisical command
        command = new FisicalClientCommand();
        clientCommands.put(command.getName(), command);
    }
    public static void main (String [] args) {

        new BarServer(args);
    }
}
