package local.epul4a.fotosharing.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
/**
 * Représente un commentaire laissé par un utilisateur sur une photo.
 * Contient le contenu, la date et les références vers l'auteur et la photo.
 */
public class Commentaire {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** Texte du commentaire */
    private String contenu;

    /** Date et heure du commentaire */
    private LocalDateTime dateCommentaire;

    /** Photo sur laquelle porte le commentaire */
    @ManyToOne
    @JoinColumn(name = "id_photo")
    private Photo photo;

    /** Utilisateur auteur du commentaire */
    @ManyToOne
    @JoinColumn(name = "id_utilisateur")
    private Utilisateur auteur;
}
