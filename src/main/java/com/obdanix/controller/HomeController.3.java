package com.obdanix.controller;
import com.rallato.rules.RulesUtil;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.external.InfoController;
import com.obdanix.factory.LabelFactory;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.Validacoes;
import com.obdanix.pojo.TipoTerminal;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Objects;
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
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

public class HomeController implements Initializable {

    RulesUtil ru = new RulesUtil();
    public ObservableList<Pedido_item> itensData = FXCollections.observableArrayList();

    @FXML
    public TableView<Pedido_item> idTableProduto;
    @FXML
    public TextField iptProduto, iptQntProd;
    @FXML
    public Region region;
    @FXML
    public Button btnAgrupar, btnMais, btnRecado, btnMenos, btnOK, btnReceber, btnTransferirItens, btnRegistrar,
       btnFecharConta, btnConsultarConta, btnCombo, btnPizzaria, btnCancelar;


    private void carregarProdutoDaPesquisa() {
        Produto produto = SessaoController.produto_temporario;
        // The new item always starts with quantity one. It is kept in
        // SessaoController.pedido_temporario until lancaItem confirms it with the typed quantity.
        Pedido_item item = new Pedido_item(produto.getId_produto(), BigDecimal.ONE, SessaoController.mesaCorrente, SessaoController.garconCorrente,
           SessaoController.mesaCorrente.getPedido_corrente(), produto);

        if (SessaoController.parametrosLocais.getSetor() != null) {
            item.setId_setor(SessaoController.parametrosLocais.getSetor());
        }


        // Table numbers inside the company's no-fee range zero the service fee of the whole
        // current order, not only of this item. getNumero_mesa must parse as an integer or
        // parseInt throws.
        if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) >= SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa()
           && Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) <= SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa()) {
            SessaoController.pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
            item.setIncide_taxa_servico(false);
            item.setTaxa_servico_valor(BigDecimal.ZERO);
        } else {
            item.setIncide_taxa_servico(produto.getIncide_taxa_servico());
            if (item.getIncide_taxa_servico() && SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0) {
                // Service fee is the item total times the order's percentage over 100, for example
                // 50.00 at 10 gives 5.00, with scale and rounding taken from ControllerUtils.
                item.setTaxa_servico_valor(item.getTotal()
                   .multiply(SessaoController.pedidoCorrente.getTaxa_servico())
                   .divide(new BigDecimal(100), ControllerUtils.casasDecimaisTaxaServico, ControllerUtils.arredondamentoTaxaServico));
            } else {
                item.setTaxa_servico_valor(BigDecimal.ZERO);
            }
        }


        SessaoController.pedido_temporario = item;
        iptProduto.setText(produto.getDescricao());
        iptQntProd.setText(item.getQuantidade().toString());
        // Focus is deferred to the FX queue so the quantity field is focused and selected after
        // the current event has finished.
        Platform.runLater(() -> {
            iptQntProd.requestFocus();
            iptQntProd.selectAll();
        });
    }

    private void desabilitarBotoesSelecaoProduto() {
        iptProduto.setDisable(true);
        iptQntProd.setDisable(true);
        btnOK.setDisable(true);
        btnFecharConta.setDisable(true);
        btnConsultarConta.setDisable(true);
        btnTransferirItens.setDisable(true);
        btnAgrupar.setDisable(true);
        try {
            btnReceber.setDisable(true);
        } catch (RuntimeException e) {
            LogUtils.error(e);
        }
        btnPizzaria.setDisable(true);
        btnCombo.setDisable(true);
        // validaGridGrupoAtendimento is called after the buttons change, so it can override their
        // state.
        validaGridGrupoAtendimento();

        // While product entry is disabled, focus moves to the close-bill button, which is made
        // focusable here and non-focusable again when entry is re-enabled.
        btnFecharConta.setFocusTraversable(true);
        btnFecharConta.requestFocus();
    }

    private void habilitarBotoesSelecaoProduto() {
        iptProduto.setDisable(false);
        iptQntProd.setDisable(false);
        btnOK.setDisable(false);
        btnFecharConta.setDisable(false);
        btnConsultarConta.setDisable(false);
        btnTransferirItens.setDisable(false);
        btnAgrupar.setDisable(false);
        try {
            btnReceber.setDisable(false);
        } catch (RuntimeException e) {
            LogUtils.error(e);
        }
        btnPizzaria.setDisable(false);
        btnCombo.setDisable(false);
        validaGridGrupoAtendimento();

        btnFecharConta.setFocusTraversable(false);
        iptProduto.requestFocus();
    }

    @FXML
    private void clicouNaTabela(MouseEvent event) {
        try {
            // Items cannot be selected while the order is "Recebendo". Any exception, such as an
            // order with no situation, also just clears the selection.
            if (!SessaoController.pedidoCorrente.getSitucao().equals("Recebendo")) {
                selecionarTabela(event.getClickCount());
            } else {
                idTableProduto.getSelectionModel().clearSelection();
            }
        } catch (Exception e) {
            idTableProduto.getSelectionModel().clearSelection();
        }

    }

    public void selecionarTabela(Integer qntCliques) {
        if (idTableProduto.getSelectionModel().getSelectedItem() != null && qntCliques == 1) {
            Pedido_item pi = idTableProduto.getSelectionModel().getSelectedItem();
            BigDecimal totalCancelado = new BigDecimal(BigInteger.ZERO);
            BigDecimal totalPedido = new BigDecimal(BigInteger.ZERO);

            for (Pedido_item pedidoItem : itensData) {
                // totalCancelado and totalPedido add up negative and positive quantities of the
                // selected product, but the shown code does not read them afterwards.
                if (pedidoItem.getId_produto().equals(pi.getId_produto()) && pedidoItem.getQuantidade().doubleValue() < 0) {
                    totalCancelado = totalCancelado.add(pedidoItem.getQuantidade());
                }

                if (pedidoItem.getId_produto().equals(pi.getId_produto()) && pedidoItem.getQuantidade().doubleValue() > 0) {
                    totalPedido = totalPedido.add(pedidoItem.getQuantidade());
                }
            }


            // The "Cancelado" case leaves btnCancelar in whatever state it was in before.
            switch (pi.getSituacao()) {
                case "Pedido":
                    btnMais.setDisable(false);
                    btnMenos.setDisable(false);
                    btnRecado.setDisable(false);
                    btnCancelar.setDisable(false);
                    break;
                case "Registrado":
                    btnMais.setDisable(true);
                    btnMenos.setDisable(SessaoController.pedidoCorrente.getSitucao().equals("Recebendo"));
                    btnRecado.setDisable(true);
                    btnCancelar.setDisable(true);
                    break;
                case "Cancelado":
                    btnMenos.setDisable(true);
                    btnMais.setDisable(true);
                    btnRecado.setDisable(true);
                    break;
                default:
                    btnMenos.setDisable(true);
                    btnMais.setDisable(true);
                    btnRecado.setDisable(true);
                    btnCancelar.setDisable(true);
                    break;
            }
        } else if (idTableProduto.getSelectionModel().getSelectedItem() != null && qntCliques == 2) {
            // The double-click details use the selected index into itensData, which is assumed to
            // line up with the table rows.
            Pedido_item pi = itensData.get(idTableProduto.getSelectionModel().getSelectedIndex());
            GridPane pane = new GridPane();
            pane.setHgap(4.0);
            pane.setVgap(6.0);
            pane.add(LabelFactory.getBlackLabel("Produto: ", 15), 0, 0);
            pane.add(LabelFactory.getBlackLabel(SessaoController.defaultDao.produtoDao.getDescricao(pi.getId_produto()), 15), 1, 0);
            pane.add(LabelFactory.getBlackLabel("Quantidade: ", 15), 0, 1);
            pane.add(LabelFactory.getBlackLabel(pi.getQuantidade().toString(), 15), 1, 1);
            pane.add(LabelFactory.getBlackLabel("Preço Unit: ", 15), 0, 2);
            pane.add(LabelFactory.getBlackLabel(OUtils.formataParaMoeda(SessaoController.defaultDao.produtoDao.getPreco(pi.getId_produto())), 15), 1, 2);
            pane.add(LabelFactory.getBlackLabel("Preço Total: ", 15), 0, 3);
            pane.add(LabelFactory.getBlackLabel(OUtils.formataParaMoeda(pi.getTotal()), 15), 1, 3);
            pane.add(LabelFactory.getBlackLabel("Hora: ", 15), 0, 4);
            pane.add(LabelFactory.getBlackLabel(OUtils.formataDataTime(pi.getDt_pedido()), 15), 1, 4);
            pane.add(LabelFactory.getBlackLabel("Recado: ", 15), 0, 5);
            String mensagem = pi.getMensagem();
            // Notes of 30 characters or more are split after the 30th character so the label
            // wraps.
            if (mensagem.length() >= 30) {
                mensagem = pi.getMensagem().substring(0, 30)
                   .concat("\n").concat(pi.getMensagem().substring(30));
            }
            pane.add(LabelFactory.getBlackLabel(mensagem, 15), 1, 5);

            InfoController.node = pane;
            Modulo.novaJanelaAnchor(getClass().getResource("/fxml/InfoFXML.fxml"), iptProduto.getScene().getWindow());
        } else {
            btnRecado.setDisable(true);
            btnMais.setDisable(true);
            btnMenos.setDisable(true);
        }
    }

    @FXML
    private void lancarItemBtn(ActionEvent event) {
        lancaItem();
    }

    @FXML
    private void confirmarQuantidade(KeyEvent event) {
        switch (event.getCode()) {
            case ENTER:
                if (lancaItem()) return;
                break;
            case BACK_SPACE:
                if (iptQntProd.getText().isEmpty()) {
                    iptProduto.requestFocus();
                    iptProduto.selectAll();
                }
                break;
            case F1:
                registrarPedidoAtalho();
                break;
            case F10:
                if (!btnFecharConta.isDisable()) {
                    fechaContaReabrirConta();
                }
                break;
            case F6:
                if (!btnConsultarConta.isDisable()) {
                    consultarConta();
                }
                break;
            case F9:
                // F9 does nothing on terminals other than CAIXA. When closing before receiving is
                // enforced, the table must already be "Recebendo".
                if (!SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) return;
                if (!btnReceber.isDisable()) {
                    if (SessaoController.parametroEmpresaLogado.getForcar_fechamento_conta_receber()) {
                        if (SessaoController.mesaCorrente.getSituacao().equals("Recebendo")) {
                            receberConta();
                        } else {
                            MetreMessage.dialogAlert("Faça o fechamento da conta primeiramente!", region, iptProduto.getScene().getWindow());
                        }
                    } else {
                        receberConta();
                    }
                }

                break;
            case ESCAPE:
                iptQntProd.setText("");
                break;
            case ADD:
                // ADD assumes a selected row, and pi is null when none is selected. The "+" typed
                // into the product field by the key is then removed.
                Pedido_item pi = idTableProduto.getSelectionModel().getSelectedItem();
                if (pi.getSituacao().equals("Pedido"))
                    adicionarQuantidade();
                iptProduto.setText(iptProduto.getText().replace("+", ""));

                break;
            case SUBTRACT:
                diminuirQuantidade();
                iptProduto.setText(iptProduto.getText().replace("-", ""));
                break;
            case UP: {
                int indice = idTableProduto.getSelectionModel().getSelectedIndex();
                if (indice > 0) {
                    idTableProduto.getSelectionModel().select(indice - 1);
                    idTableProduto.scrollTo(idTableProduto.getSelectionModel().getSelectedIndex());
                }
            }
            break;
            case DOWN: {
                int indice = idTableProduto.getSelectionModel().getSelectedIndex();
                if (indice < idTableProduto.getItems().size() - 1) {
                    idTableProduto.getSelectionModel().select(indice + 1);
                    idTableProduto.scrollTo(idTableProduto.getSelectionModel().getSelectedIndex());
                }
            }
            break;
        }
    }

    public boolean lancaItem() {
        try {


            // Both a chosen product and non-null quantity text are required. Empty text passes
            // this check and fails as a NumberFormatException below.
            if (iptQntProd.getText() == null || SessaoController.pedido_temporario == null || SessaoController.pedido_temporario.getId_produto() == null) {
                MetreMessage.dialogAlert("Informe o produto primeiramente!", region, iptProduto.getScene().getWindow());
                return false;
            }
            // A decimal comma is accepted by turning it into a point, so "1,5" reads as 1.5.
            String qntidade = iptQntProd.getText().replace(",", ".");
            BigDecimal qnt = new BigDecimal(qntidade);


            // Only the listed columns are loaded, so other Produto fields used below, such as
            // cost, depend on what the query and mapping fill in.
            Produto pp = SessaoController.defaultDao.produtoService.getByIDCustomQuery("select id_produto, evento,descricao,balanca,tara_balanca,permite_venda_fracionada,id_unidade_saida,regra_estoque, estoque, promocional, modo_captura_balanca, vende from produto where id_produto = " + SessaoController.pedido_temporario.getId_produto(), new Produto());

            // Zero and negative quantities are refused. The stock rule check shows its own message
            // on failure, so that branch does nothing else.
            if (qnt.doubleValue() <= 0) {
                MetreMessage.dialogAlert("A quantidade não pode ser zerada!", region, iptProduto.getScene().getWindow());
                iptQntProd.requestFocus();
                iptQntProd.selectAll();
            } else if (!ru.validaEstoqueProduto(pp, qnt, itensData, iptQntProd.getScene().getWindow(), region)) {
                // estoque nao permite o lancamento
            } else {

                if (pp.getPermite_venda_fracionada()) {
                    // Fractional products: the value is truncated toward zero and given scale 3,
                    // so "2.500" becomes "2.000". When that text differs from the input, the field
                    // is rewritten and the item is still launched with the quantity originally
                    // typed, not the rewritten one.
                    String intValue = new BigDecimal(new BigDecimal(qntidade).intValue()).setScale(3).toString();
                    if (!Objects.equals(intValue, qntidade)) {
                        iptQntProd.setText(intValue);
                        iptQntProd.requestFocus();
                    }
                } else {
                    if (!OUtils.isInteiro(new BigDecimal(qntidade))) {
                        MetreMessage.dialogAlert("Informe uma quantidade inteira!", region, iptProduto.getScene().getWindow());
                        iptQntProd.selectAll();
                        iptQntProd.requestFocus();
                        return false;
                    }

                    // Whole-unit products: OUtils.isInteiro has already passed, so this only
                    // normalises to scale 2. "3" becomes "3.00" and is shown back in the field
                    // while the typed "3" is the quantity used below.
                    String intValue = new BigDecimal(new BigDecimal(qntidade).intValue()).setScale(2).toString();
                    try {
                        if (new BigDecimal(intValue).intValue() < 0) {
                            MetreMessage.dialogAlert("Informe uma quantidade válida!", region, iptProduto.getScene().getWindow());
                            iptQntProd.requestFocus();
                            iptQntProd.selectAll();
                            return false;
                        }

                        if (!Objects.equals(intValue, qntidade)) {
                            iptQntProd.setText(intValue);
                            iptQntProd.requestFocus();
                            Platform.runLater(() -> iptQntProd.selectAll());

                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        MetreMessage.dialogAlert("Informe uma quantidade válida!", region, iptProduto.getScene().getWindow());
                        iptQntProd.requestFocus();
                        iptQntProd.selectAll();
                        return false;
                    }
                }


                // Validacoes.ENumericoLong decides whether the quantity goes on at all. Text that
                // fails it only clears the quantity field and shows "Digite a quantidade!".
                if (Validacoes.ENumericoLong(qntidade)) {
                    // A positive Maximo_itens_digitacao caps the integer part of the quantity.
                    // Products captured by the scale with mode "V" skip the cap. A limit of zero
                    // takes the uncapped branch below, and a negative limit always ends in the
                    // maximum-quantity alert.
                    if ((SessaoController.parametrosLocais.getMaximo_itens_digitacao() > 0 && new BigDecimal(qntidade).intValue() <= SessaoController.parametrosLocais.getMaximo_itens_digitacao())
                       || pp.getModo_captura_balanca().equals("V")) {
                        BigDecimal qtdeReal = new BigDecimal(qntidade);
                        // The product's scale tare is taken off the typed quantity, for example
                        // 1.250 typed with a 0.150 tare gives 1.100. A result below zero is
                        // refused instead of being stored.
                        if (pp.getTara_balanca() != null && pp.getTara_balanca().doubleValue() > 0) {
                            qtdeReal = qtdeReal.subtract(pp.getTara_balanca());
                        }
                        if (qtdeReal.doubleValue() < 0) {
                            MetreMessage.dialogAlert("O valor da tara está abatendo negativo.\nO Sistema não aceita negativo!", region, iptProduto.getScene().getWindow());
                        } else {
                            SessaoController.pedido_temporario.setQuantidade(qtdeReal);
                            BigDecimal preco = SessaoController.pedido_temporario.getPreco();
                            // Quantity is rounded to 4 places with HALF_UP and the total to 2
                            // places with HALF_DOWN. For example price 10.00 times 0.3335 gives
                            // 3.335, which rounds to 3.33.
                            BigDecimal quantidade = qtdeReal.setScale(4, RoundingMode.HALF_UP);
                            SessaoController.pedido_temporario.setTotal(preco.multiply(quantidade).setScale(2, RoundingMode.HALF_DOWN));
                            SessaoController.pedido_temporario.setEvento(pp.getEvento());
                            // Average cost is used when it is set and positive, otherwise the
                            // plain cost.
                            BigDecimal custo = (pp.getCusto_medio() != null && !(pp.getCusto_medio().doubleValue() <= 0)) ? pp.getCusto_medio() : pp.getCusto();
                            SessaoController.pedido_temporario.setCusto(custo);
                            if (pp.getBalanca())
                                SessaoController.pedido_temporario.setBalanca(true);
                            SessaoController.pedido_temporario.setDt_pedido(new Date());
                            SessaoController.pedido_temporario.setProduto(pp.getDescricao());
                            // Items already "Registrado" are dropped from the table before the new
                            // item is added, so the list shows only items of the current launch
                            // plus older non-registered ones.
                            itensData.removeAll(itensData.filtered(pe -> pe.getSituacao().equals("Registrado")).stream().collect(Collectors.toList()));
                            itensData.add(SessaoController.pedido_temporario);
                            removeLabels();
                            idTableProduto.scrollTo(SessaoController.pedido_temporario);
                            idTableProduto.getSelectionModel().selectLast();
                            btnRecado.setDisable(false);
                            btnMenos.setDisable(false);
                            btnMais.setDisable(false);
                            btnCancelar.setDisable(false);
                            btnRegistrar.setDisable(itensData.size() <= 0);
                            // Clearing the pending item means the next ENTER is refused with
                            // "Informe o produto primeiramente!" until another product is chosen.
                            SessaoController.pedido_temporario = null;
                            OUtils.limparCamposTexto(iptProduto, iptQntProd);
                            iptProduto.requestFocus();
                        }
                    } else if (SessaoController.parametrosLocais.getMaximo_itens_digitacao() == 0) {
                        // esta tratadao no caso em que a digitacao será liberado


                        SessaoController.pedido_temporario.setQuantidade(new BigDecimal(qntidade));
                        SessaoController.pedido_temporario.setTotal(SessaoController.pedido_temporario.getQuantidade().multiply(SessaoController.pedido_temporario.getPreco()));
                        SessaoController.pedido_temporario.setDt_pedido(new Date());
                        SessaoController.pedido_temporario.setEvento(pp.getEvento());
                        BigDecimal custo = (pp.getCusto_medio() != null && !(pp.getCusto_medio().doubleValue() <= 0)) ? pp.getCusto_medio() : pp.getCusto();
                        SessaoController.pedido_temporario.setCusto(custo);
                        itensData.removeAll(itensData.filtered(pe -> pe.getSituacao().equals("Registrado")).stream().collect(Collectors.toList()));
                        itensData.add(SessaoController.pedido_temporario);
                        removeLabels();
                        idTableProduto.scrollTo(SessaoController.pedido_temporario);
                        idTableProduto.getSelectionModel().selectLast();
                        btnRecado.setDisable(false);
                        btnMenos.setDisable(false);
                        btnMais.setDisable(false);
                        btnCancelar.setDisable(false);
                        btnRegistrar.setDisable(itensData.size() <= 0);
                        SessaoController.pedido_temporario = null;
                        OUtils.limparCamposTexto(iptProduto, iptQntProd);
                        iptProduto.requestFocus();
                    } else {
                        MetreMessage.dialogAlert("Quantidade máxima permitida é " + SessaoController.parametrosLocais.getMaximo_itens_digitacao() + " !", region, iptProduto.getScene().getWindow());
                    }


                } else {
                    MetreMessage.dialogAlert("Digite a quantidade!", region, iptProduto.getScene().getWindow());
                    OUtils.limparCamposTexto(iptQntProd);
                }
            }
        } catch (NumberFormatException nfe) {
            MetreMessage.dialogAlert("Digite uma quantidade válida!", region, iptProduto.getScene().getWindow());
        } catch (NullPointerException e) {
            e.printStackTrace();
            buscaProdutos();
        }
        // Every path returns false, so the ENTER handler in confirmarQuantidade never takes its
        // early return.
        return false;
    }
}
