package com.obdanix.controller;

import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.animations.FadeInUpTransition;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.TipoTerminal;
import com.obdanix.service.UsuarioService;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

public class HomeController implements Initializable {

    @FXML
    public TableView<Pedido_item> idTableProduto;
    @FXML
    public TextField iptProduto;
    @FXML
    public Region region;
    @FXML
    public Button btnMais;
    @FXML
    public Button btnMenos;

    @FXML
    public Button btnMesa;

    @FXML
    public Button btnPesagem;
    @FXML
    public Button btnRegistrar;

    @FXML
    public Button btnCancelar;

    @FXML
    public Label lblNumeroPessoas;

    @FXML
    public Label lblCaixaBtn;

    public void cancelaPedido() {
        // Any order with a num_pedido is rejected before anything else, so the later check, which
        // also requires num_pedido, can never be reached.
        if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
            MetreMessage.dialogAlert("Esta conta não pode sofrer transferências.\n"
                    + "Esta conta foi localizada.", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }

        // This check is reached only when num_pedido is null, so its condition is always false.
        if ((SessaoController.tipoSistema.equals("Homologação")) && (SessaoController.pedidoCorrente.getNum_pedido() != null)) {
            MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }

        // Only items still in the "Pedido" state can be removed; items in any other state are left
        // alone, which keeps registered lines from being discarded here.
        if ((idTableProduto.getSelectionModel().getSelectedItem() != null) && (idTableProduto.getSelectionModel().getSelectedItem().getSituacao().equals("Pedido"))) {
            itensData.remove(idTableProduto.getSelectionModel().getSelectedIndex());
            removeLabels();
            idTableProduto.setItems(itensData);
            idTableProduto.getSelectionModel().clearSelection();
            btnCancelar.setDisable(true);
            btnMenos.setDisable(true);
            btnMais.setDisable(true);
            // After a removal the selection moves to the last row, and the action buttons stay
            // disabled until a new selection enables them again.
            idTableProduto.getSelectionModel().selectLast();
        }

        // When the table is empty, registering is also disabled, because there is nothing left to
        // send.
        if (idTableProduto.getItems().size() == 0) {
            btnCancelar.setDisable(true);
            btnMenos.setDisable(true);
            btnMais.setDisable(true);
            btnRegistrar.setDisable(true);
        }

    }

    private void sairSistema(MouseEvent event) {
        System.exit(0);
    }

    @FXML
    private void enviarRecado(ActionEvent event) {
        darRecado();
    }

    public ObservableList<Pedido_item> itensData = FXCollections.observableArrayList();

    public void darRecado() {
        // The note window reads the selected item and this controller from static fields, so these
        // must be set before it opens; the item may be null if nothing is selected.
        RecadoFXMLController.itemDoRecado = idTableProduto.getSelectionModel().getSelectedItem();
        RecadoFXMLController.homeController = this;
        RecadoFXMLController.region = region;
        Modulo.novaJanelaAnchorUNDecorated(this.getClass().getResource("/fxml/RecadoFXML.fxml"), iptProduto.getScene().getWindow(), region, false);

    }

    @FXML
    private void abrirPedidoBalcao(ActionEvent event) {

        // In retail mode the counter screen opens without checking for an open cash register or
        // pending items.
        if (SessaoController.varejo) {
            // The scene accelerators are cleared before switching views so shortcuts from this
            // screen do not keep firing on the counter screen.
            AppControllerController.appControllerController.conteudo.getScene().getAccelerators().clear();
            PedidoBalcaoController.tipo = "balcao";
            PedidoBalcaoController.pedidoCorrente = new Pedido();
            Modulo.toBalcao(AppControllerController.appControllerController.conteudo);

        } else {
            if (existeCaixaAberto()) {
                SessaoController.itensTemporarios = new ArrayList<>();
                // Items in the "Pedido" state have not been registered yet; leaving this screen
                // while any of them exist is blocked so they are not lost.
                SessaoController.itensTemporarios.addAll(itensData.filtered(p -> p.getSituacao().equals("Pedido")));
                if (SessaoController.itensTemporarios.size() > 0) {
                    MetreMessage.dialogAlert("Pedido Pendente. Registre-o ou remova-o para prosseguir!", region, iptProduto.getScene().getWindow());
                } else {
                    AppControllerController.appControllerController.conteudo.getScene().getAccelerators().clear();
                    PedidoBalcaoController.tipo = "balcao";
                    PedidoBalcaoController.pedidoCorrente = new Pedido();
                    Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
                }
            }
        }
    }

    @FXML
    private void buscarProdutos(ActionEvent event) {
        buscaProdutos();
    }

    @FXML
    private void AbrePizza(ActionEvent event) {
        if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
            MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\n"
                    + "Esta conta foi localizada.", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }
        if ((SessaoController.tipoSistema.equals("Homologação")) && (SessaoController.pedidoCorrente.getNum_pedido() != null)) {
            MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }
        // Pending items are copied into the session before navigation so the pizza screen can work
        // with the current unregistered lines.
        SessaoController.itensTemporarios = new ArrayList<>();
        SessaoController.itensTemporarios.addAll(itensData.filtered(p -> p.getSituacao().equals("Pedido")));
        PizzariaController.homeController = this;
        // The table is looked up from the number shown on the table button, so that label must
        // hold a valid table number.
        SessaoController.mesaCorrente = SessaoController.defaultDao.mesaDao.mesaPorNumero(btnMesa.getText());
        Modulo.toPizzaria(AppControllerController.appControllerController.conteudo);
    }

    public void teste() {
        idTableProduto.refresh();
    }

    @FXML
    private void goCombo(ActionEvent event) {
        if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
            MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\n"
                    + "Esta conta foi localizada.", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }
        if ((SessaoController.tipoSistema.equals("Homologação")) && (SessaoController.pedidoCorrente.getNum_pedido() != null)) {
            MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }
        SessaoController.itensTemporarios = new ArrayList<>();
        SessaoController.itensTemporarios.addAll(itensData.filtered(p -> p.getSituacao().equals("Pedido")));
        ComboController.homeController = this;
        Modulo.toCombo(AppControllerController.appControllerController.conteudo);
    }

    @FXML
    private void toDelivery(ActionEvent event) throws IOException {
        SessaoController.itensTemporarios = new ArrayList<>();
        SessaoController.itensTemporarios.addAll(itensData.filtered(p -> p.getSituacao().equals("Pedido")));
        if (SessaoController.itensTemporarios.size() > 0) {
            MetreMessage.dialogAlert("Pedido Pendente. Registre-o ou remova-o para prosseguir!", region, iptProduto.getScene().getWindow());
            return;
        }
        // A cashier terminal goes straight to delivery; other terminals need a waiter, and if none
        // is selected the waiter screen opens with a flag to continue to delivery afterwards.
        if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.getDescicao())) {
            PedidoBalcaoController.tipo = "delivery";
            Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
        } else {
            if (SessaoController.garconCorrente == null) {
                SessaoController.goToDelivery = true;
                Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
                // The listener is removed after leaving for the waiter screen so this screen no
                // longer reacts to input.
                removerListener();
            } else {
                PedidoBalcaoController.tipo = "delivery";
                Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
            }
        }

    }

    @FXML
    private void toPesagem(ActionEvent event) {
        if (obrigaRegistrarPedido()) {
            if (SessaoController.garconCorrente != null) {
                Modulo.toPesagem(AppControllerController.appControllerController.conteudo);
            } else {
                MetreMessage.dialogAlert("Não foi Selecionado um garçom, para fazer a pesagem de produtos!", region, btnPesagem.getScene().getWindow());
                // The flag tells the waiter screen to continue to weighing once a waiter has been
                // chosen.
                SessaoController.goToPesagem = true;
                Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
            }
        }
    }

    @FXML
    private void toFuncoes(ActionEvent event) throws IOException {
        if (obrigaRegistrarPedido()) {
            // This assumes a waiter is selected, since garconCorrente is read without a null
            // check.
            String perfilCorrente = UsuarioService.perfilUsuario(SessaoController.garconCorrente.getId_perfil());
            // The access row is found through the profile of the current waiter.
            Acesso acesso = SessaoController.defaultDao.acessoService.getByIDCustomQuery("select * from acesso where id_acesso = (select id_acesso from perfil where id_perfil = " + SessaoController.garconCorrente.getId_perfil() + ")", new Acesso());
            // Administrators, managers and profiles allowed to use other functions get in
            // directly; everyone else must pass a password check for their profile.
            if (perfilCorrente.equalsIgnoreCase("Administrador") || perfilCorrente.equalsIgnoreCase("Gerente") || acesso.getAcessar_outras_funcoes()) {
                Modulo.toFuncoes(AppControllerController.appControllerController.conteudo);
            } else if (validaSenhaByPefilUsuario(perfilCorrente)) {
                Modulo.toFuncoes(AppControllerController.appControllerController.conteudo);
            }

        }
    }

    @FXML
    private void trocarUsuario(ActionEvent event) {
        try {

            // The cash register held in the session is cleared only after the user confirms and
            // the login window has been started.
            if (Mensagem.mensagemConfirm("Deseja realmente trocar de usuário?")) {
                AppControllerController.splashController.startLogin(new Stage());
                Modulo.fecharJanela(btnMesa.getScene().getWindow());
                SessaoController.caixaCorrente = null;
                removerListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buscaProdutos() {
        if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
            MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\n"
                    + "Esta conta foi localizada.", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }
        if ((SessaoController.tipoSistema.equals("Homologação")) && (SessaoController.pedidoCorrente.getNum_pedido() != null)) {
            MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }
        ConsultaProdutoController.homeController = this;
        Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/ConsultaProdutoFXML.fxml"), iptProduto.getScene().getWindow());
        // init runs after the window opens because the controller it uses is set while the window
        // loads.
        AppControllerController.consultaProdutoController.init();
    }

    private void buscaProdutos(String descricao) {
        ConsultaProdutoController.homeController = this;
        Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/ConsultaProdutoFXML.fxml"), iptProduto.getScene().getWindow());
        AppControllerController.consultaProdutoController.init();
        // The search text is filled in and the filter is applied right away, so the window opens
        // already showing matching products.
        AppControllerController.consultaProdutoController.iptPesquisa.setText(descricao);
        AppControllerController.consultaProdutoController.updateFilteredData();
    }

    /**
     * Returns true only when a register with an id is open; otherwise it redirects to the register
     * screen and returns false, including when that redirect throws.
     */
    private boolean existeCaixaAberto() {
        if (SessaoController.caixaCorrente == null || SessaoController.caixaCorrente.getId_caixa() == null) {
            try {
                MetreMessage.dialogAlert("Você não tem caixa aberto. Faça a abertura primeiramente!", region, iptProduto.getScene().getWindow());
                Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
                removerListener();
                lblCaixaBtn.setText("Abrir Caixa!");
            } catch (Exception e) {
                LogUtils.error(e);
            }
        } else {
            // While a register is open, its button shows the current user's name.
            lblCaixaBtn.setText(SessaoController.usuarioCorrente.getNome());
            return true;
        }
        return false;
    }

    /**
     * "diminuir" subtracts qnt from the people count; any other value adds it.
     */
    private void informarPessoas(String tipo, Integer qnt) {
        if (SessaoController.mesaCorrente != null) {
            Integer numPessoa = qnt;
            if ("diminuir".equals(tipo)) {
                numPessoa = -qnt;
            }
            SessaoController.pedidoCorrente.setNumero_pessoas(SessaoController.pedidoCorrente.getNumero_pessoas() + numPessoa);

            // When the order has a cover charge, that charge is recalculated as the price per
            // person times the new count, for example 3 people at 10.00 gives 30.00.
            if (SessaoController.pedidoCorrente.getId_couvert() != null) {
                SessaoController.pedidoCorrente.setCouvert(SessaoController.pedidoCorrente.getValor_couvert_pessoa().multiply(new BigDecimal(SessaoController.pedidoCorrente.getNumero_pessoas())));
            }

            // The order is saved before its totals are recalculated, and the table total is
            // updated from the recalculated order total before the table is saved.
            SessaoController.defaultDao.pedidoService.mergenoreturn(SessaoController.pedidoCorrente);
            SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(SessaoController.mesaCorrente, SessaoController.pedidoCorrente);
            SessaoController.mesaCorrente.setValor_total(SessaoController.pedidoCorrente.getTotal_pedido());
            SessaoController.defaultDao.mesaService.mergenoreturn(SessaoController.mesaCorrente);
            // The screen is reloaded so the people label and totals show the saved values.
            init("");
            new FadeInUpTransition(lblNumeroPessoas).play();
        }
    }

    @FXML
    private void addPessoa(ActionEvent event) {
        if (obrigaRegistrarPedido()) {
            if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
                MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\n"
                        + "Esta conta foi localizada.", region, iptProduto.getScene().getWindow());
                return;
            }
            informarPessoas("add", 1);
        }
    }

    @FXML
    private void subrtrairPessoa(ActionEvent event) {
        if (obrigaRegistrarPedido()) {
            if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
                MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\n"
                        + "Esta conta foi localizada.", region, iptProduto.getScene().getWindow());
                return;
            }
            // The count never goes below 1; at 1 the user is alerted instead of the value being
            // decreased.
            if (SessaoController.pedidoCorrente.getNumero_pessoas() > 1) {
                informarPessoas("diminuir", 1);
            } else {
                MetreMessage.dialogAlert("O mínimo é 1 pessoa!", region, iptProduto.getScene().getWindow());
            }
        }
    }

    private void imprimePesoBalanca(Pedido_item item) {
        if (!SessaoController.defaultDao.produtoDao.isBalancaDirect(item.getId_produto())) {
            return;
        }
        try {
            // Printer type "1" gets a plain-text ticket sent directly to the printer; any other
            // type is printed through a report template with named parameters.
            if (SessaoController.impressoraPadrao.getTipo().equals("1")) {

                StringBuilder sb = new StringBuilder();
                sb.append("==========================================");
                sb.append(SessaoController.empresaLogada.getNome_fantasia()).append("\n");
                sb.append("Comanda: ").append(SessaoController.mesaCorrente.getNumero_mesa()).append("\n");
                sb.append("------------------------------------------");
                sb.append("Produto                     Kg    Preco   Total").append("\n");
                sb.append("------------------------------------------");
                sb.append(Util.completaComEspacos(item.getProduto(), 25, 'D'));
                sb.append(Util.completaComEspacos(item.getQuantidade().toString(), 7, 'E'));
                sb.append(Util.completaComEspacos(Util.formataNumero(item.getPreco()), 8, 'E'));
                sb.append(Util.completaComEspacos(Util.formataNumero(item.getTotal()), 8, 'E')).append("\n");
                sb.append("==========================================");
                sb.append(Util.completaComEspacos(Util.getDataHora(new Date()), 34, 'E'));
                // The eight trailing line feeds push the printed text past the cutter before the
                // paper is cut.
                for (int i = 0; i < 8; i++) {
                    sb.append("\n");
                }
                // Accents are stripped before the text is sent to the printer.
                RelatorioUtil.printDestination(OUtils.removeAcentos(sb.toString()), SessaoController.impressoraPadrao.getImpressora());
                RelatorioUtil.cortarPapel(SessaoController.impressoraPadrao.getImpressora());

            } else {
                Map parametros = new HashMap();
                parametros.put("nomeEmpresa", SessaoController.empresaLogada.getNome_fantasia());
                parametros.put("numeroComanda", SessaoController.mesaCorrente.getNumero_mesa());
                // The tare comes from the product row; the gross weight printed is the item
                // quantity plus this tare, and the item quantity is reported as the net weight.
                BigDecimal tara = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal("select tara_balanca from produto where id_produto = " + item.getId_produto());
                parametros.put("produto", item.getProduto());
                parametros.put("bruto", item.getQuantidade().add(tara));
                parametros.put("tara", tara);
                parametros.put("liquido", item.getQuantidade());
                parametros.put("preco", item.getPreco());
                parametros.put("total", item.getTotal());
                parametros.put("total", item.getTotal());
                parametros.put("idPedido", item.getId_pedido().toString());
                parametros.put("idPedidoItem", item.getId_pedido_item().toString());
                parametros.put("dtRegistro", item.getDt_pedido());
                parametros.put("imprimeDetalhado", SessaoController.parametroEmpresaLogado.getImprime_peso_detalhado());
                RelatorioUtil.imprimirDestino(parametros, SessaoController.impressoraPadrao.getImpressora(), Impressoes.IMPRESSAO_BALANCA.getPath());
            }
        } catch (Exception e) {
            Mensagem.mensagemErro("Erro ao imprimir a pesagem da balança!");
            LogUtils.error(e);
        }

    }

    @FXML
    private void enviarRecadoDirecionado(ActionEvent event) {
        Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/RecadoDirecionadoFXML.fxml"), iptProduto.getScene().getWindow());
    }

    @FXML
    private void informarPessoas(ActionEvent event) {
        if (obrigaRegistrarPedido()) {
        }
    }

    private BigDecimal trataSeProdutoBalanca(Produto pp, BigDecimal peso) {
        // Only a scale-linked product whose typed weight exceeds 100 is reinterpreted; values of
        // 100 or less, or products without a scale, are returned unchanged.
        if (pp.getBalanca_pesagem() != null && (peso.doubleValue() > 100)) {
            // The inner test "> 1" is always true here because the outer test already requires
            // more than 100, so in practice only the whole-number check decides this branch.
            if (peso.doubleValue() > 1 && OUtils.isInteiro(peso)) {
                Integer decimais = SessaoController.parametroEmpresaLogado.getQuantidade_casas_decimais_balanca();
                if (decimais != null) {
                    // A whole number is read as an integer reading from the scale, with the
                    // configured number of implied decimals; for example 1250 with 2 decimals
                    // becomes 12.50.
                    if (decimais == 2) {
                        peso = peso.divide(new BigDecimal(100), decimais, RoundingMode.HALF_UP);
                    }
                    // With 3 decimals the same reading is divided by 1000, so 1250 becomes 1.250;
                    // any other decimal setting leaves the value as typed.
                    if (decimais == 3) {
                        peso = peso.divide(new BigDecimal(1000), decimais, RoundingMode.HALF_UP);
                    }
                }
            } else {
                // A non-integer value above 100 only raises this alert and is still returned
                // unchanged, so the caller receives the oversized weight.
                MetreMessage.dialogAlert("Informe um Peso inferior a 100Kg!", region, iptProduto.getScene().getWindow());
            }
        }
        return peso;
    }

    @FXML
    private void juntarContas(ActionEvent event) {

        if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
            MetreMessage.dialogAlert("Esta conta não pode ser agrupada!", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }
        if ((SessaoController.tipoSistema.equals("Homologação")) && (SessaoController.pedidoCorrente.getNum_pedido() != null)) {
            MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }

        //fazendo inialização das Tolists, para não carregar null;
        SessaoController.itensTemporarios = new ArrayList<>();

        // Grouping accounts stops here while pending items exist; itensTemporarios is reset first
        // so that check never reads a stale list.
        if (validaPedidoPendente()) {
            return;
        }
        // Clearing the closing controller tells the grouping window it was opened from this
        // screen.
        AgruparContasController.fechamentoContaController = null;
        AgruparContasController.homeController = this;
        Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/AgruparContasFXML.fxml"), iptProduto.getScene().getWindow());

    }

}
