/*
 * Uses reflection to turn the public fields declared on the runtime subclass into name and value
 * strings, and joins them into a "(names) values (values)" fragment for an SQL insert. getSQLQuery
 * calls getDBFields, which takes the fields from getPersistentFields and renders each one through
 * getDBField and getStringValue. Numbers and booleans come out bare, null references as NULL, and
 * dates and other objects in single quotes after filter.
 */
package com.Elbero.util.sql;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Asigura mecanismul necesar crearii si introducerii in baza de date
 * a instantelor istorice (i.e. copia imaginii lor curente).
 */
public class Persistent
{

  /**
   * Replaces single quotes, double quotes and backslashes with spaces, so "O'Brien" becomes "O
   * Brien" inside the quoted literal.
   */
  private String filter(String string)
  {
    if (string == null)
      return null;

    string = string.replace('\'', ' ');
    string = string.replace('"', ' ');
    string = string.replace('\\', ' ');

    return string;

  }

  protected String[] getDBField(Field field)
  {
    String ret[] = new String[2];
    ret[0] = field.getName();
    ret[1] = getStringValue(field);
    return ret;
  }

  /**
   * Returneaza doua liste:
   * unul cu campurile si altul cu valoarea lor
   *
   */
  public String[][] getDBFields()
  {
    Field f[] = getPersistentFields();
    String[][] ret = new String[f.length][2]; // primul indice -> numar de campuri , al 2 - lea -> 0 - numele campului, 1 - valoarea
    for (int i = 0; i < f.length; i++)
    {
      ret[i] = getDBField(f[i]);
    }

    return ret;
  }

  protected Field[] getPersistentFields()
  {
    // Returns only fields declared by the runtime class itself, not inherited ones, and includes
    // non-public fields, which the loop below drops.
    Field f[] = getClass().getDeclaredFields();
    int selection[] = new int[f.length];
    int size = 0;
    for (int i = 0; i < f.length; i++)
    {
      if (!f[i].getName().startsWith("[") && Modifier.isPublic(f[i].getModifiers()))
      {
        selection[i] = 1;
        size++;
      }
      else
        selection[i] = 0;
    }
    // size-- sizes the array at the count and leaves size at the last index, so the loop fills
    // from the end: three selected fields land at 2, 1, 0, reversing their getDeclaredFields
    // order.
    Field ret[] = new Field[size--];
    for (int i = 0; i < f.length; i++)
    {
      if (selection[i] == 1)
      {
        ret[size--] = f[i];
      }
    }
    return ret;
  }

  /**
   * For fields a=1 and b="x" this returns "(a,b) values (1,'x')"; with no public fields it returns
   * null.
   */
  public String getSQLQuery()
  {
    String fields[][] = getDBFields();
    if (fields.length < 1)
      return null;

    String query = "";
    query += "("+fields[0][0];

    for (int i = 1; i < fields.length; i++)
      query += "," + fields[i][0];

    // The first value is appended as is, so a null from getStringValue shows as the text "null",
    // while later nulls become empty strings in the loop below.
    query += ") values (" + fields[0][1];

    for (int i = 1; i < fields.length; i++)
    {
    	if (fields[i][1] == null)
    		fields[i][1] = "";
    	query += "," + fields[i][1];
    }

    query += ")";

    return query;
  }

  private String getStringValue(Field field)
  {
    // For primitives Class.toString gives the bare name, such as "int", and for reference types it
    // gives "class ..." or "interface ...", so only primitives match the checks below. Unlisted
    // primitives, such as short, reach field.get, which boxes them, and are quoted.
    String t = field.getType().toString();

    try
    {

      if (t.equalsIgnoreCase("boolean"))
        return ("" + field.getBoolean(this));
      if (t.equalsIgnoreCase("byte"))
        return ("" + field.getByte(this));
      if (t.equalsIgnoreCase("char"))
        return "'" + filter(String.valueOf(field.getChar(this))) + "'";
      if (t.equalsIgnoreCase("int"))
        return ("" + field.getInt(this));
      if (t.equalsIgnoreCase("long"))
        return ("" + field.getLong(this));
      if (t.equalsIgnoreCase("float"))
        return ("" + field.getFloat(this));
      if (t.equalsIgnoreCase("double"))
        return ("" + field.getDouble(this));

      if(field.get(this) == null)
          return "NULL";

      // java.sql.Date, Time and Timestamp extend java.util.Date, so they are tested first;
      // otherwise they would take the java.util.Date branch and be rendered as a date only.
      if(field.get(this) instanceof java.sql.Date)
          return "'" + ((java.sql.Date) field.get(this)).toString() + "'";

      if(field.get(this) instanceof java.sql.Time)
          return "'" + ((java.sql.Time) field.get(this)).toString() + "'";

      if(field.get(this) instanceof java.sql.Timestamp)
          return "'" + ((java.sql.Timestamp) field.get(this)).toString() + "'";

      if(field.get(this) instanceof java.util.Date){

        java.util.Date d = (java.util.Date) field.get(this);
        // Other java.util.Date values go through java.sql.Date.toString, giving the yyyy-mm-dd
        // form.
        return "'" + new java.sql.Date(d.getTime()).toString() + "'";
      }

      return "'" + filter(field.get(this).toString()) + "'";

    } catch (IllegalAccessException e)
    {
      // Returns null when reflective access is refused.
      return null;
    }
  }

}
