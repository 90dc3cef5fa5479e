package local.epul4a.fotosharing.security;

import local.epul4a.fotosharing.service.PartageService;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service("securityService")
public class SecurityService {

    /**
     * Every permission rule is delegated here; this class only adds the authentication guard.
     */
    private final PartageService partageService;

    public SecurityService(PartageService partageService) {
        this.partageService = partageService;
    }

    public boolean canAccessPhoto(Authentication authentication, Long photoId) {
        // A missing or unauthenticated Authentication is refused before any lookup, so
        // PartageService never gets a null email.
        if (authentication == null || !authentication.isAuthenticated()) {
            return false;
        }
        // The principal name is passed on as the email, so the login username has to be the user's
        // email.
        String email = authentication.getName();
        return partageService.canView(photoId, email);
    }

    public boolean canCommentPhoto(Authentication authentication, Long photoId) {
        if (authentication == null || !authentication.isAuthenticated()) {
            return false;
        }
        return partageService.canComment(photoId, authentication.getName());
    }

    public boolean canAdminPhoto(Authentication authentication, Long photoId) {
        if (authentication == null || !authentication.isAuthenticated()) {
            return false;
        }
        return partageService.canAdmin(photoId, authentication.getName());
    }

    // ================= REGLES niveau ALBUM =================

    public boolean canViewAlbum(Authentication authentication, Long albumId) {
        // Album checks follow the same pattern as the photo checks and call the album variants of
        // PartageService.
        if (authentication == null || !authentication.isAuthenticated()) {
            return false;
        }
        return partageService.canViewAlbum(albumId, authentication.getName());
    }

    public boolean canCommentAlbum(Authentication authentication, Long albumId) {
        if (authentication == null || !authentication.isAuthenticated()) {
            return false;
        }
        return partageService.canCommentAlbum(albumId, authentication.getName());
    }

    public boolean canAdminAlbum(Authentication authentication, Long albumId) {
        if (authentication == null || !authentication.isAuthenticated()) {
            return false;
        }
        return partageService.canAdminAlbum(albumId, authentication.getName());
    }
}
