package local.epul4a.fotosharing.model;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * Représente un album regroupant des photos d'un utilisateur.
 * Un album peut être partagé : ses photos héritent alors de ses partages.
 */
@Entity
@Getter
@Setter
public class Album {

    /** Identifiant unique de l'album */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** Nom de l'album */
    private String nom;

    /** Description libre de l'album */
    private String description;

    /** Date et heure de création */
    private LocalDateTime dateCreation;

    /** Niveau de visibilité de l'album */
    @Enumerated(EnumType.STRING)
    private Visibilite visibilite;

    /** Utilisateur propriétaire de l'album */
    @ManyToOne
    @JoinColumn(name = "id_utilisateur")
    private Utilisateur proprietaire;

    /** Photos contenues dans l'album (côté propriétaire de la relation) */
    @ManyToMany
    @JoinTable(name = "album_photo",
            joinColumns = @JoinColumn(name = "id_album"),
            inverseJoinColumns = @JoinColumn(name = "id_photo"))
    private Set<Photo> photos = new HashSet<>();

    /** Partages liés à cet album */
    @OneToMany(mappedBy = "album", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<Partage> partages = new HashSet<>();

    public enum Visibilite {
        PRIVATE, PUBLIC
    }
}
