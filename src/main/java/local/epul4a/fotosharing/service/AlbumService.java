/*
 * Album operations: creating, listing (own, public, shared with me), reading, editing photo
 * membership, deleting, and managing shares. Methods that change an album take the acting user's
 * email.
 */
package local.epul4a.fotosharing.service;

import java.util.List;

import local.epul4a.fotosharing.dto.AlbumDTO;
import local.epul4a.fotosharing.dto.PartageDTO;

import org.springframework.data.domain.Page;

public interface AlbumService {
    /**
     * Visibility arrives as a String, so turning it into Album.Visibilite is up to the
     * implementation.
     */
    AlbumDTO createAlbum(String nom, String description, String visibilite, String ownerEmail);

    /**
     * page and size together pick the slice of the caller's own albums.
     */
    Page<AlbumDTO> listMyAlbums(String email, int page, int size);

    Page<AlbumDTO> listPublicAlbums(int page, int size);

    AlbumDTO getAlbum(Long id);

    /**
     * Adding takes a requester email, while removing takes an owner email.
     */
    void addPhoto(Long albumId, Long photoId, String requesterEmail);
    void removePhoto(Long albumId, Long photoId, String ownerEmail);

    void deleteAlbum(Long albumId, String ownerEmail);

    void shareAlbum(Long albumId, String targetEmail, String permission, String ownerEmail);
    void updateAlbumPermission(Long albumId, String targetEmail, String permission, String ownerEmail);
    void removeAlbumShare(Long albumId, String targetEmail, String ownerEmail);
    List<PartageDTO> getAlbumPartages(Long albumId);

    List<AlbumDTO> listAlbumsSharedWithMe(String email);
}
