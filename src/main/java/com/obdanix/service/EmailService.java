/*
 * Emails the closing summary of a cash register when the company parameter allows it. A layout
 * template from EmailGenerator is filled by replacing each {key} placeholder with the matching
 * entry of the map built by TotalizadorCaixaService. The result is sent with a subject carrying
 * the register's date. Every failure is caught and printed, so callers never see an error.
 */
package com.obdanix.service;

import com.obdanix.ECF.model.Caixa;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.EmailGenerator;
import com.obdanix.paf.util.OUtils;

import java.util.Map;

public class EmailService {
    
    public void enviarEmailEncerramentoCaixa(Caixa caixa) {
        try {
            // The parameter check is inside the try, so even an error while reading it is only
            // printed.
            if (SessaoController.parametroEmpresaLogado.getEnvia_email_encerramento_caixa()){

                EmailGenerator eg = new EmailGenerator();
                // The template is read fresh on each call.
                String layout = eg.getEmailLayout();

                TotalizadorCaixaService tcs = new TotalizadorCaixaService(caixa);
                // The map is raw, so values of any type are turned to text with String.valueOf.
                Map m = tcs.getFechamentoCaixaEmail();

                // Each replace swaps every occurrence of its placeholder, matched exactly and
                // case-sensitively. A key missing from the map becomes an empty string, but a key
                // present with a null value becomes the text null. The replacements run in order,
                // so a value inserted early that contains a later placeholder, such as {dia}, is
                // itself replaced by that later step. Placeholders in the layout that are not
                // listed here are left as written.
                String replace = layout
                        .replace("{empresa}", String.valueOf(m.getOrDefault("empresa", "")))
                        .replace("{dia}", String.valueOf(m.getOrDefault("dia", "")))
                        .replace("{totalfaturado}", String.valueOf(m.getOrDefault("totalfaturado", "")))
                        .replace("{abertura}", String.valueOf(m.getOrDefault("abertura", "")))
                        .replace("{notinhasrecebidas}", String.valueOf(m.getOrDefault("notinhasrecebidas", "")))
                        .replace("{creditoclientes}", String.valueOf(m.getOrDefault("creditoclientes", "")))
                        .replace("{vendas}", String.valueOf(m.getOrDefault("vendas", "")))
                        .replace("{suprimentos}", String.valueOf(m.getOrDefault("suprimentos", "")))
                        .replace("{sangrias}", String.valueOf(m.getOrDefault("sangrias", "")))
                        .replace("{pagamentofornecedores}", String.valueOf(m.getOrDefault("pagamentofornecedores", "")))
                        .replace("{valesfuncionarios}", String.valueOf(m.getOrDefault("valesfuncionarios", "")))
                        .replace("{encerramento}", String.valueOf(m.getOrDefault("encerramento", "")))
                        .replace("{totalemcaixa}", String.valueOf(m.getOrDefault("totalemcaixa", "")))
                        .replace("{taxaservico}", String.valueOf(m.getOrDefault("taxaservico", "")))
                        .replace("{taxaentrega}", String.valueOf(m.getOrDefault("taxaentrega", "")))
                        .replace("{couvert}", String.valueOf(m.getOrDefault("couvert", "")))
                        .replace("{acrescimos}", String.valueOf(m.getOrDefault("acrescimos", "")))
                        .replace("{descontos}", String.valueOf(m.getOrDefault("descontos", "")))
                        .replace("{estornos}", String.valueOf(m.getOrDefault("estornos", "")))
                        .replace("{cancelamentos}", String.valueOf(m.getOrDefault("cancelamentos", "")))
                        .replace("{origens}", String.valueOf(m.getOrDefault("origens", "")))
                        .replace("{top10produtos}", String.valueOf(m.getOrDefault("top10produtos", "")))
                        .replace("{top10grupos}", String.valueOf(m.getOrDefault("top10grupos", "")))
                        .replace("{top10subgrupos}", String.valueOf(m.getOrDefault("top10subgrupos", "")))
                        .replace("{moedas}", String.valueOf(m.getOrDefault("moedas", "")))
                        .replace("{faturamentomes}", String.valueOf(m.getOrDefault("faturamentomes", "")))
                        .replace("{produtomes}", String.valueOf(m.getOrDefault("produtomes", "")))
                        .replace("{taxaservicomes}", String.valueOf(m.getOrDefault("taxaservicomes", "")))
                        .replace("{couvertmes}", String.valueOf(m.getOrDefault("couvertmes", "")))
                        .replace("{entregames}", String.valueOf(m.getOrDefault("entregames", "")))
                        .replace("{descontomes}", String.valueOf(m.getOrDefault("descontomes", "")))
                        .replace("{acrescimomes}", String.valueOf(m.getOrDefault("acrescimomes", "")))
                        .replace("{ListSangrias}", String.valueOf(m.getOrDefault("ListSangrias", "")))
                        .replace("{ListPagamentos}", String.valueOf(m.getOrDefault("ListPagamentos", "")))
                        .replace("{ListVales}", String.valueOf(m.getOrDefault("ListVales", "")))
                        .replace("{adiantamentomes}", String.valueOf(m.getOrDefault("adiantamentomes", "")))
                        .replace("{topprodutosagregados}", String.valueOf(m.getOrDefault("topprodutosagregados", "")))
                        .replace("{vendasPorAtendente}", String.valueOf(m.getOrDefault("vendasPorAtendente", "")))
                        .replace("{recebimentos}", String.valueOf(m.getOrDefault("recebimentos", "")))
                        .replace("{limitprodutos}", String.valueOf(m.getOrDefault("limitprodutos", "")));

                // The subject is the fixed title followed by the register's date as formatted by
                // OUtils.
                OUtils.enviarEmail(replace, ("ENCERRAMENTO DO CAIXA " + OUtils.formataData(caixa.getDt_caixa())));
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Erro ao enviar o email!!!");
        }
    }
    
    
}
