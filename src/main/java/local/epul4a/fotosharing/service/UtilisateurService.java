/*
 * User lookup by email and account registration.
 */
package local.epul4a.fotosharing.service;

import local.epul4a.fotosharing.dto.UtilisateurDTO;

public interface UtilisateurService {
    UtilisateurDTO findByEmail(String email);
    boolean existsByEmail(String email);
    /**
     * Takes the password in plain text.
     */
    UtilisateurDTO register(String email, String nom, String prenom, String motDePasse);
}
