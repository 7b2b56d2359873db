package simulator;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.StringTokenizer;

class AddClientCommand extends ClientCommand {
	/**
	 * Defines the short and the detailed help text of the add command
	 */
	public AddClientCommand() {
		super("ADD       : add an vrml object\n",
				"ADD object_name wrl_name pos_x pos_y pos_z : add an vrml object"+
				"\nobject_name=[string]=the name we want for the object"+
				"\nwrl_name=[string]=the name of vrml file that describe the object"+
				"\npos_x=[double]=position x of object" +
				"\npos_y=[double]=position y of object" +
				"\npos_z=[double]=position z of object");
	}
	
	public boolean runCommand(StringTokenizer st,
			Connection connection) {
		//inizializzo delle variabili che serviranno per l'inizializzazione dell'oggetto
		String file = "", objName = "",fileVRML = "";
		float[] pos;
		
		Nodes gruppo;

		pos = new float[3];

		if(st.countTokens() < 5) {
			connection.out.println("Invalid number of parameter");
			return false;
		}
		objName = st.nextToken();

		//controllo se l'oggetto chesiamo va ad aggiungere gia esiste

		if(connection.nodesList.get(objName) == null) {
			int i = 0;
			
			file = st.nextToken();
			
			if(!staysInBaseFolder(file + ".wrl")) {
				connection.out.println("Invalid file name " + file);
				return false;
			}
			
			//mi leggo la posizione
			while(i < 3) {
				// Positions are parsed before the node is stored. A non-numeric token throws before
				// anything is registered or broadcast.
				pos[i] = Float.valueOf(st.nextToken()).floatValue();
				i++;
			}
			
			fileVRML = "# NEW " + objName + " "+ connection.readFile(file + ".wrl");
			
			gruppo = new Nodes(fileVRML, connection.clientName);
			//aggiungo il nuovo nodo nel livello degli oggetti del client
			connection.nodesList.put(objName, gruppo);
			// The NEW message goes out before MODIFY, so clients know the object before its
			// translation arrives.
			connection.broadcast(fileVRML);
			
			//e mi muovo questo oggetto
			connection.broadcast("# MODIFY " + objName +
					" SFVEC3F set_translation " + pos[0] + " " + pos[1] + " "  + pos[2]);
			return false;
		} else {
			connection.out.println("Object " + objName + " already exist.\n Change name!!!");
			return false;
		}
	}
	
	/**
	 * Accepts only relative names that stay below the base folder after normalizing. For example,
	 * "x/../../y.wrl" becomes "../y.wrl" and is rejected, and absolute or rooted names are
	 * refused.
	 */
	private static boolean staysInBaseFolder(String name) {
		try {
			Path p = Paths.get(name).normalize();
			return !p.isAbsolute() && p.getRoot() == null && !p.startsWith("..");
		} catch (InvalidPathException e) {
			return false;
		}
	}
}
