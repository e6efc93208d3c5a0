/*
 * Fills and reads the delivery customer form owned by CadastroClienteDeliveryController and saves
 * the result. startComponents loads street types, the cities of the logged company's state and the
 * districts of its city into the combo boxes. It also adds type-ahead filtering and input masks,
 * and swaps the document mask when the CPF/CNPJ checkbox changes. salvar calls capturarDados to
 * build a new Cliente with one phone. It inserts the customer through the default DAO and, when
 * getDados_seguros is set, also into the homologacao database, keeping both customer ids equal
 * before inserting the phone into each.
 */
package com.obdanix.view;

import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.CadastroClienteDeliveryController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.FxUtilTest;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.pojo.TipoLogradouro;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class CadastroClienteDeliveryView {

    /**
     * Static, so every instance uses the controller passed to the most recently built view.
     */
    public static CadastroClienteDeliveryController cadastroClienteDeliveryController;
    public Cliente cliente;
    public Telefone telefone;

    public CadastroClienteDeliveryView(CadastroClienteDeliveryController cadastroClienteDeliveryController) {
        CadastroClienteDeliveryView.cadastroClienteDeliveryController = cadastroClienteDeliveryController;
    }

    public void startComponents() {
        cadastroClienteDeliveryController.cbTipoLogradouro.setItems(TipoLogradouro.getTiposLogradouro());

        ObservableList<Cidade> cidades = FXCollections.observableArrayList();
        cidades.addAll(SessaoController.defaultDao.enderecoDao.listarCidades(SessaoController.empresaLogada.getId_estado()));
        cadastroClienteDeliveryController.cbCidade.setItems(cidades);

        // Preselects the logged company's city.
        cadastroClienteDeliveryController.cbCidade.setValue(SessaoController.defaultDao.cidadeService.getByID(SessaoController.empresaLogada.getId_cidade(), new Cidade()));

        // Case-insensitive substring match on nome, so typing "paulo" keeps an item named "São
        // Paulo".
        FxUtilTest.autoCompleteComboBoxPlus(cadastroClienteDeliveryController.cbCidade, (typedText, itemToCompare) -> itemToCompare.getNome().toLowerCase().contains((typedText.toLowerCase())));
        FxUtilTest.autoCompleteComboBoxPlus(cadastroClienteDeliveryController.cbBairro, (typedText, itemToCompare) -> itemToCompare.getNome().toLowerCase().contains((typedText.toLowerCase())));

        ObservableList<Bairro> bairros = FXCollections.observableArrayList();
        // Districts are loaded for the company's city only, not for whichever city is chosen later
        // in cbCidade.
        bairros.addAll(SessaoController.defaultDao.enderecoDao.listarBairros(SessaoController.empresaLogada.getId_cidade()));
        cadastroClienteDeliveryController.cbBairro.setItems(bairros);

        MaskFieldUtil.foneField(cadastroClienteDeliveryController.iptFone);
        MaskFieldUtil.cepField(cadastroClienteDeliveryController.iptCep);
        MaskFieldUtil.maxField(cadastroClienteDeliveryController.iptNome, 250);
        // The combined mask stays until the checkbox first changes, because the listener below
        // runs only on changes and not for the initial state.
        MaskFieldUtil.cpfCnpjField(cadastroClienteDeliveryController.iptCgcCpf);
        MaskFieldUtil.maxField(cadastroClienteDeliveryController.iptNumero, 20);

        cadastroClienteDeliveryController.ckTipoDocumento.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(
                    ObservableValue<? extends Boolean> observable,
                    Boolean oldValue,
                    Boolean newValue) {

                // Checked means CPF, which matches how capturarDados derives tipo_pessoa.
                if (newValue) {
                    cadastroClienteDeliveryController.ckTipoDocumento.setText("CPF");
                    MaskFieldUtil.cpfField(cadastroClienteDeliveryController.iptCgcCpf);
                } else {
                    cadastroClienteDeliveryController.ckTipoDocumento.setText("CNPJ");
                    MaskFieldUtil.cnpjField(cadastroClienteDeliveryController.iptCgcCpf);
                }

            }
        });
    }

    public Boolean salvar() {
        Boolean sucesso = true;
        try {

            capturarDados();

            // The id generated by the default store is the reference id for both databases.
            Cliente c2 = SessaoController.defaultDao.clienteService.insert(cliente);
            Cliente c3 = null;

            if (SessaoController.empresaLogada.getDados_seguros()) {
                final SqlMap<Cliente> clienteService = new SqlMap<>(new Cliente(), Conexao.getSql2oHomologacao());
                c3 = clienteService.insert(cliente);

                if (!Objects.equals(c3.getId_cliente(), c2.getId_cliente())) {
                    // Forces the second copy to share the first id: if c2 got 42 and c3 got 17,
                    // row 17 becomes 42, and c3 is updated so its phones also use 42.
                    clienteService.CustomMerge("update cliente set id_cliente = " + c2.getId_cliente() + " where id_cliente = " + c3.getId_cliente());
                    c3.setId_cliente(c2.getId_cliente());
                }
            }

            for (Telefone t : cliente.getTelefoneList()) {
                final SqlMap<Telefone> telefoneService = new SqlMap<>(new Telefone(), Conexao.getSql2oHomologacao());
                t.setId_cliente(c2.getId_cliente());
                SessaoController.defaultDao.telefoneService.insertnoreturn(t);
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    // c3 was assigned above under the same flag check.
                    t.setId_cliente(c3.getId_cliente());
                    telefoneService.insertnoreturn(t);
                }
            }
        } catch (Exception e) {
            // Any failure in capture or in any insert is reported only as false, and the exception
            // itself is discarded.
            sucesso = false;
        }
        return sucesso;
    }

    public void capturarDados() {
        // A fresh Cliente on every call, so values from an earlier save never carry over.
        cliente = new Cliente();

        cliente.setNome(cadastroClienteDeliveryController.iptNome.getText());
        cliente.setTipo_logradouro(cadastroClienteDeliveryController.cbTipoLogradouro.getValue());
        cliente.setLogradouro(cadastroClienteDeliveryController.iptLogradouro.getText());
        cliente.setNumero(cadastroClienteDeliveryController.iptNumero.getText());
        // City and district ids come from controller fields rather than from the combo box values.
        cliente.setId_cidade(cadastroClienteDeliveryController.idCidade);
        cliente.setId_bairro(cadastroClienteDeliveryController.idBairro);
        cliente.setComplemento(cadastroClienteDeliveryController.iptComplemento.getText());
        cliente.setReferencia(cadastroClienteDeliveryController.iptReferencia.getText());

        // Document type, number and tipo_contribuinte are set only when the field text is
        // non-null; otherwise they stay unset.
        if (cadastroClienteDeliveryController.iptCgcCpf.getText() != null) {
            // marcado = CPF (pessoa fisica), desmarcado = CNPJ (pessoa juridica)
            cliente.setTipo_pessoa(cadastroClienteDeliveryController.ckTipoDocumento.isSelected() ? "F" : "J");
            cliente.setCgcpf(cadastroClienteDeliveryController.iptCgcCpf.getText());

            if (cliente.getTipo_pessoa().equals("F")) {
                cliente.setTipo_contribuinte("9");
            } else {
                cliente.setTipo_contribuinte("1");
            }
        }

        List<Telefone> fones = new ArrayList<>();

        // Always exactly one phone, even when the field is empty. This local shadows the telefone
        // field, which is left untouched.
        Telefone telefone = new Telefone(cadastroClienteDeliveryController.iptFone.getText());
        fones.add(telefone);

        cliente.setTelefoneList(fones);
    }
}
