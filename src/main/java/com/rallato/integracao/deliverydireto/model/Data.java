/*
 * Wraps one response page: the orders it returned together with its pagination details.
 */
package com.rallato.integracao.deliverydireto.model;

import java.util.ArrayList;

public class Data
{
  /**
   * Null until set; no empty list is created by default.
   */
  public ArrayList<Order> orders;
  
  public Pagination pagination;
  
  public ArrayList<Order> getOrders()
  {
    return this.orders;
  }
  
  public Pagination getPagination()
  {
    return this.pagination;
  }
  
  public void setOrders(ArrayList<Order> orders)
  {
    this.orders = orders;
  }
  
  public void setPagination(Pagination pagination)
  {
    this.pagination = pagination;
  }
}
