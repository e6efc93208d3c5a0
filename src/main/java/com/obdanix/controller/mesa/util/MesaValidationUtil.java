/*
 * Decides whether a table may be opened, following company settings: it asks for a password, asks
 * for confirmation, or allows it directly. The password setting takes precedence over the
 * confirmation setting.
 */
package com.obdanix.controller.mesa.util;

import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;

import javafx.scene.Scene;
import javafx.scene.layout.Region;

public class MesaValidationUtil {
    
    public static Boolean validaSenhaDeAberturaMesa(Mesa mesa, Region region, Scene scene) {
        if (SessaoController.parametroEmpresaLogado.getPede_senha_abrir_mesa()) {//Se estiver configurado para pedir senha ao abrir a mesa..
            String senha = MetreMessage.dialogPassword("Informe a Senha", region);
            // Cancelling the password dialog yields null and refuses the opening.
            if (senha == null) {
                return false;
            }
            // Accepts an administrator password, compared in encrypted form, or the current user's
            // password, compared as typed.
            return SessaoController.senhasAdministradores.contains(CriptoUtils.criptografaSenha(senha))
                            || SessaoController.usuarioCorrente.getSenha().equals(senha);

        } else if (SessaoController.parametroEmpresaLogado.getPede_confirmacao_abrir_mesa()){//Se estiver configurado para pedir confirmação primeiro..
            // parseLong drops leading zeros, so "007" is shown as 7; a non-numeric table number
            // throws NumberFormatException.
            return MetreMessage.dialogConfirm("Confirmação", "Você confirma a abertura da mesa " + Long.parseLong(mesa.getNumero_mesa()) + " ?", region, scene.getWindow());
        }
        
        return true;    
    }
    
}
