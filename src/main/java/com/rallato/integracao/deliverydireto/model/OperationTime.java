/*
 * Records when each order operation happened and who performed it. Each of approval, cancellation,
 * completion, transit and editing has a time paired with an id.
 */
package com.rallato.integracao.deliverydireto.model;

import java.util.Date;

public class OperationTime
{
  /**
   * Times are java.util.Date objects that stay null until set. The getters return the stored
   * object itself, so changing a returned Date changes this record.
   */
  public Date approvedTime;
  
  public Date cancelledTime;
  
  public Date doneTime;
  
  public Date inTransitTime;
  
  public Date editedTime;
  
  /**
   * The performer ids are primitive ints, so an operation with no recorded performer reads as 0
   * rather than null.
   */
  public int approvedBy;
  
  public int cancelledBy;
  
  public int doneBy;
  
  public int inTransitBy;
  
  public int editedBy;
  
  public Date getApprovedTime()
  {
    return this.approvedTime;
  }
  
  public Date getCancelledTime()
  {
    return this.cancelledTime;
  }
  
  public Date getDoneTime()
  {
    return this.doneTime;
  }
  
  public Date getInTransitTime()
  {
    return this.inTransitTime;
  }
  
  public Date getEditedTime()
  {
    return this.editedTime;
  }
  
  public int getApprovedBy()
  {
    return this.approvedBy;
  }
  
  public int getCancelledBy()
  {
    return this.cancelledBy;
  }
  
  public int getDoneBy()
  {
    return this.doneBy;
  }
  
  public int getInTransitBy()
  {
    return this.inTransitBy;
  }
  
  public int getEditedBy()
  {
    return this.editedBy;
  }
  
  public void setApprovedTime(Date approvedTime)
  {
    this.approvedTime = approvedTime;
  }
  
  public void setCancelledTime(Date cancelledTime)
  {
    this.cancelledTime = cancelledTime;
  }
  
  public void setDoneTime(Date doneTime)
  {
    this.doneTime = doneTime;
  }
  
  public void setInTransitTime(Date inTransitTime)
  {
    this.inTransitTime = inTransitTime;
  }
  
  public void setEditedTime(Date editedTime)
  {
    this.editedTime = editedTime;
  }
  
  public void setApprovedBy(int approvedBy)
  {
    this.approvedBy = approvedBy;
  }
  
  public void setCancelledBy(int cancelledBy)
  {
    this.cancelledBy = cancelledBy;
  }
  
  public void setDoneBy(int doneBy)
  {
    this.doneBy = doneBy;
  }
  
  public void setInTransitBy(int inTransitBy)
  {
    this.inTransitBy = inTransitBy;
  }
  
  public void setEditedBy(int editedBy)
  {
    this.editedBy = editedBy;
  }
}
