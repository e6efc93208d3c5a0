package com.obdanix.ECF.Util;

import com.obdanix.paf.util.OUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the program's log: one file per day under DIR_SISTEMA/Log, each entry stamped with the
 * date, the machine name and its level. error and info also echo to the console; the "Only"
 * variants write the file alone. A failure to write the log is printed and never thrown.
 */
public class LogUtils {

    private static final String DIR_LOG = ControllerUtils.DIR_SISTEMA + "Log" + File.separator;

    public static void error(Throwable e) {
        e.printStackTrace();
        gravar("ERRO", getMensagemException(e));
    }

    public static void error(String mensagem) {
        System.err.println(mensagem);
        gravar("ERRO", mensagem);
    }

    public static void errorOnly(Throwable e) {
        gravar("ERRO", getMensagemException(e));
    }

    public static void errorOnlyFile(String mensagem) {
        gravar("ERRO", mensagem);
    }

    /**
     * Logs the exception under the heading tipo, followed by saida when it holds anything.
     */
    public static void errorNotify(Throwable e, String tipo, String saida) {
        StringBuilder sb = new StringBuilder();
        sb.append("---------------").append(tipo).append("---------------\n");
        sb.append(getMensagemException(e));
        if (saida != null && !saida.isEmpty()) {
            sb.append("\n").append(saida);
        }
        System.err.println(sb);
        gravar("ERRO", sb.toString());
    }

    public static void info(String mensagem) {
        System.out.println(mensagem);
        gravar("INFO", mensagem);
    }

    /**
     * The full stack trace of e as text.
     */
    public static String getMensagemException(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String getDateFormatada(String formato) {
        return new SimpleDateFormat(formato).format(new Date());
    }

    public static String getNomePCLogado() {
        return OUtils.getNamePC();
    }

    private static synchronized void gravar(String nivel, String mensagem) {
        try {
            File dir = new File(DIR_LOG);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File arquivo = new File(dir, "log_" + getDateFormatada("yyyy-MM-dd") + ".txt");
            String linha = getDateFormatada("dd/MM/yyyy HH:mm:ss") + " [" + nivel + "] " + getNomePCLogado() + " - " + mensagem + System.lineSeparator();
            Files.write(arquivo.toPath(), linha.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException | RuntimeException ex) {
            ex.printStackTrace();
        }
    }

}
