package com.obdanix.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.obdanix.ECF.db.SqlMap;
import com.obdanix.teste.AmbienteTeste;

import org.junit.jupiter.api.Test;

/**
 * The structure check the splash runs before the login (SplashController.validarBancoDados).
 */
class ValidarBancoDadosTest {

    @Test
    void consultasDaValidacaoRodamNoEsquema() throws Exception {
        AmbienteTeste.carregarSessao();
        assertTrue(new SplashController().validarBancoDados());

        // customSelect answers null instead of throwing when a query fails, so the method above
        // passes whatever the schema holds: run each of its queries as it does and require rows.
        String fonte = new String(Files.readAllBytes(Paths.get("src/main/java/com/obdanix/controller/SplashController.java")), StandardCharsets.UTF_8);
        String corpo = fonte.substring(fonte.indexOf("public Boolean validarBancoDados()"));
        corpo = corpo.substring(0, corpo.indexOf("return true;"));
        Matcher m = Pattern.compile("defaultDao\\.(\\w+)\\.customSelect\\(\"([^\"]+)\"").matcher(corpo);
        List<String> falharam = new ArrayList<>();
        int consultas = 0;
        while (m.find()) {
            consultas++;
            SqlMap<?> servico = (SqlMap<?>) SessaoController.defaultDao.getClass().getField(m.group(1)).get(SessaoController.defaultDao);
            if (servico.customSelect(m.group(2)) == null) {
                falharam.add(m.group(2));
            }
        }
        assertTrue(consultas > 50, "queries found: " + consultas);
        assertEquals(Collections.emptyList(), falharam);
    }
}
