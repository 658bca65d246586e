/*
 * Runs installer custom code actions through the Runner host with a map of installer variables,
 * then checks the variables each action leaves behind or the exception it throws. The run helpers
 * build or reuse a TreeMap and create the action class by reflection. They pass it with the
 * install or uninstall kind, so one map can carry state across several calls, as the feature and
 * uninstall-command tests do. Each test gets a fresh JUnit temporary folder for files.
 */
package zaltevo.installer;

import static org.junit.jupiter.api.Assertions.*;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import installerhost.Runner;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActionsTest
{
	/**
	 * Used as INSTALL_DIR and for every file the actions create, rename or read.
	 */
	@TempDir
	File dir;

	/**
	 * Each pair is split at its first '=', so "COMMAND_TO_EXECUTE=ls -d x" gives key
	 * COMMAND_TO_EXECUTE and value "ls -d x", and a value may itself contain '='. A pair without
	 * '=' makes indexOf return -1 and substring throw.
	 */
	static Map<String, String> run(String action, String kind, String... pairs) throws Exception
	{
		Map<String, String> vars = new TreeMap<>();
		for (String pair : pairs)
		{
			vars.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		return run(vars, action, kind);
	}

	static Map<String, String> run(Map<String, String> vars, String action, String kind) throws Exception
	{
		// A name without a dot is taken as a class in zaltevo.installer, so "Metabase" becomes
		// zaltevo.installer.Metabase, and a dotted name is used as given; the class needs a public
		// no-argument constructor.
		Runner.perform((CustomCodeAction)Class.forName(action.contains(".") ? action : "zaltevo.installer." + action).getConstructor().newInstance(), kind, vars);
		return vars;
	}

	@Test
	void featuresAppendTheirNumbersOnUninstall() throws Exception
	{
		Map<String, String> vars = new TreeMap<>();
		// All nine calls share one map, so each sees what the earlier ones appended.
		for (int i = 1; i <= 9; i++)
		{
			run(vars, "com.zerog.ia.customcode.actions.Feature" + i, "uninstall");
		}
		assertEquals("1,2,3,4,5,6,7,8,9", vars.get("CHOSEN_UNINSTALL_FEATURES"));
	}

	@Test
	void metabaseLoadsTheListedNames() throws Exception
	{
		// The spaces around the comma must be dropped, and a listed name with no known value loads
		// as an empty string.
		Map<String, String> vars = run("Metabase", "install", "VARIABLES_TO_LOAD=NEW_PACKAGE_VERSION , NO_SUCH");
		assertEquals("09.75.00.12", vars.get("NEW_PACKAGE_VERSION"));
		assertEquals("", vars.get("NO_SUCH"));
	}

	@Test
	void uninstallRunsTheCommandRecordedAtInstall() throws Exception
	{
		File done = new File(dir, "done");
		// Install only records the command, so the file must not exist yet.
		run("ExecuteUninstallCommand", "install", "INSTALL_DIR=" + dir, "COMMAND_TO_EXECUTE=touch " + done);
		assertFalse(done.exists());
		// No COMMAND_TO_EXECUTE is passed here, so the command can only come from what install
		// left in INSTALL_DIR.
		run("ExecuteUninstallCommand", "uninstall", "INSTALL_DIR=" + dir);
		assertTrue(done.exists());
	}

	@Test
	void executeCommandSetsOutputAndExitCode() throws Exception
	{
		Map<String, String> vars = run("EnhancedExecuteCommand2", "install", "COMMAND_TO_EXECUTE=ls -d " + dir);
		assertEquals(dir + "\n", vars.get("CC_STD_OUT"));
		assertEquals("0", vars.get("CC_EXIT_CODE"));
		vars = run("EnhancedExecuteCommand2", "install", "COMMAND_TO_EXECUTE=ls " + dir + "/none");
		assertNotEquals("0", vars.get("CC_EXIT_CODE"));
		assertTrue(vars.get("CC_STD_ERR").contains("none"));
		// An empty command fails with NonfatalInstallException rather than with an exit code.
		assertThrows(NonfatalInstallException.class, () -> run("EnhancedExecuteCommand2", "install", "COMMAND_TO_EXECUTE="));
	}

	@Test
	void renameActionRenamesOnUninstall() throws Exception
	{
		File target = new File(dir, "a");
		target.createNewFile();
		run("RenameAction", "uninstall", "TARGET_FILE=" + target, "NEW_FILE_NAME=" + dir + "/b");
		assertTrue(new File(dir, "b").exists());
		// The first rename moved "a" away, so renaming the same target again must fail.
		assertThrows(NonfatalInstallException.class,
			() -> run("RenameAction", "uninstall", "TARGET_FILE=" + target, "NEW_FILE_NAME=" + dir + "/c"));
	}

	@Test
	void versionReaderSetsVersionsInFileOrder() throws Exception
	{
		Map<String, String> vars = run("VersionReader", "install");
		assertEquals("09.75.00.12", vars.get("INSTALLER_VERSION"));
		assertEquals("01.00.00.02", vars.get("RUNTIME_VERSION"));
		assertEquals("05.00.00.07", vars.get("MPIO_VERSION"));
	}

	@Test
	void versionNameFinderNamesTheOldPackage() throws Exception
	{
		assertEquals("Simplicity Storage Manager", run("VersionNameFinder", "install",
			"SMINSTALLER_SAN_OLD_VALUE=02.10.00.01").get("OLD_PACKAGE_LONG_NAME"));
		assertEquals("Unknown Storage Management", run("VersionNameFinder", "install",
			"SMINSTALLER_SAN_OLD_VALUE=09.75").get("OLD_PACKAGE_LONG_NAME"));
	}

	@Test
	void diskSpaceCalculatorSumsChosenParts() throws Exception
	{
		assertEquals("167773160", run("DiskSpaceCalculator", "install", "CALCULATE_SPACE_FOR_PLATFORM=LINUX",
			"INSTALLING_CLIENT=true", "INSTALLING_UTIL=true", "DEVELOPER_DISK_SPACE_ADDITIONAL=1000").get("DEVELOPER_DISK_SPACE_ADDITIONAL"));
		Map<String, String> vars = run("DiskSpaceCalculator", "install", "CALCULATE_SPACE_FOR_PLATFORM=AIX", "INSTALLING_AGENT=true");
		assertEquals("73400320", vars.get("USR_FILESYSTEM_DISKSPACE"));
		assertEquals("6291456", vars.get("VAR_FILESYSTEM_DISKSPACE"));
		// A non-numeric additional size resets the total to "0" and names the bad value in
		// OTHER_EXCEPTION.
		vars = run("DiskSpaceCalculator", "install", "CALCULATE_SPACE_FOR_PLATFORM=LINUX", "DEVELOPER_DISK_SPACE_ADDITIONAL=lots");
		assertEquals("0", vars.get("DEVELOPER_DISK_SPACE_ADDITIONAL"));
		assertTrue(vars.get("OTHER_EXCEPTION").contains("lots"));
	}

	@Test
	void bytesFormatterGivesRoundedUpMegabytes() throws Exception
	{
		assertEquals("4 MB", run("BytesFormatter", "install", "BYTES_TO_FORMAT=3072001", "MEGABYTE_OUTPUT_NAME=SIZE").get("SIZE"));
		// With no BYTES_TO_FORMAT there must still be a number in MB; the pattern admits grouping
		// commas, periods and no-break spaces, as locale formatting may insert.
		assertTrue(run("BytesFormatter", "install", "MEGABYTE_OUTPUT_NAME=FORMATTED_AVAILABLE")
			.get("FORMATTED_AVAILABLE").matches("[\\d,.\u00a0]+ MB"));
	}

	@Test
	void randomNumberStaysBelowMax() throws Exception
	{
		// Twenty draws between 5 and 7 may give only 5 or 6, so the maximum is exclusive.
		for (int i = 0; i < 20; i++)
		{
			String n = run("RandomGenerator", "install", "RANDOM_MIN=5", "RANDOM_MAX=7").get("RANDOM_NUMBER");
			assertTrue(n.equals("5") || n.equals("6"), n);
		}
	}

	@Test
	void randomNumberWithEqualMinAndMaxIsThatNumber() throws Exception
	{
		assertEquals("5", run("RandomGenerator", "install", "RANDOM_MIN=5", "RANDOM_MAX=5").get("RANDOM_NUMBER"));
	}

	@Test
	void localizerSubstitutesTheLocalizedText() throws Exception
	{
		assertEquals("Tool will be upgraded to version 2.", run("Localizer", "install", "INSTALLER_LOCALE=en",
			"INPUT_TO_LOCALIZE=UPGRADE", "LOCALIZED_OUTPUT_NAME=OUT", "OLD_PACKAGE_LONG_NAME=Tool", "NEW_PACKAGE_VERSION=2").get("OUT"));
	}

	@Test
	void versionComparerSetsUpgradeType() throws Exception
	{
		String[][] cases = { { "09.70.00.10", "UPGRADE" }, { "09.75.00.14", "BUILD_DOWNGRADE" },
			{ "09.80.00.01", "VERSION_DOWNGRADE" }, { "9.75", "" } };
		for (String[] c : cases)
		{
			assertEquals(c[1], run("VersionComparer", "install", "OLD_PACKAGE_VERSION=" + c[0],
				"NEW_PACKAGE_VERSION=09.75.00.12").get("UPGRADE_TYPE"), c[0]);
		}
	}

	@Test
	void quitterAbortsTheInstall()
	{
		InstallerProxy.Abort abort = assertThrows(InstallerProxy.Abort.class,
			() -> run("Quitter", "install", "EXIT_WITH_THIS_MESSAGE=stop"));
		assertEquals(2, abort.status);
	}

	@Test
	void registryKeyRemoverDeletesOnInstallAndUninstall() throws Exception
	{
		File keys = new File(dir, "registry.txt");
		// Install removes K1 and uninstall removes K2 from the same registry.txt in INSTALL_DIR,
		// so both kinds must edit that file.
		Files.write(keys.toPath(), List.of("K1", "K2"));
		run("RegistryKeyRemover", "install", "INSTALL_DIR=" + dir, "KEY_TO_REMOVE=K1");
		run("RegistryKeyRemover", "uninstall", "INSTALL_DIR=" + dir, "KEY_TO_REMOVE=K2");
		assertEquals(List.of(), Files.readAllLines(keys.toPath()));
	}
}
