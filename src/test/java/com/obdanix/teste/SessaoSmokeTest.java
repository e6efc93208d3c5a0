package com.obdanix.teste;
import org.junit.jupiter.api.Test;
import static org.junit.jupiter.api.Assertions.*;
import com.obdanix.controller.SessaoController;
class SessaoSmokeTest {
    @Test void carrega() throws Exception {
        AmbienteTeste.carregarSessao();
        assertEquals(1, SessaoController.empresaLogada.getId_empresa());
    }
}
