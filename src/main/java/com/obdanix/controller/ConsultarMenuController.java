/*
 * Product picker for a combo. Callers set the static produtos, tipo and comboController before the
 * FXML loads. Initialize copies produtos into a filtered list bound to the table, and any change
 * to produtos or to the search text rebuilds that list. The price shown depends on the balcao
 * controller's tipo. Confirming passes the selection to the combo view, either directly for
 * "principais" or with its assembly record for the current group, and then closes the window.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Produto_montagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;

public class ConsultarMenuController implements Initializable
{
    
    /**
     * Must be filled before loading, since initialize copies it at once and registers a change
     * listener on it.
     */
    public static ObservableList<Produto> produtos;
    
    ObservableList<Produto> produtosFiltrados = FXCollections.observableArrayList();

    public static String tipo;
    
    /**
     * Supplies balcaoController.tipo for pricing and comboView, gmp and g for confirmar.
     */
    public static ComboController comboController;
    
    private Produto produtoSelecionado;

    @FXML
    private TextField iptPesquisa;

    @FXML
    private Button btnConfirmar;

    @FXML
    private TableView<Produto> tbl;

    @FXML
    private TableColumn<Produto, String> colProduto;

    @FXML
    private TableColumn<Produto, String> colPreco;

    
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        produtoSelecionado = new Produto();
        colProduto.setCellValueFactory(new PropertyValueFactory<>("descricao"));
        
        produtosFiltrados.clear();
        produtosFiltrados.addAll(produtos);
        tbl.setItems(produtosFiltrados);
        
        // Each price cell is computed through getPreco, so it follows the combo's sale type.
        colPreco.setCellValueFactory(param -> getPreco(param.getValue()));
        
        // Any change to the shared source list re-runs the search filter.
        produtos.addListener((ListChangeListener.Change<? extends Produto> change) -> updateFilteredData());
        
        iptPesquisa.textProperty().addListener((observable, oldValue, newValue) -> updateFilteredData());
        Platform.runLater(() -> iptPesquisa.requestFocus());
        
        // Confirm stays disabled while no row is selected.
        btnConfirmar.disableProperty().bind(Bindings.isNull(tbl.getSelectionModel().selectedItemProperty()));
        
    }
    
    /**
     * Uses the delivery price when the type is "delivery" and that price is set and above zero,
     * and the counter price under the same rule for "balcao"; otherwise it uses the base price.
     * Example: type "Delivery" with preco_delivery 0 falls back to preco.
     */
    public SimpleStringProperty getPreco(Produto proo)
    {
        if (comboController.balcaoController.tipo.equalsIgnoreCase("delivery")
                && proo.getPreco_delivery() != null && proo.getPreco_delivery().doubleValue() > 0) {
            
            return new SimpleStringProperty(OUtils.formataParaMoeda(proo.getPreco_delivery()));
            
        } else if (comboController.balcaoController.tipo.equalsIgnoreCase("balcao")
                && proo.getPreco_balcao() != null && proo.getPreco_balcao().doubleValue() > 0) {
            
            return new SimpleStringProperty(OUtils.formataParaMoeda(proo.getPreco_balcao()));
            
        } else {
            return new SimpleStringProperty(OUtils.formataParaMoeda(proo.getPreco()));
        }
    }
    
    @FXML
    private void confirmar(ActionEvent event)
    {
        if (tbl.getSelectionModel().getSelectedItem() != null) {
            produtoSelecionado = tbl.getSelectionModel().getSelectedItem();
            // For "principais" the product is added and the tree view refreshed. For other types,
            // the Produto_montagem for this product in the combo's current assembly group is
            // loaded and used to build the assembly entry.
            if (tipo.equals("principais")) {
                comboController.comboView.adicionarPedido(produtoSelecionado);
                comboController.comboView.processaTreeTableView();
            } else {
                String sql = "select * from produto_montagem where id_produto = "+produtoSelecionado.getId_produto()
                        +" and id_grupo_montagem_produto = "+comboController.gmp.getId_grupo_montagem_produto();
                Produto_montagem pm = SessaoController.defaultDao.produtoMontagemService.getByIDCustomQuery(sql, new Produto_montagem());
                comboController.comboView.criarPedidoMontagem(produtoSelecionado, comboController.g, pm);
            }
            sair(event);
        }
    }
    
    @FXML
    private void sair(ActionEvent event)
    {
        Modulo.fecharJanela(iptPesquisa.getScene());
    }
    
    /**
     * Rebuilds the visible list from the full list and then reapplies sorting, because replacing
     * the items loses the current order.
     */
    private void updateFilteredData()
    {
        produtosFiltrados.clear();
        
        produtos.stream().filter((p) -> (matchesFilter(p))).forEach((p) -> {
            produtosFiltrados.add(p);
        });
        
        reapplyTableSortOrder();
    }
    
    /**
     * Both the filter text and the description pass through OUtils.getOnlyStrings. A null or empty
     * filter matches every product. Otherwise a product matches on an exact product-id match, or
     * when its lowercased description or reference contains the lowercased filter. Example: filter
     * "12" matches product id 12 even if its description lacks "12".
     */
    private boolean matchesFilter(Produto person)
    {
        String filterString = OUtils.getOnlyStrings(iptPesquisa.getText());
        
        if (filterString == null || filterString.isEmpty()) {
            return true;
        }
        
        String lowerCaseFilterString = filterString.toLowerCase();
        
        String descricao = OUtils.getOnlyStrings(person.getDescricao());
        
        if ((person.getId_produto().toString() == null ? lowerCaseFilterString == null : person.getId_produto().toString().equals(lowerCaseFilterString))) {
            return true;
        } else if (descricao.toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        } else if (person.getReferencia().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        }
        else
            return false; // Does not match.
    }
    
    /**
     * Copying, clearing and re-adding the sort columns makes the TableView sort the rebuilt list
     * again.
     */
    private void reapplyTableSortOrder()
    {
        ArrayList<TableColumn<Produto, ?>> sortOrder = new ArrayList<>(tbl.getSortOrder());
        tbl.getSortOrder().clear();
        tbl.getSortOrder().addAll(sortOrder);
    }
}
