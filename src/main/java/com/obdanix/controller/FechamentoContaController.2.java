package com.obdanix.controller;
import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.controller.external.CaixaCouvertController;
import com.obdanix.controller.external.CaixaTaxaEntregaController;
import com.obdanix.controller.external.CaixaTaxaServicoController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;
import java.util.stream.Collectors;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

public class FechamentoContaController implements Initializable {

    public Pedido pedido;
    public ObservableList<Pedido_item> itens = FXCollections.observableArrayList();
    Pedido_item pi = new Pedido_item();
    /**
     * Static, so the counter controller is shared by every instance; it must be set before the
     * counter checks in validarPedidoRecebido run.
     */
    public static PedidoBalcaoController balcaoController;
    public Window window;

    @FXML
    private AnchorPane conteudo;
    @FXML
    private GridPane idGridMeiosPagamentos;
    @FXML
    private Button btnAtendente;
    @FXML
    private Button btnTaxaEntrega;
    @FXML
    public Region region;
    @FXML
    private AnchorPane contentCentral;
    public JFXButton btnCard;
    @FXML
    private void cancelarConta(ActionEvent event) {
        // Reloads the order by id so the check below sees its stored state rather than the copy
        // held by this screen.
        Pedido pedidoVerificado = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), pedido);

        // In the "Homologação" system an order that already has a number has been located
        // elsewhere and must be closed from that side.
        if (pedidoVerificado.getNum_pedido() != null && SessaoController.tipoSistema.equals("Homologação")) {
            MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, window);
            return;
        }
        if (validarPedidoRecebido(pedido)) {
            return;
        }
        if (validarPedidoLocalizado()) {
            return;
        }
        // When the current access lacks the right to cancel an account, an administrator password
        // is required before going on.
        if (!SessaoController.acessoCorrente.getCancelar_conta()) {
            String senha = MetreMessage.dialogPassword("Informe a senha com permissão", region, true);
            // A null password means the dialog was dismissed; nothing is shown.
            if (senha == null) {
                return;
            }
            try {
                // Looks up the typed password among the admin users, ignoring case; if none
                // matches, get(0) throws IndexOutOfBoundsException, which the handler below turns
                // into the "no administrative user" alert.
                Usuario uu = SessaoController.usuariosAdministradores.stream().filter(u -> u.getSenha().equalsIgnoreCase(senha)).collect(Collectors.toList()).get(0);
                Perfil p = SessaoController.defaultDao.perfilService.getByID(uu.getId_perfil(), new Perfil());
                Acesso aa = SessaoController.defaultDao.acessoService.getByID(p.getId_acesso(), new Acesso());

                if (!aa.getCancelar_conta()) {
                    if (!aa.getCancelar_conta()) {
                        Mensagem.mensagemAlerta("Este usuário não possui permissão para cancelar contas!");
                        return;
                    }
                    Mensagem.mensagemAlerta("Senha inválida!");
                    return;
                }
                if (validaMotivo()) {
                    return;
                }

            } catch (IndexOutOfBoundsException io) {
                Mensagem.mensagemAlerta("A senha digitada não está associada a nenhum usuário com permissões administrativas!");
                return;

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            if (!validaMotivo()) {
                return;
            }
        }
    }

    @FXML
    private void TaxaDeServico(ActionEvent event) throws IOException {
        if (validarDescontoAcrescimoTaxa()) {
            MetreMessage.dialogAlert("Altere no homologação!", region, window);
            return;
        }
        if (validarPedidoRecebido()) {
            return;
        }

        if (validarPedidoRecebido(pedido)) {
            return;
        }
        if (validarPedidoLocalizado()) {
            return;
        }
        if (SessaoController.parametroEmpresaLogado.getRequer_senha_remover_taxa_couvert()) {
            String pass = MetreMessage.dialogPassword("Informe a senha!", region);
            if (pass == null) {
                return;
            }
            // The password is encrypted and compared with the stored admin password list; only a
            // match opens the service tax removal window.
            if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(pass)) >= 0) {
                toRemocaoTaxaServico();
            } else if (!pass.isEmpty() && pass != null) {
                MetreMessage.dialogAlert("A senha informada não confere!", region, window);
            }
        } else {
            toRemocaoTaxaServico();
        }
    }

    public void toRemocaoTaxaServico() {
        if (validarPedidoRecebido()) {
            return;
        }
        // The tax window gets this controller and the order through static fields, so these must
        // be set before the window is opened.
        CaixaTaxaServicoController.fechamentoContaController = this;
        CaixaTaxaServicoController.pedido = this.pedido;
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CaixaTaxaServicoFXML.fxml"), window, region);
    }

    public void toRemocaoTaxaEntrega() {
        if (validarPedidoRecebido()) {
            return;
        }

        CaixaTaxaEntregaController.fechamentoContaController = this;
        CaixaTaxaEntregaController.pedido = this.pedido;
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CaixaTaxaEntregaFXML.fxml"), btnTaxaEntrega.getScene().getWindow(), region);
    }

    @FXML
    private void Couvert(ActionEvent event) throws IOException {
        if (validarPedidoRecebido()) {
            return;
        }

        if (validarPedidoRecebido(pedido)) {
            return;
        }
        if (SessaoController.parametroEmpresaLogado.getRequer_senha_remover_taxa_couvert()) {
            String pass = MetreMessage.dialogPassword("Informe a senha!", region);
            if (pass == null) {
                return;
            }
            // Same password rule as the service tax: only an encrypted match with an admin
            // password opens the couvert window.
            if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(pass)) >= 0) {
                CaixaCouvertController.contaController = this;
                Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CaixaCouvertFXML.fxml"), window, region);
            } else if (!pass.isEmpty() && pass != null) {
                MetreMessage.dialogAlert("A senha informada não confere!", region, window);
            }
        } else {
            CaixaCouvertController.contaController = this;
            Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CaixaCouvertFXML.fxml"), window, region);
        }
    }

    @FXML
    private void taxaDeEntrega(ActionEvent event) {
        // The delivery fee can be changed on counter ("B") orders only when the company parameter
        // allows it, and always on delivery ("D") orders; other order types do nothing.
        if (SessaoController.parametroEmpresaLogado.getPermite_alterar_taxaentrega_balcao() && SessaoController.pedidoCorrente.getTipo_pedido().equals("B")) {
            toRemocaoTaxaEntrega();
        } else if (SessaoController.pedidoCorrente.getTipo_pedido().equals("D")) {
            toRemocaoTaxaEntrega();
        }
    }

    @FXML
    public void receberPorItens(ActionEvent event) {
        if (validarPedidoRecebido()) {
            return;
        }

        if (validarPedidoRecebido(pedido)) {
            return;
        }
        if (validarPedidoLocalizado()) {
            return;
        }

        Bounds bounds = contentCentral.getBoundsInLocal();
        Bounds screenBounds = contentCentral.localToScreen(bounds);
        // these coordinates are relative to the screen.
        int x = (int) screenBounds.getMinX();
        int y = (int) screenBounds.getMinY();
        int w = (int) contentCentral.getWidth();
        int h = (int) contentCentral.getHeight();
        // The item receiving window reaches this controller through static fields on both
        // controllers, so they are set before it opens.
        RecebimentoItemController.fechamentoContaController = this;
        SessaoController.fechamentoContaController = this;
        Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/RecebimentoItemFXML.fxml"), btnAtendente.getScene().getWindow(), region);
    }

    @FXML
    private void informarDadosCliente(ActionEvent event) {
        if (validarPedidoRecebido(pedido)) {
            return;
        }
        if (validarPedidoLocalizado()) {
            return;
        }
        // The client data window takes its parent region from a static field, set here before
        // opening.
        InformarDadosClienteController.region = region;

        Modulo.novaJanelaAnchorUNDecorated(getClass().getResource("/fxml/InformarDadosClienteFXML.fxml"), window, region, false);
    }

    @FXML
    private void Cancelar(ActionEvent event) throws IOException {
        if (validarPedidoRecebido()) {
            return;
        }

        if (validarPedidoRecebido(pedido)) {
            return;
        }
        cancelar();
    }

    /**
     * Returns true when the caller must stop. The check is skipped entirely when the company does
     * not use secure counter data, and applies only to counter ("B") orders.
     */
    private Boolean validarPedidoRecebido() {
        Boolean parar = false;
        if (!SessaoController.empresaLogada.getDados_seguros_balcao()) {
            return false;
        }
        if (pedido.getTipo_pedido().equals("B")) {
            Pedido pedidoVerificado = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), pedido);
            // A counter order already finalized elsewhere clears the current table and order,
            // empties the counter view, starts a new counter order and goes back to the counter
            // screen.
            if (pedidoVerificado.getSitucao().equals("Finalizado")) {
                SessaoController.mesaCorrente = null;
                SessaoController.pedidoCorrente = null;
                balcaoController.balcaoView.itensPedido.clear();
                balcaoController.tblPedido.setItems(FXCollections.observableArrayList());
                balcaoController.novo("balcao");
                Modulo.toBalcao(conteudo);
                parar = true;
            } else if (pedidoVerificado.getNum_pedido() != null && SessaoController.tipoSistema.equals("Homologação")) {
                MetreMessage.dialogAlert("Esta conta já foi localizada!\nFinalize-a na outra ponta", region, window);
                parar = true;
            } else if (pedidoVerificado.getNum_pedido() != null && SessaoController.tipoSistema.equals("Homologação")) {
                MetreMessage.dialogAlert("Para alterar o pedido cancele do lado Produção e altere do lado homologação!", region, window);
                parar = true;
            }
        }
        return parar;
    }

    /**
     * Returns true when the stored order already has a number and the system is "Produção"; the
     * caller then asks for the change to be made on the "Homologação" side.
     */
    public Boolean validarDescontoAcrescimoTaxa() {
        Boolean parar = false;
        Pedido pedidoVerificado = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), pedido);
        if (pedidoVerificado.getNum_pedido() != null && SessaoController.tipoSistema.equals("Produção")) {
            return true;
        }
        return parar;
    }

    /**
     * With comTaxa, only products flagged as bearing service tax are summed, which needs one
     * product lookup per item; otherwise all item totals are summed. An empty item list gives
     * zero.
     */
    public BigDecimal TotalDosProdutos(Boolean comTaxa) {
        BigDecimal total = new BigDecimal(BigInteger.ZERO);
        if (comTaxa) {
            List<Pedido_item> lst = itens.stream().filter(p -> SessaoController.defaultDao.produtoDao.isIncideTaxaServico(p.getId_produto())).collect(Collectors.toList());
            for (Pedido_item pi : lst) {
                total = total.add(pi.getTotal());
            }
        } else {
            for (Pedido_item pi : itens) {
                total = total.add(pi.getTotal());
            }
        }
        return total;
    }

    public BigDecimal TaxaServico() {
        BigDecimal total = new BigDecimal(BigInteger.ZERO);
        // Only items marked with service tax count; the sum of their tax values is rounded half-up
        // to two decimals, e.g. 1.005 + 2.10 gives 3.11.
        total = itens.stream().filter(p -> p.getIncide_taxa_servico()).map(m -> m.getTaxa_servico_valor()).reduce(BigDecimal.ZERO, BigDecimal::add);
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    public void carregarFormasRecebimento() {

        int row = 0;
        int coluna = 0;
        int qntidadeColunas = 2;

        JFXButton button = null;
        VBox vBox = null;
        Label lbl = null;
        for (Forma_quitacao f : SessaoController.formas) {
            button = new JFXButton();
            // The button id is the form code, so each button can be found by its form.
            button.setId(f.getForma());
            button.setPrefSize(Double.MAX_VALUE, Double.MAX_VALUE);
            button.setStyle("-fx-background-color: #03A9F4;");
            vBox = new VBox(3, OUtils.classByForma(f.getForma()));
            lbl = new Label(f.getDescricao() + getAtalhoByForma(button, f));
            button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            lbl.setStyle("-fx-text-fill: white;");
            lbl.setAlignment(Pos.CENTER);
            vBox.getChildren().add(lbl);
            vBox.setAlignment(Pos.CENTER);
            button.setGraphic(vBox);
            button.setFocusTraversable(false);
            button.setMaxHeight(Double.MAX_VALUE);
            button.setMaxWidth(Double.MAX_VALUE);
            button.setAlignment(Pos.BOTTOM_CENTER);
            button.setOnAction(event -> _lambda$carregarFormasRecebimento$6(f, event));
            // The "CC" button is kept in btnCard so other code can reach it; if several forms
            // match, the last one wins.
            if (f.getForma().equalsIgnoreCase("CC")) {
                btnCard = button;
            }
            idGridMeiosPagamentos.add(button, coluna, row);
            // The grid is filled row by row; since coluna goes past qntidadeColunas before
            // wrapping, each row holds three buttons (columns 0, 1 and 2), so five payment forms
            // take rows 0 and 1 with two buttons in row 1.
            if (++coluna > qntidadeColunas) {
                coluna = 0;
                row++;
            }
        }
    }
}
