/*
 * Carries a user's id, email and names to views, with no password field.
 */
package local.epul4a.fotosharing.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UtilisateurDTO {
    private Long id;
    private String email;
    private String nom;
    private String prenom;
}
