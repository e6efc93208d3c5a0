package com.obdanix.pojo;

import com.obdanix.ECF.model.Caixa;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.EmailGenerator;
import com.obdanix.service.TotalizadorCaixaService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.sql2o.Connection;

/**
 * Closing e-mail of a day: the closing layout filled with the totals of each cash register of
 * that date. conteudo2 stays null when no register was opened that day.
 */
public class EmailCaixa {

    private StringBuilder conteudo2;

    public EmailCaixa(Date dia) {
        List<Caixa> caixas;
        try (Connection con = Conexao.getSql2o().open()) {
            caixas = con.createQuery("select * from caixa where tipo = 'F' and dt_caixa = DATE(:dia) order by id_caixa")
                    .addParameter("dia", dia)
                    .throwOnMappingFailure(false)
                    .executeAndFetch(Caixa.class);
        }
        if (caixas.isEmpty()) {
            return;
        }
        conteudo2 = new StringBuilder();
        for (Caixa caixa : caixas) {
            String layout = new EmailGenerator().getEmailLayout();
            Map<?, ?> totais = new TotalizadorCaixaService(caixa).getFechamentoCaixaEmail();
            for (Map.Entry<?, ?> e : totais.entrySet()) {
                layout = layout.replace("{" + e.getKey() + "}", String.valueOf(e.getValue()));
            }
            // Placeholders the totals do not fill are left blank.
            conteudo2.append(layout.replaceAll("\\{\\w+\\}", ""));
        }
    }

    public StringBuilder getConteudo2() {
        return conteudo2;
    }
}
