package com.obdanix.controller;
import com.jfoenix.controls.JFXButton;
import com.rallato.rules.RulesUtil;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Grupo_atendimento;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.dao.PedidoDao;
import com.obdanix.paf.util.Balanca;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.service.UsuarioService;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.text.Text;

public class HomeController implements Initializable {

    RulesUtil ru = new RulesUtil();
    public GridPane panel = new GridPane();

    public ObservableList<Pedido_item> itensData = FXCollections.observableArrayList();
    public static AppControllerController appControllerController;
    private boolean spamming = false;

    @FXML
    public TableView<Pedido_item> idTableProduto;

    @FXML
    public TextField iptProduto, iptQntProd;

    @FXML
    public Region region;

    @FXML
    public Button btnMais, btnRecado, btnMenos, btnRegistrar, btnPizzaria, btnCancelar;

    @FXML
    public Text lblDescontoCliente, lblValorCouvert, lblValorTaxa, lblTotalProduto, lblTotal;

    @FXML
    private ScrollPane quadroProdutos;

    public void requerFocusPrincipal() {
        iptProduto.requestFocus();
    }

    @FXML
    private void cancelarPedido(ActionEvent event) {
        cancelaPedido();
    }

    public void carregarGrupos() {

        if (panel == null) {
            panel = new GridPane();
            panel.setFocusTraversable(false);
        }

        // The grid is built only once; while it already has children, later calls change nothing,
        // so new groups appear only after the children are cleared.
        if (panel.getChildren().isEmpty()) {

            int colCorrente = 0;
            int rowCorrente = 0;
            int numColunas = 4;

            panel.getChildren().clear();
            panel.setVgap(2);
            panel.setHgap(2);
            panel.setMinHeight(474);
            panel.setMinWidth(800);

            if (SessaoController.grupoAtendimento == null) {
                // Groups are read from the database only the first time and then kept in the
                // session for every later build.
                SessaoController.grupoAtendimento = SessaoController.defaultDao.grupoDao.listarGrupos();
            }
            panel.setFocusTraversable(false);
            for (Grupo_atendimento g : SessaoController.grupoAtendimento) {

                JFXButton button = new JFXButton(g.getDescricao_grupo());
                button.setPrefSize(btnPizzaria.getPrefWidth(), btnPizzaria.getPrefHeight());
                button.setMinHeight(btnPizzaria.getMinHeight() + 10);
                button.heightProperty().add(btnPizzaria.heightProperty().get());
                // Each button adds its own listener to the scroll pane width, fitting four columns
                // with a 10 pixel margin. For example, a width of 840 gives (int)(840 / 4 - 10) =
                // 200 for the preferred and maximum width.
                quadroProdutos.widthProperty().addListener((observable, oldValue, newValue) -> {
                    int colSize = (int) (newValue.doubleValue() / numColunas - 10);
                    button.setPrefWidth(colSize);
                    button.setMaxWidth(colSize);
                });
                // The style class is "c" followed by the group class, so the stylesheet needs a
                // matching selector for each class value.
                button.getStyleClass().add("c" + g.getClasse());
                button.setStyle("-fx-font-weight: bold; -fx-font-size:15px; -fx-background-color: white; -fx-text-fill: #03a9f4;");
                button.setAlignment(Pos.BOTTOM_CENTER);
                button.setFocusTraversable(false);
                button.setOnAction((ActionEvent event) -> {
                    PesquisaController ap;
                    try {
                        ap = (PesquisaController) Modulo.toPesquisaProduto(AppControllerController.appControllerController.conteudo, g.getDescricao_grupo());
                        // Outside "modulo mesa" the search condition comes from the module
                        // parameters with the square brackets removed. An empty result leaves the
                        // condition field as it was. In "modulo mesa" the group description is
                        // used instead.
                        if (!Setup.modulo.equals("modulo mesa")) {
                            String camposJson = ap.verParametrosModulo().replaceAll("\\[", "").replaceAll("\\]", "");

                            if (!camposJson.equals("")) {
                                ap.iptCondicao.setText(camposJson);
                            }
                        } else {
                            ap.iptCondicao.setText(g.getDescricao_grupo());
                        }

                    } catch (IOException ex) {
                        Logger.getLogger(HomeController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                });

                panel.add(button, colCorrente, rowCorrente);
                // Buttons fill rows left to right and wrap after four columns. For example, six
                // groups give four buttons in row 0 and two in row 1.
                if (++colCorrente >= numColunas) {
                    colCorrente = 0;
                    rowCorrente++;
                }
            }
            // Only constraints already in the lists receive the 25% width and 20% height. Adding
            // children to a GridPane does not create constraints.
            panel.getColumnConstraints().stream().map((cc) -> {
                cc.setPercentWidth(25);
                return cc;
            }).forEach((cc) -> {
                cc.setHgrow(Priority.ALWAYS);
            });
            panel.getRowConstraints().stream().map((rc) -> {
                rc.setPercentHeight(20);
                return rc;
            }).forEach((rc) -> {
                rc.setVgrow(Priority.ALWAYS);
            });
            quadroProdutos.setFocusTraversable(false);
            panel.setStyle("-fx-background-color:transparent");
            panel.setFocusTraversable(false);
            quadroProdutos.focusedProperty().addListener((observable, oldValue, newValue) -> {
            });
            quadroProdutos.setContent(panel);
        }
    }

    public BigDecimal calcularTaxaServico() {
        if (SessaoController.mesaCorrente == null) {
            // With no table selected there is no service fee, so the result is zero.
            return new BigDecimal(BigInteger.ZERO);
        }
        try {
            return calcularTaxaProdutos();
        } catch (NullPointerException e) {
            LogUtils.error(e);
            return new BigDecimal(BigInteger.ZERO);
        }
    }

    @FXML
    private void registrarPedido(ActionEvent event) throws IOException {
        registrarPedidoAtalho();
    }

    /**
     * Only computes while a table is selected, otherwise it returns zero. The total is products +
     * service fee + surcharge + cover - discount - customer discount - promotional discount.
     */
    public BigDecimal calcularTotalPedido() {
        if (SessaoController.mesaCorrente != null) {
            BigDecimal totalProdutos = calcularTotalProdutos();
            Pedido ped = SessaoController.pedidoCorrente;
            // This runs before the promotional discount is read below, because it is expected to
            // fill that value on the order.
            PedidoDao.getDescontoPromocionalByPedido(ped);

            BigDecimal totalDescontoCliente = PedidoDao.calculaDescontoPorCliente();
            // Side effect: the customer discount label is updated every time the total is
            // computed.
            lblDescontoCliente.setText(OUtils.formataParaMoeda(totalDescontoCliente));
            if (SessaoController.couvertCorrente != null && !SessaoController.pedidoCorrente.getCouvert_removido()) {

                // The cover is the unit cover times the number of people, for example 5.00 x 3 =
                // 15.00. It is saved to the order right away, and is skipped when the cover was
                // removed from the order.
                ped.setCouvert(SessaoController.couvertCorrente.getValor().multiply(new BigDecimal(ped.getNumero_pessoas().intValue())));
                SessaoController.defaultDao.pedidoService.merge(ped);
            }
            // Sale type "A" rounds the total half up, any other type truncates. For example,
            // 10.005 becomes 10.01 under "A" and 10.00 otherwise.
            if (SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
                return totalProdutos.add(calcularTaxaServico())
                        .add(ped.getAcrescimo())
                        .add(ped.getCouvert())
                        .subtract(ped.getDesconto())
                        .subtract(totalDescontoCliente)
                        .subtract(ped.getDesconto_promocional())
                        .setScale(2, RoundingMode.HALF_UP);
            } else {
                return totalProdutos.add(calcularTaxaServico())
                        .add(ped.getCouvert())
                        .add(ped.getAcrescimo())
                        .subtract(ped.getDesconto())
                        .subtract(totalDescontoCliente)
                        .subtract(ped.getDesconto_promocional())
                        .setScale(2, RoundingMode.DOWN);
            }
        }
        return BigDecimal.ZERO;
    }

    public BigDecimal calcularTotalProdutos() {
        BigDecimal total = new BigDecimal(BigInteger.ZERO);
        // An empty list gives zero. Item totals are added as they are, with no rescaling.
        if (itensData.size() > 0) {
            total = (BigDecimal) itensData.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        return total;
    }

    public BigDecimal calcularTaxaProdutos() {
        BigDecimal total = new BigDecimal(BigInteger.ZERO);
        if (itensData.size() > 0) {
            // Only items flagged for the service fee count. Their three-decimal fee values are
            // added first and then rounded half up to two decimals.
            total = itensData.stream()
                    .filter(p -> p.getIncide_taxa_servico())
                    .map(m -> m.getTaxa_servico_valor())
                    .reduce(BigDecimal.ZERO, BigDecimal::add)
                    .setScale(2, RoundingMode.HALF_UP);

        }
        return total;
    }

    public void processaPedido(Produto p) {

        // Nothing is added when the stock check fails. Quantity is always one here, except for
        // weighed products.
        if (ru.validaEstoqueProduto(p, BigDecimal.ONE, itensData, iptQntProd.getScene().getWindow(), region)) {
            Pedido_item item = new Pedido_item((Produto) p, BigDecimal.ONE,
                    SessaoController.mesaCorrente, SessaoController.garconCorrente,
                    SessaoController.mesaCorrente.getPedido_corrente());

            item.setIncide_taxa_servico(p.getIncide_taxa_servico());

            // Tables numbered inside the configured range, both ends included, carry no service
            // fee. Both the order rate and the item fee are set to zero. The table number must
            // parse as an integer, otherwise parseInt throws.
            if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) >= SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa().intValue()
                    && Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) <= SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa().intValue()) {
                SessaoController.pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
                item.setIncide_taxa_servico(false);
                item.setTaxa_servico_valor(BigDecimal.ZERO);
            } else if (item.getIncide_taxa_servico() && SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0) {
                // fee = total x rate / 100, kept at three decimals and truncated. For example,
                // 12.35 x 10 / 100 = 1.235.
                item.setTaxa_servico_valor(
                        item.getTotal()
                                .multiply(SessaoController.pedidoCorrente.getTaxa_servico())
                                .divide(new BigDecimal(100), 3, RoundingMode.DOWN)
                );
            } else {
                item.setTaxa_servico_valor(BigDecimal.ZERO);
            }
            item.setDt_pedido(new Date());
            item.setEvento(p.getEvento());
            item.setProduto(p.getDescricao());
            BigDecimal custo = ((p.getCusto_medio() != null && !(p.getCusto_medio().doubleValue() <= 0)) ? p.getCusto_medio() : p.getCusto());
            item.setCusto(p.getCusto());
            // Weighed products take their quantity from the scale and recompute the total with the
            // same rule as the order total: half up for sale type "A", truncate otherwise. For
            // example, 0.456 x 39.90 = 18.1944, which becomes 18.19. The service fee above was
            // already computed from the total before weighing.
            if (p.getBalanca()) {
                Balanca balanca = new Balanca(SessaoController.iniBalancas, p.getBalanca_pesagem());
                balanca.close();
                String peso = "1";

                peso = balanca.getPesoBalcao(p, "B", region);

                item.setBalanca(true);

                item.setQuantidade(new BigDecimal(peso));
                int iArrendondar;
                if (SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
                    iArrendondar = BigDecimal.ROUND_HALF_UP;
                } else {
                    iArrendondar = BigDecimal.ROUND_DOWN;
                }
                item.setTotal(item.getQuantidade().multiply(item.getPreco()).setScale(2, iArrendondar));

            }

            // Items already "Registrado" are dropped from the on-screen list before the new item
            // is added, so the list holds only items not yet registered.
            itensData.removeAll(itensData.filtered(pe -> pe.getSituacao().equals("Registrado")).stream().collect(Collectors.toList()));
            itensData.add(item);

            removeLabels();
            // The table is scrolled to the new item and its last row is selected.
            idTableProduto.scrollTo(item);
            idTableProduto.setItems(itensData);
            idTableProduto.getSelectionModel().selectLast();
            btnRecado.setDisable(true);
            btnMenos.setDisable(false);
            btnMais.setDisable(false);
            btnCancelar.setDisable(false);
            btnRegistrar.setDisable(itensData.size() > 0 ? false : true);

        }
    }

    public void agruparProdutos() {
        try {
            Pedido_item pros = new Pedido_item();
            // The list is rebuilt from the assembled items of the current order.
            List<Pedido_item> itns = pros.ItensMontagensRegistradosCancelados(itensData,
                    SessaoController.pedidoCorrente);

            //Limpo a JtableList
            itensData.clear();
            //Pego da lista de itens montagens apenas os produtos registrados e populo a lista jTableList
            //pois, nesta etapa temos de enviar e imprimir apenas os itens dos produtos da conta
            itensData.addAll(itns.stream().filter((p) -> (p.getSituacao().equals("Registrado") || p.getSituacao().equals("Pedido")) && p.getTotal().doubleValue() > 0).collect(Collectors.toList()));
            // Sorting by item id keeps the order in which the items were created.
            itensData.sort(Comparator.comparingInt(Pedido_item::getId_pedido_item));
            idTableProduto.setItems(itensData);

            itns.clear();

        } catch (Exception e) {
            LogUtils.error(e);
        }

    }

    public void processarTotalList() {
        BigDecimal taxa = BigDecimal.ZERO, totalProdutos = BigDecimal.ZERO;

        if (SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
            totalProdutos = calcularTotalProdutos();
        } else {
            totalProdutos = calcularTotalProdutos().setScale(2, RoundingMode.DOWN);
        }

        if (taxa.doubleValue() > 0) {
            taxa = calcularTaxaProdutos();
        } else {
            taxa = calcularTaxaProdutos().setScale(2, RoundingMode.DOWN);
        }

        lblTotalProduto.setText(OUtils.formataParaMoeda(totalProdutos));
        lblValorTaxa.setText(OUtils.formataParaMoeda(taxa));
        lblTotal.setText(OUtils.formataParaMoeda(calcularTotalPedido()));

        // The cover label shows zero when there is no order, when the cover was removed, or when
        // no cover value is set.
        if (SessaoController.pedidoCorrente != null && !SessaoController.pedidoCorrente.getCouvert_removido()) {
            if (SessaoController.pedidoCorrente.getCouvert() != null) {

                lblValorCouvert.setText(OUtils.formataParaMoeda(SessaoController.pedidoCorrente.getCouvert()));
            } else {
                lblValorCouvert.setText(OUtils.formataParaMoeda(BigDecimal.ZERO));
            }
        } else {
            lblValorCouvert.setText(OUtils.formataParaMoeda(BigDecimal.ZERO));
        }
    }

    @FXML
    private void abreJanelaTransferencias(ActionEvent event) {
        // An order that already has a number was located elsewhere; it cannot be changed, and the
        // screen returns to the table view.
        if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
            MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\nEsta conta foi localizada.", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        } else if (SessaoController.tipoSistema.equals("Homologação") && SessaoController.pedidoCorrente.getNum_pedido() != null) {
            // Localizado em outra ponta e em homologação
            MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }

        // A transfer needs at least one "Registrado" item in the list.
        if (((List<Pedido_item>) itensData.stream().filter((p1) -> (p1.getSituacao().equals("Registrado"))).collect(Collectors.toList())).isEmpty()) {
            MetreMessage.dialogAlert("Você não tem itens nesta conta para transferir!", region,
                    iptProduto.getScene().getWindow());
        } else {
            if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
                // Localizado em outra ponta
                MetreMessage.dialogAlert("Esta conta não pode sofrer transferências.\nEsta conta foi localizada.", region,
                        iptProduto.getScene().getWindow());
                Modulo.toMesa2();
                return;
            }

            String perfilCorrente = UsuarioService.perfilUsuario(SessaoController.garconCorrente.getId_perfil());
            Acesso acesso = SessaoController.defaultDao.acessoService.getByIDCustomQuery("select * from acesso where id_acesso = (select id_acesso from perfil where id_perfil = " + SessaoController.garconCorrente.getId_perfil() + ")", new Acesso());
            // Administrators, managers and profiles whose access allows item transfer go straight
            // to the transfer screen. Anyone else must type the password of an administrative
            // user.
            if (perfilCorrente.equalsIgnoreCase("Administrador") || perfilCorrente.equalsIgnoreCase("Gerente") || acesso.getTransfere_item()) {
                abreTelaTransferencia();
            } else {

                String senha = MetreMessage.dialogPassword("Informe a senha com permissão", region, true);
                if (senha == null) {
                    return;
                } else {
                    try {
                        String senhaCriptografada = CriptoUtils.criptografaSenha(senha);
                        // get(0) throws IndexOutOfBoundsException when no administrator has the
                        // typed password. That case is reported by the handler below.
                        Usuario uu = SessaoController.usuariosAdministradores.stream().filter((u) -> (senhaCriptografada.equals(u.getSenha()))).collect(Collectors.toList()).get(0);
                        Perfil p = SessaoController.defaultDao.perfilService.getByID(uu.getId_perfil(), new Perfil());
                        Acesso aa = SessaoController.defaultDao.acessoService.getByID(p.getId_acesso(), new Acesso());
                        if (aa.getTransfere_item()) {
                            abreTelaTransferencia();
                        } else {
                            Mensagem.mensagemAlerta("Senha inválida ou não possui permissão para transferir itens!\"");
                        }
                    } catch (IndexOutOfBoundsException io) {
                        io.printStackTrace();
                        Mensagem.mensagemAlerta("A senha digitada não está associada a nenhum usuário com permissões administrativas!");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    private void abreTelaTransferencia() {
        // Without a fiscal printer the transfer screen opens directly. With one, it opens only
        // when FiscalUtil reports the printer free. Only items with situation "Pedido" are passed
        // on, through the session.
        if (SessaoController.ecf == null) {
            try {
                SessaoController.itensTemporarios = new ArrayList<>();
                SessaoController.itensTemporarios.addAll(itensData.filtered((p) -> p.getSituacao().equals("Pedido")));
                Modulo.toTransferencia(AppControllerController.appControllerController.conteudo);
            } catch (IOException ex) {
                Logger.getLogger(HomeController.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try {
                if (FiscalUtil.validaECFLivre()) {

                    SessaoController.itensTemporarios = new ArrayList<>();
                    SessaoController.itensTemporarios.addAll(itensData.filtered((p) -> p.getSituacao().equals("Pedido")));
                    Modulo.toTransferencia(AppControllerController.appControllerController.conteudo);

                }
            } catch (IOException ex) {
                Logger.getLogger(HomeController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void carregarProdutoPesquisado(Produto produto) {
        // A product with no id clears the field and puts the focus back, so a new code can be
        // typed.
        if (produto.getId_produto() != null) {
            iptProduto.setText(produto.getReferencia());
            criarPedido(produto);
            iptQntProd.requestFocus();
            // The selection is deferred to the FX thread queue so that it runs after the focus
            // change and is not lost.
            Platform.runLater(() -> {
                iptQntProd.selectAll();
            });
        } else {
            iptProduto.clear();
            iptProduto.requestFocus();
        }
    }

    private void registrarPedidoAtalho() {
        try {

            if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
                MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\nEsta conta foi localizada.", region, iptProduto.getScene().getWindow());
                Modulo.toMesa2();
                return;
            } else if (SessaoController.tipoSistema.equals("Homologação") && SessaoController.pedidoCorrente.getNum_pedido() != null) {
                MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
                Modulo.toMesa2();
                return;
            } else if (SessaoController.defaultDao.pedidoService.CustomQueryString("select situcao from pedido where id_pedido = " + SessaoController.pedidoCorrente.getId_pedido()).equals("Finalizado")) {
                MetreMessage.dialogAlert("Esta conta já foi encerrada!", region, iptProduto.getScene().getWindow());
                Modulo.toMesa2();
                return;
            } else {
                // A true result means a stock problem was reported, and registering stops.
                if (validarEstoqueBalcao()) {
                    return;
                }
                if (SessaoController.parametrosLocais.getRequerSenhaRegistrarPedido()) {
                    String senha = MetreMessage.dialogPassword("Informe a senha!", region);
                    if (senha == null || senha.isEmpty()
                            || !CriptoUtils.criptografaSenha(senha).equals(SessaoController.garconCorrente.getSenha())) {
                        MetreMessage.dialogAlert("A senha informada não confere!", region, iptProduto.getScene().getWindow());
                        return;
                    }

                }
                // This guard stops a second registration, for example from F10 repeats, while one
                // is running. The finally block resets it on every path, including the early
                // returns.
                if (spamming)
                    return;
                spamming = true;
                registrarConta();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            spamming = false;
        }
    }
    private void registraAtalhos() {
        try {
            for (Node n : AppControllerController.appControllerController.conteudo.getChildren()) {
                // The F10 handler is attached only to the nodes present at this moment. Children
                // added later do not get it. F10 registers only when the view is not read-only or
                // the attach button is disabled.
                n.setOnKeyPressed((KeyEvent event) -> {
                    // F10 registra a conta
                    if (event.getCode() == KeyCode.F10 && (!appControllerController.appController.apenasVisualizacao.isVisible() || appControllerController.appController.btnAnexarAmbiente.isDisable())) {

                        registrarPedidoAtalho();

                    }

                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
