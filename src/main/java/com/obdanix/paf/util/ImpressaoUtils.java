/*
 * Chooses a printing strategy for a named printer, and queries Windows printer status through WMI
 * to check whether a printer is online.
 */
package com.obdanix.paf.util;

import com.obdanix.controller.SessaoController;
import com.obdanix.pojo.Impressora;
import com.profesorfalken.wmi4java.WMI4Java;
import com.profesorfalken.wmi4java.WMIClass;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ImpressaoUtils {

    /**
     * Static, so every constructor call replaces the strategy seen by all callers.
     */
    public static Impressao impressao;

    public ImpressaoUtils(String nomeImpressora) {
        // Takes the first session printer whose origem matches the name, ignoring case; with no
        // match, get throws NoSuchElementException. A tipo of 0 selects graphic printing, and any
        // other value selects text.
        Impressora impressora = SessaoController.impressoras.stream().filter(i -> i.getOrigem().equalsIgnoreCase(nomeImpressora)).findFirst().get();
        if (impressora.getTipo().equals("0")) {
            impressao = new Impressao_Grafico();
        } else {
            impressao = new Impressao_Texto();
        }
    }

    public static Boolean impressoraOnline(String nomeImpressora) {
        String rawOutput = WMI4Java.get().properties(Arrays.asList("Name", "WorkOffline"))
                .filters(Arrays.asList("$_.WorkOffline -eq 0"))
                .getRawWMIObjectOutput(WMIClass.WIN32_PRINTER);

        List<String> printersOnline = Arrays.stream(rawOutput.split(""))
                .filter(line -> line.startsWith("Name"))
                .map(line -> line.replaceFirst(".* : ", ""))
                .sorted().collect(Collectors.toList());
        // The printer name must match an entry exactly, including case.
        if (printersOnline.indexOf(nomeImpressora) >= 0) {
            return true;
        }
        return false;
    }

}
