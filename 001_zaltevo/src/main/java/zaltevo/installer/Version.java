/*
 * An empty class with no fields or methods, holding no state.
 */
package zaltevo.installer;

public class Version
{
}
