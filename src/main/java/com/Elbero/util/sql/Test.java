/*
 * Subclass of Persistent whose fields cover several types, for exercising its SQL generation.
 * getPersistentFields keeps only public fields, so date (protected) and bait (private) are left
 * out of getDBFields and getSQLQuery but stay reachable through their getters and setters.
 */
package com.Elbero.util.sql;

import java.util.Date;

/**
  * Clasa care va permite testarea claselor si pachetului      <p>
  * @see          Persistent                                                 */
public class Test extends Persistent
{

  protected Date    date                = new Date();
  public    int     integer             = 0;
  private   byte    bait                = 1;
  /**
   * With the values as set here, character renders as 'a', dublu as 0.5 and floatu as 1.5.
   */
  public    char    character           = 'a';
  public    double  dublu               = 0.5;
  public    float   floatu              = 1.5F;
  /**
   * A String field goes through filter and is quoted: 'stringul de test'.
   */
  public    String  s                   = "stringul de test";
  /**
   * Both time fields take the current time at construction and hit their own instanceof branches,
   * so the Time keeps only its time of day and the Timestamp keeps date, time and fraction.
   */
  public    java.sql.Time sqltime               = new java.sql.Time(new Date().getTime());
  public    java.sql.Timestamp timestamp = new java.sql.Timestamp(new Date().getTime());

  public byte getBait()
  {
    return bait;
  }

  public char getCharacter()
  {
    return character;
  }

  public java.util.Date getDate()
  {
    return date;
  }

  public double getDublu()
  {
    return dublu;
  }

  public float getFloatu()
  {
    return floatu;
  }

  public int getInteger()
  {
    return integer;
  }

  public String getS()
  {
    return s;
  }

  public java.sql.Time getSqltime()
  {
    return sqltime;
  }

  public java.sql.Timestamp getTimestamp()
  {
    return timestamp;
  }

  public void setBait(byte newBait)
  {
    bait = newBait;
  }

  public void setCharacter(char newCharacter)
  {
    character = newCharacter;
  }

  public void setDate(java.util.Date newDate)
  {
    date = newDate;
  }

  public void setDublu(double newDublu)
  {
    dublu = newDublu;
  }

  public void setFloatu(float newFloatu)
  {
    floatu = newFloatu;
  }

  public void setInteger(int newInteger)
  {
    integer = newInteger;
  }

  public void setS(String newS)
  {
    s = newS;
  }

  public void setSqltime(java.sql.Time newSqltime)
  {
    sqltime = newSqltime;
  }

  public void setTimestamp(java.sql.Timestamp newTimestamp)
  {
    timestamp = newTimestamp;
  }
}
