/*
 * Converts a Partage entity to a PartageDTO, and returns null for null input.
 */
package local.epul4a.fotosharing.mapper;

import local.epul4a.fotosharing.dto.PartageDTO;
import local.epul4a.fotosharing.model.Partage;

public class PartageMapper {
    public static PartageDTO toDTO(Partage p) {
        if (p == null) return null;
        PartageDTO dto = new PartageDTO();
        dto.setId(p.getId());
        // The permission is stored as its name() string.
        dto.setPermission(p.getPermission().name());
        dto.setUtilisateur(UtilisateurMapper.toDTO(p.getUtilisateur()));
        // The photo goes through PhotoMapper, which copies the photo's owner itself.
        dto.setPhoto(PhotoMapper.toDTO(p.getPhoto()));
        return dto;
    }
}
