package com.rallato.session;

import com.obdanix.ECF.model.Pedido_item;

import java.util.HashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The self-checkout cart, shared by its screens: the items being bought, and the product images
 * already loaded, by product id, so each is loaded once.
 */
public class SessionCart {

    public static ObservableList<Pedido_item> cartItens = FXCollections.observableArrayList();

    public static Map<String, Object> images = new HashMap<>();
}
