/*
 * Holds an album's fields for transfer, with owner and photos as nested DTOs and visibility kept
 * as a string.
 */
package local.epul4a.fotosharing.dto;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AlbumDTO {
    private Long id;
    private String nom;
    private String description;
    private String visibilite;
    private LocalDateTime dateCreation;
    private UtilisateurDTO proprietaire;
    private List<PhotoDTO> photos;
}
