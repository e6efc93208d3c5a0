/*
 * Builds the HTML body of a cash-register closing e-mail as a template and starts a value map for
 * it. getEmailLayout joins fixed headings, red captions and value rows inside a 300-pixel
 * container, and leaves each amount as a {name} token for a caller to replace; nothing is filled
 * in here. getResultado reads the logged company from the static SessaoController session and the
 * date from the given Caixa into a raw HashMap. The two methods share no state, and each call
 * returns new objects.
 */
package com.obdanix.paf.util;

import com.obdanix.ECF.model.Caixa;
import com.obdanix.controller.SessaoController;

import java.util.HashMap;
import java.util.Map;

public class EmailGenerator {

    /**
     * Returns a new string on every call. Tokens must be replaced by their exact, case-sensitive
     * names: {ListSangrias} and {vendasPorAtendente} are written differently from lowercase tokens
     * such as {totalfaturado}.
     */
    public String getEmailLayout() {
        StringBuilder email = new StringBuilder();
        // The outer div opened here stays open until the closing tag appended just before the
        // return, so every row below stays within the fixed 300-pixel width.
        email.append("<div style='width: 300px; position:absolute;'>");

        email.append("<center>Encerramento de Caixa<center><br/>");
        email.append("");
        email.append("<strong>{empresa}</strong><br/>");

        email.append("");
        // Each value row pairs a left-floated label with a right-floated amount and ends with a
        // line break, giving a two-column look without a table.
        email.append("<strong><div style='float:left'>TOTAL FATURADO CAIXA:</div> <div style='float:right'>{totalfaturado}</div></strong><br/>");
        // The formula is only a caption for readers; the total itself is whatever text replaces
        // {totalfaturado}.
        email.append("<small style='color: red; font-size: 8px;'>Faturamento = Vendas + Depósito Crédito + Notinhas - Pagamentos</small><br/>");

        email.append("");
        email.append("<strong>Totalizadores do Caixa</strong><br/>");
        email.append("");
        email.append("<div style='float:left'>Abertura:</div> <div style='float:right'>{abertura}</div> <br/>");
        email.append("<div style='float:left'>Notinhas Recebidas:</div> <div style='float:right'>{notinhasrecebidas}</div><br/>");
        email.append("<div style='float:left'>Créditos de Clientes:</div> <div style='float:right'>{creditoclientes}</div><br/>");
        email.append("<div style='float:left'>Vendas:</div> <div style='float:right'>{vendas}</div><br/>");
        email.append("<div style='float:left'>Suprimentos:</div> <div style='float:right'>{suprimentos}</div><br/>");
        email.append("<div style='float:left'>Sangrias:</div> <div style='float:right'>{sangrias}</div><br/>");
        email.append("<div style='float:left'>Pagamentos de Fornecedores:</div> <div style='float:right'>{pagamentofornecedores}</div><br/>");
        email.append("<div style='float:left'>Vales de Funcionários:</div> <div style='float:right'>{valesfuncionarios}</div><br/>");
        email.append("");
        email.append("<strong>Totalizadores do Encerramento</strong><br/>");
        // {encerramento} and {recebimentos} stand for whole blocks of rows rather than single
        // amounts, so the replacement text must carry its own HTML.
        email.append("{encerramento}");

        email.append("");
        email.append("<strong>Totalizadores de Recebimentos</strong><br/>");
        email.append("{recebimentos}");

        email.append("");
        email.append("<strong><div style='float:left'>TOTAL EM CAIXA:</div> <div style='float:right'>{totalemcaixa} </div></strong><br/>");

        email.append("");
        email.append("<strong>Outros Totalizadores</strong><br/>");


        email.append("<div style='float:left'>Taxa de Serviço:</div> <div style='float:right'>{taxaservico}</div><br/>");
        email.append("<div style='float:left'>Taxa de Entrega:</div> <div style='float:right'>{taxaentrega}</div><br/>");
        email.append("<div style='float:left'>Couvert:</div> <div style='float:right'>{couvert}</div><br/>");
        email.append("<div style='float:left'>Acréscimos:</div> <div style='float:right'>{acrescimos}</div><br/>");
        email.append("<div style='float:left'>Descontos:</div> <div style='float:right'>{descontos}</div><br/>");
        email.append("<div style='float:left'>Estornos:</div>  <div style='float:right'>{estornos}</div><br/>");
        email.append("<div style='float:left'>Cancelamentos:</div> <div style='float:right'>{cancelamentos}</div><br/>");

        email.append("");
        email.append("<strong>Totalizadores por Moedas</strong><br/>");
        email.append("<small style='color: red;'>(Inclui valor da abertura de caixa)</small><br/>");
        // Per this caption, the text that replaces {moedas} is expected to include the opening
        // amount.
        email.append("{moedas}<br/>");

        email.append("");
        email.append("<small style='color: red;'>Os valores apurados por ('Origem','Vendas de Produtos')<br/>são apurados somente no caixa aonde as contas são encerradas.<br/>Se houver mais de um caixa simultâneo pode gerar diferença por<br/>receber valores da mesa conta em vários caixas.</small><br/>");

        email.append("");
        email.append("<strong>Totalizadores por Origem</strong><br/>");
        email.append("<small style='color: red;'>(Não inclui taxas,descontos,acréscimos <br/> somente contas finalizadas neste caixa)</small><br/>");
        email.append("{origens}<br/>");

        email.append("");
        // {limitprodutos} appears in both product headings, so replacing only its first occurrence
        // would leave the second heading unfilled; the attendant, group and subgroup headings keep
        // a fixed 10.
        email.append("<strong>Top {limitprodutos} Produtos Quantitativo</strong><br/>");
        email.append("<small style='color: red;'>(Não inclui taxas,descontos,acréscimos <br/> somente contas finalizadas neste caixa)</small><br/>");
        email.append("");

        email.append("");
        email.append("<strong>Top {limitprodutos} Produtos Agregados</strong><br/>");
        email.append("<small style='color: red;'>(Não inclui taxas,descontos,acréscimos <br/> somente contas finalizadas neste caixa)</small><br/>");
        email.append("{topprodutosagregados}<br/>");

        email.append("");
        email.append("<strong>Top 10 Atendentes</strong><br/>");
        email.append("<small style='color: red;'>(Não inclui taxas,descontos,acréscimos <br/> somente contas finalizadas neste caixa)</small><br/>");
        email.append("{vendasPorAtendente}<br/>");

        email.append("");
        email.append("<strong>Top 10 Grupos</strong><br/>");
        email.append("<small style='color: red;'>(Não inclui taxas,descontos,acréscimos <br/> somente contas finalizadas neste caixa)</small><br/>");
        email.append("");

        email.append("");
        email.append("<strong>Top 10 SubGrupos</strong><br/>");
        email.append("<small style='color: red;' >(Não inclui taxas,descontos,acréscimos <br/> somente contas finalizadas neste caixa)</small><br/>");
        email.append("");

        email.append("");
        email.append("<strong>Movimentos de Sangria</strong><br/>");
        // Each of the three movement lists is a block placeholder that must expand into its own
        // HTML lines.
        email.append("{ListSangrias}<br/>");

        email.append("");
        email.append("<strong>Movimentos de Pagamentos</strong><br/>");
        email.append("{ListPagamentos}<br/>");

        email.append("");
        email.append("<strong>Vales de Funcionarios</strong><br/>");
        email.append("{ListVales}<br/>");

        email.append("");
        email.append("<strong>Acumulativo do Mês</strong><br/>");
        email.append("<small style='color: red;' >(Este valores são referentes ao relatório de faturamento)</small><br/>");
        // Per its caption, the monthly block uses figures from the billing report rather than from
        // this cash session.
        email.append("<div style='float:left'>Faturamento Mês: </div> <div style='float:right'>{faturamentomes}</div><br/>");
        email.append("<div style='float:left'>Vendas Produtos: </div> <div style='float:right'>{produtomes}</div><br/>");
        email.append("<div style='float:left'>Taxa de Serviço: </div> <div style='float:right'>{taxaservicomes}</div><br/>");
        email.append("<div style='float:left'>Couvert        : </div> <div style='float:right'>{couvertmes}</div><br/>");
        email.append("<div style='float:left'>Entrega        : </div> <div style='float:right'>{entregames}</div><br/>");
        email.append("<div style='float:left'>Desconto       : </div> <div style='float:right'>{descontomes}</div><br/>");
        email.append("<div style='float:left'>Acrescimo      : </div> <div style='float:right'>{acrescimomes}</div><br/>");
        email.append("<div style='float:left'>Adiantamentos  : </div> <div style='float:right'>{adiantamentomes}</div><br/>");
        email.append("</div>");
        return email.toString();
    }

    /**
     * Uses a raw Map, so keys and values are untyped. SessaoController.empresaLogada and caixa
     * must be non-null, or the getter calls throw NullPointerException.
     */
    public Map getResultado(Caixa caixa) {
        Map m = new HashMap();
        m.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
        m.put("", OUtils.formataData(caixa.getDt_caixa()));
        m.put("totalvendido", null);
        m.put("empresa", null);
        return m;
    }
}
