package local.epul4a.fotosharing.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import lombok.Getter;

/**
 * Utilitaire d'extraction des métadonnées d'une image (dimensions en pixels),
 * lues dans le contenu de l'image elle-même.
 */
public class ImageMetadataExtractor {

    /**
     * Métadonnées extraites d'une image.
     */
    @Getter
    public static class ImageMetadata {
        private final Integer width;
        private final Integer height;

        public ImageMetadata(Integer width, Integer height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Lit les dimensions de l'image.
     *
     * @param bytes Le contenu de l'image
     * @return les dimensions, ou des valeurs nulles si le format n'est pas lisible par javax.imageio
     * @throws IOException si la lecture échoue
     */
    public static ImageMetadata extractMetadata(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            return new ImageMetadata(null, null);
        }
        return new ImageMetadata(image.getWidth(), image.getHeight());
    }
}
