/*
 * Downloads a zip from a URL into a temporary file and unpacks it into a destination folder.
 * baixarEExtrairZip drives the steps in order: download, extraction through extrairZip, and then
 * removal of the temporary file. Every entry's canonical path is checked before anything is
 * written, and one invalid entry stops the whole extraction with an IOException.
 */
package com.obdanix.paf.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipDownloader {

    public static void baixarEExtrairZip(String urlArquivo, String destinoExtracao) throws IOException {

        Path tempZip = Files.createTempFile("download_", ".zip");

        try (InputStream in = new URL(urlArquivo).openStream()) {
            // REPLACE_EXISTING is needed because createTempFile has already created the file
            // empty.
            Files.copy(in, tempZip, StandardCopyOption.REPLACE_EXISTING);
        }

        extrairZip(tempZip.toString(), destinoExtracao);

        Files.deleteIfExists(tempZip);
    }

    private static void extrairZip(String caminhoZip, String destino) throws IOException {

        File pastaDestino = new File(destino);

        if (!pastaDestino.exists()) {
            pastaDestino.mkdirs();
        }

        // Canonical form resolves ".." and links, so the prefix test below compares real paths.
        String destinoCanonico = pastaDestino.getCanonicalPath();

        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(caminhoZip))) {

            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {

                File novoArquivo = new File(pastaDestino, entry.getName());

                // impede que entradas com ".." ou caminhos absolutos escrevam fora da pasta de destino
                String caminhoArquivo = novoArquivo.getCanonicalPath();
                // The separator is appended so that a sibling folder is rejected, e.g. destination
                // /data/out does not accept /data/out2/a.
                if (!caminhoArquivo.equals(destinoCanonico)
                        && !caminhoArquivo.startsWith(destinoCanonico + File.separator)) {
                    throw new IOException("Entrada inválida no zip: " + entry.getName());
                }

                if (entry.isDirectory()) {
                    novoArquivo.mkdirs();
                } else {
                    // Parent folders are created because a file entry can arrive before, or
                    // without, an entry for its directory.
                    novoArquivo.getParentFile().mkdirs();

                    try (FileOutputStream fos = new FileOutputStream(novoArquivo)) {
                        byte[] buffer = new byte[4096];
                        int len;

                        // Copies only the current entry in 4096-byte chunks; read signals the end
                        // of the entry by returning -1.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }

                zis.closeEntry();
            }
        }
    }
}
