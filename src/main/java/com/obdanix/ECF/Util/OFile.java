/*
 * Loads and saves the program's encrypted INI configuration and keeps it, along with user, profile
 * and company objects, in static fields shared by the whole process. carregaINI decrypts each
 * stored line twice and writes the plain text to Config.INI in the temp directory. It then parses
 * that file into iniConfig and schedules the file for deletion at exit. In terminal-service mode
 * it repeats this with a per-user copy in the home directory. salvaINI reads the plain text back
 * from the file behind iniConfig and encrypts it into ControllerUtils.INI_CONFIG, so carregaINI
 * must have succeeded first.
 */
package com.obdanix.ECF.Util;

import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Usuario;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.ini4j.Ini;

public class OFile {

    /**
     * Public static and never assigned in this class, so one value is shared process-wide by
     * whatever code sets it.
     */
    public static Usuario usuario;
    public static Perfil perfil;
    public static Empresa empresa;
    /**
     * Null until carregaINI reaches its parse step; salvaINI dereferences it without a check.
     */
    public static Ini iniConfig;
    /**
     * Scratch lists used by both methods and replaced with new lists at the start of each call.
     */
    static List<String> listaCriptografada;
    static List<String> listaDescriptografada;

    public static boolean carregaINI() {
        listaCriptografada = new ArrayList<>();
        listaDescriptografada = new ArrayList<>();
        try {
            //lê o arquivo criptografado

            listaCriptografada = FileUtils.readLines(Util.verificaSeExiste(ControllerUtils.INI_CONFIG));//Carrega o arquivo Criptografado do INI
            // Undoes salvaINI's encryption in reverse order, one line at a time: the SHA1 layer
            // first, then the MD5 layer. The two methods must stay mirrored or saved files can no
            // longer be read.
            listaCriptografada.forEach(s -> listaDescriptografada.add(CriptoUtils.decripto(CriptoUtils.decripto(s, "SHA1", "AES"), "MD5", "AES")));
            FileUtils.writeLines(Util.verificaSeExiste(ControllerUtils.dirTemp + "/Config.INI"), listaDescriptografada);//no Temp
            iniConfig = new Ini(Util.verificaSeExiste(ControllerUtils.dirTemp + "/Config.INI"));//Carrega o arquivo INI na memoria
            // The plain-text copy stays on disk while the program runs, because iniConfig and
            // salvaINI read it, and is removed only when the JVM shuts down normally.
            FileUtils.forceDeleteOnExit(Util.verificaSeExiste(ControllerUtils.dirTemp + "/Config.INI"));//agenda para deletar quando fechar
            try {
                // A missing Terminal section or key, or any failure in this block, is caught by
                // the inner catch, so the method still returns true with the shared configuration
                // already loaded.
                Boolean isTs = iniConfig.get("Terminal", "terminalService").equals("1");
                String currentUsersHomeDir = System.getProperty("user.home");
                String path = currentUsersHomeDir + "/Config.INI";
                if (isTs) {
                    System.out.println("CARREGANDO DADOS DO TS: " + path);
                    // The first terminal-service run for a user seeds the home-directory copy from
                    // the shared file; later runs keep the user's own copy.
                    if (!new File(path).exists()) {
                        Files.copy(Paths.get(ControllerUtils.INI_CONFIG), Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
                    }
                    listaCriptografada = FileUtils.readLines(Util.verificaSeExiste(path));//Carrega o arquivo Criptografado do INI
                    listaCriptografada.forEach(s -> listaDescriptografada.add(CriptoUtils.decripto(CriptoUtils.decripto(s, "SHA1", "AES"), "MD5", "AES")));
                    FileUtils.writeLines(Util.verificaSeExiste(ControllerUtils.dirTemp + "/Config.INI"), listaDescriptografada);//no Temp
                    iniConfig = new Ini(Util.verificaSeExiste(ControllerUtils.dirTemp + "/Config.INI"));//Carrega o arquivo INI na memoria
                    FileUtils.forceDeleteOnExit(Util.verificaSeExiste(ControllerUtils.dirTemp + "/Config.INI"));//agenda para deletar quando fechar
                }
            } catch (Exception e) {
            }
            return true;
        } catch (Exception ex) {
            // Returns false after logging; depending on which step failed, iniConfig may still
            // hold its earlier value or may already be replaced.
            ex.printStackTrace();
            LogUtils.error(ex);
            LogUtils.info("N\u00e3o foi possivel encontrar o arquivo no diret\u00f3rio informado: \n" + Util.verificaSeExiste(ControllerUtils.INI_CONFIG).getAbsolutePath());
        }
        return false;
    }

    public static boolean salvaINI() {
        listaCriptografada = new ArrayList<>();
        listaDescriptografada = new ArrayList<>();
        try {
            //lê o arquivo descriptografado
            listaDescriptografada = FileUtils.readLines(iniConfig.getFile());
            listaDescriptografada.forEach(s -> listaCriptografada.add(CriptoUtils.cripto(CriptoUtils.cripto(s, "MD5", "AES"), "SHA1", "AES")));
            // Always writes the shared INI_CONFIG path, even when carregaINI loaded the
            // home-directory copy.
            FileUtils.writeLines(Util.verificaSeExiste(ControllerUtils.INI_CONFIG), listaCriptografada);
            return true;
        } catch (IOException ex) {
            LogUtils.info("N\u00e3o foi possivel encontrar o arquivo no diret\u00f3rio informado: \n" + Util.verificaSeExiste(ControllerUtils.INI_CONFIG).getAbsolutePath());
            LogUtils.error(ex);
        }
        return false;
    }

}
