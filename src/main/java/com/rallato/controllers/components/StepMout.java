/*
 * Controller for one step of a product assembly card. A step stands either for an assembly group
 * with minimum and maximum option counts or, in quantity mode, for the final quantity-and-notes
 * screen. setValue supplies the group, the step number and the parent CardMount, and loads the
 * group and its options through session caches. initialize then fills the header and listens to
 * SessionControllers.mountSelected, so that clicking a step highlights it and shows its options or
 * the quantity panel. Option rows write Pedido_item entries into selectedItens, whose listener
 * mirrors them to the parent, computes isMax, isFree and currentQuantity, and rewrites the
 * subtitle.
 */
package com.rallato.controllers.components;

import com.google.common.base.Objects;
import com.rallato.controllers.components.v2.SelectItemRadio;
import com.rallato.session.SessionControllers;
import com.obdanix.ECF.model.Grupo;
import com.obdanix.ECF.model.Grupo_montagem_produto;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Produto_montagem;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;

public class StepMout implements Initializable {

    /**
     * True when this step is the quantity screen. In that mode gmp, grupo and numerico are never
     * set.
     */
    public BooleanProperty isQuantity = new SimpleBooleanProperty(false);

    /**
     * Set when the total selected quantity reaches the group maximum; option rows disable
     * themselves on it.
     */
    public BooleanProperty isMax = new SimpleBooleanProperty(false);

    /**
     * Set when the selection meets the group minimum. Option rows turn this into the icon and the
     * parent's next button.
     */
    public BooleanProperty isFree = new SimpleBooleanProperty(false);

    public ObservableList<Pedido_item> selectedItens = FXCollections.observableList(new ArrayList<Pedido_item>());

    public IntegerProperty currentQuantity = new SimpleIntegerProperty(0);

    /**
     * Chosen in carregarMenusInputs: radio rows when the minimum is exactly 1, quantity inputs
     * otherwise.
     */
    public Boolean isRadio = true;

    /**
     * Option row nodes, built on the first activation and re-added to the parent each time the
     * step is shown.
     */
    public List<AnchorPane> radios = new ArrayList<>();

    public List<Object> controllers = new ArrayList<>();

    public Produto produto = null;

    @FXML
    public AnchorPane painel;

    @FXML
    public Text step;

    @FXML
    public Text titulo;

    @FXML
    public Text subtitulo;

    @FXML
    public FontAwesomeIconView iconCheck;

    public Grupo_montagem_produto gmp;

    public Grupo grupo;

    private List<Produto_montagem> itensMontagem;

    public Integer numerico;

    public CardMount controllerParent;

    FXMLLoader loader = new FXMLLoader();

    public Map screenQuantity = new HashMap();

    @Override
    public void initialize(URL url, ResourceBundle rb){

        // Resets state before the listeners are installed. Its deferred block reads numerico,
        // grupo and gmp, which setValue must have set by then.
        initComponent();

        Platform.runLater(()->{

            SessionControllers.mountSelected.addListener(new ChangeListener<Grupo_montagem_produto>() {
                @Override
                public void changed(ObservableValue<? extends Grupo_montagem_produto> observable, Grupo_montagem_produto oldValue, Grupo_montagem_produto newValue) {

                    // A null selection is ignored. A Grupo_montagem_produto with no id is the
                    // marker published by clicking the quantity step.
                    if(newValue == null){
                        return;
                    }

                    // The highlight class is removed first, so other steps lose it and the
                    // quantity step re-adds it only once.
                    if(newValue.getId_grupo_montagem_produto() == null){
                        painel.getStyleClass().remove("secondary");
                        if(isQuantity.get()) {
                            String title = controllerParent.produto.getDescricao(); 
                            painel.getStyleClass().add("secondary");
                            titulo.setText(titulo.getText());
                            controllerParent.group.setText("Quantidade e Observações");
                            controllerParent.groupDescription.setText("Informe a quantidade que deseja!");
                            // The parent's stage is set to 99 while the quantity screen is shown.
                            controllerParent.currentStage.set(99);
                            carregarJanelaQuantidade();
                        }
                    }else {
                        Grupo_montagem_produto ap = newValue;
                        if (!isQuantity.getValue()) {
                            // Only the step whose group id matches the selection becomes active
                            // and highlighted; every other step just drops its highlight.
                            if (Objects.equal(ap.getId_grupo_montagem_produto(), gmp.getId_grupo_montagem_produto())) {
                                controllerParent.currentStage.set(numerico);
                                painel.getStyleClass().add("secondary");
                                controllerParent.group.setText(grupo.getDescricao());
                                // When min equals max and is above zero, for example 2 and 2, the
                                // text reads "Selecione 2 opção". Otherwise it shows a range, such
                                // as "Selecione de 0 até 3 opções".
                                if(gmp.getQuantidade_minima().intValue() > 0 && gmp.getQuantidade_minima().equals(gmp.getQuantidade_maxima())){
                                    controllerParent.groupDescription.setText("Selecione "+gmp.getQuantidade_maxima() +" opção");
                                } else {
                                    controllerParent.groupDescription.setText("Selecione de "+ gmp.getQuantidade_minima() +" até " + gmp.getQuantidade_maxima() + " "+ (gmp.getQuantidade_maxima().intValue() > 1 ? "opções" : "opção"));
                                }
                                // Option rows are built on the first activation and reused
                                // afterwards.
                                if( radios.size() == 0){
                                    carregarMenusInputs();
                                }
                                // With no minimum, the next button is enabled at once, before any
                                // row is chosen.
                                if(gmp.getQuantidade_minima().intValue() == 0){
                                  controllerParent.btnNext.setDisable(false);
                                }
                                carregarJanelaMontagem();
                            } else{
                                painel.getStyleClass().remove("secondary");
                            }
                        } else {
                          painel.getStyleClass().remove("secondary");
                        }
                    }
                }
            });

            // Publishes the selection: the group itself, or an empty Grupo_montagem_produto for
            // the quantity step, which the listener above treats as the quantity marker.
            painel.setOnMouseClicked((event) ->{
                if(gmp == null){
                    SessionControllers.mountSelected.set(new Grupo_montagem_produto());
                } else {
                    SessionControllers.mountSelected.set(gmp);
                }
            });

            // Removed items are dropped from the parent's list, then every item now in this step's
            // list is appended to it.
            selectedItens.addListener((ListChangeListener<Pedido_item>) c -> {

                while (c.next()) {
                    if (c.wasRemoved()) {
                        controllerParent.selectedItens.removeAll(c.getRemoved());
                    }
                }
                controllerParent.selectedItens.addAll(c.getList());

                if (isRadio) {

                    // The summed quantities are compared with the maximum. In radio mode, equality
                    // sets isMax, a smaller sum clears it, and a larger sum leaves it unchanged.
                    // In input mode, anything but equality clears it.
                    if( c.getList().stream().map( m -> m.getQuantidade() ).reduce(BigDecimal.ZERO,BigDecimal::add).intValue() == gmp.getQuantidade_maxima().intValue()){
                        isMax.set(true);
                    } else if(c.getList().stream().map( m -> m.getQuantidade() ).reduce(BigDecimal.ZERO,BigDecimal::add).intValue()  < gmp.getQuantidade_maxima().intValue()){
                        isMax.set(false);
                    }


                } else {
                    if( selectedItens.stream().map( m -> m.getQuantidade() ).reduce(BigDecimal.ZERO,BigDecimal::add).intValue() == gmp.getQuantidade_maxima().intValue() ){
                        isMax.set(true);
                    } else {
                        isMax.set(false);
                    }
                }

                // With a minimum of 2, totals of 0 or 1 give isFree false, while 2 or more give
                // true. With a minimum of 0, isFree is always true.
                Integer qnts = c.getList().stream().map( m -> m.getQuantidade() ).reduce(BigDecimal.ZERO,BigDecimal::add).intValue();

                currentQuantity.set(qnts);

                //CALCULANDO LIBERAR BOTÃO DE PROSSEGUIR
                if(gmp.getQuantidade_minima().intValue() == 0){
                    isFree.set(true);
                }else if(gmp.getQuantidade_minima().intValue() == 1 && qnts.intValue() == 0){
                    isFree.set(false);
                }else if( qnts.intValue() < gmp.getQuantidade_minima().intValue()){
                    isFree.set(false);
                }else if(qnts.intValue() > 0 && qnts.intValue() <= gmp.getQuantidade_minima().intValue()){
                    isFree.set(true);
            } else if(qnts.intValue() >= gmp.getQuantidade_minima().intValue()){
                isFree.set(true);
            }

            // An empty list brings back the min/max hint. Otherwise each item is listed as
            // "quantity x name", one per line, for example "2 x Bacon".
            if(c.getList().size() == 0){
                if(gmp.getQuantidade_minima().intValue() == 1 && gmp.getQuantidade_maxima().intValue() == 1){
                    subtitulo.setText("Selecione "+gmp.getQuantidade_maxima() +" opção");
                } else {
                    subtitulo.setText("Selecione de "+ gmp.getQuantidade_minima() +" até " + gmp.getQuantidade_maxima() + " "+ (gmp.getQuantidade_maxima().intValue() > 1 ? "opções" : "opção"));
                }
            }else{

                subtitulo.setText(c.getList().stream().map( m -> OUtils.isInteiroReturn(m.getQuantidade())+ " x " + m.getProduto()).collect(Collectors.joining("\n")));

            }


        });

    });
    }

/**
 * isQuantity is cleared here and checked again inside runLater, by which time setValue may have
 * set it. In quantity mode the header is left untouched.
 */
public void initComponent(){
        isQuantity.set(false);
        isMax.set(false);
        isFree.set(false);
        selectedItens.clear();

        currentQuantity.set(0);

        Platform.runLater(()->{

            if(!isQuantity.getValue()){
            step.setText(numerico.toString());
            titulo.setText(grupo.getDescricao());
            if(gmp.getQuantidade_minima().intValue() == 1 && gmp.getQuantidade_maxima().intValue() == 1){
                subtitulo.setText("Selecione "+gmp.getQuantidade_maxima() +" opção");
            } else {
                subtitulo.setText("Selecione de "+ gmp.getQuantidade_minima() +" até " + gmp.getQuantidade_maxima() + " "+ (gmp.getQuantidade_maxima().intValue() > 1 ? "opções" : "opção"));
            }
        }

    });

    }

    /**
     * The quantity card is loaded from FXML once and cached in SessionControllers.cardQuantity,
     * the node under "mount" and its controller under "cmount". Later calls reuse both, point the
     * controller at this parent and swap the node into view.
     */
    public void carregarJanelaQuantidade(){

        // Cleared first, because JavaFX rejects adding the shared node to the same pane twice.
        controllerParent.paneQuantity.getChildren().clear();

        try {

            if(SessionControllers.cardQuantity.get("mount") == null) {
                FXMLLoader loader = new FXMLLoader();
                loader.setLocation(getClass().getResource("/fxml/selfcheckout/components/CardMountQuantity.fxml"));
                loader.setClassLoader(SessaoController.cachingClassLoader);
                SessionControllers.cardQuantity.put("mount",(AnchorPane) loader.load());
                SessionControllers.cardQuantity.put("cmount",(CardMountQuantity) loader.getController());
            }

                AnchorPane box = (AnchorPane) SessionControllers.cardQuantity.get("mount");
                CardMountQuantity controller = (CardMountQuantity) SessionControllers.cardQuantity.get("cmount");
                
                controller.setValue(controllerParent);
                controller.setValue(controllerParent);
                
                controllerParent.paneQuantity.getChildren().add(box);
                controllerParent.paneQuantity.setVisible(true);
                controllerParent.paneMount.setVisible(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the parent's option area with this step's rows and shows it in place of the
     * quantity pane. The printed figure is the sum of the rows' widths.
     */
    public void carregarJanelaMontagem(){

        controllerParent.opcaosMontagens.getChildren().clear();
        controllerParent.opcaosMontagens.getChildren().addAll(radios);

        System.out.println("ALTURA DA JANELA " + controllerParent.opcaosMontagens.getChildren().stream().map( m -> new BigDecimal(((AnchorPane)m).getWidth())).reduce(BigDecimal::add).orElse(BigDecimal.ZERO));

        controllerParent.paneMount.setVisible(true);
        controllerParent.paneQuantity.setVisible(false);
    }

    /**
     * In quantity mode, only the parent, flag and product are stored and the step label shows "X".
     * Otherwise the group and its option list are fetched once per id and cached in
     * SessionControllers maps keyed by the id string, so later steps for the same group skip the
     * database.
     */
    public void setValue(Grupo_montagem_produto gp,int step,Boolean qnntity,CardMount cardMount,Produto produto){
        this.controllerParent = cardMount;
        this.isQuantity.set(qnntity);
        this.produto = produto;

        if(!qnntity) {
            this.gmp = gp;
            this.numerico = step;

            if(this.grupo == null){

                if(SessionControllers.grupos.get(this.gmp.getId_grupo().toString()) == null){
                    SessionControllers.grupos.put(this.gmp.getId_grupo().toString(),SessaoController.defaultDao.grupoService.getByID(gmp.getId_grupo(), new Grupo()));
                }
                this.grupo = (Grupo) SessionControllers.grupos.get(this.gmp.getId_grupo().toString());
            }

            
            
            if(SessionControllers.itensMontagem.get(this.gmp.getId_grupo_montagem_produto().toString()) == null){
                SessionControllers.itensMontagem.put(this.gmp.getId_grupo_montagem_produto().toString(),SessaoController.defaultDao.produtoMontagemService.customSelect(
                    "Select * from produto_montagem pm WHERE pm.id_grupo_montagem_produto = " + this.gmp.getId_grupo_montagem_produto(),new Produto_montagem()));
            }

            this.itensMontagem = (List<Produto_montagem>) SessionControllers.itensMontagem.get(this.gmp.getId_grupo_montagem_produto().toString());
            
        } else {
           this.step.setText("X");
        }
    }

    /**
     * isRadio is overwritten for each option. Because all options share one gmp, every pass takes
     * the same branch.
     */
    private void carregarMenusInputs() {

        itensMontagem.forEach(c -> {
            try {
                
                if(gmp.getQuantidade_minima().intValue() == 1) {
                    isRadio = true;
                    SelectItemRadio radio = new SelectItemRadio(c, gmp, controllerParent, this);
                    controllers.add(radio);
                    radios.add(radio);
          } else{
                    isRadio = false;
                    com.rallato.controllers.components.v2.SelectItemInput input = new com.rallato.controllers.components.v2.SelectItemInput(c, gmp, controllerParent, this);
                    controllers.add(input);
                    radios.add(input);
                }

            } catch (Exception e) {
                e.printStackTrace();;
            }
        });
    }

    /**
     * Steps are equal by step number alone, so two steps with the same numerico match in list
     * lookups and hashed collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StepMout stepMout = (StepMout) o;
        return Objects.equal(numerico, stepMout.numerico);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(numerico);
    }
}
