/*
 * Deletes a whole group owned by the calling client. Its robot agents are stopped, and they, their
 * sensors, boxes and the START, GOAL and BAR entries are removed from the shared maps. Each
 * removal is broadcast to clients as "# DEL" plus the entry name.
 */
package simulator;

import java.util.StringTokenizer;

class DelFileClientCommand extends ClientCommand{
	public DelFileClientCommand() {
		super("DELFILE   : stop simualtion and delate objects","DELFILE group_name : stop simulation and delete objects\ngroup_name=[string]=the name of group to delete");
	}

	public boolean runCommand(StringTokenizer st,Connection ct) 
		{
		ct.SV.suspend();
		// The simulator thread stays suspended during all removals and is resumed on every path,
		// including the refusals.
		String Id;
		if (!st.hasMoreTokens())
			{
			ct.out.println("Invalid number of parameter");
			ct.SV.resume();
			return false;
			}
		Id=st.nextToken();
		// Existence and ownership are judged only by the group's first robot, ROB1; a group
		// without it is reported as missing.
		if (ct.processesList.containsKey(Id+"ROB"+"1"))
			if (((Nodes)ct.nodesList.get(Id+"ROB"+"1")).userName.equals(ct.clientName))
				{
				int t;
				RobotAgent rb;
				// close robots
				rb=(RobotAgent)ct.processesList.get(Id+"ROB"+Integer.toString(t=1));
				while(rb!=null)
					{
					rb.interrupt();
					rb.stop();
					ct.processesList.remove(Id+"ROB"+Integer.toString(t));
					ct.nodesList.remove(Id+"ROB"+Integer.toString(t));
					ct.state.remove(Id+"ROB"+Integer.toString(t));
					ct.broadcast("# DEL "+Id+"ROB"+Integer.toString(t));
					ct.nodesList.remove(Id+"SEN"+Integer.toString(t));
					ct.state.remove(Id+"SEN"+Integer.toString(t));
					ct.broadcast("# DEL "+Id+"SEN"+Integer.toString(t));
					rb=(RobotAgent)ct.processesList.get(Id+"ROB"+Integer.toString(++t));
					}
				// box close
				BoxState bt;
				// Boxes are numbered from 0, unlike robots, and are looked up in the state map
				// rather than the process map.
				bt=(BoxState)ct.state.get(Id+"BOX"+Integer.toString(t=0));
				while(bt!=null)
					{
					ct.nodesList.remove(Id+"BOX"+Integer.toString(t));
					ct.state.remove(Id+"BOX"+Integer.toString(t));
					ct.broadcast("# DEL "+Id+"BOX"+Integer.toString(t));
					bt=(BoxState)ct.state.get(Id+"BOX"+Integer.toString(++t));
					}
				// start close				
				ct.nodesList.remove(Id+"START");
				ct.broadcast("# DEL "+Id+"START");
				ct.nodesList.remove(Id+"GOAL");
				ct.broadcast("# DEL "+Id+"GOAL");
				ct.nodesList.remove(Id+"BAR");
				ct.state.remove(Id+"BAR");
				ct.broadcast("# DEL "+Id+"BAR");
				}
			else ct.out.println("Can't erase the group becouse it's of another uses!!!");
		else ct.out.println("The group don't exist");
		ct.SV.resume();
		return false;
		}		
}
