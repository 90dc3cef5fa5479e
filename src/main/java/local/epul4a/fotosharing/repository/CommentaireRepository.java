/*
 * Spring Data derives these comment queries from the method names; both look comments up by the id
 * of their photo.
 */
package local.epul4a.fotosharing.repository;

import java.util.List;

import local.epul4a.fotosharing.model.Commentaire;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface CommentaireRepository extends JpaRepository<Commentaire, Long> {
    /**
     * Sorted oldest first.
     */
    List<Commentaire> findByPhoto_IdOrderByDateCommentaireAsc(Long photoId);

    /**
     * No sort is given, so row order within a page is up to the database.
     */
    Page<Commentaire> findByPhoto_Id(Long photoId, Pageable pageable);
}
