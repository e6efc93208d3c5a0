/*
 * Holds the waiter-integration settings (enabled flag, url, company id, user, password,
 * notifications) and owns the ServicoGarcomPop that does the actual work. The JSON constructor
 * fills the settings and then builds the service around this instance; every action method simply
 * forwards to that service. Polling of orders and unsynchronized items runs only while the static
 * flag IntegracoesServices.garcomLocalBuscar is true. Order value and status updates are forwarded
 * only for orders of type "M". Some forwards catch and print exceptions while others let them
 * propagate.
 */
package com.welsalix.garcompop.config;

import com.google.gson.Gson;
import com.welsalix.garcompop.model.Order;
import com.welsalix.garcompop.thread.ServicoGarcomPop;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;

import java.util.List;

public class GarcomPopConfig {

    
    private Boolean habilitado;
    
    private String url;
    
    private Integer idCompany;
    
    private String usuario;
    
    private String senha;    
    private Boolean notificacoes;
    
    /**
     * Stays null after the no-arg constructor; only the JSON constructor creates it, and every
     * forwarding method dereferences it.
     */
    private ServicoGarcomPop servico = null;
    
    public GarcomPopConfig() {
        
    }
    
    /**
     * Gson parses into a throwaway instance, whose values are copied through the setters. The
     * service is created last so it receives a fully populated config.
     */
    public GarcomPopConfig(String json){
        GarcomPopConfig cpg = new Gson().fromJson(json, GarcomPopConfig.class);
        this.setHabilitado(cpg.getHabilitado());
        this.setUrl(cpg.getUrl());
        this.setIdCompany(cpg.getIdCompany());
        this.setUsuario(cpg.getUsuario());
        this.setSenha(cpg.getSenha());
        this.setNotificacoes(cpg.getNotificacoes());
        servico = new ServicoGarcomPop(this);
    }

    public void setHabilitado(Boolean habilitado) {
        this.habilitado = habilitado;
    }
    
        
    /**
     * Replaces a null flag with false in the field itself, so callers never see null.
     */
    public Boolean getHabilitado(){
        if(habilitado == null) habilitado = false;
        return habilitado;
    }
    
        
    public Boolean getNotificacoes(){
        if(this.notificacoes == null) this.notificacoes = false;
        return this.notificacoes;
    }

    
    public void iniciarIntegracao(){        
        IntegracoesServices integracoesServices = SessaoController.integracoesServices;
        // Polling is gated by the static flag, not by this config's habilitado value.
        if(IntegracoesServices.garcomLocalBuscar) servico.buscarPedidos();
    }
    
    public void buscarAcoes(){
        servico.buscarAcoes();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setIdCompany(Integer idCompany) {
        this.idCompany = idCompany;
    }

    public Integer getIdCompany() {
        return idCompany;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getSenha() {
        return senha;
    }

    public void setNotificacoes(Boolean notificacoes) {
        this.notificacoes = notificacoes;
    }

    public Order buscarOrder(String id) {
        System.out.println("BUSCAR OREDER");
        return servico.buscarPedido(id);
    }

    public void criarPedido(Pedido p, Mesa m, Boolean renew) {
        this.servico.openOrder(p,m,renew);
    }

    public void addItem(List<Pedido_item> pi) {
        this.servico.enviarRegistroItem(pi);
    }
    
    /**
     * Any failure is printed and swallowed, so the caller gets no signal that the update did not
     * reach the service.
     */
    public void atualizarQuantidade(Pedido_item pi,Boolean changeTax) {
        try {
            this.servico.enviarAtualizacaoQuantidade(pi,changeTax);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Errors are printed and dropped here as well, so grouping problems never reach the caller.
     */
    public void atualizarIdOrderAgrupamento(Pedido_item pi,Pedido pedidoOrigem,Pedido pedidoAgrupado) {
        try {
            this.servico.atualizarIdOrderAgrupamento(pi,pedidoOrigem,pedidoAgrupado);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void autalizarValores(Pedido p) {
        // Case-insensitive match on "M"; other types are ignored. A null type throws here, and
        // since there is no try block, it propagates to the caller.
        if(p.getTipo_pedido().equalsIgnoreCase("M")){
            this.servico.enviarRecebimentoValor(p);
        }
    }

    public void atualizarStatus(Pedido p) {
        try{
            // Same "M" filter as autalizarValores, but inside the try, so even a null type is only
            // printed.
            if(p.getTipo_pedido().equalsIgnoreCase("M")){
                this.servico.updateStatus(p);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
    }

    public void atualizarPedidosNaoSincronizadosMetre() {
        IntegracoesServices integracoesServices = SessaoController.integracoesServices;
        // Uses the same static gate as iniciarIntegracao before revalidating items not yet
        // integrated.
        if(IntegracoesServices.garcomLocalBuscar) this.servico.validarItensMetreNaoIntegradoNoGarcom();
    }
    
    
}
