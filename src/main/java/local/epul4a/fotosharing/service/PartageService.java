/*
 * Share rules for photos and albums: create, change, remove and list shares, and answer view,
 * comment and admin checks by user email.
 */
package local.epul4a.fotosharing.service;

import java.util.List;

import local.epul4a.fotosharing.dto.PartageDTO;

public interface PartageService {

    // Pour les photos
    void share(Long photoId, String targetEmail, String permission, String ownerEmail);
    /**
     * Unlike removeAlbumShare, this takes no requester email.
     */
    void unshare(Long photoId, String targetEmail);
    List<PartageDTO> getPartagesForPhoto(Long photoId);
    /**
     * These three checks back SecurityService's photo rules.
     */
    boolean canView(Long photoId, String email);
    boolean canComment(Long photoId, String email);
    boolean canAdmin(Long photoId, String email);
    void updatePermission(Long photoId, String targetEmail, String permission, String requesterEmail);
    int countShares(Long photoId);

    // Pour les albums
    void shareAlbum(Long albumId, String targetEmail, String permission, String ownerEmail);
    void updateAlbumPermission(Long albumId, String targetEmail, String permission, String requesterEmail);
    boolean canViewAlbum(Long albumId, String email);
    boolean canCommentAlbum(Long albumId, String email);
    boolean canAdminAlbum(Long albumId, String email);
    List<PartageDTO> getAlbumPartages(Long albumId);
    void removeAlbumShare(Long albumId, String targetEmail, String ownerEmail);
}
