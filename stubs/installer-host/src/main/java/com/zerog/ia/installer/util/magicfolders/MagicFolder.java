// Stands in for the installer host's MagicFolder: an entry of the host's folder list, with its id
// (a), path (c), label (e) and flags (f).
package com.zerog.ia.installer.util.magicfolders;

public class MagicFolder
{
	public int a;
	public String c;
	public String e;
	public int f;

	public void b()
	{
	}
}
