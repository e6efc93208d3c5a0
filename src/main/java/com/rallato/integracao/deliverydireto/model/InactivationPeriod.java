/*
 * Holds the start and end of an inactivation period as raw strings. Neither value is parsed or
 * checked, so comparing them as times is left to the caller.
 */
package com.rallato.integracao.deliverydireto.model;

public class InactivationPeriod
{
  public String inactivationStart;
  
  public String inactivationEnd;
  
  public String getInactivationStart()
  {
    return this.inactivationStart;
  }
  
  public String getInactivationEnd()
  {
    return this.inactivationEnd;
  }
  
  public void setInactivationStart(String inactivationStart)
  {
    this.inactivationStart = inactivationStart;
  }
  
  public void setInactivationEnd(String inactivationEnd)
  {
    this.inactivationEnd = inactivationEnd;
  }
}
