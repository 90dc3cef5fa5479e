/*
 * Carries a photo's metadata with generated getters and setters, holding visibility as a string
 * and the owner as a nested user DTO rather than an entity.
 */
package local.epul4a.fotosharing.dto;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PhotoDTO {
    private Long id;
    private String nomFichierOriginal;
    private String uuidFichier;
    private LocalDateTime dateUpload;
    private String visibilite;
    private UtilisateurDTO proprietaire;
    private String uuidThumbnail;
    private String mimeType;
    private Long tailleFichier;
    private Integer largeur;
    private Integer hauteur;
}
