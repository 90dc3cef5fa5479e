package local.epul4a.fotosharing.mapper;

import java.util.stream.Collectors;

import local.epul4a.fotosharing.dto.AlbumDTO;
import local.epul4a.fotosharing.model.Album;

/**
 * Convertit un objet entité Album en son équivalent DTO.
 * Les photos et le propriétaire sont convertis récursivement.
 */
public class AlbumMapper {
    public static AlbumDTO toDTO(Album album) {
        if (album == null) return null;
        AlbumDTO dto = new AlbumDTO();
        dto.setId(album.getId());
        dto.setNom(album.getNom());
        dto.setDescription(album.getDescription());
        dto.setVisibilite(album.getVisibilite().name());
        dto.setDateCreation(album.getDateCreation());
        dto.setProprietaire(UtilisateurMapper.toDTO(album.getProprietaire()));
        dto.setPhotos(album.getPhotos().stream().map(PhotoMapper::toDTO).collect(Collectors.toList()));
        return dto;
    }
}
