/*
 * Holds one loyalty program reward as plain data: its id, the program it belongs to, the step it
 * is tied to, a custom code and a benefit value.
 */
package com.rallato.integracao.deliverydireto.model;

public class LoyaltyprogramReward
{
  public int id;
  
  public int loyaltyprogramId;
  
  /**
   * Kept as a string, so reading the benefit as a number is up to the caller.
   */
  public String benefitValue;
  
  public String customCode;
  
  public int step;
  
  public int getId()
  {
    return this.id;
  }
  
  public int getLoyaltyprogramId()
  {
    return this.loyaltyprogramId;
  }
  
  public String getBenefitValue()
  {
    return this.benefitValue;
  }
  
  public String getCustomCode()
  {
    return this.customCode;
  }
  
  public int getStep()
  {
    return this.step;
  }
  
  public void setId(int id)
  {
    this.id = id;
  }
  
  public void setLoyaltyprogramId(int loyaltyprogramId)
  {
    this.loyaltyprogramId = loyaltyprogramId;
  }
  
  public void setBenefitValue(String benefitValue)
  {
    this.benefitValue = benefitValue;
  }
  
  public void setCustomCode(String customCode)
  {
    this.customCode = customCode;
  }
  
  public void setStep(int step)
  {
    this.step = step;
  }
}
