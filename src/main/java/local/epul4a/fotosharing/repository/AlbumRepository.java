/*
 * Spring Data derives these album queries from the method names; the filters are owner email,
 * visibility, and the email of a user who has a share on the album.
 */
package local.epul4a.fotosharing.repository;

import java.util.List;

import local.epul4a.fotosharing.model.Album;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface AlbumRepository extends JpaRepository<Album, Long> {
    List<Album> findByProprietaire_Email(String emailProprietaire);
    /**
     * Same filter as the list version, but returns one page plus total counts.
     */
    Page<Album> findByProprietaire_Email(String emailProprietaire, Pageable pageable);

    Page<Album> findByVisibilite(Album.Visibilite visibilite, Pageable pageable);

    List<Album> findByPartages_Utilisateur_Email(String email); // helper pour partage privé
}
