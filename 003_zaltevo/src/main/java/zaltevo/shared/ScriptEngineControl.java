package zaltevo.shared;

import java.io.IOException;

/**
 * Runs a script of array commands against one storage array. The engine is made by
 * SADeviceNode.getScriptEngine(script, output, skipSyntaxCheck, echoCommands):
 * <ul>
 * <li>script: the commands, one a line; blank lines and lines starting with # are skipped.</li>
 * <li>output: the results of the commands and every error, one a line.</li>
 * <li>skipSyntaxCheck: false checks the whole script before the first command runs, so a script
 *     with a syntax error changes nothing; true runs each command as it is read, stopping at the
 *     first line in error (the commands before it have run).</li>
 * <li>echoCommands: true writes each command to the output before its result (the script window
 *     shows the two together); false writes results and errors only.</li>
 * </ul>
 * The persistent monitor's data collection uses (false, false) and execute(false): the script
 * writes the array's data to the file it names.
 */
public interface ScriptEngineControl
{
    /**
     * Checks the script and, unless syntaxCheckOnly, runs it. Syntax errors and failing commands
     * are reported on the output as "line N: message".
     *
     * @param syntaxCheckOnly true checks the syntax of every line and runs nothing
     * @return true when there was no syntax error and every command that ran succeeded
     * @exception IOException the array does not answer, or the script or output cannot be used
     */
    boolean execute(boolean syntaxCheckOnly)
        throws IOException;
}
