/*
 * Copies a comment's id, text and date into a DTO and converts its author through
 * UtilisateurMapper; a null comment yields null.
 */
package local.epul4a.fotosharing.mapper;

import local.epul4a.fotosharing.dto.CommentaireDTO;
import local.epul4a.fotosharing.model.Commentaire;

public class CommentaireMapper {
    public static CommentaireDTO toDTO(Commentaire c) {
        if (c == null) return null;
        CommentaireDTO dto = new CommentaireDTO();
        dto.setId(c.getId());
        dto.setContenu(c.getContenu());
        dto.setDateCommentaire(c.getDateCommentaire());
        // A null author stays null, because UtilisateurMapper returns null for it.
        dto.setAuteur(UtilisateurMapper.toDTO(c.getAuteur()));
        return dto;
    }
}
