package local.epul4a.fotosharing.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * Représente un utilisateur inscrit sur la plateforme.
 * L'email sert d'identifiant de connexion.
 */
@Entity
@Getter
@Setter
public class Utilisateur {

    /** Identifiant unique de l'utilisateur */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** Email, unique, utilisé comme identifiant de connexion */
    @Column(unique = true)
    private String email;

    private String nom;

    private String prenom;

    /** Mot de passe encodé (jamais en clair) */
    private String motDePasse;
}
