/*
 * Resolves a localized string at install or uninstall time. Both entry points load the locale's
 * display strings once, look up the key given by $INPUT_TO_LOCALIZE$, substitute variables in the
 * text found and store it in the variable named by $LOCALIZED_OUTPUT_NAME$. The strings live in a
 * static field shared by every instance, so the $INSTALLER_LOCALE$ seen on the first call decides
 * the file used for all later lookups.
 */
package zaltevo.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public class Localizer extends CustomCodeAction
{
  /**
   * Null until loadLocalizedProperties first runs, so localize must only be called after it.
   */
  private static Properties m_Properties = null;

  /**
  *  Looks up $INPUT_TO_LOCALIZE$ in the localized display strings and stores the
  *  substituted result in the variable named by $LOCALIZED_OUTPUT_NAME$.
  */
  public void install(InstallerProxy ip) throws InstallException
  {
    loadLocalizedProperties(ip);
    String varToLocalize = ip.substitute("$INPUT_TO_LOCALIZE$");
    String outputVariable = ip.substitute("$LOCALIZED_OUTPUT_NAME$");
    System.out.println("Localizing "+outputVariable);
    String varToLocalize_output = localize(varToLocalize);
    // The text found may hold $VAR$ references; they are resolved before storing, and the printed
    // line substitutes once more.
    varToLocalize_output = ip.substitute(varToLocalize_output);
    System.out.println("Substituted: "+ip.substitute(varToLocalize_output));
    ip.setVariable(outputVariable, varToLocalize_output);
  }

  /**
  *  Performs the same localization as install() at uninstall time.
  */
  public void uninstall(UninstallerProxy up) throws InstallException
  {
    loadLocalizedProperties(up);
    String varToLocalize = up.substitute("$INPUT_TO_LOCALIZE$");
    String outputVariable = up.substitute("$LOCALIZED_OUTPUT_NAME$");
    System.out.println("Localizing "+outputVariable);
    String varToLocalize_output = localize(varToLocalize);
    varToLocalize_output = up.substitute(varToLocalize_output);
    System.out.println("Substituted: "+up.substitute(varToLocalize_output));
    up.setVariable(outputVariable, varToLocalize_output);
  }

  /**
  *  Install time status message; none is shown for this action.
  */
  public String getInstallStatusMessage()
  {
    return null;
  }

  /**
  *  Uninstall time status message; none is shown for this action.
  */
  public String getUninstallStatusMessage()
  {
    return null;
  }

  private String localize(String target)
  {
    String result = m_Properties.getProperty(target);
    // A missing key gives an empty string, so the output variable is set to empty, not left
    // unchanged.
    if(result==null) result = "";
    System.out.println("Localization result: "+result);
    return result;
  }

  private void loadLocalizedProperties(IAProxy ip)
  {
    if(m_Properties==null)
    {
      // Assigned before loading, so a failed load leaves an empty cache that is never retried.
      m_Properties = new Properties();
      String locale = ip.substitute("$INSTALLER_LOCALE$");
      // For locale en this is displayStrings_en.properties.
      String propertiesFileName = "displayStrings_"+locale+".properties";
      URL  url = ip.getResource(propertiesFileName);
      try (FileInputStream in = new FileInputStream(ip.saveURLContentToFile(url)))
      {
        m_Properties.load(in);
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
        System.out.println("FileNotFoundException in Localizer");
      }
      catch (IOException e) {
        e.printStackTrace();
        System.out.println("IOException in Localizer");
      }
    }
  }
}
