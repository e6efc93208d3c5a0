package com.rallato.app;

import java.io.ByteArrayInputStream;

import javafx.scene.image.Image;

public class TEFUtil {

    /**
     * Turns the hexadecimal text of an image, as the TEF sends a PIX QR code ("QRCODE;hex;..."),
     * into an image; two hex digits make one byte, e.g. "89504E47" starts a PNG.
     */
    public static Image hexToImage(String hex) {
        String limpo = hex.trim();
        byte[] bytes = new byte[limpo.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(limpo.substring(i * 2, i * 2 + 2), 16);
        }
        return new Image(new ByteArrayInputStream(bytes));
    }
}
