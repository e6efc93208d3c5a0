/*
 * Hub screen for cash-register checks. Each button either swaps the conteudo pane to another
 * screen through Modulo, or opens a separate decorated window owned by this pane's window, as for
 * commission and delivery checks. It also prints the payments recorded on the current register.
 * The printer type chooses between a Jasper report and a plain-text receipt sent to the default
 * printer.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;

public class ConferenciasCaixaController implements Initializable {

    @FXML
    private AnchorPane conteudo;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }

    @FXML
    private void abreConferenciaContas(ActionEvent event) throws IOException {
        // Replaces the pane content instead of opening a window; the card check and sair work the
        // same way.
        Modulo.toConferenciaContas(conteudo);
    }

    @FXML
    private void abreConferenciaComissoes(ActionEvent event) {
        // Opened as a child of the current window, so conteudo must already belong to a scene.
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/ConferenciaComissaoFXML.fxml"), conteudo.getScene().getWindow());
    }

    @FXML
    private void abreConferenciaCartoes(ActionEvent event) throws IOException {
        Modulo.toConferenciaCartoes(conteudo);
    }

    @FXML
    private void sair(ActionEvent event) throws IOException {
        Modulo.toCaixa(conteudo);
    }

    @FXML
    private void abreConferenciaDeEntregas(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/ConferenciaEntregasFXML.fxml"), conteudo.getScene().getWindow());
    }
    
    @FXML
    private void imprimeConferenciaDePagamentos(ActionEvent event) {
        imprimeComprovantePagamentos();
    }
    
    private void imprimeComprovantePagamentos() {
        try {
            // Fetches the items of type Pagamento that are not reversed, for the register
            // currently open in the session.
            List<Caixa_item> pagamentos = SessaoController.defaultDao.caixaItemService.customSelect("SELECT * FROM caixa_item ci\n"
                    + "WHERE ci.id_caixa=" + SessaoController.caixaCorrente.getId_caixa() + "\n"
                    + "AND ci.tipo='Pagamento'\n"
                    + "AND ci.estornado=0");

            // The operator name comes from the user who owns the current register.
            Usuario usuario = SessaoController.defaultDao.usuarioService.getByID(SessaoController.caixaCorrente.getId_usuario(), new Usuario());

            Map map = new HashMap();
            map.put("operador", usuario.getNome());

            // Printer type "0" uses the Jasper layout; every other type gets the text receipt
            // built below.
            if (SessaoController.impressoraPadrao.getTipo().equals("0")) {
                RelatorioUtil.imprimir(map, pagamentos, "CONFERENCIA_PAGAMENTOS.jasper");
            } else {
                // Plain-text receipt, 48 columns wide
                StringBuilder sb = new StringBuilder();
                sb.append(Util.formataTexto("CONFERENCIA DE PAGAMENTOS", " ", 48, Util.EDirecao.AMBOS)).append("\n").append("\n");
                sb.append("Operador: ").append(usuario.getNome()).append("\n");
                sb.append("================================================").append("\n");
                // The 9 characters of "Data/Hora" plus the value padded to 39 columns fill the
                // 48-column line.
                sb.append("Data/Hora")
                        .append(Util.formataTexto("Valor", " ", 39, Util.EDirecao.ESQUERDA)).append("\n");
                sb.append("------------------------------------------------").append("\n");
                for (Caixa_item pagamento : pagamentos) {
                    sb.append(Util.getData(pagamento.getData())).append(" ").append(Util.getHora(pagamento.getHora()));
                    sb.append(Util.formataTexto(OUtils.formatToMoney(pagamento.getValor()), " ", 29, Util.EDirecao.ESQUERDA)).append("\n");
                    // The history text is trimmed, upper-cased and broken into lines of at most 48
                    // characters.
                    sb.append(OUtils.quebraTextoByLimitCaracteres(pagamento.getHistorico().trim().toUpperCase(), 48));
                    sb.append("------------------------------------------------").append("\n");
                }
                // The sum starts at zero, so a register with no payments prints a total of zero.
                BigDecimal total = pagamentos.stream().map(p -> p.getValor()).reduce(BigDecimal.ZERO, BigDecimal::add);
                // "Total: " takes 7 columns and the amount is padded to 41, which again makes 48.
                sb.append("Total: ").append(Util.formataTexto(OUtils.formatToMoney(total), " ",41, Util.EDirecao.ESQUERDA));
                sb.append("\n");
                System.out.println(sb.toString());
                // The text goes to the printer named in the default printer settings.
                RelatorioUtil.printDestination(sb.toString(), SessaoController.impressoraPadrao.getImpressora());
            }
        } catch (Exception e) {
        }
    }

}
