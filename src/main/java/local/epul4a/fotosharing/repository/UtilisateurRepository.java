/*
 * Spring Data derives a user lookup by email from the method name, wrapped in Optional.
 */
package local.epul4a.fotosharing.repository;

import java.util.Optional;

import local.epul4a.fotosharing.model.Utilisateur;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UtilisateurRepository extends JpaRepository<Utilisateur, Long> {
    Optional<Utilisateur> findByEmail(String email);
}
