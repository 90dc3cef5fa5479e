package local.epul4a.fotosharing.model;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * Représente une photo déposée sur la plateforme.
 * Contient les métadonnées du fichier, sa visibilité,
 * sa relation avec les albums, les partages et les commentaires.
 */
@Entity
@Getter
@Setter
public class Photo {

    /** Identifiant unique de la photo */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** Nom original du fichier au moment de l'upload */
    private String nomFichierOriginal;

    /** UUID utilisé pour le stockage physique du fichier */
    private String uuidFichier;

    /** Date et heure de téléversement */
    private LocalDateTime dateUpload;

    /** Type MIME du fichier (ex: image/jpeg) */
    @Column(length = 100)
    private String mimeType;

    /** Taille du fichier en octets */
    private Long tailleFichier;

    /** Largeur de l'image en pixels */
    @Column
    private Integer largeur;

    /** Hauteur de l'image en pixels */
    @Column
    private Integer hauteur;

    /** Niveau de visibilité de la photo */
    @Enumerated(EnumType.STRING)
    private Visibilite visibilite;

    /** Utilisateur propriétaire de la photo */
    @ManyToOne
    @JoinColumn(name = "id_utilisateur")
    private Utilisateur proprietaire;

    /** Albums contenant cette photo */
    @ManyToMany(mappedBy = "photos")
    private Set<Album> albums = new HashSet<>();

    /** Partages liés à cette photo */
    @OneToMany(mappedBy = "photo", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<Partage> partages = new HashSet<>();

    /** Commentaires associés à cette photo */
    @OneToMany(mappedBy = "photo", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<Commentaire> commentaires = new HashSet<>();

    /** UUID de la miniature de la photo */
    @Column
    private String uuidThumbnail;

    public enum Visibilite {
        PRIVATE, PUBLIC, SHARED
    }
}
