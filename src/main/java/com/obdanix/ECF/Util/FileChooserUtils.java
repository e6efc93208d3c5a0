package com.obdanix.ECF.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

/**
 * File and folder pickers. Each returns the absolute path chosen, or null when the user cancels.
 * They must run on the JavaFX thread.
 */
public class FileChooserUtils {

    public static String getFile() {
        return getFile(new ArrayList<>());
    }

    /**
     * extensoes are file patterns such as "*.mfd"; with none given every file is shown.
     */
    public static String getFile(List<String> extensoes) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Selecione o arquivo");
        if (extensoes != null && !extensoes.isEmpty()) {
            fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(String.join(", ", extensoes), extensoes));
        }
        File diretorioInicial = new File(ControllerUtils.DIR_SISTEMA);
        if (diretorioInicial.isDirectory()) {
            fileChooser.setInitialDirectory(diretorioInicial);
        }
        File arquivo = fileChooser.showOpenDialog(null);
        return arquivo == null ? null : arquivo.getAbsolutePath();
    }

    public static String getDiretory() {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Selecione o diretório");
        File diretorioInicial = new File(ControllerUtils.DIR_SISTEMA);
        if (diretorioInicial.isDirectory()) {
            directoryChooser.setInitialDirectory(diretorioInicial);
        }
        File diretorio = directoryChooser.showDialog(null);
        return diretorio == null ? null : diretorio.getAbsolutePath();
    }

}
