/*
 * Declares an empty model class with no fields or methods.
 */
package com.welsalix.ifood.model;

public class Pedido_cupom{
}
