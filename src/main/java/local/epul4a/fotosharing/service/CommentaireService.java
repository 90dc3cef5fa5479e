/*
 * Reads and adds comments on a photo.
 */
package local.epul4a.fotosharing.service;

import java.util.List;

import local.epul4a.fotosharing.dto.CommentaireDTO;
import local.epul4a.fotosharing.model.Commentaire;

import org.springframework.data.domain.Page;

public interface CommentaireService {
    /**
     * The two overloads differ: this one returns entities, the paged one returns DTOs.
     */
    List<Commentaire> listByPhoto(Long photoId);
    void addComment(Long photoId, String email, String contenu);

    Page<CommentaireDTO> listByPhoto(Long photoId, int page, int size);
}
