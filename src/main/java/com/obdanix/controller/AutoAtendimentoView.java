/*
 * Builds the self-service ordering screen on the JavaFX controls owned by
 * AutoatendimentoFXMLController: a grid of group buttons, a product grid per group, and a checkout
 * list of the order items. Data comes from the session DAO services, and missing group and product
 * photos are downloaded into local folders before they are shown. Callers start with
 * carregarGrupos; a group click loads that group's products into the shared produtos field, and
 * montarGridProdutos then builds or reuses that group's rows. Product clicks, quantity buttons and
 * remove buttons all change controller.itens and then refresh the total labels.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Grupo_auto_atendimento;
import com.obdanix.ECF.model.Grupo_auto_atendimento_produto;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.animations.FadeInRightTransition;
import com.jfoenix.controls.JFXSnackbar;
import com.jfoenix.controls.JFXSnackbarLayout;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;

public class AutoAtendimentoView {
    /**
     * Owner of every grid, label and the itens list this class reads and changes; the class keeps
     * no order state of its own.
     */
    private AutoatendimentoFXMLController controller;
    private List<Grupo_auto_atendimento> grupos;
    /**
     * Product links of the group most recently loaded by carregarProdutos, which
     * montarGridProdutos reads when it builds a group's rows for the first time.
     */
    private List<Grupo_auto_atendimento_produto> produtos;
    /**
     * Product rows already built for each group, keyed by group description, so a later click on
     * the same group reuses the nodes instead of querying and rebuilding them; two groups with the
     * same description would share one entry.
     */
    private HashMap<String, List<HBox>> gruposProdutos;

    public AutoAtendimentoView(AutoatendimentoFXMLController controller){
        this.controller = controller;
        this.controller.gridProdutos.getChildren().clear();
        this.controller.gridGrupos.getChildren().clear();
        // Binding keeps the item counter equal to the size of controller.itens, so code that adds
        // or removes items never sets this label itself.
        this.controller.lblNumItens.textProperty().bind(Bindings.size(this.controller.itens).asString());
        gruposProdutos = new HashMap<String, List<HBox>>();
    }

    public void carregarGrupos(){
        grupos = new ArrayList<>();
        // The service result replaces the empty list made on the line above.
        grupos = SessaoController.defaultDao.grupoAutoAtendimentoService.list();
        System.out.println("GRUPOS SIZE: "+ grupos.size());
        montarGridGrupos();
    }

    public void  carregarProdutos(Grupo_auto_atendimento grupo){
        produtos = new ArrayList<>();
        // Products are selected by the group's id, and the result replaces produtos; any group
        // whose rows are not yet cached needs this call before montarGridProdutos.
        produtos = SessaoController.defaultDao.grupoAutoAtendimentoProdutoService.customSelect("Select * from grupo_auto_atendimento_produto where id_grupo_auto_atendimento = "+grupo.getId_grupo_auto_atendimento());
        System.out.println("VEIO "+ produtos.size());
    }

    public void montarGridGrupos(){
        // Clearing first lets the method run again without duplicating buttons.
        controller.gridGrupos.getChildren().clear();

        for(Grupo_auto_atendimento grupo:grupos){

            JFXButton button = new JFXButton("");
            setCache(button);
            button.setRipplerFill(Paint.valueOf("#f96167"));
            button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            button.setStyle("-fx-background-color: #ffe461");
            button.setMinSize(200, 110);
            button.setPrefSize(200, 110);
            VBox box = new VBox();
            setCache(box);
            // Runs before the ImageView is made so a photo missing locally can be fetched from the
            // server first; the Image is then loaded from the local file at 75 by 75, keeping its
            // aspect ratio.
            downloadFotoGrupo(grupo);
            ImageView img = new ImageView(new Image("file:"+ControllerUtils.DIR_AUTOATENDIMENTO + grupo.getFoto() , 75, 75, true, true));
            setCache(img);
            Label label = new Label(grupo.getDescricao());
            setCache(label);
            label.setTextFill(Paint.valueOf("#f96167"));
            label.setStyle("-fx-font-weight: bold; -fx-font-size: 15px;");
            box.getChildren().add(img);
            box.getChildren().add(label);
            box.setAlignment(Pos.TOP_CENTER);
            button.setGraphic(box);
            button.setFocusTraversable(false);
            button.setOnAction(event -> {
                // Products are queried only the first time a group is opened; after that
                // montarGridProdutos finds the group's rows in gruposProdutos and ignores
                // produtos.
                if(gruposProdutos.get(grupo.getDescricao()) == null){
                    carregarProdutos(grupo);
                }
                montarGridProdutos(grupo);
            });
            controller.gridGrupos.getChildren().add(button);


        }
    }

    /**
     * Turns on node caching with the SPEED hint for each node built here.
     */
    private void setCache(Node button) {
        button.setCache(true);
        button.setCacheHint(CacheHint.SPEED);
    }

    private void downloadFotoGrupo(
            Grupo_auto_atendimento grupo) {
        // Downloads only when the file is not already in the local folder, so each photo is
        // fetched at most once per folder state; a failed download is printed and the screen still
        // builds.
        if(!new File(ControllerUtils.DIR_AUTOATENDIMENTO + grupo.getFoto()).exists()){
            try {
                // The base path gets nothing after the port when tipoSistema equals "PRODUÇÃO"
                // ignoring case, and "app" otherwise.
                String link = "http://"+ Conexao.ip+":8080/"+ (SessaoController.tipoSistema
                        .equalsIgnoreCase("PRODUÇÃO") ? "" : "app");
                OUtils.downloadFile2(link+"/Chef/Autoatendimento/"+grupo.getFoto(), ControllerUtils.DIR_AUTOATENDIMENTO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void downloadFotoProduto(String foto) {
        if(!new File(ControllerUtils.DIR_PRODUTOS + foto).exists()){

            try {
                System.out.println("FAZENDO DOWNLOAD DO ARQUIVO PELO LINK ");
                String link = "http://"+ Conexao.ip+":8080/"+ (SessaoController.tipoSistema
                        .equalsIgnoreCase("PRODUÇÃO") ? "" : "app");
                System.out.println(link);
                System.out.println("ARQUIVO: "+link+"/Chef/Produtos/"+foto);
                // A photo value that already starts with http is used as the full download source;
                // any other value is treated as a file name under the server's product photo path.
                if(foto.startsWith("http")){
                    OUtils.downloadFile2(foto, ControllerUtils.DIR_PRODUTOS);

                }else{
                    OUtils.downloadFile2(link+"/Chef/Produtos/"+foto, ControllerUtils.DIR_PRODUTOS);

                }
            } catch (Exception e) {
                System.out.println("erro");
                e.printStackTrace();
            }
        }
    }

    public void montarGridProdutos(Grupo_auto_atendimento grupo){
        System.out.println("DESCRICOES: " + grupo.getDescricao());
        System.out.println("SIZE: " + gruposProdutos.size());
        // Rows are built only for a group not yet in the cache; in both cases the cached rows for
        // this description are what the grid shows at the end.
        if(gruposProdutos.get(grupo.getDescricao()) == null){
            controller.gridProdutos.getChildren().clear();

            int size = produtos.size();
            // One-based position of the current product, used to tell when the last product has
            // been placed so the last, possibly partial, row is kept.
            int numSize = 1;
            HBox hbox = new HBox();
            setCache(hbox);
            List<HBox> boxs = new ArrayList<>();

            hbox.setAlignment(Pos.CENTER);
            hbox.setPrefSize(800, 150);
            hbox.setMaxHeight(150);
            hbox.setSpacing(5);
            for(Grupo_auto_atendimento_produto p:produtos){
                // Each link row gets its full Produto loaded by id here, so price, photo and
                // description are available for the button and for the order item.
                p.setProduto(SessaoController.defaultDao.produtoService.getByID(p.getId_produto(), new Produto()));
                // Rows hold four buttons: when the current row is full it is stored and a new one
                // started before adding. With 10 products this gives rows of 4, 4 and 2.
                if(hbox.getChildren().size() == 4){
                    boxs.add(hbox);
                    hbox = new HBox();
                    setCache(hbox);
                    hbox.setAlignment(Pos.CENTER);
                    hbox.setPrefSize(800, 150);
                    hbox.setSpacing(5);
                }

                JFXButton button = new JFXButton("");
                setCache(button);
                HBox.setHgrow(button, Priority.ALWAYS);
                button.setRipplerFill(Paint.valueOf("#f96167"));
                button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                button.setStyle("-fx-background-color:  white");
                // A large preferred size together with HGROW ALWAYS lets buttons share the row
                // width, so a row with fewer than four buttons spreads them wider.
                button.setPrefSize(800, 500);
                VBox box = new VBox();
                setCache(box);
                ImageView img = null;
                // A product without a photo name shows the bundled no-photo image instead of
                // triggering a download.
                if(p.getProduto().getFoto() != null){
                    downloadFotoProduto(p.getProduto().getFoto());
                    img = new ImageView(new Image("file:"+ControllerUtils.DIR_PRODUTOS + p.getProduto().getFoto() , 96, 96, true, true));
                }else{
                    img = new ImageView(new Image(getClass().getResourceAsStream("/imagens/no-photo.png") , 96, 96, true, true));
                }
                setCache(img);
                HBox hboxDesc = new HBox();
                setCache(hboxDesc);

                Label label = new Label(p.getProduto().getDescricao());
                setCache(label);
                label.setTextFill(Paint.valueOf("#f96167"));
                label.setStyle(" -fx-font-size: 18px;");
                hboxDesc.getChildren().add(label);
                hboxDesc.setAlignment(Pos.CENTER);

                HBox hboxPreco = new HBox();
                setCache(hboxPreco);
                Label preco = new Label(OUtils.formataParaMoeda(p.getProduto().getPreco()));
                setCache(preco);
                preco.setTextFill(Paint.valueOf("#828282"));
                preco.setStyle("-fx-font-weight: bold; -fx-font-size: 20px;");
                hboxPreco.getChildren().add(preco);
                hboxPreco.setAlignment(Pos.CENTER);

                box.getChildren().add(img);
                box.getChildren().add(hboxDesc);
                box.getChildren().add(hboxPreco);
                box.setAlignment(Pos.TOP_CENTER);
                button.setGraphic(box);
                button.setFocusTraversable(false);
                // Each click adds a new order item with quantity one, so clicking the same product
                // twice gives two separate items rather than quantity two; the item counter
                // follows through the binding made in the constructor.
                button.setOnAction(event -> {
                    controller.snackbar.fireEvent(new JFXSnackbar.SnackbarEvent(new JFXSnackbarLayout((p.getProduto().getDescricao()+" adicionado!").toUpperCase(), null, null),
                            Duration.millis(1000), null));
                    controller.itens.add(new Pedido_item(p.getProduto(), BigDecimal.ONE, SessaoController.usuarioCorrente));

                    // The running total is the sum of every item's total, shown as currency; an
                    // empty list would show zero through orElse.
                    controller.lblTotl.setText(OUtils.formataParaMoeda(controller.itens.stream().map(m -> m.getTotal()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO)));
                });
                hbox.getChildren().add(button);

                // Stores the row holding the last product; with an empty product list no row is
                // stored and the group maps to an empty list.
                if(produtos.size() == numSize){
                    boxs.add(hbox);
                }
                numSize++;
            }
            // Caches the rows under the group description, so later visits skip the product
            // queries and photo checks above.
            gruposProdutos.put(grupo.getDescricao(), boxs);
        }
        controller.gridProdutos.getChildren().clear();
        // A JavaFX node has only one parent, so putting the cached rows into the grid again moves
        // those same row nodes back in.
        controller.gridProdutos.getChildren().setAll(gruposProdutos.get(grupo.getDescricao()));
        new FadeInRightTransition(controller.gridProdutos, 2).play();
    }

    public void montarGridCheckout(){
        // The list is rebuilt from controller.itens on every call, which is how removals shown in
        // the handlers below take effect.
        controller.boxCheckout.getChildren().clear();
        for(Pedido_item i:controller.itens){


            HBox container = new HBox();
            setCache(container);
            container.setStyle("-fx-border-color: #ccc; -fx-background-color: white; -fx-border-radius: 5px;");
            container.setPrefSize(450, 100);
            container.setMaxHeight(100);

            // The photo is read from the local products folder by name with no download here, so
            // it depends on the file already present, normally fetched when the product grid was
            // built.
            HBox foto = new HBox(new ImageView(
                    new Image("file:" + ControllerUtils.DIR_PRODUTOS + i.getModelProduto().getFoto(), 84, 84, true, true)));
            setCache(foto);
            foto.setMinWidth(97);
            foto.setPrefWidth(97);
            foto.setMaxWidth(97);
            foto.setPadding(new Insets(10));
            foto.setAlignment(Pos.CENTER);

            HBox conteudo = new HBox();
            setCache(conteudo);

            VBox conteudoVertical = new VBox();
            setCache(conteudoVertical);
            conteudoVertical.setPadding(new Insets(20, 0, 0, 0));
            conteudoVertical.setPrefSize(600, 27);

            HBox conteudoTexto = new HBox();
            setCache(conteudoTexto);
            conteudoTexto.setPrefSize(425,27);


            Label descricao = new Label(i.getModelProduto().getDescricao());
            setCache(descricao);
            descricao.setWrapText(true);
            descricao.setPrefSize(400,27);
            descricao.setStyle("-fx-font-weight: bold; -fx-font-size: 18px; ; -fx-text-fill: #6b6b6b");
            descricao.setContentDisplay(ContentDisplay.LEFT);
            descricao.setMinWidth(Control.USE_PREF_SIZE);

            HBox preco = new HBox();
            setCache(preco);
            preco.setAlignment(Pos.CENTER_RIGHT);
            preco.setPrefSize(130,27);

            Label precoLbl = new Label(OUtils.formataParaMoeda(i.getPreco()));
            setCache(precoLbl);
            // The label is bound to a new property that nothing else holds, so it keeps the unit
            // price formatted when the row was built and stays fixed as quantity changes.
            precoLbl.textProperty().bind(Bindings.convert(new SimpleStringProperty(OUtils.formataParaMoeda(i.getPreco()))));
            precoLbl.setPrefSize(130,27);
            precoLbl.setContentDisplay(ContentDisplay.RIGHT);
            precoLbl.setStyle("-fx-font-weight: bold; -fx-font-size: 18px; -fx-text-fill:#6b6b6b");
            preco.getChildren().add(precoLbl);

            conteudoTexto.getChildren().add(descricao);
            conteudoTexto.getChildren().add(preco);
            conteudoVertical.getChildren().add(conteudoTexto);

            HBox conteudoBotoes = new HBox();
            setCache(conteudoBotoes);
            conteudoBotoes.setPrefSize(337,42);


            JFXButton menos = new JFXButton("-");
            setCache(menos);
            menos.setStyle("-fx-background-color:  #FAD744");
            menos.setRipplerFill(Paint.valueOf("#ef5455"));
            menos.setPrefSize(90,40);
            // The button's "-" text is replaced by a white minus icon shown as graphic only; the
            // "+" and "TRASH" buttons get the same treatment further down.
            getMenosIcon(menos);
            Label quantidade = new Label(i.getQuantidade().toString());
            setCache(quantidade);
            quantidade.setStyle("-fx-font-weight: bold; -fx-font-size: 25px; -fx-text-fill: #6b6b6b");
            quantidade.setPadding(new Insets(5, 30, 0, 30));
            quantidade.setTextAlignment(TextAlignment.CENTER);

            JFXButton mais = new JFXButton("+");
            setCache(mais);
            mais.setRipplerFill(Paint.valueOf("#FFF"));
            mais.setPrefSize(90,40);
            mais.setStyle("-fx-background-color:  #2E86AB");

            // Adds one unit and recomputes the item total as unit price times quantity, e.g. price
            // 12.50 and quantity 2 becomes 3 with total 37.50; only this row's quantity label
            // changes, and the order totals are recalculated.
            mais.setOnAction(event -> {
                i.setQuantidade(i.getQuantidade().add(BigDecimal.ONE));
                i.setTotal(i.getPreco().multiply(i.getQuantidade()));
                quantidade.setText(i.getQuantidade().toString());
                calcularTotais();
            });

            menos.setOnAction(event -> {
                // At quantity one or less the minus button becomes a removal that asks for
                // confirmation, so quantity never goes below one through this button.
                if(i.getQuantidade().doubleValue() <= 1){
                    if(MetreMessage.dialogConfirm("Deseja remover este item?",i.getProduto(),controller.region,menos.getScene().getWindow())){
                        controller.itens.remove(i);
                        // After a removal the whole list is rebuilt, because every row's handlers
                        // are tied to their own item.
                        montarGridCheckout();
                        calcularTotais();
                    }
                }else{
                    // Above one, the item loses one unit and its total is recomputed from the unit
                    // price, e.g. quantity 3 at 10.00 becomes 2 with total 20.00.
                    i.setQuantidade(i.getQuantidade().subtract(BigDecimal.ONE));
                    i.setTotal(i.getPreco().multiply(i.getQuantidade()));
                    quantidade.setText(i.getQuantidade().toString());
                    calcularTotais();
                }
            });
            getMaisIcon(mais);

            HBox excluir = new HBox();
            setCache(excluir);
            excluir.setPrefSize(148,42);
            excluir.setAlignment(Pos.CENTER_RIGHT);

            JFXButton Btnexcluir = new JFXButton("TRASH");
            setCache(Btnexcluir);
            Btnexcluir.setRipplerFill(Paint.valueOf("#FAD744"));
            Btnexcluir.setStyle("-fx-background-color:  #ef5455");
            getTrashIcon(Btnexcluir);
            Btnexcluir.setPrefSize(90,40);
            Btnexcluir.setOnAction(event -> {
                // The dialog's owner window is taken from the minus button's scene, which is the
                // same row and window as this button.
                if(MetreMessage.dialogConfirm("Deseja remover este item?",i.getProduto(),controller.region,menos.getScene().getWindow())){
                    controller.itens.remove(i);
                    montarGridCheckout();
                    calcularTotais();
                }
            });

            excluir.getChildren().add(Btnexcluir);
            conteudoBotoes.getChildren().addAll(menos,quantidade,mais,excluir);
            conteudoVertical.getChildren().add(conteudoBotoes);
            conteudo.getChildren().addAll(conteudoVertical);



            container.getChildren().add(foto);
            container.getChildren().add(conteudo);
            controller.boxCheckout.getChildren().add(container);


        }

    }



    /**
     * Makes the button graphic-only and gives it a white trash icon of size 25, hiding the
     * button's text.
     */
    void getTrashIcon(JFXButton button) {
        button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        FontAwesomeIconView trash = new FontAwesomeIconView(FontAwesomeIcon.TRASH);
        setCache(trash);
        trash.setFill(Paint.valueOf("fff"));
        trash.setSize("25");
        button.setGraphic(trash);
    }

    /**
     * Same as getTrashIcon, using a minus icon.
     */
    void getMenosIcon(JFXButton button) {
        button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        FontAwesomeIconView trash = new FontAwesomeIconView(FontAwesomeIcon.MINUS);
        setCache(trash);
        trash.setFill(Paint.valueOf("fff"));
        trash.setSize("25");
        button.setGraphic(trash);
    }

    /**
     * Same as getTrashIcon, using a plus icon.
     */
    void getMaisIcon(JFXButton button) {
        button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        FontAwesomeIconView trash = new FontAwesomeIconView(FontAwesomeIcon.PLUS);
        setCache(trash);
        trash.setFill(Paint.valueOf("fff"));
        trash.setSize("25");
        button.setGraphic(trash);
    }

    /**
     * Sums the totals of all items and writes the same currency text to the three total labels;
     * with no items each shows zero through orElse.
     */
    public void calcularTotais(){
        controller.lblTotalPedido.setText(OUtils.formataParaMoeda(controller.itens.stream().map(m -> m.getTotal()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO)));
        controller.lblTotalPedido1.setText(OUtils.formataParaMoeda(controller.itens.stream().map(m -> m.getTotal()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO)));
        controller.lblTotl.setText(OUtils.formataParaMoeda(controller.itens.stream().map(m -> m.getTotal()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO)));

    }
}
