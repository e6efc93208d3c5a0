package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXToggleButton;
import com.rallato.controllers.components.ColunaProduto;
import com.rallato.controllers.components.ColunaTotal;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Pojo.NFCe.TipoEmissao;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Pedido_recebimento_pix;
import com.obdanix.controller.recebimento.ShipayPixController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.test.StringUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.awt.print.PrinterException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.stream.Collectors;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.stage.Window;

import net.sf.jasperreports.engine.JRException;
import org.ini4j.Ini;

public class FechamentoContaController implements Initializable {
    public Mesa mesaReceber;
    public Pedido pedido;

    public Forma_quitacao forma;
    private boolean spamming = false;
    public Window window;

    @FXML
    private AnchorPane conteudo;

    @FXML
    public Region region;

    @FXML
    private JFXButton btnRecebimentos;

    @FXML
    private JFXButton btnItens;

    public static Boolean recebimentoEmAndamento = false;

    private String id;

    public String getId() {
        return id;
    }

    @FXML
    private JFXToggleButton cbContigencia;

    @FXML
    private JFXToggleButton cbValidacao;

    @FXML
    private void actionContigencia(ActionEvent event) {
        Boolean newValue = cbContigencia.isSelected();

        // When the current access allows contingency the toggle applies directly; otherwise an
        // administrator password is required, compared by its encrypted form.
        if (SessaoController.acessoCorrente.getNfce_contingencia()) {
            if (newValue) {
                cbContigencia.setText("Ativo");
                SessaoController.parametroNFCE.setTipoEmissao(TipoEmissao.CONTIGENCIAOFF);

            } else {
                cbContigencia.setText("Desativado");
                SessaoController.parametroNFCE.setTipoEmissao(TipoEmissao.NORMAL);

            }
        } else {
            String pass = MetreMessage.dialogPassword("Informe a senha!", region);
            if (SessaoController.senhasAdministradores.contains(CriptoUtils.criptografaSenha(pass))) {
                if (newValue) {
                    cbContigencia.setText("Ativo");
                    SessaoController.parametroNFCE.setTipoEmissao(TipoEmissao.CONTIGENCIAOFF);

                } else {
                    cbContigencia.setText("Desativado");
                    SessaoController.parametroNFCE.setTipoEmissao(TipoEmissao.NORMAL);
                }
            } else {
                MetreMessage.dialogAlert("A senha informada n\u00e3o confere!", region, window);
                // On a wrong password the toggle is put back to its previous state and the
                // emission type is set to match that restored state.
                cbContigencia.setSelected(!newValue);
                if (cbContigencia.isSelected()) {
                    cbContigencia.setText("Ativo");
                    SessaoController.parametroNFCE.setTipoEmissao(TipoEmissao.CONTIGENCIAOFF);
                } else {
                    cbContigencia.setText("Desativado");
                    SessaoController.parametroNFCE.setTipoEmissao(TipoEmissao.NORMAL);
                }
            }
        }

        // The NFC-e parameters are written to the ini file after every toggle, including a
        // rejected one; a write failure is only printed and the in-memory change stays.
        try {
            SessaoController.parametroNFCE.store(new Ini(Util.verificaSeExiste(ControllerUtils.INI_NFCE)));
        } catch (Exception e) {
            System.out.println("Erro ao salvar o STORE NFCE;");
        }
    }

    @FXML
    private void imprimirFechamento() {
        // Both queries take the order id straight from the loaded order; a null sum for an order
        // without items would make totalProdutos null in the test below.
        Integer qntdProdutos = SessaoController.defaultDao.pedidoItemService.CustomQueryInteger("select count(*) from pedido_item where id_pedido = " + pedido.getId_pedido());
        BigDecimal totalProdutos = SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal("select sum(total) total from pedido_item where id_pedido = " + pedido.getId_pedido());
        try {
            // The test groups as (total > 0 and no items) or (items sum to zero and total > 0); a
            // positive total with no item value is treated as couvert only and the table is
            // released with the order zeroed.
            if (pedido.getTotal_pedido().doubleValue() > 0.00 && qntdProdutos.intValue() == 0 || (totalProdutos.doubleValue() == 0.00 && pedido.getTotal_pedido().doubleValue() > 0.00)) {
                System.out.println("2");
                MetreMessage.dialogAlert("Este pedido tem somente couvert.\nSer\u00e1 liberado a mesa e o pedido encerrado sem valores!", region, null);
                // Zeroing happens before the merge so the finalized order is stored with no value.
                pedido.setTotal_pedido(BigDecimal.ZERO);
                LogUtils.info("Zero o total do pedido no fechamento de conta pq n\u00e3o houve nenhum lan\u00e7amento na conta");
                pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
                pedido.setDt_fechamento(new Date());
                // The table is finalized before the order is merged and the release receipt
                // printed; a failure in any later step leaves the table already freed.
                SessaoController.defaultDao.mesaDao.finalizarConta(mesaReceber);
                SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
                RelatorioUtil.emitirComprovanteLiberacao(pedido);
                // The order status is pushed only when the integration service exists and the
                // garcomPop integration is present and enabled.
                if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
                    IntegracoesServices.garcomPop.atualizarStatus(pedido);
                }
                Modulo.toMesa2();
            } else {
                SessaoController.defaultDao.pedidoDao.imprimirConta(pedido, mesaReceber, new Pedido_item().ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido), pedido));
            }
        } catch (JRException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the items table; selectRecebimentos swaps the highlight and shows the receipts
     * instead.
     */
    @FXML
    public void selectItens(ActionEvent ae) {
        btnItens.setStyle("-fx-background-color:  rgba(255,255,255,.4); -fx-background-radius: 50 0 0 50");
        btnRecebimentos.setStyle("-fx-background-color:  transparent; -fx-background-radius:  0 50 50 0");
        visibleTable.setValue(true);
    }

    @FXML
    public void selectRecebimentos(ActionEvent ae) {
        btnRecebimentos.setStyle("-fx-background-color:  rgba(255,255,255,.4); -fx-background-radius:  0 50 50 0");
        btnItens.setStyle("-fx-background-color:  transparent; -fx-background-radius: 50 0 0 50");
        visibleTable.setValue(false);
    }

    @FXML
    public void cupomViajante(ActionEvent ae) {
        // The order is handed to the traveller receipt window through a static session field
        // before the window opens.
        SessaoController.pedidoViajante = pedido;
        Modulo.novaJanelaAnchorTransparent(this.getClass().getResource("/fxml/CupomViajante.fxml"), conteudo.getScene().getWindow(), region);
    }

    public SimpleBooleanProperty visibleTable = new SimpleBooleanProperty(true);

    /**
     * ATALHOS F1 A F8: INICIA O RECEBIMENTO COM A FORMA DE QUITACAO CORRESPONDENTE
     */
    private void onAtalhoPressionado(KeyEvent event) {
        // The spamming flag is set by any handled shortcut and is not cleared in this method, so
        // after the first shortcut every later key press is ignored here.
        if (spamming) return;
        if (event.getCode().equals(KeyCode.F1) && !recebimentoEmAndamento) {
            spamming = true;
            // Each shortcut takes the first payment form whose code matches; if no form has that
            // code, get(0) throws and the exception leaves this handler, except for F3 and F6,
            // which catch it and only print a message.
            acaoRecebimento(SessaoController.formas.stream().filter(f -> f.getForma().equals("D")).collect(Collectors.toList()).get(0));
        }

        if (event.getCode().equals(KeyCode.F2) && !recebimentoEmAndamento) {
            spamming = true;
            acaoRecebimento(SessaoController.formas.stream().filter(f -> f.getForma().equals("CC")).collect(Collectors.toList()).get(0));
        }

        if (event.getCode().equals(KeyCode.F3) && !recebimentoEmAndamento) {
            spamming = true;

            try {
                // F3 uses findFirst().get(), which throws NoSuchElementException when no "CH" form
                // exists; the message printed names F6 but this branch is F3.
                acaoRecebimento(SessaoController.formas.stream().filter(f -> f.getForma().equals("CH")).findFirst().get());
            } catch (Exception e) {
                System.out.println("A\u00c7\u00c3O F6 NAO HABILITADA");
            }

        }

        if (event.getCode().equals(KeyCode.F4) && !recebimentoEmAndamento) {
            spamming = true;
            acaoRecebimento(SessaoController.formas.stream().filter(f -> f.getForma().equals("N")).collect(Collectors.toList()).get(0));
        }

        if (event.getCode().equals(KeyCode.F5) && !recebimentoEmAndamento) {
            spamming = true;
            acaoRecebimento(SessaoController.formas.stream().filter(f -> f.getForma().equals("V")).collect(Collectors.toList()).get(0));
        }

        if (event.getCode().equals(KeyCode.F6) && !recebimentoEmAndamento) {
            spamming = true;
            try {
                acaoRecebimento(SessaoController.formas.stream().filter(f -> f.getForma().equals("CR")).collect(Collectors.toList()).get(0));
            } catch (Exception e) {
                System.out.println("A\u00c7\u00c3O F6 NAO HABILITADA");
            }
        }

        if (event.getCode().equals(KeyCode.F7) && !recebimentoEmAndamento) {
            spamming = true;
            acaoRecebimento(SessaoController.formas.stream().filter(f -> f.getForma().equals("CO")).collect(Collectors.toList()).get(0));
        }


        if (event.getCode().equals(KeyCode.F8) && !recebimentoEmAndamento) {
            spamming = true;
            acaoRecebimento(SessaoController.formas.stream().filter(f -> f.getForma().equals("PIX")).collect(Collectors.toList()).get(0));
        }
    }

    /**
     * The NFC-e settings window opens only for a non-empty password that matches an administrator;
     * otherwise nothing happens.
     */
    @FXML
    public void abrirConfiguracaoNFCE(ActionEvent ae) {
        String pass = MetreMessage.dialogPassword("Informe a senha!", region);
        if (StringUtils.isNotEmpty(pass)) {
            if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(pass)) >= 0) {
                Modulo.novaJanelaAnchorUNDecorated(this.getClass().getResource("/fxml/ConfigNFCE.fxml"), window, region, false);
            }
        }
    }

    /**
     * Returns true when the client is not acceptable: only in the production system with NFC-e
     * active, and then when the client has no id or a name shorter than two characters. Outside
     * that case every client passes.
     */
    public boolean validarCliente(Cliente cliente, Forma_quitacao forma) {
        if (SessaoController.tipoSistema.equals("Produ\u00e7\u00e3o") && SessaoController.parametroNFCE != null && SessaoController.parametroNFCE.getAtivo()) {
            // A client with an id but a null name throws here.
            return cliente.getId_cliente() == null || cliente.getNome().length() < 2;
        } else {
            return false;
        }
    }

    /**
     * The TEF on/off state is kept in the TEF ini in memory under section "Configuracao", key
     * "ativo"; nothing here stores it to disk.
     */
    private void onValidacaoTefChanged(ObservableValue observable, Boolean oldValue, Boolean newValue) {
        if (newValue) {
            cbValidacaoTef.setText("Ativo");
            SessaoController.iniTef.put("Configuracao", "ativo", true);
        } else {
            cbValidacaoTef.setText("Desativado");
            SessaoController.iniTef.put("Configuracao", "ativo", false);
        }
    }

    @FXML
    private JFXToggleButton cbValidacaoTef;

    /**
     * CRIA UMA BUTTON PARA ADD NA TABLECELL
     */
    private ObservableValue criarBotaoVerPix(TableColumn.CellDataFeatures param) {
        JFXButton button = new JFXButton("");
        button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        FontAwesomeIconView ff = new FontAwesomeIconView(FontAwesomeIcon.EYE);
        ff.setFill(Paint.valueOf("#FFF"));

        button.setGraphic(ff);
        button.setStyle("-fx-background-color:  #48a5ea");

        button.setOnAction(evt -> abrirPagamentoPix(param, (ActionEvent) evt));
        // The view button is enabled only for PIX charges still in "pending" status; a null status
        // throws here.
        if (!((Pedido_recebimento_pix) param.getValue()).getStatus().equalsIgnoreCase("pending")) {
            button.setDisable(true);
        }
        return new SimpleObjectProperty(button);
    }

    /**
     * The PIX screen is handed its data through static fields before it opens, so they must be set
     * before novaJanelaAnchor is called.
     */
    private void abrirPagamentoPix(TableColumn.CellDataFeatures param, ActionEvent event) {

        ShipayPixController.pedido = pedido;
        ShipayPixController.prp = (Pedido_recebimento_pix) param.getValue();
        ShipayPixController.valorReceber = ((Pedido_recebimento_pix) param.getValue()).getValor();
        ShipayPixController.formaQuitacao = SessaoController.defaultDao.formasQuitacaoDao.getFormaQuitacaoByForma("PIX");
        ShipayPixController.fechamentoContaController = this;
        // Marks a receipt as running, which blocks the F1 to F8 shortcuts until it is cleared
        // elsewhere.
        recebimentoEmAndamento = true;
        Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/ShipayPix.fxml"), window, region);
    }

    private static ObservableValue valorPixFormatado(TableColumn.CellDataFeatures param) {
        return new SimpleStringProperty(OUtils.formataParaMoeda(((Pedido_recebimento_pix) param.getValue()).getValor()));
    }

    private static ObservableValue statusPix(TableColumn.CellDataFeatures param) {
        return new SimpleStringProperty(((Pedido_recebimento_pix) param.getValue()).getStatus());
    }

    /**
     * CRIA UMA BUTTON PARA ADD NA TABLECELL
     */
    private ObservableValue criarBotaoEstornar(TableColumn.CellDataFeatures param) {
        JFXButton button = new JFXButton("");
        button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        FontAwesomeIconView ff = new FontAwesomeIconView(FontAwesomeIcon.TRASH);
        ff.setFill(Paint.valueOf("#fff"));

        button.setGraphic(ff);
        button.setStyle("-fx-background-color:  #F44336");

        button.setOnAction(evt -> estornarComTratamento(param, button, (ActionEvent) evt));

        return new SimpleObjectProperty(button);
    }

    /**
     * Any failure while reversing a receipt is shown to the user in a dialog instead of
     * propagating to the button.
     */
    private void estornarComTratamento(TableColumn.CellDataFeatures param, JFXButton button, ActionEvent event) {
        try {
            estornarPedidoRecebimento(param, button);
        } catch (Exception e) {
            e.printStackTrace();
            MetreMessage.dialogException(e, region, window);
        }
    }

    private static ObservableValue valorRecebidoFormatado(TableColumn.CellDataFeatures param) {
        return new SimpleStringProperty(OUtils.formataParaMoeda(((Pedido_recebimento) param.getValue()).getValor_recebido()));
    }

    /**
     * RETORNA A OBSEVABLE QUE SERÁ ADICIONADA A LINHA DA TABLEVIEW
     */
    private static ObservableValue descricaoRecebimento(TableColumn.CellDataFeatures param) {
        String forma = SessaoController.defaultDao.formasQuitacaoService.CustomQueryString("select descricao from forma_quitacao where id_forma_quitacao =" + ((Pedido_recebimento) param.getValue()).getId_forma_quitacao());
        String nomePagador = ((Pedido_recebimento) param.getValue()).getNome_cliente();
        String nomeResponsavelRecebimento = SessaoController.defaultDao.usuarioService.CustomQueryString("select u.nome from usuario u where u.id_usuario = " + ((Pedido_recebimento) param.getValue()).getId_usuario());
        VBox saida = new VBox();
        Label formaL = new Label(forma);
        formaL.setStyle("-fx-font-weight: bold;");
        saida.getChildren().add(formaL);
        if (nomePagador != null && !nomePagador.isEmpty()) {
            Label nome = new Label(nomePagador);
            nome.setStyle("-fx-opacity: 0.8; -fx-font-size: 10px;");
            saida.getChildren().add(nome);
        }
        if (nomeResponsavelRecebimento != null && !nomeResponsavelRecebimento.isEmpty()) {
            Label nome = new Label("Caixa: " + nomeResponsavelRecebimento);
            nome.setStyle("-fx-opacity: 0.8; -fx-font-size: 10px;");
            saida.getChildren().add(nome);
        }
        return new SimpleObjectProperty(saida);
    }


    private static TableCell criarCelulaTotal(TableColumn column) {
        return new ColunaTotal();
    }

    private static TableCell criarCelulaProduto(TableColumn column) {
        return new ColunaProduto();
    }

    /**
     * The chosen form is kept in the field even when the password check below fails.
     */
    private void onFormaSelecionada(Forma_quitacao f, ActionEvent event) {
        this.forma = f;
        if (f.getRequer_senha()) {
            String pass = MetreMessage.dialogPassword("Informe a senha!", region);
            // The empty check runs before the null check, so a null password throws instead of
            // returning.
            if (pass.isEmpty() || pass == null) {
                return;
            }
            // The password is accepted only if its encrypted form is in the administrator list.
            if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(pass)) < 0) {
                MetreMessage.dialogAlert("A senha informada n\u00e3o confere!", region, window);
                return;
            }
            acaoRecebimento(f);
        } else {
            acaoRecebimento(f);
        }
    }

    /**
     * ATIVAR A VALIDACAO DO XML EXIGE SENHA DE ADMINISTRADOR
     */
    private void onValidacaoChanged(ObservableValue observable, Boolean oldValue, Boolean newValue) {
        if (newValue) {
            String pass = MetreMessage.dialogPassword("Informe a senha!", region);
            if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(pass)) >= 0) {
                cbValidacao.setText("Ativo");
                SessaoController.parametroNFCE.setValidarXML(true);
            } else {
                MetreMessage.dialogAlert("A senha informada n\u00e3o confere!", region, window);
                // A wrong password reverts the toggle, so validation ends up disabled here.
                cbValidacao.setSelected(!newValue);
                if (cbValidacao.isSelected()) {
                    cbValidacao.setText("Ativo");
                    SessaoController.parametroNFCE.setValidarXML(true);
                } else {
                    cbValidacao.setText("Desativado");
                    SessaoController.parametroNFCE.setValidarXML(false);
                }
            }
        } else {
            cbValidacao.setText("Desativado");
            SessaoController.parametroNFCE.setValidarXML(false);
        }
        // As with contingency, the setting is persisted on every change and save errors are only
        // printed.
        try {
            SessaoController.parametroNFCE.store(new Ini(Util.verificaSeExiste(ControllerUtils.INI_NFCE)));
        } catch (Exception e) {
            System.out.println("Erro ao salvar o STORE NFCE;");
        }
    }

}
