// Stands in for the installer host's CustomError service: collects an error's text and writes it
// to standard error on log().
package com.zerog.ia.api.pub;

public class CustomError
{
	private final StringBuilder m_Errors = new StringBuilder();
	private String m_Description = "";
	private String m_RemedialText = "";

	public void appendError(String error, int code)
	{
		m_Errors.append("Error ").append(code).append(": ").append(error).append('\n');
	}

	public void setLogDescription(String description)
	{
		m_Description = description;
	}

	public void setRemedialText(String text)
	{
		m_RemedialText = text;
	}

	public void log()
	{
		System.err.print(m_Description + "\n" + m_Errors + m_RemedialText + "\n");
	}
}
