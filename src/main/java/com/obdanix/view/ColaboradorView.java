/*
 * Provides a pick list of active, unblocked collaborators of the logged-in company, with
 * accent-insensitive filtering, and shows the chosen one's credit limit and open balance. Two
 * lists are kept on the controller: colaboradores is the master list, and colaboradoresFiltrados
 * is the subset the table actually shows. A change to the master list or to the filter text
 * rebuilds the subset through updateFilteredData, which then re-sorts the table. Selection changes
 * drive the labels and enable the confirm button.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Colaborador;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.recebimento.ColaboradorController;
import com.obdanix.paf.util.OUtils;

import java.text.Normalizer;
import java.util.ArrayList;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;

public class ColaboradorView {

    public ColaboradorController colaboradorController;

    public ColaboradorView(ColaboradorController colaboradorController) {
        this.colaboradorController = colaboradorController;
    }

    public void init() {
        initTable();
        registerEvents();
    }

    public void initTable() {
        colaboradorController.colCodigo.setCellValueFactory(new PropertyValueFactory("id_colaborador"));
        // Names are displayed with accents stripped by getOnlyStrings, so "João" appears as
        // "Joao".
        colaboradorController.colNome.setCellValueFactory(cellData -> new SimpleStringProperty(getOnlyStrings(cellData.getValue().getNome())));
        colaboradorController.colTelefone.setCellValueFactory(new PropertyValueFactory("telefone"));
        colaboradorController.colCPF.setCellValueFactory(new PropertyValueFactory("cpf"));

        // Both lists are cleared before loading, so calling initTable again replaces the rows
        // instead of appending duplicates.
        colaboradorController.colaboradores.clear();
        colaboradorController.colaboradores.addAll(SessaoController.defaultDao.colaboradorService.customSelect("Select * From colaborador where inativo = 0 and bloqueado = 0 and id_empresa = " 
                + SessaoController.empresaLogada.getId_empresa() + " order by trim(nome)"));
        
        // The filtered list is seeded by hand here, because the listeners that would otherwise
        // fill it are only attached below.
        colaboradorController.colaboradoresFiltrados.clear();
        colaboradorController.colaboradoresFiltrados.addAll(colaboradorController.colaboradores);

        colaboradorController.colaboradores.addListener((ListChangeListener.Change<? extends Colaborador> c) -> {
            updateFilteredData();
        });
        colaboradorController.iptFiltro.textProperty().addListener((observable, oldValue, newValue) -> {
            updateFilteredData();
        });

        colaboradorController.tblColaboradores.setItems(colaboradorController.colaboradoresFiltrados);
        
        colaboradorController.iptValor.setText(OUtils.formataParaMoeda(colaboradorController.valor));
    }

    public void registerEvents() {
        /*-------------------------------------------------------------
        Quando mudar o item selecionado altera a tela de acordo comas configuracoes
        -------------------------------------------------------------*/
        colaboradorController.tblColaboradores.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                colaboradorController.colaboradorSelecionado = ((Colaborador) newValue);
                colaboradorController.lblSelecionado.setText(colaboradorController.colaboradorSelecionado.getNome());
                colaboradorController.btnConfirmar.setDisable(false);
                // A positive limit is shown as currency. Zero or a negative value is treated as no
                // limit, so 500 shows as currency and 0 shows "Ilimitado".
                if (colaboradorController.colaboradorSelecionado.getLimite_credito().doubleValue() > 0) {
                    colaboradorController.lblLimiteCredito.setText(OUtils.formataParaMoeda(colaboradorController.colaboradorSelecionado.getLimite_credito()));
                } else {
                    colaboradorController.lblLimiteCredito.setText("Ilimitado");
                }
                colaboradorController.lblAberto.setText(OUtils.formataParaMoeda(colaboradorController.colaboradorSelecionado.getCredito_atual()));
            } else {
                colaboradorController.lblSelecionado.setText("Selecione o Colaborador");
                colaboradorController.btnConfirmar.setDisable(true);
                colaboradorController.lblLimiteCredito.setText("R$ 0,00");
                colaboradorController.lblAberto.setText("R$ 0,00");
            }
        });
        /*-------------------------------------------------------------
        Lógica do tipo cobrança
        -------------------------------------------------------------*/
        colaboradorController.tipoCobranca.selectedProperty().addListener((observable, oldValue, newValue) -> {
            // The toggle's own text reflects whether the charge goes to the company (selected) or
            // to the employee.
            if (newValue == true) {
                colaboradorController.tipoCobranca.setText("Cobrar da Empresa");
            } else {
                colaboradorController.tipoCobranca.setText("Cobrar do Funcionário");
            }
        });
    }

    /**
     * Updates the filtered data.
     */
    private void updateFilteredData() {
        // The subset is rebuilt from scratch by testing every master row against the current
        // filter text.
        colaboradorController.colaboradoresFiltrados.clear();

        colaboradorController.colaboradores.stream().filter((p) -> (matchesFilter(p))).forEach((p) -> {
            colaboradorController.colaboradoresFiltrados.add(p);
        });
        // Must re-apply the sort order from the table to the filtered data:
        reapplyTableSortOrder();
    }

    public String getOnlyStrings(String s) {
        // NFD splits accented letters into a base letter plus combining marks, and the regex then
        // removes the marks. For example, "ç" becomes "c" and "ã" becomes "a".
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        return s;
    }

    /**
     * Retorna true se o colaborador passado como parametro corresponde ao filtro
     */
    private boolean matchesFilter(Colaborador person) {
        // Filter text is accent-stripped in the same way as names, so typing "joao" finds "João".
        String filterString = getOnlyStrings(colaboradorController.iptFiltro.getText());
        if (filterString == null || filterString.isEmpty()) {
            // Filtro vazio: todos correspondem
            return true;
        }

        String lowerCaseFilterString = filterString.toLowerCase();
        String descricao = getOnlyStrings(person.getNome());

        // The id must equal the whole filter text, so "12" matches id 12 but not id 123. A null id
        // falls through, because the filter text is non-empty here. The name and CPF are then
        // tested as lowercase substrings.
        if (person.getId_colaborador() == null ? lowerCaseFilterString == null : person.getId_colaborador().toString().equals(lowerCaseFilterString)) {
            return true;
        } else if (descricao.toLowerCase().contains(lowerCaseFilterString)) {
            return true; 
        } else if (person.getCpf() != null && person.getCpf().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        }
        return false; // Does not match
    }

    private void reapplyTableSortOrder() {
        ArrayList<TableColumn<Colaborador, ?>> sortOrder;
        // The sort order is copied before clearing, because clearing the live list would otherwise
        // lose it. Re-adding the same columns changes the sort order list, which makes the table
        // sort the rebuilt rows again.
        sortOrder = new ArrayList<>(colaboradorController.tblColaboradores.getSortOrder());
        colaboradorController.tblColaboradores.getSortOrder().clear();
        colaboradorController.tblColaboradores.getSortOrder().addAll(sortOrder);
    }

}
