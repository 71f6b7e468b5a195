package com.Elbero.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;

/**
 * FilenameFilter interface implementation. Implements filtering for
 * file names based on string wildcard expression pattern.
 */

public class WildcardFilenameFilter implements FilenameFilter{
	/**
	 * The default "*" accepts every name.
	 */
	private String wexpr = "*";

	/**
	 * Class constructor
	 */
	public WildcardFilenameFilter(){
		super();
	}

	/**
	 * Class constructor
   *
	 * @param wexpr The wildcard expression, used by the accept method.
	 */
	public WildcardFilenameFilter(String wexpr){
		super();
    setWexpr(wexpr);
	}
	
  /**
	 * Interface implementation.
	 * 
	 * @param dir The directory that contains that file.
	 * @param name The name of the file
   */
  public boolean accept(File dir, String name){
		// Only the name is matched. The directory is not looked at.
		if(match(name,getWexpr()))
			return true;

		return false;
	}

	/**
	 * Helper method.
    * 
	 * @param s The string that is the source is the searching.
    * @param pattern The string pattern that will be searched in the source.
	 * @return int The position where the pattern was found, or -1.
	 */
	private int findPattern(String s, String pattern){

		// Returns the leftmost occurrence, where '?' matches any single character. An empty
		// pattern is never passed, because tokens are never empty.
		char[] cs = s.toCharArray();
		char[] cp = pattern.toCharArray();

		int matchpos = 0;

		for(int i=0; i < cs.length; i++){
			if( cp[matchpos] == cs[i] || cp[matchpos] == '?'){
				matchpos++;

				// Example: "a?c" in "xxabc" ends at i = 4, so it returns 4 - 3 + 1 = 2.
				if( matchpos == cp.length ){
					// Found the pattern,
					// return the position where the
					// pattern occurs in the source.
					return (i - cp.length) + 1;
				}
			}else{
				// we intercept the moment when we don't have match.
				// lets start again one character after the start of the partial match.
				i -= matchpos;
				matchpos=0;
			}

		}

		return -1;
	}

	/**
	 * @return String The wildcard expression.
	 */
	protected String getWexpr(){
		return wexpr;
	}

	/**
	 * For test
	 */
	public static void main(String[] args){
		// Accepts names whose seventh character is a dot.
		WildcardFilenameFilter wf = new WildcardFilenameFilter("??????.*");
    File f = new File("d:/temp");
    File[] list = f.listFiles(wf);

    for(int i=0; i < list.length; i++){
    	System.out.println(list[i]);
    }
	}

  /**
	 * Matches a name against a semantic pattern. The general form is:
	 * <pre>
	 * sem-pattern = {*} component {* component}{*}
	 * <pre>
	 * The '*' character allows any number of other characters to occur in their place.
	 * A pattern that does not start with '*' requires the name to start with the component
	 * specified in the first token section of the expression.
	 *
	 * Es.: It's possible to search for all files with the extension ".pdf": *.pdf
	 * It's also possible to search for a particular file: filename.txt
	 *
	 * @param name The name to search in.
    * @param wexpr The semantic pattern that will be searched in the name
	 * @return boolean
	 */
	private boolean match(String name, String wexpr){
		if( wexpr.equals("*") )
			return true;

		// Empty tokens are dropped, so repeated '*' act as one and a leading or trailing '*'
		// yields no token.
		StringTokenizer st = new StringTokenizer(wexpr, "*");
    boolean matchzero = true;
		int matchpos=0;

    // A leading '*' lets the first component occur anywhere, not only at position 0.
    if( wexpr.startsWith("*") )
      matchzero=false;

    // Example: "*.pdf" accepts "a.pdf" but rejects "a.pdf.txt". Without a trailing '*' the last
    // component must end the name, and ".txt" is left after ".pdf".
    do{
      if(!st.hasMoreTokens()){
        return false;
      }

			String pattern = st.nextToken();

			if( !st.hasMoreTokens() && !wexpr.endsWith("*") ){
				matchpos = name.length() - pattern.length();
				if( matchpos < 0 || !matchPattern(name.substring(matchpos), pattern) )
					matchpos = -1;
			}else
				matchpos = findPattern(name,pattern);

			if( matchpos == -1 || (matchzero && matchpos != 0))
				return false;

			// Drops the name up to the end of the match, so later components must follow it.
			name = name.substring(matchpos + pattern.length());

			// after the first assertion, it's possible to ignore the
			// zero position matching test.
			matchzero=false;

		}while( name.length()!=0 && (st.hasMoreTokens() || !wexpr.endsWith("*")) );

		return !st.hasMoreTokens();
	}

  /**
   * Tests if the two strings are equal. Character wildcard is allowed in this test.
   *
   * @param s The string source.
   * @param pattern The pattern for which the source will be tested.
   * @return boolean
   */
  private boolean matchPattern(String s, String pattern){
    char[] cs = s.toCharArray();
    char[] cp = pattern.toCharArray();

    if( cs.length != cp.length)
      return false;

    int matchpos = 0;

    for(int i=0; i < cs.length; i++){
      if( cp[i] == cs[i] || cp[i] == '?'){
        continue;
      }else{
        return false;
      }
    }
    return true;
  }

  /**
	 * @param newWexpr The wildcard expression.
	 */
	protected void setWexpr(String newWexpr){
		wexpr = newWexpr;
	}
}
