/*
 * Checks whether the installed release is current and, if not, downloads an update archive,
 * unpacks it and ends the running process. On the FX thread, initialize compares the version
 * stored in the empresa table with the built-in "3.3.B". It then either downloads that stored
 * version's archive or asks the update API whether a newer release exists. download streams the
 * zip on a background thread, reporting progress through dp and text through sp, which listeners
 * forward to the progress indicator and label. It then calls extractZip twice and finally
 * force-kills this JVM.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.paf.util.Modulo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import kong.unirest.HttpResponse;
import kong.unirest.JsonNode;
import kong.unirest.Unirest;

public class UpdateFileController implements Initializable {

    @FXML
    public ProgressIndicator progress;

    @FXML
    public AnchorPane cena;

    @FXML
    public Label status;

    /**
     * Download percentage from 0 to 100; the listener divides by 100 because ProgressIndicator
     * expects a fraction between 0 and 1.
     */
    DoubleProperty dp = new SimpleDoubleProperty(0);
    /**
     * Status text written from the download thread; its listener wraps the label update in
     * Platform.runLater so the control is only touched on the FX thread.
     */
    StringProperty sp = new SimpleStringProperty("");


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        dp.addListener((observable, oldValue, newValue) ->
                progress.setProgress(newValue.doubleValue() / 100));

        sp.addListener((observable, oldValue, newValue) ->
                Platform.runLater(() -> {
                    status.setText(newValue);
                }));

        // Defers the check to the FX thread after initialize returns; the database query and the
        // HTTP call below both run on that thread.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {

                String versionUpdate = SessaoController.defaultDao.empresaService.CustomQueryString("Select version_update from empresa");

                System.out.println("VERSAO DO PAF 3.3.B");
                System.out.println("VERSAO NO BANCO " + versionUpdate);

                // A stored version that differs from the built-in one is fetched directly by its
                // version number, and the API release check is skipped.
                if (!versionUpdate.equals("3.3.B")) {
                    download("http://update.vendor.example/versao/"+versionUpdate+"/Update.zip");

                    System.out.println("SISTEMA ESTA BAIXANDO A VERSAO DO PAF REFERENTE AO SG");
                    ((Stage) cena.getScene().getWindow()).setOpacity(1);

                } else {

                    // The response must carry "msg", and also "release" and "link" when msg is
                    // "found"; any other msg closes the window without updating.
                    HttpResponse<JsonNode> jsonResponse = Unirest.get("http://update.vendor.example/?v=3.3.B").asJson();
                    String msg = jsonResponse.getBody().getObject().getString("msg");

                    if (msg.equals("found")) {
                        String release = jsonResponse.getBody().getObject().getString("release");
                        String link = jsonResponse.getBody().getObject().getString("link");


                        System.out.println("RELEASE QUE VEIO DA API " + Integer.parseInt(release));
                        System.out.println("RELEASE DO EXE " + 0);

                        // The running release counts as 0, so any positive release from the API
                        // triggers a download of its link.
                        if (Integer.parseInt(release) > 0) {

                            System.out.println("VAI BAIXAR UMA NOVA RELEASE");
                            ((Stage) cena.getScene().getWindow()).setOpacity(1);
                            download(link);

                        } else {
                            System.out.println("SISTEMA EStÁ NA VERSAO MAIS ATUAL");
                            Modulo.fecharJanela(progress.getScene().getWindow());
                        }


                    }else {
                        System.out.println("SISTEMA EStÁ NA VERSAO MAIS ATUAL");
                        Modulo.fecharJanela(progress.getScene().getWindow());
                    }

                }

            }

        });


    }


    public void download(String urld) {
        System.out.println("BAIXANDO NA URL " + urld);
        // Ensures the Update folder exists before the thread writes Update.zip into it.
        if (!new File(ControllerUtils.DIR_SISTEMA + "Update\\").exists()) {
            new File(ControllerUtils.DIR_SISTEMA + "Update\\").mkdirs();
        }
        // Daemon thread, so it does not keep the JVM alive if the application exits during the
        // download.
        Thread t = new Thread(() -> {
            try {

                sp.setValue("Baixando arquivos...");

                URL url = new URL(urld);
                InputStream inputStream = new BufferedInputStream(url.openStream());

                FileOutputStream outputStream = new FileOutputStream(ControllerUtils.DIR_SISTEMA + "Update\\Update.zip");
                byte[] buffer = new byte[1024];
                int bytesRead;
                long totalBytesRead = 0;
                // Opens a second connection just to read the Content-Length, which is -1 when the
                // server does not send one.
                long totalFileSize = url.openConnection().getContentLength();
                int numDownloads = 0;
                long totalDownloadSize = 0;
                long firstPercent = 0;
                long nextPercent = 0;

                int count = 1;
                while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {


                    outputStream.write(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;

                    totalDownloadSize += bytesRead;

                    // For example, 512000 bytes read of 1024000 gives 512000*100/1024000 = 50,
                    // which the listener shows as 0.5.
                    long percentCompleted = (int) ((totalBytesRead * 100) / totalFileSize);


                    nextPercent = percentCompleted;
                    // firstPercent is never reassigned, so every nonzero percentage is pushed to
                    // dp, even when it repeats.
                    if (nextPercent != firstPercent) {
                        dp.setValue(percentCompleted);
                    }

                    count++;
                    if (count > 3) count = 1;

                }

                inputStream.close();
                outputStream.close();
                sp.setValue("Download Completo!");
                // Keeps "Download Completo!" on screen for two seconds before the status changes.
                Thread.sleep(2000);
                sp.setValue("Extraindo arquivos!");

                // The same archive is unpacked twice, once into the system folder and once into
                // its Bin subfolder.
                extractZip(ControllerUtils.DIR_SISTEMA + "Update\\Update.zip", ControllerUtils.DIR_SISTEMA + "");
                extractZip(ControllerUtils.DIR_SISTEMA + "Update\\Update.zip", ControllerUtils.DIR_SISTEMA + "Bin");

                // The message is shown on the FX thread, and after a three-second pause the same
                // runnable ends the process.
                Platform.runLater(()->{
                    SessaoController.windowsMensagens.info("Informativo" , "Atualização concluída!\nReinicie o sistema!");

                    try {
                        Thread.sleep(3000);

                        //Utilizado para pegar o id do processo no Windows
                        int pid = Integer.parseInt(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
                        // The RuntimeMXBean name has the form "pid@host", so "4321@PC" yields
                        // 4321, and taskkill /F kills this JVM.
                        Process process =
                                Runtime.getRuntime().exec("taskkill /F /PID " + pid);
                        process.waitFor();
                    } catch (Exception e) {

                    }
                });

            } catch (Exception e) {
                // Any failure, whether network, file or extraction, is only printed; the window
                // stays open and no retry follows.
                e.printStackTrace();
            }

        });
        t.setName("Thread Download versão");
        t.setDaemon(true);
        t.start();
    }


    /**
     * Copies each zip entry under destinationFolderPath, creating the folder if needed and
     * overwriting files that already exist.
     */
    public void extractZip(String zipFilePath, String destinationFolderPath) throws IOException {
        byte[] buffer = new byte[1024];
        System.out.println("Extract to " + destinationFolderPath);
        File folder = new File(destinationFolderPath);

        if (!folder.exists()) {
            folder.mkdirs();
        }

        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath))) {
            ZipEntry zipEntry = zipInputStream.getNextEntry();

            while (zipEntry != null) {
                String entryFileName = zipEntry.getName();
                String entryPath = destinationFolderPath + File.separator + entryFileName;

                // entries that would land outside the destination folder are skipped
                if (!new File(entryPath).getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    zipEntry = zipInputStream.getNextEntry();
                    continue;
                }

                if (zipEntry.isDirectory()) {
                    File directory = new File(entryPath);
                    sp.setValue("Extraindo arquivos!\n" + entryPath);
                    directory.mkdirs();
                } else {
                    // Parent folders are not created here, so a file entry whose directory did not
                    // come first makes this constructor throw and stops the extraction.
                    try (FileOutputStream outputStream = new FileOutputStream(entryPath)) {
                        int bytesRead;
                        while ((bytesRead = zipInputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    }
                }

                zipEntry = zipInputStream.getNextEntry();
            }
        }
    }


}
