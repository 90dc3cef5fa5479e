/*
 * Builds a UtilisateurDTO from a user's id, email and names and leaves the stored password out; a
 * null user yields null.
 */
package local.epul4a.fotosharing.mapper;

import local.epul4a.fotosharing.dto.UtilisateurDTO;
import local.epul4a.fotosharing.model.Utilisateur;

public class UtilisateurMapper {
    public static UtilisateurDTO toDTO(Utilisateur u) {
        if (u == null) return null;
        UtilisateurDTO dto = new UtilisateurDTO();
        dto.setId(u.getId());
        dto.setEmail(u.getEmail());
        dto.setNom(u.getNom());
        dto.setPrenom(u.getPrenom());
        return dto;
    }
}
