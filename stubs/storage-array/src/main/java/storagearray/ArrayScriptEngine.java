package storagearray;

import zaltevo.shared.ScriptEngineControl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a storage array's script engine. One command a line (lines starting with # and
 * empty lines are skipped; a text with spaces is put in double quotes):
 * <pre>
 *   print name | status | wwn | controllers | locate | profile
 *   rename "new name"
 *   locate on | off
 *   collect rls "file"     writes the read link status counters to the file (CSV)
 *   collect sas "file"     writes the SAS port error counters to the file (CSV)
 * </pre>
 * Anything else is a syntax error, reported as "line N: ...".
 */
public class ArrayScriptEngine implements ScriptEngineControl
{
    private static final String[] PRINT_ITEMS = { "name", "status", "wwn", "controllers", "locate", "profile" };

    private final ArrayCoupler m_Coupler;
    private final BufferedReader m_Script;
    private final BufferedWriter m_Output;
    private final boolean m_SkipSyntaxCheck;
    private final boolean m_EchoCommands;

    ArrayScriptEngine(ArrayCoupler coupler, BufferedReader script, BufferedWriter output,
                      boolean skipSyntaxCheck, boolean echoCommands)
    {
        m_Coupler = coupler;
        m_Script = script;
        m_Output = output;
        m_SkipSyntaxCheck = skipSyntaxCheck;
        m_EchoCommands = echoCommands;
    }

    public boolean execute(boolean syntaxCheckOnly)
        throws IOException
    {
        List lines = new ArrayList();
        for (String line = m_Script.readLine(); line != null; line = m_Script.readLine())
        {
            lines.add(line);
        }
        try
        {
            if (syntaxCheckOnly || !m_SkipSyntaxCheck)
            {
                boolean isValid = true;
                for (int i = 0; i < lines.size(); ++i)
                {
                    String error = check(split((String)lines.get(i)));
                    if (error != null)
                    {
                        report(i, error);
                        isValid = false;
                    }
                }
                if (!isValid || syntaxCheckOnly)
                {
                    if (isValid)
                    {
                        m_Output.write("Syntax check: no errors");
                        m_Output.newLine();
                    }
                    return isValid;
                }
            }
            for (int i = 0; i < lines.size(); ++i)
            {
                List words = split((String)lines.get(i));
                if (words.isEmpty())
                {
                    continue;
                }
                String error = check(words);
                if (error != null)
                {
                    report(i, error);
                    return false;
                }
                if (m_EchoCommands)
                {
                    m_Output.write(((String)lines.get(i)).trim());
                    m_Output.newLine();
                }
                error = run(words);
                if (error != null)
                {
                    report(i, error);
                    return false;
                }
            }
            return true;
        }
        finally
        {
            m_Output.flush();
        }
    }

    private void report(int index, String error)
        throws IOException
    {
        m_Output.write("line " + (index + 1) + ": " + error);
        m_Output.newLine();
    }

    /**
     * The words of a line; a quoted text is one word. Empty for a comment or an empty line.
     */
    private static List split(String line)
    {
        List words = new ArrayList();
        line = line.trim();
        if (line.startsWith("#"))
        {
            return words;
        }
        int i = 0;
        while (i < line.length())
        {
            if (Character.isWhitespace(line.charAt(i)))
            {
                ++i;
            }
            else if (line.charAt(i) == '"')
            {
                int end = line.indexOf('"', i + 1);
                if (end < 0)
                {
                    words.add(null);
                    return words;
                }
                words.add(line.substring(i + 1, end));
                i = end + 1;
            }
            else
            {
                int end = i;
                while (end < line.length() && !Character.isWhitespace(line.charAt(end)))
                {
                    ++end;
                }
                words.add(line.substring(i, end));
                i = end;
            }
        }
        return words;
    }

    /**
     * The syntax error of the command, or null.
     */
    private static String check(List words)
    {
        if (words.isEmpty())
        {
            return null;
        }
        if (words.contains(null))
        {
            return "a quoted text has no closing quote";
        }
        String command = (String)words.get(0);
        if (command.equals("print"))
        {
            if (words.size() != 2 || !isOneOf((String)words.get(1), PRINT_ITEMS))
            {
                return "print takes one of: name, status, wwn, controllers, locate, profile";
            }
        }
        else if (command.equals("rename"))
        {
            if (words.size() != 2 || ((String)words.get(1)).trim().length() == 0)
            {
                return "rename takes the new name";
            }
        }
        else if (command.equals("locate"))
        {
            if (words.size() != 2 || !isOneOf((String)words.get(1), new String[] { "on", "off" }))
            {
                return "locate takes on or off";
            }
        }
        else if (command.equals("collect"))
        {
            if (words.size() != 3 || !isOneOf((String)words.get(1), new String[] { "rls", "sas" }))
            {
                return "collect takes rls or sas and a file";
            }
        }
        else
        {
            return "unknown command: " + command;
        }
        return null;
    }

    private static boolean isOneOf(String word, String[] choices)
    {
        for (int i = 0; i < choices.length; ++i)
        {
            if (choices[i].equals(word))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs a checked command: null, or the reason the array refused it.
     */
    private String run(List words)
        throws IOException
    {
        SimulatedArray array = m_Coupler.getArray();
        String command = (String)words.get(0);
        String argument = (String)words.get(1);
        if (command.equals("print"))
        {
            String text;
            if (argument.equals("name"))
            {
                text = array.getName();
            }
            else if (argument.equals("status"))
            {
                text = array.m_StatusWord;
            }
            else if (argument.equals("wwn"))
            {
                text = array.getWorldWideName();
            }
            else if (argument.equals("locate"))
            {
                text = array.isLocateOn() ? "on" : "off";
            }
            else if (argument.equals("controllers"))
            {
                StringBuffer controllers = new StringBuffer();
                for (int i = 0; i < array.m_Controllers.length; ++i)
                {
                    controllers.append(i == 0 ? "" : ", ").append((char)('A' + i)).append(' ')
                               .append(array.m_Controllers[i].getHostAddress());
                }
                text = controllers.toString();
            }
            else
            {
                text = array.getProfile().trim();
            }
            m_Output.write(text);
            m_Output.newLine();
        }
        else if (command.equals("rename"))
        {
            try
            {
                m_Coupler.setName(argument);
            }
            catch (IOException e)
            {
                if (!m_Coupler.getArray().answers())
                {
                    throw e;
                }
                return e.getMessage();
            }
        }
        else if (command.equals("locate"))
        {
            array.setLocate(argument.equals("on"));
        }
        else
        {
            String data = argument.equals("rls") ? array.getReadLinkStatus() : array.getSASErrors();
            try
            {
                Files.write(new File((String)words.get(2)).toPath(), data.getBytes(StandardCharsets.ISO_8859_1));
            }
            catch (IOException e)
            {
                return "cannot write " + words.get(2) + ": " + e.getMessage();
            }
        }
        return null;
    }
}
