/*
 * Stand-in for fxsvgimage (org.girod.javafx.svgimage), which the registry does not serve: only
 * what SelfCheckoutUtil calls. Holds the SVG already rasterized by SVGLoader.
 */
package org.girod.javafx.svgimage;

import javafx.scene.image.Image;

public class SVGImage {

    private final Image image;

    SVGImage(Image image) {
        this.image = image;
    }

    public Image toImage() {
        return image;
    }
}
