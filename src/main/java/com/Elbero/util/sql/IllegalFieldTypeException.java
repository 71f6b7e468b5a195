/*
 * Checked exception with an optional message; both constructors only pass through to Exception.
 */
package com.Elbero.util.sql;

/**
 * Exceptie pentru campurile care fac parte dintr-un tip nepreluat
 * @see Persistent
 */
public class IllegalFieldTypeException extends Exception
{

  public IllegalFieldTypeException()
  {
  }

  public IllegalFieldTypeException(String s)
  {
    super(s);
  }

}
