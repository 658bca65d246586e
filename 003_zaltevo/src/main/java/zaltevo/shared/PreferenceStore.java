/*
 * Keeps user preferences in one persistent DataStore behind a lazily created singleton. The get,
 * put and remove methods override Hashtable's and forward to that static store, not to the
 * inherited table. Creating the singleton opens the store and, only when it holds no objects yet,
 * copies the entries of a legacy store's Application_Preferences hashtable into it. Per-array
 * preferences live as one nested Hashtable per array, stored under the array's WWN in hex plus the
 * _PREFERENCES suffix. The static array helpers reach the store through getInstance, so they work
 * before any caller has created it.
 */
package zaltevo.shared;

import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.DataStore;
import zaltevo.v0950api09.shared.DataStoreException;

import java.util.Enumeration;
import java.util.Hashtable;

public class PreferenceStore extends Hashtable implements zaltevo.shared.GenericPreferenceStore
{


    /**
     *  Common Preferences
     */
    public static final String APPLICATION_PREFERENCES_KEY = "Application_Preferences";
    
    
    /**
     *  TraceDialog Preferences
     */
    public static final String TRACEDIALOG_DIR_KEY = "zaltevo.trace.TraceDialogSave_DIR";


    /**
     *  ScriptEngineJFrame Preferences
     */
    public static final String SCRIPTFRAMESAVE_DIR_KEY = "zaltevo.dmv.scriptframe.ScriptEngineJFrameSave_DIR";
    public static final String SCRIPTFRAMELOAD_DIR_KEY = "zaltevo.dmv.scriptframe.ScriptEngineJFrameLoad_DIR";


    /**
     *  EMW Preferences
     */
    public static final String EMW_TALP_CHECKBOX_KEY = "zaltevo.dmv.emwTALPCheckBox_KEY";
    public static final String MODAL_SUPPORT_HELP_BROKER_LOCATION_KEY = "zaltevo.dmv.ModalSupportHelpBroker_LOCATION";
    public static final String MODAL_SUPPORT_HELP_BROKER_SIZE_KEY = "zaltevo.dmv.ModalSupportHelpBroker_SIZE";
    public static final String EMW_WINDOW_BOUNDS_KEY = "zaltevo.dmv.MainScreen_Bounds";
    public static final String EMW_WINDOW_STATE_KEY = "zaltevo.dmv.MainScreen_State";


    /**
     *  Framework Preferences
     */
    public static final String FRAMEWORK_SAVED_WWN_KEY = "zaltevo.samworks.engine.Saved_WWN";

    // The *_PREFERENCES suffix on an array preference name marks that preference as a Hashtable array
    private final static String ARRAY_PREFERENCE_SUFFIX = "_PREFERENCES";


    // Names of the files holding the persistent preference data
    private final static String DATA_FILE_NAME = "pref_01.bin"; //-- name of data file
    private final static String BACKUP_FILE_NAME = "prefbackup_01.bin"; //-- name of backup data file
    /**
     * Shared by every instance method. The constructor sets it, and it is reset to null when
     * construction fails; get, put and remove then return null instead of reaching a store.
     */
    private static DataStore m_DataStore = null;
    /**
     * Created once by getInstance. It stays null after a failed attempt, so the next getInstance
     * call tries again.
     */
    private static PreferenceStore m_PreferenceStore = null; 


    private PreferenceStore(DataStore oldStylePreferencesDS)
    throws DataStoreException
    {
        // A writable store in the data folder, created when missing; the data file and backup
        // file names are passed in together.
        m_DataStore = new DataStore(false, DATA_FILE_NAME, BACKUP_FILE_NAME, null, true);
        // Migration runs only for an empty new store, so legacy values never overwrite preferences
        // already saved in the new store.
        if(m_DataStore.getObjectCount() <= 0 && oldStylePreferencesDS != null) {
        	readOldStylePreferences(oldStylePreferencesDS);
        }
        // At trace level 22 this dumps every key and value, which reads each entry back from the
        // store.
        if(Trace.isTracing(22)) {
        	Trace.println(22, "Data store has " + m_DataStore.getObjectCount() + " keys");
        	Enumeration e = m_DataStore.keys();
        	while(e.hasMoreElements()) {
        		Object key = e.nextElement();
        		Trace.println(22, key + ", " + m_DataStore.get(key));
        	}
        }
    }

    
    public static synchronized PreferenceStore getInstance(DataStore oldStylePreferencesDS)
    {
        if(m_PreferenceStore == null) {
        	try {
            	// The constructor assigns m_DataStore before migrating. If it throws, both statics
            	// are cleared below, so callers get null rather than a half-built store.
            	m_PreferenceStore = new PreferenceStore(oldStylePreferencesDS);
            }
        	catch(DataStoreException e) {
        		m_DataStore = null;
        		m_PreferenceStore = null;
        		Trace.println(79, "PreferenceStore could not be created.");
        		Trace.printStackTrace(79, e);
        	}
        }
        return m_PreferenceStore;
    }

    
    public static synchronized PreferenceStore getInstance()
    {
    	// Passing null skips legacy migration. Once an instance exists the argument is ignored
    	// anyway, so a legacy store matters only on the first successful call.
    	return getInstance(null);
    }
    
    
    /* (non-Javadoc)
     * @see zaltevo.shared.GenericPreferenceStore#get(java.lang.Object)
     */
	public Object get(Object key) {
    	Object value = null;
        // Returns null both for a missing key and for an unavailable store; only the second case
        // is traced.
        if (m_DataStore != null) {
            value = m_DataStore.get(key);
        } else {
            Trace.println(22, "User preference " + key + " could not be retrieved." );
        }
    	return value;
    }
    
    
    /* (non-Javadoc)
     * @see zaltevo.shared.GenericPreferenceStore#put(java.lang.Object, java.lang.Object)
     */
	public Object put(Object key, Object value) {
    	Object previousValue = null;
    	try {
            if (m_DataStore != null) {
                // Returns the store's previous value. Null also comes back when the store is
                // missing or the write fails, and a caller cannot tell that apart from a new key.
                previousValue = m_DataStore.put(key, value, true);
            }
        } catch (DataStoreException e) {
            Trace.println(79, "User preference " + key + " could not be written." );
            Trace.printStackTrace(79, e);
        }	
    	return previousValue;
    }

    
    /* (non-Javadoc)
     * @see zaltevo.shared.GenericPreferenceStore#remove(java.lang.Object)
     */
	public Object remove(Object key) {
		if (m_DataStore != null) {
			try {
				// Any failure, including a missing store, falls through to the trace and a null
				// result.
				return m_DataStore.remove(key, false);
			}
			catch (DataStoreException e) {
				Trace.printStackTrace(79, e);
			}
		} 
		Trace.println( 22, "User preference " + key + " could not be removed." );
		return null;
	}
    
    
    /**
     * Gets a hashtable of preferences corresponding to a specific array WWN passed in
     * @return Hashtable containing the preferences
     * @param wwn
     */
    public synchronized static Hashtable getArrayPreferenceHashtable(byte[] wwn) 
    {
        
        // Forces lazy creation, so these static helpers work even if nobody has called getInstance
        // yet.
        getInstance();
        if (m_PreferenceStore == null) {
            return null;
        }
        
        // For a WWN whose hex string is H, the key is H_PREFERENCES. This keeps each array's table
        // apart from the flat application keys.
        String arrayPreferenceKey = BytesToHexString.getHexString(wwn) + ARRAY_PREFERENCE_SUFFIX;
        
        Hashtable hashtable = (Hashtable) m_PreferenceStore.get(arrayPreferenceKey);
        if (hashtable == null) {
            hashtable = new Hashtable();
            // The new table is stored right away, so later changes are made on the object held
            // under this key.
            m_PreferenceStore.put(arrayPreferenceKey, hashtable);
        }

        // Every call re-links the application-wide store into the per-array table, so code holding
        // only the array table can still reach global preferences.
        hashtable.put(APPLICATION_PREFERENCES_KEY, m_PreferenceStore);
  
        return hashtable;
    }
    
    
    /**
     * Returns a preference from a per-array hashtablized preference
     */
    public synchronized static Object getArrayPreference(byte[] wwn, Object key)
    {
        Hashtable hashtable = getArrayPreferenceHashtable(wwn);
        if (hashtable == null) {
            return null;
        }
        
        return hashtable.get(key);
    }
    
    
    /**
     * Writes a preference from a per-array hashtable-stored preference
     */
    public synchronized static void putArrayPreference( byte[] wwn, Object key, Object value)
    {
        Hashtable hashtable = getArrayPreferenceHashtable(wwn);
        if (hashtable == null) {
            return;
        }
        
        // Changes the shared per-array table in place; the store's put is not called again here.
        hashtable.put(key, value);
    }
    
    
    /**
     * Needs m_DataStore to be set already; when either store is null it does nothing.
     */
    public static void readOldStylePreferences(DataStore oldStylePreferencesDS) {
    	Hashtable oldStylePreferences = null;
    	try {
            if ((oldStylePreferencesDS != null) && (m_DataStore != null)) {
                oldStylePreferences = (Hashtable) oldStylePreferencesDS.get(PreferenceStore.APPLICATION_PREFERENCES_KEY);
            }
            if (oldStylePreferences != null) {
                Enumeration e = oldStylePreferences.keys();
                while(e.hasMoreElements()) {
                	Object key = e.nextElement();
                	// Each entry is taken out of the legacy table as it is copied, so the legacy
                	// hashtable ends up empty.
                	Object value = oldStylePreferences.remove(key);
                    m_DataStore.put(key, value, false);
                }
                // Flushes once after the loop rather than after each entry.
                m_DataStore.flush(null);
            }
        } catch (DataStoreException e) {
        	Trace.println(79, "Could not restore old style preferences.");
        	Trace.printStackTrace(79, e);
        }
    }
}
