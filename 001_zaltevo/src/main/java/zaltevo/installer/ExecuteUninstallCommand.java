package zaltevo.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

/**
 * Install records a command in the install log, and uninstall reads that same record back and runs
 * it, so both sides must agree on one UTF string per action.
 */
public class ExecuteUninstallCommand extends CustomCodeAction
{
  /**
  *  Asks for the command to execute from $COMMAND_TO_EXECUTE$ and writes it into a UTF String in the log file.
  **/
  public void install(InstallerProxy ip) throws InstallException
  {
    try
    {
      String command = ip.substitute("$COMMAND_TO_EXECUTE$");
      // An empty command is still written to the log, so the uninstall side always finds a string
      // to read.
      if (command.equals("")) System.err.println("ExecuteUninstallCommand: $COMMAND_TO_EXECUTE$ not set!");
      //stored command to the log_file:
      ip.getLogOutput().writeUTF(command);
    }
    catch(Exception e)
    {
      System.err.println("ExecuteUninstallCommand: ");
      e.printStackTrace();
      // Any failure, including a failed log write, is reported as nonfatal, so the install goes
      // on.
      throw new NonfatalInstallException("ExecuteUninstallCommand ERROR");
    }
  }

  /**
  *  Reads the command to execute from the logfile and runs it.
  **/
  public void uninstall(UninstallerProxy up) throws InstallException
  {
    final Process p;
    final String stdout, stderr, exitValue, cmd;
    final StringWriter out = new StringWriter();
    final StringWriter err = new StringWriter();
    try
    {
      //Read the command saved in the logfile during install stage:
      cmd = up.getLogInput().readUTF();
      //Now run it:
      p = Runtime.getRuntime().exec(cmd);

      // Both output streams are drained on their own threads, because a child that fills an unread
      // pipe can block and waitFor would never return.
      Thread stdErrReader = new Thread()
      {
        public void run()
        {
          InputStream myErr = p.getErrorStream();
          int c;
          try
          {
            while ((c = myErr.read()) >= 0)
            {
              err.write(c);
            }
          }
          catch (IOException ioe)
          {
          }
        }
      };
      Thread stdOutReader = new Thread()
      {
        public void run()
        {
          InputStream myOut = p.getInputStream();
          int c;
          try
          {
            while ((c = myOut.read()) >= 0)
            {
              out.write(c);
            }
          }
          catch (IOException ioe)
          {
          }
        }
      };
      stdErrReader.start();
      stdOutReader.start();
      // The readers are joined, so output still in flight after exit is in the printed text.
      p.waitFor();
      stdErrReader.join();
      stdOutReader.join();
      stderr = err.toString();
      stdout = out.toString();
      // Exit code, output and command go only to standard out; a nonzero exit does not fail the
      // uninstall.
      exitValue = Integer.toString(p.exitValue());
      System.out.println("\n****************************************");
      System.out.println("ExecuteUninstallCommand:" + cmd);
      System.out.println("\nStdErr Output: " + stderr);
      System.out.println("\nStdOut Output: " + stdout);
      System.out.println("\nExit Code: " + exitValue);
      System.out.println("****************************************\n");
    }
    catch(Exception e)
    {
      // Failures are printed and swallowed, so uninstall always continues past this action.
      System.err.println("ExecuteUninstallCommand: ");
      e.printStackTrace();
    }
  }

  public String getInstallStatusMessage()
  {
    return "ExecuteUninstallCommand";
  }
  public String getUninstallStatusMessage()
  {
    return "ExecuteUninstallCommand";
  }
}
