package com.obdanix.controller;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jfoenix.controls.JFXButton;
import com.rallato.controllers.components.ColunaProduto;
import com.rallato.controllers.components.ColunaTotal;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.model.Configuracao_promocao;
import com.obdanix.ECF.model.Grupo_atendimento;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.external.GruposProdutosController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.ProdutosPromocao;
import com.obdanix.pojo.TipoTerminal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Bounds;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class HomeController implements Initializable {

    public ObservableList<Pedido_item> itensData = FXCollections.observableArrayList();
    @FXML
    public TextField iptProduto;
    @FXML
    public TextField iptQntProd;
    @FXML
    public VBox vboxRight;
    @FXML
    public Region region;
    @FXML
    public Button btnAgrupar;
    @FXML
    public Button btnMais;
    @FXML
    public Button btnMenos;
    @FXML
    public Button btnOK;
    @FXML
    public Button btnReceber;
    @FXML
    public Button btnCaixa;
    @FXML
    public Button btnRegistrar;
    @FXML
    public Button btnFecharConta;
    @FXML
    public Button btnConsultarConta;
    @FXML
    public Button btnbalcao;
    @FXML
    public Button btnCancelar;






    /**
     * Returns true, after alerting the user, when there are unregistered items, meaning the caller
     * must not proceed.
     */
    public boolean validaPedidoPendente() {
        // Pending items are appended to the shared temporary list rather than replacing it, so
        // anything already there also counts as pending and triggers the alert.
        SessaoController.itensTemporarios.addAll(itensData.filtered(p -> p.getSituacao().equals("Pedido")));
        if (SessaoController.itensTemporarios.size() > 0) {
            MetreMessage.dialogAlert("Pedido Pendente!!!\nRegistre-o ou remova-o para prosseguir!", region, iptProduto.getScene().getWindow());
            return true;
        }
        return false;
    }


    @FXML
    private void onReabrirContaAtalhoBtn(KeyEvent event) {
        if (event.getCode() == KeyCode.M && event.isControlDown()) {
            Modulo.toMesa2();
        }
        // Ctrl+M is checked before the switch and does not return, so the switch still runs for
        // the same event.
        switch (event.getCode()) {
            case F1:
                if (btnFecharConta.isDisable()) return;

                registrarPedidoAtalho();
                break;
            case F10:
                if (btnFecharConta.isDisable()) return;
                fechaContaReabrirConta();
                break;
            case F6:
                if (btnConsultarConta.isDisable()) return;
                consultarConta();
                break;
            case F9:
                // Receiving with F9 is allowed only on a terminal typed as CAIXA.
                if (!SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) return;
                if (btnReceber.isDisable()) return;
                // With forced closing enabled, an account can be received only once it is in the
                // Recebendo state; otherwise the user is told to close it first.
                if (SessaoController.parametroEmpresaLogado.getForcar_fechamento_conta_receber()) {
                    if (SessaoController.mesaCorrente.getSituacao().equals("Recebendo"))
                        receberConta();
                    else
                        MetreMessage.dialogAlert("Faça o fechamento da conta primeiramente!", region, iptProduto.getScene().getWindow());
                    return;
                }
                receberConta();
                break;
        }
    }

    @FXML
    private void queimarFichas(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/CheckoutFichasFXML.fxml"),iptProduto.getScene().getWindow(),region);
    }




    /**
     * Asks for a supervisor password when the current profile lacks permission. Returns true only
     * if the user confirms and the encrypted password is one of the administrator passwords;
     * cancelling or an empty password gives false.
     */
    private Boolean validaSenhaByPefilUsuario(String perfilCorrente) {
        if (MetreMessage.dialogConfirm("Acesso negado!", "O perfil de " + perfilCorrente + " não tem permissão!\nInforme a senha de superior!", region, iptProduto.getScene().getWindow())) {
            String pass = MetreMessage.dialogPassword("Informe a senha!!", region);
            if (!pass.isEmpty()) {
                // Session passwords are held in encrypted form, so the typed value is encrypted
                // before comparison.
                pass = CriptoUtils.criptografaSenha(pass);
                if (SessaoController.senhasAdministradores.contains(pass))
                    return true;
                else
                    MetreMessage.dialogAlert("A senha não confere!", region, iptQntProd.getScene().getWindow());
            }
        }
        return false;
    }

    @FXML
    private void goPrePago(ActionEvent event) {
        Modulo.toPrePago(AppControllerController.appControllerController.conteudo);
    }

    /**
     * Rewrites the stored price of each promoted item in the current order according to time of
     * ordering: regular price before hora_inicio, promotional price from then on, and regular
     * again after hora_fim on dia_final. Returns without changes when there is no current order or
     * the promotion lacks products or either hour.
     */
    private void reprocessaPromocao() {
        final Pedido pedido = SessaoController.pedidoCorrente;
        if (pedido == null) return;
        // The promotion is looked up by the day's sequence minus one, so the stored sequencia is
        // expected to run one below what sequenciaByDia returns.
        Configuracao_promocao promo = SessaoController.defaultDao.configuracaoPromocaoService.getByIDCustomQuery("Select * from configuracao_promocao c where c.sequencia = " + (OUtils.sequenciaByDia().intValue() - 1), new Configuracao_promocao());
        if (promo.getProdutos() == null || promo.getProdutos().isEmpty() || promo.getHora_inicio() == null || promo.getHora_fim() == null) {
            return;
        }
        List<ProdutosPromocao> produtos = new Gson().fromJson(promo.getProdutos(), new TypeToken<List<ProdutosPromocao>>() {
        }.getType());
        for (ProdutosPromocao produto : produtos) {
            // Only entries with a promotional quantity of exactly zero are repriced here; entries
            // with any other quantity are left alone by this method.
            if (produto.getQuantidadePromocional().doubleValue() == 0.0) {
                Produto p = SessaoController.defaultDao.produtoService.getByID(produto.getId(), new Produto());
                // items ordered today before the promotion starts keep the regular price
                if (p.getPreco2() != null) {
                    SessaoController.defaultDao.pedidoItemService.execute("update pedido_item pi set pi.preco = " + p.getPreco2() + " where pi.id_produto = " + p.getId_produto() + " and pi.id_pedido = " + pedido.getId_pedido() + " and date(pi.dt_pedido) = '" + OUtils.formataDataSQL(new Date()) + "' and pi.dt_pedido < '" + OUtils.formataDataTimeSQL(OUtils.addHoraEmData(new Date(), promo.getHora_inicio())) + "'");
                } else {
                    SessaoController.defaultDao.pedidoItemService.execute("update pedido_item pi set pi.preco = " + p.getPreco() + " where pi.id_produto = " + p.getId_produto() + " and pi.id_pedido = " + pedido.getId_pedido() + " and date(pi.dt_pedido) = '" + OUtils.formataDataSQL(new Date()) + "' and pi.dt_pedido < '" + OUtils.formataDataTimeSQL(OUtils.addHoraEmData(new Date(), promo.getHora_inicio())) + "'");
                }

                // The day name comparison ignores case, so dia_final must match the spelling
                // DiaDaSemana produces apart from case.
                if (OUtils.DiaDaSemana(new Date()).equalsIgnoreCase(promo.getDia_final())) {
                    SessaoController.defaultDao.pedidoItemService.execute("update pedido_item pi set pi.preco = " + produto.getPrecoPromocional() + " where pi.id_produto = " + p.getId_produto() + " and pi.id_pedido = " + pedido.getId_pedido() + " and pi.dt_pedido between '" + OUtils.formataDataTimeSQL(OUtils.addHoraEmData(new Date(), promo.getHora_inicio())) + "' and '" + OUtils.formataDataTimeSQL(OUtils.addHoraEmData(new Date(), promo.getHora_fim())) + "'");
                } else {
                    SessaoController.defaultDao.pedidoItemService.execute("update pedido_item pi set pi.preco = " + produto.getPrecoPromocional() + " where pi.id_produto = " + p.getId_produto() + " and pi.id_pedido = " + pedido.getId_pedido() + " and pi.dt_pedido >= '" + OUtils.formataDataTimeSQL(OUtils.addHoraEmData(new Date(), promo.getHora_inicio())) + "'");
                }

                // on the last day of the promotion, items ordered after it ends go back to the regular price
                if (OUtils.DiaDaSemana(new Date()).equalsIgnoreCase(promo.getDia_final())) {
                    if (p.getPreco2() != null) {
                        SessaoController.defaultDao.pedidoItemService.execute("update pedido_item pi set pi.preco = " + p.getPreco2() + " where pi.id_produto = " + p.getId_produto() + " and pi.id_pedido = " + pedido.getId_pedido() + " and date(pi.dt_pedido) = '" + OUtils.formataDataSQL(new Date()) + "' and pi.dt_pedido > '" + OUtils.formataDataTimeSQL(OUtils.addHoraEmData(new Date(), promo.getHora_fim())) + "'");
                    } else {
                        SessaoController.defaultDao.pedidoItemService.execute("update pedido_item pi set pi.preco = " + p.getPreco() + " where pi.id_produto = " + p.getId_produto() + " and pi.id_pedido = " + pedido.getId_pedido() + " and date(pi.dt_pedido) = '" + OUtils.formataDataSQL(new Date()) + "' and pi.dt_pedido > '" + OUtils.formataDataTimeSQL(OUtils.addHoraEmData(new Date(), promo.getHora_fim())) + "'");
                    }
                }
            }
        }

    }

    @FXML
    private void goAutoatendimento(ActionEvent event) {
        SessaoController.carregarTEF();
        // TEF counts as active only when the configuration is loaded and has an explicit ativo
        // entry that is true; a missing entry means inactive.
        boolean ativo = SessaoController.iniTef != null && SessaoController.iniTef.get("Configuracao", "ativo") != null && SessaoController.iniTef.get("Configuracao", "ativo", Boolean.class);
        if (ativo) {
            // With TEF active but not loaded, self-service is refused; without TEF it opens
            // directly.
            if (SessaoController.tef == null) {
                MetreMessage.dialogAlert("TEF não localizado!\nVerifique as configurações",region,btnAgrupar.getScene().getWindow());
            } else {
                ((Stage) btnbalcao.getScene().getWindow()).setIconified(true);
                Modulo.AbreModuloAutoAtendimento();
            }
        } else {
            ((Stage) btnbalcao.getScene().getWindow()).setIconified(true);
            Modulo.AbreModuloAutoAtendimento();
        }

    }

    /**
     * Whenever the watched control loses focus, focus is given back to the product field on the
     * next UI pulse, so typing always lands there.
     */
    private void refocusIptProduto(ObservableValue observable, Boolean oldValue, Boolean newValue) {
        if (!newValue)
            Platform.runLater(() -> iptProduto.requestFocus());
    }

    private void abrirJanelaProdutosDoGrupo(Grupo_atendimento g, ActionEvent event) {
        if (AppControllerController.gruposAtendimento == null)
            AppControllerController.gruposAtendimento = new HashMap<>();
        SessaoController.grupoCorrente = g;
        GruposProdutosController.homeController = this;

        // The product window is placed over the right panel in screen coordinates, widened by 75
        // px to the left and made 60 px taller.
        Bounds bounds = vboxRight.getBoundsInLocal();
        Bounds screenBounds = vboxRight.localToScreen(bounds);
        int x = (int) screenBounds.getMinX();
        int y = (int) screenBounds.getMinY();
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/GruposProdutosFXML.fxml"), btnOK.getScene().getWindow(), x - 75, y, vboxRight.getWidth() + (double) 75, vboxRight.getHeight() + 60);
    }

    /**
     * Fixes width to an equal share of the available width minus 13 px spacing, at 130 px height;
     * for example, 800 px over 4 columns gives 187 px.
     */
    private static void ajustarTamanhoBotao(JFXButton button, int numColunas, ObservableValue observable, Number oldValue, Number newValue) {
        button.setPrefSize(newValue.doubleValue() / numColunas - 13, 130);
        button.setMinSize(newValue.doubleValue() / numColunas - 13, 130);
        button.setMaxSize(newValue.doubleValue() / numColunas - 13, 130);
    }

    private void tratarAtalhos(KeyEvent event) {

        // F1 alone registers; the other shortcuts need Ctrl.
        if (event.getCode() == KeyCode.F1) {
            if (!btnRegistrar.isDisable()) registrarPedidoAtalho();
        } else if (event.isControlDown() && event.getCode() == KeyCode.R) {
            darRecado();
        } else if (event.isControlDown() && event.getCode() == KeyCode.T) {
            abreJanelaTransferencias(new ActionEvent());
        } else if (event.isControlDown() && event.getCode() == KeyCode.F6) {
            if (!btnConsultarConta.isDisable()) consultarConta();
        } else if (event.isControlDown() && event.getCode() == KeyCode.F9) {
            // Ctrl+F9 is ignored on a TERMINAL-type station, which differs from the F9 handler
            // that accepts only CAIXA.
            if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TERMINAL.toString())) return;
            if (!btnReceber.isDisable()) {
                if (SessaoController.parametroEmpresaLogado.getForcar_fechamento_conta_receber()) {
                    if (SessaoController.mesaCorrente.getSituacao().equals("Recebendo"))
                        receberConta();
                    else
                        MetreMessage.dialogAlert("Faça o fechamento da conta primeiramente!", region, iptProduto.getScene().getWindow());
                } else
                    receberConta();
            }
        } else if (event.isControlDown() && event.getCode() == KeyCode.F12) {
            if (!btnCaixa.isDisable()) abrirMenuCaixa();
        } else if (event.getCode() == KeyCode.ESCAPE) {
            System.out.println("esc");
        }
    }

    private void fechaContaAoAcionar(ActionEvent event) {
        fechaContaReabrirConta();
    }

    /**
     * A leading plus or minus is stripped from the product field so that a quantity sign never
     * stays in it.
     */
    private void filtrarSinaisQuantidade(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        if (newValue.startsWith("+")) {
            iptProduto.setText(iptProduto.getText().replace("+", ""));
        }
        if (newValue.startsWith("-")) {
            iptProduto.setText(iptProduto.getText().replace("-", ""));
        }
    }

    /**
     * Items still in Pedido can be increased, decreased or cancelled; Registrado items can only be
     * decreased; any other state or no selection disables all three buttons.
     */
    private void atualizarBotoesSelecao(ObservableValue observable, TableView.TableViewSelectionModel oldValue, TableView.TableViewSelectionModel newValue) {
        if (newValue.getSelectedItem() != null) {
            if (((Pedido_item) newValue.getSelectedItem()).getSituacao().equals("Pedido")) {
                btnMenos.setDisable(false);
                btnMais.setDisable(false);
                btnCancelar.setDisable(false);
            } else if (((Pedido_item) newValue.getSelectedItem()).getSituacao().equals("Registrado")) {
                btnMenos.setDisable(false);
                btnMais.setDisable(true);
                btnCancelar.setDisable(true);
            } else {
                btnMenos.setDisable(true);
                btnMais.setDisable(true);
                btnCancelar.setDisable(true);
            }
        } else {
            btnMenos.setDisable(true);
            btnMais.setDisable(true);
            btnCancelar.setDisable(true);
        }
    }

    private void aoTrocarPedidoItemSelecionado(ObservableValue<? extends Pedido_item> observable, Pedido_item oldValue, Pedido_item newValue) {
        selecionarTabela(1);
    }

    private static TableCell criarCelulaTotal(TableColumn column) {
        return new ColunaTotal();
    }

    private static TableCell criarCelulaProduto(TableColumn column) {
        return new ColunaProduto();
    }

    private void aoAlterarItemPedido(ObservableValue<? extends Pedido_item> observable, Pedido_item oldValue, Pedido_item newValue) {
        selecionarTabela(1);
    }
}
