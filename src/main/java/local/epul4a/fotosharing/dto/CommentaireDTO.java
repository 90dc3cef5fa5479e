/*
 * Holds one comment's text, timestamp and author as a nested user DTO.
 */
package local.epul4a.fotosharing.dto;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommentaireDTO {
    private Long id;
    private String contenu;
    private LocalDateTime dateCommentaire;
    private UtilisateurDTO auteur;
}
