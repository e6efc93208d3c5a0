/*
 * Carries one composite line of an order as plain data: its price figures and total, the nested
 * Item entries that make it up, and the Property groups chosen for it. Every field is public and
 * also has a getter and a setter, so reading or writing through either route has the same effect.
 * Both lists are stored and returned as the same ArrayList objects. A change made to a list
 * obtained from a getter therefore shows up in this object.
 */
package com.rallato.integracao.deliverydireto.model;

import java.util.ArrayList;

public class CompositeItem
{
  public String priceCalculationType;
  
  public PropertiesPrice propertiesPrice;
  
  public Total total;
  
  /**
   * A whole-number quantity here, whereas Item keeps its amount as a BigDecimal.
   */
  public int amount;
  
  public String customCode;
  
  public String description;
  
  public String comments;
  
  public int id;
  
  public String name;
  
  public int ordersItemsId;
  
  public int sequence;
  
  /**
   * Component items of this composite. The field stays null until it is set, because no empty list
   * is created by default.
   */
  public ArrayList<Item> items;
  
  /**
   * Chosen option groups. Like items, this field stays null until it is set.
   */
  public ArrayList<Property> properties;
  
  public String getPriceCalculationType()
  {
    return this.priceCalculationType;
  }
  
  public PropertiesPrice getPropertiesPrice()
  {
    return this.propertiesPrice;
  }
  
  public Total getTotal()
  {
    return this.total;
  }
  
  public int getAmount()
  {
    return this.amount;
  }
  
  public String getCustomCode()
  {
    return this.customCode;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public String getComments()
  {
    return this.comments;
  }
  
  public int getId()
  {
    return this.id;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public int getOrdersItemsId()
  {
    return this.ordersItemsId;
  }
  
  public int getSequence()
  {
    return this.sequence;
  }
  
  public ArrayList<Item> getItems()
  {
    return this.items;
  }
  
  public ArrayList<Property> getProperties()
  {
    return this.properties;
  }
  
  public void setPriceCalculationType(String priceCalculationType)
  {
    this.priceCalculationType = priceCalculationType;
  }
  
  public void setPropertiesPrice(PropertiesPrice propertiesPrice)
  {
    this.propertiesPrice = propertiesPrice;
  }
  
  public void setTotal(Total total)
  {
    this.total = total;
  }
  
  public void setAmount(int amount)
  {
    this.amount = amount;
  }
  
  public void setCustomCode(String customCode)
  {
    this.customCode = customCode;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public void setComments(String comments)
  {
    this.comments = comments;
  }
  
  public void setId(int id)
  {
    this.id = id;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setOrdersItemsId(int ordersItemsId)
  {
    this.ordersItemsId = ordersItemsId;
  }
  
  public void setSequence(int sequence)
  {
    this.sequence = sequence;
  }
  
  public void setItems(ArrayList<Item> items)
  {
    this.items = items;
  }
  
  public void setProperties(ArrayList<Property> properties)
  {
    this.properties = properties;
  }
}
