/*
 * Spring Data derives these photo queries from the method names; the filters are visibility and
 * owner email, in list or paged form.
 */
package local.epul4a.fotosharing.repository;

import java.util.List;

import local.epul4a.fotosharing.model.Photo;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface PhotoRepository extends JpaRepository<Photo, Long> {
    List<Photo> findByProprietaire_Email(String emailProprietaire);
    List<Photo> findByVisibilite(Photo.Visibilite visibilite);
    Page<Photo> findByVisibilite(Photo.Visibilite visibilite, Pageable pageable);

    Page<Photo> findByProprietaire_Email(String emailProprietaire, Pageable pageable);
    Page<Photo> findByProprietaire_EmailAndVisibilite(String emailProprietaire, Photo.Visibilite visibilite, Pageable pageable);

    // renvoie une Page<Photo> pour supporter la pagination
    Page<Photo> findByVisibiliteAndProprietaire_Email(Photo.Visibilite visibilite, String email, Pageable pageable);
}
