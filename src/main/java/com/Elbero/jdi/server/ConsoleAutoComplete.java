/*
 * Completes a typed prefix against a Vector of String options. autoComplete keeps the options that
 * start with the key and returns an exact match at once. unifyMatches then grows the key one
 * character at a time through _unifyMatches, stopping when the matches no longer share a longer
 * prefix.
 */
package com.Elbero.jdi.server;

import java.util.Vector;

/**
 * Class providing autocomplete functionality.
 */
public class ConsoleAutoComplete {
    /**
     * Tries to extend key by the next character of the first match and returns the longer key only
     * if every match starts with it; otherwise it returns key unchanged. All matches are assumed
     * to begin with key.
     */
    private static String _unifyMatches(Vector matches, String key) {
        if (matches.size() < 1)
            return key;
        String option = (String) matches.elementAt(0);
        // When the first match has no more characters beyond key, there is nothing to add, and
        // returning key ends the loop in unifyMatches.
        if (key.length() >= option.length())
            return key;
        String xkey = option.substring(0, key.length() + 1);
        for (int i = 1; i < matches.size(); i++) {
            option = (String) matches.elementAt(i);
            if (option.startsWith(xkey) == false) {
                return key;
            }
        }
        return xkey;
    }

    /**
     * Autocompletes a key against a list of options, extending it as far as
     * all the matching options share a common prefix.
     * 
     * @param options
     *            a vector containing all the autocompletable options.
     * @param key
     *            the string to be processed for autocompletion.
     * 
     * @return the autocompleted string, or null if no option matches.
     */
    public static String autoComplete(Vector options, String key) {
        Vector matches = new Vector();
        String option;

        for (int i = 0; i < options.size(); i++) {
            option = (String) options.elementAt(i);
            // Elements must be Strings, or the cast throws ClassCastException; an empty key
            // matches every option.
            if (option.startsWith(key)) {
                // An exact option wins wherever it appears in the list: key load with options
                // loader and load returns load.
                if (option.length() == key.length())
                    return option;
                matches.addElement(option);
            }
        }
        if (matches.size() < 1)
            return null;
        return unifyMatches(matches, key);
    }
    
    private static String unifyMatches(Vector matches, String key) {
        String ukey = _unifyMatches(matches, key);
        // Example: key re with matches restart and resume grows to res, then stops because rest is
        // not shared, returning res.
        while (!ukey.equals(key)) {
            key = ukey;
            ukey = _unifyMatches(matches, key);
        }
        return ukey;
    }
}
