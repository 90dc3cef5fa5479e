/*
 * Spring Data derives these share queries from the method names, by photo id, album id or target
 * user email.
 */
package local.epul4a.fotosharing.repository;

import java.util.List;

import local.epul4a.fotosharing.model.Partage;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PartageRepository extends JpaRepository<Partage, Long> {
    List<Partage> findByPhoto_Id(Long photoId);
    boolean existsByPhoto_IdAndUtilisateur_Email(Long photoId, String email);
    /**
     * Spring Data returns null here when no share matches, so callers must check for null.
     */
    Partage findByPhoto_IdAndUtilisateur_Email(Long photoId, String email);

    List<Partage> findByAlbum_Id(Long albumId);
    boolean existsByAlbum_IdAndUtilisateur_Email(Long albumId, String email);
    /**
     * Like the photo lookup, this yields null when no share exists for that album and email.
     */
    Partage findByAlbum_IdAndUtilisateur_Email(Long albumId, String email);

    List<Partage> findByUtilisateur_Email(String email);

    int countByPhoto_Id(Long photoId);
}
