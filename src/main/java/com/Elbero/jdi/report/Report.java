package com.Elbero.jdi.report;

/**
 * A report exposes only its SQL file name.
 */
public interface Report {
	  /**
	   * @return the file name of the report 
	   */
	  String getSQLFilename();
}
