package com.welsalix.anotaai.model.order;

/**
 * The point-of-sale block of an order. Nothing of it is read when the order is converted.
 */
public class Pdv {

}
