package zaltevo.shared;

/**
 * Preferences by key that outlive the program.
 */
public interface GenericPreferenceStore
{
    /**
     * Null for a key with no value; callers test the type of what they get.
     */
    Object get(Object key);

    Object put(Object key, Object value);

    Object remove(Object key);
}
