package com.welsalix.anotaai.model.order;

/**
 * The store block of an order. Nothing of it is read: the order is always taken into the logged
 * company.
 */
public class Merchant {

}
