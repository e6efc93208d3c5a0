/*
 * Stand-in for fxsvgimage (org.girod.javafx.svgimage), which the registry does not serve: only
 * what SelfCheckoutUtil calls. The SVG is rasterized to PNG by Apache Batik's transcoder.
 */
package org.girod.javafx.svgimage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import javafx.scene.image.Image;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;

public class SVGLoader {

    public static SVGImage load(URL url) throws TranscoderException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        new PNGTranscoder().transcode(new TranscoderInput(url.toString()), new TranscoderOutput(png));
        return new SVGImage(new Image(new ByteArrayInputStream(png.toByteArray())));
    }
}
