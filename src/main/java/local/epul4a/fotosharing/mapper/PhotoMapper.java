/*
 * Converts a Photo entity to a PhotoDTO field by field and returns null for a null photo;
 * visibility is stored as its name() string.
 */
package local.epul4a.fotosharing.mapper;

import local.epul4a.fotosharing.dto.PhotoDTO;
import local.epul4a.fotosharing.dto.UtilisateurDTO;
import local.epul4a.fotosharing.model.Photo;
import local.epul4a.fotosharing.model.Utilisateur;

/**
 * Convertit un objet entité Photo en son équivalent DTO.
 * Le propriétaire est copié directement dans un UtilisateurDTO.
 */
public class PhotoMapper {
    public static PhotoDTO toDTO(Photo p) {
        if (p == null) return null;
        PhotoDTO dto = new PhotoDTO();
        dto.setId(p.getId());
        dto.setNomFichierOriginal(p.getNomFichierOriginal());
        dto.setUuidFichier(p.getUuidFichier());
        dto.setDateUpload(p.getDateUpload());
        dto.setVisibilite(p.getVisibilite().name());
        // Thumbnail, MIME type, size and dimensions are copied as they are, so null values stay
        // null in the DTO.
        dto.setUuidThumbnail(p.getUuidThumbnail());
        dto.setMimeType(p.getMimeType());
        dto.setTailleFichier(p.getTailleFichier());
        dto.setLargeur(p.getLargeur());
        dto.setHauteur(p.getHauteur());

        // Only id, email, nom and prenom are copied into the owner DTO; when the photo has no
        // owner, proprietaire stays null.
        Utilisateur u = p.getProprietaire();
        if (u != null) {
            UtilisateurDTO uDTO = new UtilisateurDTO();
            uDTO.setId(u.getId());
            uDTO.setEmail(u.getEmail());
            uDTO.setNom(u.getNom());
            uDTO.setPrenom(u.getPrenom());
            dto.setProprietaire(uDTO);
        }
        return dto;
    }
}
