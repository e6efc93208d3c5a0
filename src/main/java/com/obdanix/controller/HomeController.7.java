package com.obdanix.controller;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.paf.util.Balanca;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.Pedido_Impressao;
import com.obdanix.pojo.TipoTerminal;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;

public class HomeController implements Initializable {

    public ObservableList<Pedido_item> itensData = FXCollections.observableArrayList();
    private boolean spamming = false;
    @FXML
    public TableView<Pedido_item> idTableProduto;
    @FXML
    public TextField iptProduto;
    @FXML
    public TextField iptQntProd;
    @FXML
    public Region region;
    @FXML
    public Button btnMais;
    @FXML
    public Button btnRecado;
    @FXML
    public Button btnMenos;
    @FXML
    public Button btnOK;
    @FXML
    public Button btnRegistrar;
    @FXML
    public Button btnCancelar;

    public void criarPedido(Produto produto) {
        // produto do pedido
        String tipoInputQnt = "";
        if (produto != null) {
            SessaoController.pedido_temporario = new Pedido_item();
            Pedido_item item = new Pedido_item(produto, BigDecimal.ONE, SessaoController.mesaCorrente, SessaoController.garconCorrente, SessaoController.mesaCorrente.getPedido_corrente());

            // The service fee applies only when the table number falls outside the range from
            // conta_inicio_sem_taxa to conta_fim_sem_taxa, both ends inclusive. Inside that range
            // the order's fee is forced to zero, so every item added to such a table resets the
            // order-level rate as well as its own.
            if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) < SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa().intValue() || Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) > SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa().intValue()) {
                item.setIncide_taxa_servico(produto.getIncide_taxa_servico());
                if (item.getIncide_taxa_servico() && SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0.0) {
                    // The fee is total × rate / 100, rounded with the configured places and mode.
                    // For example, a total of 25.00 at a rate of 10 gives 2.50. The total must
                    // already hold the final quantity, but here it is computed with quantity one
                    // before any weighing.
                    item.setTaxa_servico_valor(item.getTotal().multiply(SessaoController.pedidoCorrente.getTaxa_servico()).divide(new BigDecimal(100), ControllerUtils.casasDecimaisTaxaServico.intValue(), ControllerUtils.arredondamentoTaxaServico));
                } else {
                    item.setTaxa_servico_valor(BigDecimal.ZERO);
                }
            } else {
                SessaoController.pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
                item.setIncide_taxa_servico(false);
                item.setTaxa_servico_valor(BigDecimal.ZERO);
            }

            //Produto que tenha associação com balança;
            if (produto.getBalanca()) {
                tipoInputQnt = "FRACIONADA";
                try {
                    // The scale is opened and closed around each reading. On any exception,
                    // including one thrown by the constructor, the operator gets an alert and
                    // types the weight by hand instead of the sale being aborted.
                    Balanca balanca = new Balanca(SessaoController.iniBalancas, produto.getBalanca_pesagem());
                    String peso = balanca.getPesoBalcao(produto, "B", region);
                    balanca.close();
                    item.setBalanca(true);
                    // A null weight means no reading was taken. The fields are cleared and focus
                    // returns to the product search, leaving pedido_temporario as the empty item
                    // set above.
                    if (peso == null) {
                        iptProduto.setText("");
                        iptQntProd.setText("");
                        Platform.runLater(() -> iptProduto.requestFocus());
                        return;
                    }
                    item.setQuantidade(new BigDecimal(peso));
                } catch (Exception e) {
                    LogUtils.error(e);
                    //Problema de comunicacao, pede um peso manual.
                    item.setBalanca(true);
                    MetreMessage.dialogAlert("Balança mal configurada ou problemas nos cabos!", region, iptProduto.getScene().getWindow());
                    item.setQuantidade(OUtils.trataPesoGramatura(Mensagem.mensagemInformacaoNumber("Informe o peso manualmente!", iptProduto.getScene(), region)));
                }

            } else if (produto.getPermite_venda_fracionada()) {
                tipoInputQnt = "FRACIONADA";
                item.setBalanca(true);
            } else {
                tipoInputQnt = "NORMAL";
                item.setBalanca(false);
            }

            // caso o custo médio seja nulo ou não positivo, usa o custo do produto
            BigDecimal custo = (produto.getCusto_medio() != null && !(produto.getCusto_medio().doubleValue() <= 0)) ? produto.getCusto_medio() : produto.getCusto();
            item.setCusto(custo);

            iptProduto.setText(produto.getDescricao());
            if (tipoInputQnt.equals("FRACIONADA")) {
                iptQntProd.setText(trataSeProdutoBalanca(produto, item.getQuantidade()).toString());
            } else {
                iptQntProd.setText("1");
            }

            // pedido_temporario is published only once the item is fully built. Until then it
            // holds an empty item, so other handlers never see a half-configured one.
            SessaoController.pedido_temporario = item;
            iptQntProd.requestFocus();
            Platform.runLater(() -> {
                iptQntProd.selectAll();
            });
            btnOK.setDisable(false);

            // Items weighed on a scale are posted at once without waiting for OK. Fractional items
            // without a scale stay in the field for the operator to type a quantity.
            if (tipoInputQnt.equals("FRACIONADA")) {
                if (produto.getBalanca()) {
                    lancarItemBtn(new ActionEvent());
                }
            }
        }

    }

    /**
     * Overload for a known quantity. In "T" sale mode the item is built with RoundingMode.DOWN,
     * otherwise with HALF_UP. A zero quantity on a scale product triggers a weighing. The item is
     * then committed by firing OK.
     */
    public void criarPedido(Produto produto, BigDecimal qnt) {
        // produto do pedido
        if (produto != null) {
            SessaoController.pedido_temporario = new Pedido_item();
            Pedido_item item = new Pedido_item(produto, qnt, SessaoController.mesaCorrente, SessaoController.garconCorrente, SessaoController.mesaCorrente.getPedido_corrente(), SessaoController.parametrosLocais.getTipoVendaECF().equals("T") ? RoundingMode.DOWN : RoundingMode.HALF_UP);
            if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) < SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa().intValue() || Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) > SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa().intValue()) {
                item.setIncide_taxa_servico(produto.getIncide_taxa_servico());
                if (item.getIncide_taxa_servico() && SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0.0) {
                    item.setTaxa_servico_valor(item.getTotal().multiply(SessaoController.pedidoCorrente.getTaxa_servico()).divide(new BigDecimal(100), ControllerUtils.casasDecimaisTaxaServico.intValue(), ControllerUtils.arredondamentoTaxaServico));
                } else {
                    item.setTaxa_servico_valor(BigDecimal.ZERO);
                }
            } else {
                SessaoController.pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
                item.setIncide_taxa_servico(false);
                item.setTaxa_servico_valor(BigDecimal.ZERO);
            }
            //Produto que tenha associação com balança
            if (produto.getBalanca()) {
                if (qnt.doubleValue() == 0) {
                    try {
                        Balanca balanca = new Balanca(SessaoController.iniBalancas, produto.getBalanca_pesagem());
                        String peso = balanca.getPesoBalcao(produto, "B", region);
                        item.setBalanca(true);
                        item.setQuantidade(new BigDecimal(peso));
                    } catch (Exception e) {
                        LogUtils.error(e);
                        //Problema de comunicacao, pede um peso manual.
                        item.setBalanca(true);
                        MetreMessage.dialogAlert("Balança mal configurada ou problemas nos cabos!", region, iptProduto.getScene().getWindow());
                        item.setBalanca(true);
                        item.setQuantidade(OUtils.trataPesoGramatura(Mensagem.mensagemInformacaoNumber("Informe o peso manualmente!", iptProduto.getScene(), region)));
                    }
                }
            }

            iptProduto.setText(produto.getDescricao());
            SessaoController.pedido_temporario = item;
            // The balance flag is set unconditionally, so every item built by this overload is
            // treated as a weighed or fractional item downstream.
            item.setBalanca(true);
            iptQntProd.setText(item.getQuantidade().toString());
            iptQntProd.requestFocus();
            Platform.runLater(() -> {
                iptQntProd.selectAll();
            });
            btnOK.setDisable(false);
            // fire() runs the OK handler synchronously, so the item is posted before this method
            // returns.
            btnOK.fire();
        }

    }

    /**
     * Adds an item straight to the table without the quantity field. Fractional products are
     * routed through the normal search flow so their quantity can be entered.
     */
    public void lancarDiretamenteNaTabela(Produto produto) {
        if (produto != null) {
            if (produto.getPermite_venda_fracionada()) {
                carregarProdutoPesquisado(SessaoController.defaultDao.produtoService.getByID(produto.getId_produto(), new Produto()));
            } else {
                BigDecimal qntTemp = BigDecimal.ONE;
                if (produto.getPermite_venda_fracionada()) {
                    qntTemp = MetreMessage.dialogTextDecimal("Informe a quantidade", null);
                    if (qntTemp == null && qntTemp.doubleValue() == 0) {
                        return;
                    }
                }
                // The product is reloaded by id so that price, promotion and event data come from
                // the database rather than from the search result passed in.
                produto = SessaoController.defaultDao.produtoService.getByID(produto.getId_produto(), new Produto());
                Pedido_item item = new Pedido_item(produto, qntTemp, SessaoController.mesaCorrente, SessaoController.garconCorrente, SessaoController.mesaCorrente.getPedido_corrente());
                item.setItem_promocional(produto.getPromocional());
                if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) < SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa().intValue() || Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) > SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa().intValue()) {
                    item.setIncide_taxa_servico(produto.getIncide_taxa_servico());
                    if (item.getIncide_taxa_servico() && SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0.0) {
                        item.setTaxa_servico_valor(item.getTotal().multiply(SessaoController.pedidoCorrente.getTaxa_servico()).divide(new BigDecimal(100), ControllerUtils.casasDecimaisTaxaServico.intValue(), ControllerUtils.arredondamentoTaxaServico));
                    } else {
                        item.setTaxa_servico_valor(BigDecimal.ZERO);
                    }
                } else {
                    SessaoController.pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
                    item.setIncide_taxa_servico(false);
                    item.setTaxa_servico_valor(BigDecimal.ZERO);

                }
                item.setItem_promocional(produto.getPromocional());
                item.setDt_pedido(new Date());
                item.setEvento(produto.getEvento());
                // caso o custo médio seja nulo ou não positivo, usa o custo do produto
                BigDecimal custo = (produto.getCusto_medio() != null && !(produto.getCusto_medio().doubleValue() <= 0)) ? produto.getCusto_medio() : produto.getCusto();
                item.setCusto(custo);

                // Rows already marked "Registrado" are dropped before appending, so the table
                // shows only pending items plus the new one.
                itensData.removeAll(itensData.filtered(pe -> pe.getSituacao().equals("Registrado")).stream().collect(Collectors.toList()));
                itensData.add(item);
                removeLabels();
                idTableProduto.scrollTo(item);
                idTableProduto.getSelectionModel().selectLast();
                btnRecado.setDisable(false);
                btnMenos.setDisable(false);
                btnMais.setDisable(false);
                btnCancelar.setDisable(false);
                btnRegistrar.setDisable(false);//ativa botão de gravacao
            }
        }
    }

    /**
     * Persists the pending items for the current table, then sends them to the integration and to
     * the printers. It also resets the session, or reloads the table in quick-sale mode. It must
     * run on the FX thread because it touches the table and navigates.
     */
    private void registrarConta() {

        // When the company issues order passwords, a new password is generated on every
        // registration. The order is merged first, so it is stored before its items reference it.
        if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
            SessaoController.pedidoCorrente.setSenha(OUtils.gerarSenha());
            if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) >= SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa().intValue() && Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) <= SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa().intValue()) {
                SessaoController.pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
            }
            SessaoController.defaultDao.pedidoService.mergenoreturn(SessaoController.pedidoCorrente);
        }

        if (SessaoController.parametrosLocais.getSetor() != null) {
            itensData.forEach(p -> p.setId_setor(SessaoController.parametrosLocais.getSetor()));
        }

        // All items in this batch share one print hash. It is used below to reread exactly this
        // batch from pedido_item and to identify it for printing.
        String hash = SessaoController.getHashImpressao(SessaoController.pedidoCorrente.getId_pedido());
        for (Pedido_item pi : itensData) {
            pi.setHash(hash);
            // In "T" sale mode the total is quantity × price truncated to 2 places. For example,
            // 0.333 × 10.00 = 3.33 rather than 3.33 after rounding 3.330, and 0.335 × 10.00 gives
            // 3.35 rather than 3.35 rounded half up from 3.350.
            if (SessaoController.parametrosLocais.getTipoVendaECF().equals("T")) {
                BigDecimal total = (pi.getQuantidade().multiply(pi.getPreco()));
                pi.setTotal(total.setScale(2, RoundingMode.DOWN));
            }
            Produto promo = SessaoController.defaultDao.produtoService.getByIDCustomQuery("select promocional, preco_fixo from produto where id_produto =" + pi.getId_produto(), new Produto());
            pi.setItem_promocional(promo.getPromocional());
            pi.setPreco_fixo(promo.getPreco_fixo());
            // For fixed-price products the weighed amount is kept only as information. The line
            // total becomes the unit price and the quantity becomes one, so the weight never
            // multiplies the price.
            if (promo.getPreco_fixo()) {
                pi.setQuantidade_balanca(pi.getQuantidade());
                pi.setMensagem("Peso capturado " + pi.getQuantidade_balanca());
                pi.setTotal(pi.getPreco());
                pi.setQuantidade(BigDecimal.ONE);
            }
        }

        // The saved items returned here, not itensData, feed the integration and the weight
        // receipts, since they carry the state after persisting.
        List<Pedido_item> itensTwo = SessaoController.defaultDao.pedidoDao.registrarItens2(itensData);

        //LANÇAR NO GARÇOM POP OS ITENS.
        if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
            IntegracoesServices.garcomPop.addItem(itensTwo);
        }

        //Imprime o comprovante de peso dos itens de balança.
        if (SessaoController.parametroEmpresaLogado.getImprime_comprovante_balanca()) {
            for (Pedido_item pi : itensTwo) {
                if (pi.getBalanca()) {
                    imprimePesoBalanca(pi);
                }
            }
        }
        itensData.clear();
        // The batch is reread by hash and order id so that printing works on the stored rows, and
        // each row is marked "Pedido" because printing filters on that status.
        itensData.addAll(SessaoController.defaultDao.pedidoItemService.customSelect("Select * from pedido_item where hash = '" + hash + "' and id_pedido = " + SessaoController.pedidoCorrente.getId_pedido(), new Pedido_item()));
        for (Pedido_item i : itensData) {
            i.setSituacao("Pedido");
        }

        imprimirCozinha(itensData, "Registro");
        // On a shared terminal the waiter is reset to the logged-in user so the next order is not
        // credited to the previous waiter.
        if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TERMINAL.toString())) {
            SessaoController.garconCorrente = SessaoController.usuarioCorrente;
            removerListener();
        } else {
            removerListener();
        }
        itensData.clear();
        System.gc();

        // Quick-sale mode stays on the same table. Otherwise the session's table and order are
        // cleared before returning to the table screen.
        if (SessaoController.parametrosLocais.getUtilizaVendaRapida()) {
            carregaDadosMesaCorrente();
        } else {
            SessaoController.mesaCorrente = null;
            SessaoController.pedidoCorrente = null;
            Modulo.toMesa2();
        }
        // Clearing this flag at the end re-enables registration. An exception earlier in the
        // method leaves it set.
        spamming = false;
    }

    private void registrarContaCancelamento() throws IOException {
        SessaoController.defaultDao.pedidoDao.registrarItens(itensData);
        System.gc();
    }

    /**
     * Groups the items by print destination and sends each group to the print routine chosen by
     * the company's print mode. Only items in "Pedido" status whose hash exists in pedido_item are
     * included.
     */
    public void imprimirCozinha(List<Pedido_item> itensOrigem, String tipo) {
        System.out.println("IMPRIMIR ITENS");
        String mesa = SessaoController.mesaCorrente.getNumero_mesa();
        String comanda = "";
        String hash = "";
        if (itensOrigem.size() > 0) {
            itensOrigem.get(0).getHash();
        }
        if (comanda.equals(mesa)) {
            comanda = "";
        }
        // In comanda mode with the table prompt enabled, a kitchen registration keeps asking until
        // a number other than -1 is given.
        if (tipo.equals("Registro") && SessaoController.parametrosLocais.getMesa_comanda().equals("c") && SessaoController.parametrosLocais.getPedeNumeroMesa()) {
            comanda = MetreMessage.dialogNumber("Informe o nº da mesa!", region).toString();
            while (comanda == null || comanda.isEmpty() || comanda.equals("-1")) {
                comanda = MetreMessage.dialogNumber("Informe o nº da mesa!", region).toString();
            }
        }

        List<Pedido_Impressao> prods = new ArrayList<>();
        List<List<Pedido_Impressao>> Lprods = new ArrayList<>();
        List<Pedido_item> itensParaRegistrar = itensOrigem.stream().filter(p -> (p.getSituacao().equals("Pedido") && p.getQuantidade().doubleValue() > -1 && SessaoController.defaultDao.pedidoItemService.CustomQueryInteger("Select count(pi.id_pedido_item) qnt from pedido_item pi where pi.hash = '" + p.getHash() + "'") > 0)).collect(Collectors.toList());
        Collection<String> destinosSeparados = new HashSet<>();
        Produto produto = null;

        for (Pedido_item pi : itensParaRegistrar) {
            produto = SessaoController.defaultDao.produtoService.getByIDCustomQuery("Select descricao, impressao_destino, id_grupo, id_familia, impressora_secundaria, id_subgrupo, evento from produto where id_produto = " + pi.getId_produto(), new Produto());
            String impressaoDestino = produto.getImpressao_destino();
            System.out.println("IMPRESSORA DESTINO " + impressaoDestino);
            // Items whose destination is empty or says not to print are left out of the print
            // list.
            if (!impressaoDestino.equalsIgnoreCase("Não Imprimir") && !impressaoDestino.isEmpty() && impressaoDestino != null && !impressaoDestino.equalsIgnoreCase("NAO IMPRIMIR")) {//pra poder suprimir a impressão de nao permitidos e vazios.
                String descricao = produto.getDescricao();
                // The fifth argument is the grouping key: 1 for all-together and the default mode,
                // the subgroup for "AG", and the family for "FA".
                switch (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido()) {
                    case "TJ":
                        prods.add(new Pedido_Impressao(descricao, pi.getQuantidade(), impressaoDestino, pi.getMensagem(), 1, produto.getImpressora_secundaria()));
                        break;
                    case "AG":
                        prods.add(new Pedido_Impressao(descricao, pi.getQuantidade(), impressaoDestino, pi.getMensagem(), produto.getId_subgrupo(), produto.getImpressora_secundaria()));
                        break;
                    case "FA":
                        prods.add(new Pedido_Impressao(descricao, pi.getQuantidade(), impressaoDestino, pi.getMensagem(), produto.getId_familia(), produto.getImpressora_secundaria()));
                        break;
                    default:
                        prods.add(new Pedido_Impressao(descricao, pi.getQuantidade(), impressaoDestino, pi.getMensagem(), 1, produto.getImpressora_secundaria()));
                        break;
                }
            }
            if (!impressaoDestino.equalsIgnoreCase("Não Imprimir") && (impressaoDestino != null) && !impressaoDestino.equalsIgnoreCase("NAO IMPRIMIR")) {
                destinosSeparados.add(impressaoDestino);
            }
            produto = null;
        }

        List<Pedido_Impressao> produtosSeparados = null;

        // Builds one list per distinct destination. The order follows the HashSet, so the order of
        // destinations is not fixed between runs.
        for (String s : destinosSeparados) {
            produtosSeparados = new ArrayList<>();
            for (Pedido_Impressao prod : prods) {
                if (s.equals(prod.getDestino())) {
                    produtosSeparados.add(prod);
                }
            }
            Lprods.add(produtosSeparados);
        }

        List<Pedido_item> itns = idTableProduto.getItems();

        // Any other print mode prints nothing, even though the lists were built.
        switch (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido()) {
            case "TJ":
                imprimirTudoJunto(Lprods, mesa, comanda, itns, hash);
                break;
            case "AG":
            case "FA":
                imprimirItensAgrupados(Lprods, mesa, comanda, itns, hash);
                break;
            case "IS":
                imprimirItensSeparados(Lprods, mesa, comanda, itns, hash);
                break;
        }

        prods.clear();
        Lprods.clear();
        itensParaRegistrar.clear();
        destinosSeparados.clear();
        mesa = null;
        comanda = null;
    }
}
