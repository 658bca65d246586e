package zaltevo.shared;

import zaltevo.trace.Trace;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.Action;

/**
 * A broker to mediate an action interested party and its number in a common
 * platform - CLI.  The keys are passed by the user in the script form.  This
 * is a factory for keys and action values.
 */
public class FrameworkActionMap implements ActionConstants
{
	/**
	 * Script name to numeric id. Ids are not in insertion order and some numbers are unused (6, 28
	 * to 32 out of sequence), so new ids must be checked against every existing value, not just
	 * the last one added.
	 */
	private static HashMap m_ActionMap;
	/**
	 * Keys are groups and values are per-group maps from action name to Action. Weak keys let a
	 * group's actions vanish once nothing else holds the group, so callers must keep their group
	 * reachable.
	 */
	private static Map m_ActionNameToObjectMap = new WeakHashMap();
	private static ArrayToGroupLookup m_GroupLookup = null;

	private FrameworkActionMap() {}

	/**
	 * Initialize the action map
	 */
	private static void createActionMap(){
		m_ActionMap = new HashMap();

		// These should map directly to valid script keys
		m_ActionMap.put("about",new Integer(1));
		// The trailing underscore is part of the script key; "help" without it maps to nothing and
		// yields 0.
		m_ActionMap.put("help_", new Integer(2));
		m_ActionMap.put("addArray",new Integer(3));
		m_ActionMap.put("removeArray",new Integer(4));
		m_ActionMap.put("refreshLink",new Integer(5));
		m_ActionMap.put("setEmailAlerts",new Integer(7));
		m_ActionMap.put("setSnmpAlerts",new Integer(8));
		m_ActionMap.put("inheritSystemSettings",new Integer(9));
		m_ActionMap.put("nameArray",new Integer(10));
		m_ActionMap.put("setPassword",new Integer(11));

		m_ActionMap.put("networkConfiguration",new Integer(12));
		m_ActionMap.put("enablePremiumFeatures",new Integer(13));
		m_ActionMap.put("saveSupportData",new Integer(14));

		m_ActionMap.put("createVolume",new Integer(15));
		m_ActionMap.put("autoConfig",new Integer(16));
		m_ActionMap.put("hotSpare",new Integer(17));
		m_ActionMap.put("deleteVolume",new Integer(18));
		m_ActionMap.put("renameVolume",new Integer(19));
		m_ActionMap.put("viewProfile",new Integer(20));
		m_ActionMap.put("createSnapshot",new Integer(21));
		m_ActionMap.put("createVolumeCopy",new Integer(22));
		m_ActionMap.put("manageVolumeCopies",new Integer(47));
		m_ActionMap.put("addCapacity",new Integer(23));

		m_ActionMap.put("createHost",new Integer(24));
		m_ActionMap.put("createHostGroup",new Integer(25));
		m_ActionMap.put("assignMappings",new Integer(26));
		m_ActionMap.put("unassignMappings",new Integer(27));

		m_ActionMap.put("recoveryGuru",new Integer(28));
		m_ActionMap.put("configureHostAccess",new Integer(29));

		m_ActionMap.put("controllerDownload",new Integer(32));
		m_ActionMap.put("disableSnapshot",new Integer(30));
		m_ActionMap.put("recreateSnapshot",new Integer(31));
		m_ActionMap.put("expandSnapshotRepository",new Integer(58));

		m_ActionMap.put("nvsramDownload",new Integer(33));
		m_ActionMap.put("esmDownload",new Integer(34));
		m_ActionMap.put("driveDownload",new Integer(35));
		
		m_ActionMap.put("createSummaryPage",new Integer(36));
		m_ActionMap.put("OpenInitialSetupPanel",new Integer(37));
		m_ActionMap.put("CloseAllPanels",new Integer (38));
		
		m_ActionMap.put("modifyHostTopology",new Integer(39));
		m_ActionMap.put("changeOwnership",new Integer(40));
		m_ActionMap.put("getHelpSet",new Integer(41));
		m_ActionMap.put("redistributeVolumes",new Integer(42));
		m_ActionMap.put("controllerOnlineOffline",new Integer(43));				
		m_ActionMap.put("locateStorageArray",new Integer(44));				
		m_ActionMap.put("locateVolumeGroup",new Integer(45));				
		m_ActionMap.put("locateDrives",new Integer(46));

		m_ActionMap.put("resetBatteryAge",new Integer(51));
		m_ActionMap.put("changeTrayId",new Integer(52));
		m_ActionMap.put("arrayName",new Integer(50));
		m_ActionMap.put("versionTimeStamp",new Integer(49));
		m_ActionMap.put("versionString",new Integer(48));
		m_ActionMap.put("synchronizeControllerClocks",new Integer(53));
		m_ActionMap.put("setTrayTags",new Integer(54));
		m_ActionMap.put("getAMWHelpTopic",new Integer(55));
		m_ActionMap.put("enableFeaturePack",new Integer(56));
		m_ActionMap.put("launchEventViewer",new Integer(57));
		m_ActionMap.put("changeMediaScanSettings",new Integer(59));
		m_ActionMap.put("manualHotSpareSelection",new Integer(60));

		m_ActionMap.put("forceOpenInitialSetupPanel",new Integer(61));
		
		// Specific actions for iSCSI
		m_ActionMap.put("iSCSIConfiguration",new Integer(62));
		m_ActionMap.put("iSCSINetworkConfiguration",new Integer(63));
		m_ActionMap.put("stopISCSISession",new Integer(64));
		m_ActionMap.put("iSCSIStatistics",new Integer(65));
		m_ActionMap.put("iSCSIAuthentication",new Integer(66));
		m_ActionMap.put("iSCSIPermissions",new Integer(67));
		m_ActionMap.put("iSCSIIdentification",new Integer(68));
		m_ActionMap.put("iSCSIDiscovery",new Integer(69));
		
		m_ActionMap.put("forceOpenInitialSetupPanel2",new Integer(70));
		
	}


	/**
	 * Add a class that maps WWNs to arrays into a single object that is
	 * used later for WWN to action maps
	 * @param group ArrayToGroupLookup The lookup that maps array WWNs to groups
	 */
	public static void registerArrayToGroupMapper(ArrayToGroupLookup group){
		// Replaces any earlier lookup; only the last registered mapper is consulted.
		m_GroupLookup = group;
	}
	
	/**
	 * Returns the numeric identifier of the named action
	 * @param key String the action name
	 * @return int the identifier, or 0 if the name is not recognized
	 */
	public static int getActionIdentifier(String key){
		Integer val = (Integer)getActionMap().get(key);

		// 0 is never assigned to any name, so callers can treat it as "unknown".
		if(val == null){
			// Function not recognized
			return 0;
		} else {
			// Return int value
			return val.intValue();
		}
	}

	/**
	 * Returns the action mapped with the given name
	 * @param key String the string identifier associated with the action
	 * @return Action the action mapped to the given identifier
	 * 			null if no mapped action can be found
	 */
	public static Action getActionObject(byte[] array, String key){

		// The lookup receives every group currently registered, so it can choose among them.
		// Without a prior registerArrayToGroupMapper call m_GroupLookup is null, and that
		// NullPointerException is thrown here, outside the try block.
		Object group = m_GroupLookup.getGroupForArrayWWN(m_ActionNameToObjectMap.keySet(), array);
		try{
			// A group with no registered map, or a null group, throws NullPointerException, which
			// the catch turns into a null return. An unknown key within a known group returns null
			// without tracing.
			return (Action)((Map)m_ActionNameToObjectMap.get(group)).get(key);
			
		} catch (NullPointerException npe){
			if (Trace.isTracing(79)){
                Object args[] = { key, group };
                Trace.println(
                    79,
                    MessageFormat.format(
                        "FrameworkActionMap - could not map action - WWN may not be valid or group was not added to the map" +
                        "\nAction = {0} group = {1}", args));
                                   
                Trace.printStackTrace(79, npe);
            }		    
			return null;
		}
	}

	/**
	 * Returns the action mapped with the given name
	 * @param key String the string identifier associated with the action
	 * @return Action the action mapped to the given identifier
	 * 			null if no mapped action can be found
	 */
	public static Action getActionObject(String key){

		// This is an ugly hack, but we'll do it anyway.  This method is 
		// called in the context of a single array (AMW).  In this context, we 
		// just grab the first group we see and return the action of the
		// proper name.
		Object group = m_ActionNameToObjectMap.keySet().iterator().next();
		// With no registered group, iterator().next() throws NoSuchElementException, which this
		// method does not catch. Iteration order of a WeakHashMap is unspecified, so with several
		// groups the chosen one is arbitrary.
		return ((Action)((Map)m_ActionNameToObjectMap.get(group)).get(key));
	}
	
	/**
	 * @return Set A set of keys
	 */
	public static Set getAllActions(){
		// This is the live key set of the shared map; removing from it removes the mapping for
		// every caller.
		return getActionMap().keySet();
	}

	/**
	 * @return HashMap The actions
	 */
	public static HashMap getActionMap(){
		// Lazy creation is not synchronized; two first callers may each build a map, and both maps
		// hold the same contents.
		if(m_ActionMap == null){
			createActionMap();
		}
		return m_ActionMap;
	}

	/**
	 * Associates an action with a unique string mnemonic to identify it.  The
	 * identifier string should be unique unless you're absolutely sure you
	 * want to overwrite a previous action.
	 * @param group Object the group the action belongs to
	 * @param name String the name to associate the action with
	 * @param action Action the action to store
	 * @return The previous object mapped to the key
	 */
	public static Action putActionObject(Object group, String name, Action action){

		// A group seen for the first time gets a fresh map, so the first put for any group always
		// returns null.
		Map map = (Map)m_ActionNameToObjectMap.get(group);
		if (map == null){
			map = new HashMap();
			m_ActionNameToObjectMap.put(group, map);
		}

		// An existing name in the same group is silently replaced; the displaced action is
		// returned so the caller can detect it.
		return (Action)map.put(name, action);
	}

	/**
	 * Implementations pick which registered group an array WWN belongs to, or return null when
	 * none applies.
	 */
	public interface ArrayToGroupLookup {
		public Object getGroupForArrayWWN(Set currentGroups, byte[] array);
	}
}
