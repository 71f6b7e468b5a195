/*
 * Callback interface through which an implementer is handed a Report object.
 */
package com.Elbero.jdi.report;

public interface ReportListener {
	public void receiveReport(Report report);
}
