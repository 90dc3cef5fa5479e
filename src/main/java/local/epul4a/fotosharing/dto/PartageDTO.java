/*
 * Holds a share that links a user to a photo with a permission name kept as a string.
 */
package local.epul4a.fotosharing.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PartageDTO {
    private Long id;
    private UtilisateurDTO utilisateur;
    private String permission;
    private PhotoDTO photo;
    /**
     * Returns null when utilisateur is unset.
     */
    public String getUtilisateurEmail() { return utilisateur != null ? utilisateur.getEmail() : null; }
}
