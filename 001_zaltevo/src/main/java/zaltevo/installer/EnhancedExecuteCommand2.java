/*
 * Runs the command line held in COMMAND_TO_EXECUTE and stores its standard error, standard output
 * and exit code in CC_STD_ERR, CC_STD_OUT and CC_EXIT_CODE. Two helper threads copy the process
 * streams into string buffers while the main thread waits for the process to exit. A non-zero exit
 * code is logged as an installer error, and uninstall does nothing.
 */
package zaltevo.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class EnhancedExecuteCommand2 extends CustomCodeAction{
	private static final int WAIT_TIME = 100;
	public EnhancedExecuteCommand2(){
	}
	public void install(InstallerProxy ip) throws InstallException{
        Process p;
		try{
			String command = ip.substitute("$COMMAND_TO_EXECUTE$");
				
			// Runtime.exec(String) splits the command on whitespace, so quoted arguments
			// containing spaces are not kept together.
			p = Runtime.getRuntime().exec(command);
			
			final StringWriter stderr = new StringWriter();
			final StringWriter stdout = new StringWriter();
			
			// Both streams are drained on their own threads so that the child process cannot stall
			// on a full output pipe while waitFor blocks.
			Thread stderrTh = new Thread (){
				public void run(){
					InputStream errorStream = p.getErrorStream();
					int c = -1;
					try{
					while ((c=errorStream.read())>=0){
							stderr.write(c);
						}
					} catch (IOException E){}
				}
			};
			Thread stdoutTh = new Thread (){
				public void run(){
					InputStream inputStream = p.getInputStream();
					int c = -1;
					try{
					while ((c=inputStream.read())>=0){
							stdout.write(c);
						}
					}catch(IOException e){}
				}
			};
			stderrTh.start();
			stdoutTh.start();
			p.waitFor();
			// After the process exits, each reader gets at most 100 ms to finish. Output copied
			// later is missing from the variables.
			stderrTh.join(WAIT_TIME);
			stdoutTh.join(WAIT_TIME);
			
			String ctstderr = stderr.toString();
			String ctstdout = stdout.toString();
			String ctexit	= Integer.toString(p.exitValue());
			
			ip.setVariable("CC_STD_ERR",ctstderr);
			ip.setVariable("CC_STD_OUT",ctstdout);
			ip.setVariable("CC_EXIT_CODE",ctexit);
			// A failing command is logged through CustomError with code 98 and its captured
			// output, but install still returns normally.
			if (p.exitValue() != 0){
				CustomError ce = 
						(CustomError)ip.getService(CustomError.class);
					ce.appendError( "Exit code: " + ctexit + "\n" + "stdout: " +
					ctstdout+  "\n" + "stderr: " + ctstderr , 98);
					ce.setLogDescription("Execute Command: ");
					ce.setRemedialText("Command returned error: please check the detailed log for more information.");
					ce.log();
			}
		}
		catch (Exception e){
			// Any exception, including a command that cannot be started, becomes this nonfatal
			// exception with a fixed message, and the cause is not attached.
			throw new NonfatalInstallException("Execute Command Custom Code Failed while reading Error Stream");
		}
	}
	
	public void uninstall (UninstallerProxy up) throws InstallException{		
	}	
	public String getInstallStatusMessage(){
		return "Execute Command";
	}
	public String getUninstallStatusMessage(){
		return "Execute Command";
	}
}
