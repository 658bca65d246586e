/*
 * Checks that a folder's label frames its name with six dashes and a space on each side.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SeparatorFolderTest
{
	@Test
	void labelFramesTheName()
	{
		assertEquals("------ Tools ------", new SeparatorFolder("Tools").e);
	}
}
