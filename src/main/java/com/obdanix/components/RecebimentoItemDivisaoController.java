/*
 * Splits a single order item into shares and moves one share from a source table to a destination
 * table. On open, initialize reads the static item and shows its price, service fee, the amount
 * left, and what that amount is worth divided by 1 to 6. Each share button calls dividir with its
 * divisor and then fecharJanela. dividir creates a new Pedido_item for the share and adds it to
 * tableDestino, then reduces quantity, fee or total on item and writes it back into tableOrigem.
 * tableOrigem, tableDestino, item and region are static and must be set by the caller before the
 * dialog is used.
 */
package com.obdanix.components;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento_item;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

/** FXML Controller class */
public class RecebimentoItemDivisaoController implements Initializable {

    /**
     * Both tables are owned by the caller; dividir adds to the destination table and edits or
     * removes rows in the source table.
     */
    public static TableView<Pedido_item> tableOrigem;
    public static TableView<Pedido_item> tableDestino;
    /**
     * The item being split; dividir changes it in place and writes it back into tableOrigem.
     */
    public static Pedido_item item;
    public static Integer itemIndex;
    public static Integer itemIndexRemove;
    /**
     * Holds the share made by the latest dividir call; each call replaces it.
     */
    public Pedido_item itemLocal;
    public static Region region;

    @FXML
    private Label numPessoasDividido;
    @FXML
    private Label valorRestante;
    @FXML
    private Label preco;
    @FXML
    private Label qntTotal;
    @FXML
    private Label nomeProduto;
    @FXML
    private Label divPort;
    @FXML
    private Label servico;
    @FXML
    private Label lblTot;
    @FXML
    private Label lblTwo;
    @FXML
    private Label lblThree;
    @FXML
    private Label lblFour;
    @FXML
    private Label lblFive;
    @FXML
    private Label lblSix;
    @FXML
    private HBox gridRestante;


    IntegerProperty numberPersonDivision = new SimpleIntegerProperty(0);

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Deferred so the static item may still be assigned after the FXML load returns but before
        // this block runs.
        Platform.runLater(() -> {
            // DESC order with LIMIT 1 fetches at most the newest receipt row for this item.
            List<Pedido_recebimento_item> ultimoRec = SessaoController.defaultDao.pedidoRecebimentoItemService.customSelect
                    (
                            "SELECT * FROM pedido_recebimento_item WHERE id_Pedido_item = " + item.getId_pedido_item()+ " " +
                            " ORDER BY id_pedido_recebimento_item DESC  LIMIT 1 " ,
                             new Pedido_recebimento_item()
                    );

            Integer numPersons = ultimoRec.size();

            // With a prior receipt the people label is filled in; otherwise both divPort and the
            // count label are hidden.
            if (ultimoRec !=null && ultimoRec.size()>0) {
                numPessoasDividido.setText(numPersons + " pessoa" + (numPersons > 1 ? "s " : ""));

                System.out.println("TX SERVICO "+item.getTaxa_servico_valor());
                System.out.println("TOTAL "+item.getPreco().multiply(item.getQuantidadeOriginal()));
            } else {
                divPort.setVisible(false);
                numPessoasDividido.setVisible(false);
            }

            // The fee line appears only for a positive fee, so a null or zero fee hides it.
            if (item.getTaxa_servico_valor() != null && item.getTaxa_servico_valor().doubleValue() > 0) {
                servico.setText("  " +
                        "serviços" + " " +
                        "(" + OUtils.formataParaMoeda(item.getTaxa_servico_valor()) + ") ");
            } else
                servico.setVisible(false);

            // Amount left is price times current quantity plus fee; price 10.00, quantity 3 and
            // fee 3.00 give 33.00.
            BigDecimal restante = item.getPreco().multiply(item.getQuantidade()).add(item.getTaxa_servico_valor());

            valorRestante.setText( OUtils.formataParaMoeda(restante) );
            lblTot.setText( OUtils.formataParaMoeda(restante) );
            // Shares are rounded up to the cent, so n shares never total less than the amount;
            // 10.00 split by 3 shows 3.34.
            lblTwo.setText(OUtils.formataParaMoeda(restante.divide(new BigDecimal(2),2, RoundingMode.CEILING)));
            lblThree.setText(OUtils.formataParaMoeda(restante.divide(new BigDecimal(3),2, RoundingMode.CEILING)));
            lblFour.setText(OUtils.formataParaMoeda(restante.divide(new BigDecimal(4),2, RoundingMode.CEILING)));
            lblFive.setText(OUtils.formataParaMoeda(restante.divide(new BigDecimal(5),2, RoundingMode.CEILING)));
            lblSix.setText(OUtils.formataParaMoeda(restante.divide(new BigDecimal(6),2, RoundingMode.CEILING)));
            nomeProduto.setText(item.getProduto());
            preco.setText(OUtils.formataParaMoeda(item.getPreco()));
            // Shows the original quantity, while the amount left above uses the current quantity.
            qntTotal.setText( item.getQuantidadeOriginal()+" UN");

        });
    }

    @FXML
    private void total(ActionEvent event) {
        // Each share button passes its divisor to dividir and then closes the dialog.
        dividir(new BigDecimal(1));
        fecharJanela();
    }

    @FXML
    private void meio(ActionEvent event) {
        dividir(new BigDecimal(2));
        fecharJanela();
    }

    @FXML
    private void umTerco(ActionEvent event) {
        dividir(new BigDecimal(3));
        fecharJanela();
    }

    @FXML
    private void umQuarto(ActionEvent event) {
        dividir(new BigDecimal(4));
        fecharJanela();
    }

    @FXML
    private void umQuinto(ActionEvent event) {
        dividir(new BigDecimal(5));
        fecharJanela();
    }

    @FXML
    private void umSexto(ActionEvent event) {
        dividir(new BigDecimal(6));
        fecharJanela();
    }

    @FXML
    private void informarValor(ActionEvent ae) {
        MetreMessage.dialogDecimal("Informe o valor", null, null, null, item.getTotal());
    }

    @FXML
    private void sair(ActionEvent event) {
        fecharJanela();
    }

    /**
     * Closes the dialog's window and hides the overlay region the caller showed.
     */
    public void fecharJanela() {
        Modulo.fecharJanela(valorRestante.getScene());
        region.setVisible(false);
    }

    /**
     * Quantity 3, price 10.00, fee 3.00, divisor 2: the share quantity is 1.500 and its fee is
     * 1.00 × 1.500 = 1.50, so the share total is 16.50. The source then keeps quantity 1.500 and
     * fee 1.50.
     */
    public void dividir(BigDecimal qnt) {
        itemLocal = new Pedido_item();
        itemLocal.setProduto(item.getProduto());
        itemLocal.setId_produto(item.getId_produto());
        itemLocal.setPreco(item.getPreco());
        itemLocal.setId_pedido_item(item.getId_pedido_item());
        // The share quantity keeps 3 decimals with HALF_UP, so 1 split by 3 gives 0.333.
        itemLocal.setQuantidade(item.getQuantidade().divide(qnt, 3, RoundingMode.HALF_UP));
        itemLocal.setId_pedido_item(item.getId_pedido_item());

        System.out.println("item.getTaxa_servico_valor() "+item.getTaxa_servico_valor());
        // The fee is split only when both the fee and the current quantity are positive; otherwise
        // the share total is just price times quantity.
        if (item.getTaxa_servico_valor().doubleValue() > 0 && item.getQuantidade().doubleValue() > 0) {
            System.out.println("itemLocal.getPreco().multiply(itemLocal.getQuantidade()) : "+itemLocal.getPreco().multiply(itemLocal.getQuantidade()));


            System.out.println("item.getTaxa_servico_valor() "+item.getTaxa_servico_valor());
            System.out.println("item.getTaxa_servico_valor().divide(itemLocal.getQuantidade(),2,RoundingMode.DOWN)) : "+item.getTaxa_servico_valor().divide(item.getQuantidade(),2,RoundingMode.DOWN));

            // The per-unit fee is rounded to cents before it is scaled by the share quantity, so
            // the share's fee carries that rounding.
            BigDecimal taxaServicounitario = item.getTaxa_servico_valor().divide(item.getQuantidade(),2,RoundingMode.HALF_UP);
            taxaServicounitario = taxaServicounitario.multiply(itemLocal.getQuantidade());

            System.out.println("QNT LOCAL "+itemLocal.getQuantidade());
            System.out.println("VALOR TAXA SERVICO "+taxaServicounitario);
            itemLocal.setTotal(itemLocal.getPreco().multiply(itemLocal.getQuantidade()).add(taxaServicounitario));
            itemLocal.setTaxa_servico_valor(taxaServicounitario);
            System.out.println("TOTAL: "+itemLocal.getTotal());
        } else {
            itemLocal.setTotal(itemLocal.getPreco().multiply(itemLocal.getQuantidade()));
        }
        // The share is added to the destination table before the source item is reduced.
        tableDestino.getItems().add(itemLocal);
        /** atualiza table origem */
        item.setQuantidade(item.getQuantidade().subtract(itemLocal.getQuantidade()));
        // With a fee, only the fee is reduced here; without one, the total is recomputed as price
        // times the remaining quantity.
        if (item.getTaxa_servico_valor().doubleValue() > 0)
            item.setTaxa_servico_valor(item.getTaxa_servico_valor()
                    .subtract(itemLocal.getTaxa_servico_valor())
            );
        else{
            item.setTotal(item.getPreco().multiply(item.getQuantidade()));
        }

        // The row is found by id_pedido_item rather than by object identity, and set() replaces it
        // so the table redraws that row.
        itemIndexRemove = OUtils.findIndexInList(tableOrigem.getItems(), i -> i.getId_pedido_item().equals(item.getId_pedido_item()));
        tableOrigem.getItems().set(itemIndexRemove,item);

        // Once the remaining total reaches zero or less, the row is dropped from the source table.
        if (item.getTotal().doubleValue() <= 0)
            tableOrigem.getItems().remove(item);
    }

    @FXML
    public void dividePorMais(ActionEvent actionEvent) {

        // A null or negative answer returns with no change to either table.
        BigDecimal bd = MetreMessage.dialogNumber("Por quantos deseja dividir?", null);
        if ((bd != null && bd.intValue() < 0) || bd == null) {
            return;
        }
        dividir(bd);
        fecharJanela();
    }
}
