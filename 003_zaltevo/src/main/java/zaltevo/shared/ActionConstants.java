package zaltevo.shared;

/**
 * Marks the classes that work with the framework action numbers (see FrameworkActionMap, which
 * gives each action key its number).
 */
public interface ActionConstants
{
}
