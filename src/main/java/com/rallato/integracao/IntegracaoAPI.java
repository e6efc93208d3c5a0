/*
 * Supplies shared logic for delivery integrations: a concrete subclass sets API_NAME and
 * implements the hooks for configuration, fetching orders and pushing status, while this base
 * class builds local Pedido and Pedido_item records from incoming orders. A caller first fills
 * pedidoCorrente through carregaPedidoByOrder or novoPedidoDelivery. novoItemDelivery,
 * getClienteByPedido and atualizarUltimoPedidoDeliveryLancado then read that shared field, so it
 * must be set before they run. Products, pizza flavours, sectors, cities and neighbourhoods are
 * looked up through the session DAOs, and costs fall back from average cost to plain cost to zero.
 * Status sync selects orders of this origin whose sincronizado is not 1 and passes them to the
 * subclass, and raw order JSON can be archived in per-API, per-day folders.
 */
package com.rallato.integracao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Ficha_tecnica;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Sabor_pizza;
import com.obdanix.ECF.model.Setor;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.apache.commons.io.FileUtils;

public abstract class IntegracaoAPI {
    
    /**
     * HTTP client for subclass requests: up to 105 seconds to connect but only 10 to write or
     * read, and retryOnConnectionFailure(false) makes connectivity failures reach the caller
     * instead of being retried by OkHttp.
     */
    protected OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(Duration.ofSeconds(105))
            .writeTimeout(Duration.ofSeconds(10))
            .readTimeout(Duration.ofSeconds(10))
            .retryOnConnectionFailure(false)
            .build();
    
     /**
      * Base folder for integration files, using backslash separators appended to the system
      * directory.
      */
     protected final String DIR_ORDERS = ControllerUtils.DIR_SISTEMA + "Integracoes\\";
     /**
      * Content type for JSON request bodies sent with client.
      */
     protected final MediaType JSON = MediaType.parse("application/json");
     /**
      * Telefone and Cliente persistence helpers, both bound to the connection returned by
      * Conexao.getSql2oHomologacao.
      */
     protected final SqlMap<Telefone> telefoneService = new SqlMap<>(new Telefone() , Conexao.getSql2oHomologacao());
     protected final SqlMap<Cliente> clienteService = new SqlMap<>(new Cliente() , Conexao.getSql2oHomologacao());
     protected final  Gson gson = new GsonBuilder().create();
     /**
      * Origin label set by the subclass; the sync queries match it against pedido.origem and the
      * archive methods use it as a folder name, so it must be set before those methods run.
      */
     protected String API_NAME;
     /**
      * Order being built or updated; shared by the item, customer and numbering methods below, and
      * replaced whenever an order is loaded or started.
      */
     protected Pedido pedidoCorrente;
     public abstract IntegracaoConfig getIntegracaoConfig();
     public abstract void validaPedidosNaoSincronizados() throws Exception;
     public abstract void retornarPedido(String numeroPedido) throws Exception;
     public abstract void atualizaStatusDoPedidoNaAPI(Pedido pedido) throws Exception;
     public abstract void atualizaStatusDoPedidoNaAPI(List<Pedido> pedido) throws Exception;
     public abstract void carregaConfiguracoes() throws Exception;
    
     /**
      * Sends each unsynchronized order of this origin to the API one at a time, with no date
      * filter; an exception on one order propagates and the remaining orders are not sent.
      */
     public void validaAlteracaoStatusPedido() throws Exception {
        List<Pedido> pedidosSincronizados = SessaoController.defaultDao.pedidoService.customSelect("select * from pedido  p "
                                                                                                  + "where p.sincronizado != 1 and p.origem = '"+API_NAME+"'", new Pedido() );
        
        if(pedidosSincronizados != null){
            for (Pedido pedido : pedidosSincronizados) {
                atualizaStatusDoPedidoNaAPI(pedido);
            }
        }
    }
    
     /**
      * Batch variant: only orders opened on or after the date from OUtils.addDia(new Date(), 1)
      * are selected, and the whole list goes to the list overload in one call; a null or empty
      * result skips the call.
      */
     public void validaAlteracaoStatusPedidoList() throws Exception {
        String sqlNaoSincronizados = "select * from pedido  p "
                + "where p.sincronizado != 1 and p.origem = '"+API_NAME+"' and p.dt_abertura >=  '" + OUtils.formataDataSQL(OUtils.addDia(new Date(),1)) + "'";
        List<Pedido> pedidosSincronizados = SessaoController.defaultDao.pedidoService.customSelect(sqlNaoSincronizados, new Pedido() );
        
        if(pedidosSincronizados != null && pedidosSincronizados.size() > 0){
           atualizaStatusDoPedidoNaAPI(pedidosSincronizados);
        }
    }
    
     /**
      * Reuses the stored order with this comanda when it exists and has an id; otherwise starts a
      * fresh, unsaved delivery order under the same number.
      */
     public void carregaPedidoByOrder(String comanda) {
        pedidoCorrente = SessaoController.defaultDao.pedidoDao.getPedidoByComanda(comanda);
        if (pedidoCorrente == null || pedidoCorrente.getId_pedido() == null) {
            novoPedidoDelivery(comanda);
        }
    }

     // duplica aspas simples para que o valor nao quebre o literal SQL
     private String escapaSql(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

     /**
      * When a reference is given it is trimmed and a product matching either the reference or the
      * description qualifies; with a null reference only the description is matched.
      */
     public Produto getProdutoByReferencia(String referencia,String descricao)  {
         System.out.println("External Code PROD: " + referencia);
        if(referencia != null){
            return SessaoController.defaultDao.produtoService.getByIDCustomQuery("select * from produto where referencia = '"+escapaSql(referencia.trim())+"' or descricao = '" + escapaSql(descricao) + "'", new Produto());
        }
        return SessaoController.defaultDao.produtoService.getByIDCustomQuery("select * from produto where descricao = '" + escapaSql(descricao) + "'", new Produto());
    }

     /**
      * With a null id the flavour is found by description alone; otherwise the trimmed id is
      * parsed as an integer, so a non-numeric id throws NumberFormatException, and a matching id
      * or description qualifies.
      */
     public Sabor_pizza getSaborPizzaById(String id,String name) {
        System.out.println("External Code Sabor: " + id);
        if(id == null){
           return SessaoController.defaultDao.Sabor_pizzaService.getByIDCustomQuery("select * from sabor_pizza where descricao = '"+escapaSql(name)+"'", new Sabor_pizza());
        }
        return SessaoController.defaultDao.Sabor_pizzaService.getByIDCustomQuery("select * from sabor_pizza where id_sabor_pizza = "+(Integer.parseInt(id.trim()))+" or descricao = '"+escapaSql(name)+"'", new Sabor_pizza());
    }

     
     /**
      * Cost fallback: average cost, then plain cost, then zero; for example, custo_medio null and
      * custo 4.50 gives 4.50.
      */
     public BigDecimal getCustoByProduto(Produto produto){
       if(produto.getCusto_medio() != null ){
            return produto.getCusto_medio();
        }
        if(produto.getCusto() != null ){
            return produto.getCusto();
        }
        return BigDecimal.ZERO;
    }

     /**
      * For each technical-sheet entry, loads the input product, takes its cost with the same
      * fallback as getCustoByProduto, multiplies by the quantidade stored on that input product
      * and rounds the line to two places HALF_UP before adding; e.g. 1.333 × 3 = 3.999 adds 4.00.
      * A product with no entries costs zero.
      */
     public BigDecimal getCustoFichaTecnica(Produto produtoAcabado){
        BigDecimal custoDaFicha = BigDecimal.ZERO;
        for (Ficha_tecnica ficha : SessaoController.defaultDao.produtoDao.listarProdutosDaFichaTecnica(produtoAcabado.getId_produto() )) {
            Produto insumo = SessaoController.defaultDao.produtoService.getByID(ficha.getId_produto(),  new Produto());
            BigDecimal custoInsumo = insumo.getCusto_medio() == null ? insumo.getCusto() == null ?  BigDecimal.ZERO : insumo.getCusto(): insumo.getCusto_medio();
            custoDaFicha = custoDaFicha.add(custoInsumo.multiply(insumo.getQuantidade()).setScale(2,RoundingMode.HALF_UP));
        }
        return custoDaFicha;
    }
    
     /**
      * Builds an unsaved line item tied to pedidoCorrente, copying its id, opening date and user;
      * the id is null while the order from novoPedidoDelivery is unsaved. Counters and discounts
      * start at zero, flags at false except sistema, and the sector comes from a fresh query each
      * call, which may give null.
      */
     public Pedido_item novoItemDelivery(Produto produto) {
        System.out.println("Produto: "+produto);
        Pedido_item pedidoItem = new Pedido_item();
        pedidoItem.setId_pedido(pedidoCorrente.getId_pedido());
        pedidoItem.setDt_pedido(pedidoCorrente.getDt_abertura());
        pedidoItem.setId_usuario(pedidoCorrente.getId_usuario());
        pedidoItem.setSituacao("Registrado");
        pedidoItem.setProduto(produto.getDescricao());
        pedidoItem.setId_produto(produto.getId_produto());
        // inseri o custo do item na hora da venda
        pedidoItem.setCusto(getCustoByProduto(produto));
        pedidoItem.setQuantidade_cancelada(BigDecimal.ZERO);
        pedidoItem.setQnt_transferida(BigDecimal.ZERO);
        pedidoItem.setEvento(produto.getEvento());
        pedidoItem.setTaxa_servico_valor(BigDecimal.ZERO);
        pedidoItem.setDesconto_unitario(BigDecimal.ZERO);
        pedidoItem.setAcrescimo_unitario(BigDecimal.ZERO);
        pedidoItem.setBalanca(Boolean.FALSE);
        pedidoItem.setItem_promocional(Boolean.FALSE);
        pedidoItem.setIncide_taxa_servico(Boolean.FALSE);
        pedidoItem.setBaixado(Boolean.FALSE);
        pedidoItem.setAlterado(Boolean.FALSE);
        pedidoItem.setSistema(Boolean.TRUE);
        pedidoItem.setId_setor(getSetorPadrao());
        return pedidoItem;
    }
    
     /**
      * Starts an in-memory order with no id: a delivery ('D') on the temporary table at terminal
      * 99, opened and billed now by the logged-in user and company, awaiting acceptance, flagged
      * synchronized, with an empty item list and every monetary total at zero.
      */
     public void novoPedidoDelivery(String numOrder) {
        pedidoCorrente = new Pedido();
        pedidoCorrente.setPedidoItemList(new ArrayList<>());
        pedidoCorrente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        pedidoCorrente.setId_mesa(SessaoController.defaultDao.mesaDao.getMesaTemporaria().getId_mesa());
        pedidoCorrente.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        pedidoCorrente.setDt_abertura(new Date());
        pedidoCorrente.setData_faturamento(pedidoCorrente.getDt_abertura());
        pedidoCorrente.setTipo_pedido("D");
        pedidoCorrente.setSistema(Boolean.TRUE);
        pedidoCorrente.setSincronizado(Boolean.TRUE);
        pedidoCorrente.setTerminal(99);
        pedidoCorrente.setNumero_comanda(numOrder);
        pedidoCorrente.setSitucao("Aguardando Aceite");
        pedidoCorrente.setObservacao("");
        pedidoCorrente.setNumero_pessoas(1);
        pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
        pedidoCorrente.setCouvert(BigDecimal.ZERO);
        pedidoCorrente.setAcrescimo(BigDecimal.ZERO);
        pedidoCorrente.setValor_couvert_pessoa(BigDecimal.ZERO);
        pedidoCorrente.setDesconto_promocional(BigDecimal.ZERO);
        pedidoCorrente.setDesconto_cliente(BigDecimal.ZERO);
        pedidoCorrente.setTotal_pedido(BigDecimal.ZERO);
        pedidoCorrente.setValor_recebido(BigDecimal.ZERO);
        pedidoCorrente.setValor_troco(BigDecimal.ZERO);
    }
    
     /**
      * Maps a size label to the flavour's price for that size; labels must match exactly, so
      * "media" or "Média" fall to the default and give zero, and a null tamanho throws
      * NullPointerException in the string switch.
      */
     public BigDecimal getPrecoByTamanho(Sabor_pizza sabor , String tamanho){
        switch(tamanho){
            case "Fatia": return sabor.getFatia_valor();
            case "Brotinho": return sabor.getBrotinho_valor();
            case "Pequena": return sabor.getPequena_valor();
            case "Media": return sabor.getMedia_valor();
            case "Grande": return sabor.getGrande_valor();
            case "Gigante": return sabor.getGigante_valor();
            case "Familia": return sabor.getFamilia_valor();
            case "Extra": return sabor.getExtra_valor();
            case "Customizada": return sabor.getCustomizada_valor();
            case "Customizada 1": return sabor.getCustomizada1_valor();
            case "Customizada 2": return sabor.getCustomizada2_valor();
            case "Customizada 3": return sabor.getCustomizada3_valor();
            case "Customizada 4": return sabor.getCustomizada4_valor();
            default:  return BigDecimal.ZERO;
        }
    }
    
    /**
     * Plays alert.wav from the audio folder once, downloading it first when the folder or the file
     * is missing; any exception, from the download or from the audio system, is caught and
     * discarded, so callers never see an error.
     */
    public void tocarAudio() {
        try{
            if(!new File(ControllerUtils.DIR_AUDIO).exists()){
                // mkdir creates only the last level of the path.
                new File(ControllerUtils.DIR_AUDIO).mkdir();
                OUtils.downloadFile("https://www.soundjay.com/button/button-09.wav", ControllerUtils.DIR_AUDIO + "alert.wav");
            }
            //Para fazer emitir um som pela caixas do computador
            if(!new File(ControllerUtils.DIR_AUDIO + "/" + "alert.wav").exists()){
                OUtils.downloadFile("https://www.soundjay.com/button/button-09.wav", ControllerUtils.DIR_AUDIO + "alert.wav");
            }

            Clip oClip = AudioSystem.getClip();
            //AudioInputStream para um objeto de som
            AudioInputStream oStream = AudioSystem.getAudioInputStream(new File(ControllerUtils.DIR_AUDIO + "alert.wav"));
            oClip.open(oStream);
            // A loop count of 0 plays the clip once with no repeats.
            oClip.loop(0);
        }catch(Exception e){
        }
    }
    
     /**
      * Principal sector of the logged-in company, or null when no sector is marked principal.
      */
     public Integer getSetorPadrao(){
        String sql = "select * from setor  s where s.principal = 1 and s.id_empresa = "+SessaoController.empresaLogada.getId_empresa()+"" ;
        Setor setor =  SessaoController.defaultDao.SetorService.getByIDCustomQuery(sql , new Setor() );
        if(setor != null){
            return setor.getId_setor();
        }
        return null;
    }
    
    /**
     * Runs only when the company works with sequential delivery numbers; the update has no WHERE
     * clause, so every parametro row receives the current order's number.
     */
    public void atualizarUltimoPedidoDeliveryLancado(){
        if(SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()){
           String  sql = "update parametro set ultimo_pedido_delivery_lancado = " + pedidoCorrente.getNumero_pedido();
           SessaoController.defaultDao.pedidoService.CustomMerge(sql);
        }
    }
    
    /**
     * Looks the customer up by phone first and by CPF/CNPJ only when the phone is empty, starting
     * a new Cliente when nothing is found; then overwrites its address and identity fields from
     * pedidoCorrente. An unknown city or neighbourhood throws an exception naming the order, so
     * that order is not imported.
     */
    public Cliente getClienteByPedido() throws Exception{
        Cliente cliente = null;
        if(pedidoCorrente.getNumero_telefone() != null && !pedidoCorrente.getNumero_telefone().isEmpty()){
            
            cliente = getClienteByPhone(pedidoCorrente.getNumero_telefone());
            
        }else if (pedidoCorrente.getCpfcnpj() != null && !pedidoCorrente.getCpfcnpj().isEmpty()){
            cliente =  getClienteByCPF(pedidoCorrente.getCpfcnpj());
        }
        
        if(cliente == null){
            cliente = new Cliente();
        }else if(cliente.getTelefoneList() == null){
            cliente.setTelefoneList(new ArrayList<>());
            cliente.getTelefoneList().add(new Telefone(pedidoCorrente.getNumero_telefone(), cliente.getId_cliente()));
        }else{
            Telefone telefoneSalvo = cliente.getTelefoneList().get(0);
            telefoneSalvo.setNumero(pedidoCorrente.getNumero_telefone());
            
            cliente.getTelefoneList().set(0, telefoneSalvo);
        }
        
        Estado estado = SessaoController.defaultDao.enderecoDao.pesquisaEstadoPorUF(pedidoCorrente.getUf_entrega());
        cliente.setId_estado(estado.getId_estado());
        Cidade cidade = SessaoController.defaultDao.enderecoDao.pesquisaCidadePorNome(pedidoCorrente.getCidade_entrega(), estado.getId_estado());
        if(cidade ==  null){
            throw new Exception("Pedido "+pedidoCorrente.getNumero_comanda() + " não importado, pois não é autorizado entregar nesta cidade " +pedidoCorrente.getCidade_entrega() +"!");
        }
        cliente.setId_cidade(cidade.getId_cidade());
        Bairro bairro = SessaoController.defaultDao.enderecoDao.pesquisaBairro(cidade.getId_cidade(), pedidoCorrente.getBairro_entrega());
        if(bairro ==  null){
            throw new Exception("Pedido "+pedidoCorrente.getNumero_comanda() + " não importado, pois não é autorizado entrar neste bairro " +pedidoCorrente.getBairro_entrega() +"!");
        }
        cliente.setId_bairro(bairro.getId_bairro());
        cliente.setNome(pedidoCorrente.getNome());
        cliente.setCgcpf(pedidoCorrente.getCpfcnpj());
        cliente.setCep(pedidoCorrente.getCep_entrega());
        cliente.setLogradouro(pedidoCorrente.getLogradouro_entrega());
        cliente.setNumero(pedidoCorrente.getNumero_telefone());
        cliente.setComplemento(pedidoCorrente.getComplemento_entrega());
        cliente.setLongitude(pedidoCorrente.getLongitude_entrega());
        cliente.setLatitude(pedidoCorrente.getLatitude_entrega());
        
        return cliente;
    }
    
     /**
      * First customer listed for this phone, or the session's consumidorFinal when none match.
      */
     public Cliente getClienteByPhone(String phone){
        List<Cliente> clientesPorTelefone = SessaoController.defaultDao.clienteDao.listarClientes(phone);
        if(clientesPorTelefone.isEmpty()) {
            return SessaoController.consumidorFinal;
        }else{
            return clientesPorTelefone.get(0);
        }
    }
    
     public Cliente getClienteByCPF(String cpf){
        return  SessaoController.defaultDao.clienteDao.clientePorCPF(cpf);
    }
     
    /**
     * Writes the JSON as UTF-8 to Integracoes\API_NAME\yyyy-MM-dd\fileName.json under the system
     * directory, creating the day folder when needed; a file with the same name is overwritten.
     */
    public void salvaFileJsonOrderIntegrada(String fileName, String json) throws IOException {
        String pathFile = ControllerUtils.DIR_SISTEMA + "Integracoes\\" + API_NAME + "\\" + LocalDate.now().format(DateTimeFormatter.ISO_DATE) + "\\";
        File directory = new File(pathFile);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        FileUtils.writeStringToFile(new File(pathFile + fileName + ".json"), json, "UTF-8");
    }
    
    /**
     * Only ensures this API's folder exists; errors are printed, not thrown.
     */
    public void apagaOrdersAntigas() {
        try {
            File directory = new File(ControllerUtils.DIR_SISTEMA + "Integracoes\\" + API_NAME + "/");
            if (!directory.exists()) {
                directory.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
