/*
 * Describes one delivery area as plain data: its id, name and type, a waiting-time range in
 * minutes, an active flag with an optional inactivation period, and a fee rule. Every field is
 * public and is mirrored by a getter and a setter.
 */
package com.rallato.integracao.deliverydireto.model;

public class DeliveryArea
{
  public InactivationPeriod inactivationPeriod;
  
  public int id;
  
  public String type;
  
  /**
   * Both waiting bounds are ints that default to 0 when never set. Nothing here checks that the
   * minimum is at most the maximum.
   */
  public int minimumWaitingMinutes;
  
  public int maximumWaitingMinutes;
  
  /**
   * Kept as a plain Object, so whatever structure is stored here is held without conversion, and
   * callers must check its type.
   */
  public Object deliveryFeePricingRule;
  
  /**
   * The field is named isActive, but its accessors are isActive() and setActive(), so bean-style
   * tools see a property called active.
   */
  public boolean isActive;
  
  public String name;
  
  public InactivationPeriod getInactivationPeriod()
  {
    return this.inactivationPeriod;
  }
  
  public int getId()
  {
    return this.id;
  }
  
  public String getType()
  {
    return this.type;
  }
  
  public int getMinimumWaitingMinutes()
  {
    return this.minimumWaitingMinutes;
  }
  
  public int getMaximumWaitingMinutes()
  {
    return this.maximumWaitingMinutes;
  }
  
  public Object getDeliveryFeePricingRule()
  {
    return this.deliveryFeePricingRule;
  }
  
  public boolean isActive()
  {
    return this.isActive;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setInactivationPeriod(InactivationPeriod inactivationPeriod)
  {
    this.inactivationPeriod = inactivationPeriod;
  }
  
  public void setId(int id)
  {
    this.id = id;
  }
  
  public void setType(String type)
  {
    this.type = type;
  }
  
  public void setMinimumWaitingMinutes(int minimumWaitingMinutes)
  {
    this.minimumWaitingMinutes = minimumWaitingMinutes;
  }
  
  public void setMaximumWaitingMinutes(int maximumWaitingMinutes)
  {
    this.maximumWaitingMinutes = maximumWaitingMinutes;
  }
  
  public void setDeliveryFeePricingRule(Object deliveryFeePricingRule)
  {
    this.deliveryFeePricingRule = deliveryFeePricingRule;
  }
  
  public void setActive(boolean isActive)
  {
    this.isActive = isActive;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
}
