/*
 * Holds a snapshot of orders and per-key quantities with a 30-second freshness window. update
 * copies both inputs and stamps the time, the getters hand out copies so callers cannot change the
 * stored state, and isExpired tells callers when to refresh.
 */
package com.obdanix.controller.cache;

import com.obdanix.ECF.model.Pedido;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCache {
    private List<Pedido> pedidos = new ArrayList<>();
    private Map<String, Integer> quantidades = new HashMap<>();
    /**
     * Starting at 0 makes isExpired true until the first update.
     */
    private long lastUpdate = 0;
    private final long TTL = 30000; // 30s
    
    public boolean isExpired() {
        return System.currentTimeMillis() - lastUpdate > TTL;
    }
    
    public void update(List<Pedido> pedidos, Map<String, Integer> quantidades) {
        this.pedidos = new ArrayList<>(pedidos);
        this.quantidades = new HashMap<>(quantidades);
        this.lastUpdate = System.currentTimeMillis();
    }
    
    public List<Pedido> getPedidos() { return new ArrayList<>(pedidos); }
    public Map<String, Integer> getQuantidades() { return new HashMap<>(quantidades); }
}
