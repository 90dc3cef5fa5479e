package local.epul4a.fotosharing.model;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;

/**
 * Représente le partage d'une photo ou d'un album avec un utilisateur.
 * Définit le niveau de permission accordé (READ, COMMENT, ADMIN).
 */
@Entity
@Getter
@Setter
public class Partage {

    /** Identifiant unique du partage */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** Utilisateur ayant reçu le partage */
    @ManyToOne
    private Utilisateur utilisateur;

    /** Niveau de permission accordé */
    @Enumerated(EnumType.STRING)
    private Permission permission;

    /** Photo partagée (si le partage concerne une photo) */
    @ManyToOne
    private Photo photo;

    /** Album partagé (si le partage concerne un album) */
    @ManyToOne
    private Album album;

    public enum Permission {
        READ, COMMENT, ADMIN
    }
}
