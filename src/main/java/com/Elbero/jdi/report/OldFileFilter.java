package com.Elbero.jdi.report;

import com.Elbero.file.WildcardFileFilter;

import java.io.File;
import java.util.Date;

/**
 *
 * <p>Description: Identifies old files. The maximum age needs to be set to do the comparison.
 * Example 1: a not old file
 * 
 * files = new File("d:/log/file.log") 
 * getMaximumAge() == 0 
 * => returns false
 * 
 * Example 2: a not old file
 * 
 * files = new File("d:/log/file.log") 
 * getMaximumAge() > 0 
 * => returns false or true depending on the last modify date
 * 
 * Example 3: a not a file
 * 
 * files = new File("d:/log") 
 * getMaximumAge() == 0 
 * => returns false
 * 
 * Example 4: a not a file
 * 
 * files = new File("d:/log") 
 * getMaximumAge() > 0 
 * => returns true
 * 
 * Last modify date is in epoch time. 
 *
 */

public class OldFileFilter extends WildcardFileFilter {

  /**
   * Milliseconds. A value of 0 or less makes accept() reject everything.
   */
  private long maximumAge = 0;

  public OldFileFilter() {
  }

  public OldFileFilter(long maximumAge) {
    this("*", maximumAge);
  }

  public OldFileFilter(String wexpr, long maximumAge) {
    super(wexpr);
    setMaximumAge(maximumAge);
  }

  /**
   * Directories pass regardless of wildcard and age, so callers can recurse into them.
   */
  @Override
  public boolean accept(File pathname) {
  	boolean mmatch = true, pmatch = true;

    // no maximum age set: nothing is accepted
    if(getMaximumAge() <= 0) return false;

    // directories are accepted so they can be searched recursively
    if(pathname.isDirectory()) return true;

   	// Only matching files modified more than maximumAge ago pass. With one day, a file changed 25
   	// hours ago passes.
   	if (pathname.isFile() && super.accept(pathname)) {
      long now = new Date().getTime();
	  if(pathname.lastModified() < now - getMaximumAge()) return true;
    }
	return false;
  }

  protected long getMaximumAge() {
    return maximumAge;
  }

  protected void setMaximumAge(long newMaximumAge) {
    maximumAge = newMaximumAge;
  }
}
