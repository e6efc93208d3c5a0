package com.obdanix.controller.mesa.cache;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Mesa;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Gerencia o cache de dados e componentes UI para otimização de performance
 */
public class MesaCacheManager {
    
    // Cache otimizado para dados e componentes UI
    private final Map<String, JFXButton> mesaButtonsCache = new ConcurrentHashMap<>();
    private final Map<String, Mesa> mesasCache = new ConcurrentHashMap<>();
    private final AtomicLong lastUpdateHash = new AtomicLong(0);
    private volatile boolean widthListenerAdded = false;
    private List<Mesa> mesasOriginais;
    
    /**
     * Verifica se precisa atualizar a UI baseado no hash dos dados
     */
    public boolean shouldUpdateMesas(List<Mesa> novaLista) {
        // Sempre atualiza se cache está vazio
        if (mesasCache.isEmpty() || mesaButtonsCache.isEmpty()) {
            return true;
        }
        
        // Compara tamanhos primeiro (critério rápido)
        if (mesasOriginais != null && mesasOriginais.size() != novaLista.size()) {
            return true;
        }
        
        // Usa hashcode otimizado
        long newHash = calculateMesasHash(novaLista);
        // The stored hash changes only when the sizes match and a non-empty cache already exists;
        // an earlier true return leaves it stale, so the next equal list can still report a change
        // once.
        long currentHash = lastUpdateHash.get();
        
        // Reading and then setting is not atomic, so two concurrent callers with the same new list
        // can both get true.
        if (newHash != currentHash) {
            lastUpdateHash.set(newHash);
            return true;
        }
        
        return false;
    }
    
    /**
     * Calcula hash otimizado das mesas para comparação rápida
     */
    private long calculateMesasHash(List<Mesa> mesas) {
        // Summing per-mesa hashes ignores list order: two lists holding the same mesas in a
        // different order give the same value and report no change.
        long hash = 0;
        for (Mesa mesa : mesas) {
            // Combina apenas campos críticos para performance
            hash += Objects.hash(
                mesa.getId_mesa(),
                mesa.getNumero_mesa(),
                mesa.getSituacao(),
                mesa.getPedido_corrente(),
                mesa.getValor_total(),
                mesa.getNome(),
                mesa.getInativo(),
                mesa.getDegustacao_ativa(),
                mesa.getReserva()
            );
        }
        // The size term separates lists whose per-mesa hashes happen to sum alike, such as an
        // empty list (0) and a list of one mesa hashing to 0 (31).
        return hash + mesas.size() * 31L;
    }
    
    /**
     * Invalida o cache completamente
     */
    public void invalidateCache() {
        mesaButtonsCache.clear();
        mesasCache.clear();
        // Zero is also a possible computed hash, so a list hashing to 0 would look unchanged after
        // this; the empty-map check above is what still forces the update.
        lastUpdateHash.set(0);
    }
    
    // Getters e Setters
    public Map<String, JFXButton> getMesaButtonsCache() {
        return mesaButtonsCache;
    }
    
    public Map<String, Mesa> getMesasCache() {
        return mesasCache;
    }
    
    public boolean isWidthListenerAdded() {
        return widthListenerAdded;
    }
    
    public void setWidthListenerAdded(boolean added) {
        this.widthListenerAdded = added;
    }
    
    public void setMesasOriginais(List<Mesa> mesas) {
        this.mesasOriginais = mesas;
    }
    
    public List<Mesa> getMesasOriginais() {
        return mesasOriginais;
    }
}
