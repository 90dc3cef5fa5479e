/*
 * Serves the album pages for the signed-in user, whose email from Authentication is passed to the
 * album, photo and sharing services to scope each call. Viewing handlers fill a Model and return a
 * template name. Mutating handlers delegate to AlbumService and answer with a redirect to the
 * album or the album list, sometimes carrying a status or error query parameter. Most album routes
 * carry a method-security expression that is checked before the handler body runs.
 */
package local.epul4a.fotosharing.controller;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import local.epul4a.fotosharing.dto.AlbumDTO;
import local.epul4a.fotosharing.service.AlbumService;
import local.epul4a.fotosharing.service.PartageService;
import local.epul4a.fotosharing.service.PhotoService;

import org.springframework.data.domain.Page;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class AlbumController {

    private final AlbumService albumService;
    private final PhotoService photoService;
    private final PartageService partageService;

    public AlbumController(AlbumService albumService, PhotoService photoService, PartageService partageService) {
        this.albumService = albumService;
        this.photoService = photoService;
        this.partageService = partageService;
    }

    @GetMapping("/mes-albums")
    public String mesAlbums(@RequestParam(defaultValue = "0") int page, Authentication auth, Model model) {
        String email = auth.getName();
        // The page index comes from the query string and defaults to zero, with a fixed size of
        // ten, while shared albums are fetched as one unpaged list.
        Page<AlbumDTO> albums = albumService.listMyAlbums(email, page, 10);
        List<AlbumDTO> sharedAlbums = albumService.listAlbumsSharedWithMe(email);

        model.addAttribute("albums", albums);
        model.addAttribute("currentPage", page);
        model.addAttribute("sharedAlbums", sharedAlbums);

        return "mes-albums";
    }

    /**
     * Visibility falls back to PRIVATE when the form omits it, and description may be null. The
     * redirect after the POST keeps a browser refresh from creating the album twice.
     */
    @PostMapping("/albums/create")
    public String createAlbum(@RequestParam String nom,
                             @RequestParam(required = false) String description,
                             @RequestParam(defaultValue = "PRIVATE") String visibilite,
                             Authentication auth) {
        albumService.createAlbum(nom, description, visibilite, auth.getName());
        return "redirect:/mes-albums";
    }

    /**
     * The expression calls the bean named securityService with the current authentication and the
     * path id, and a denial stops the request before this method runs.
     */
    @GetMapping("/album/{id}")
    @PreAuthorize("@securityService.canViewAlbum(authentication, #id)")
    public String viewAlbum(@PathVariable Long id, Authentication auth, Model model) {
        String email = auth.getName();
        AlbumDTO album = albumService.getAlbum(id);
        // A missing album sends the user back to their list instead of rendering the detail
        // template with no album.
        if (album == null) return "redirect:/mes-albums";

        model.addAttribute("album", album);
        // photos de l'utilisateur disponibles à ajouter
        model.addAttribute("myPhotos", photoService.listAllPhotosOfUser(email));

        // Système de partage
        model.addAttribute("partages", partageService.getAlbumPartages(id));
        // The admin flag is computed for the caller's email and handed to the template next to the
        // album's share list.
        boolean canAdmin = partageService.canAdminAlbum(id, email);
        model.addAttribute("canAdmin", canAdmin);

        return "album-detail";
    }

    @PostMapping("/album/{id}/add")
    @PreAuthorize("@securityService.canViewAlbum(authentication, #id)")
    public String addPhoto(@PathVariable Long id, @RequestParam Long photoId, Authentication auth) {
        try {
            albumService.addPhoto(id, photoId, auth.getName());
            return "redirect:/album/" + id + "?added=ok";
        } catch (RuntimeException ex) {
            // Any RuntimeException from addPhoto becomes an error parameter holding its
            // URL-encoded message, so "déjà présent" travels as "d%C3%A9j%C3%A0+pr%C3%A9sent".
            return "redirect:/album/" + id + "?error=" + URLEncoder.encode(ex.getMessage(), StandardCharsets.UTF_8);
        }
    }

    @GetMapping("/album/{id}/remove/{photoId}")
    @PreAuthorize("@securityService.canViewAlbum(authentication, #id)")
    public String removePhoto(@PathVariable Long id, @PathVariable Long photoId, Authentication auth) {
        albumService.removePhoto(id, photoId, auth.getName());
        return "redirect:/album/" + id;
    }

    @GetMapping("/album/{id}/delete")
    @PreAuthorize("@securityService.canViewAlbum(authentication, #id)")
    public String deleteAlbum(@PathVariable Long id, Authentication auth) {
        albumService.deleteAlbum(id, auth.getName());
        return "redirect:/mes-albums";
    }

    // ===== PARTAGE D'ALBUM =====

    @PostMapping("/album/{id}/share")
    @PreAuthorize("@securityService.canViewAlbum(authentication, #id)")
    public String shareAlbum(@PathVariable Long id,
                            @RequestParam String email,
                            @RequestParam String permission,
                            Authentication auth) {
        try {
            albumService.shareAlbum(id, email, permission, auth.getName());
            return "redirect:/album/" + id + "?shared=ok";
        } catch (Exception e) {
            // This catches every Exception, and String.valueOf turns a null message into the text
            // "null" before encoding.
            return "redirect:/album/" + id + "?error=" + URLEncoder.encode(String.valueOf(e.getMessage()), StandardCharsets.UTF_8);
        }
    }

    /**
     * The target email is read from a path segment, and the caller's own email is passed as the
     * acting user for the removal.
     */
    @GetMapping("/album/{id}/share/remove/{email}")
    public String removeShareAlbum(@PathVariable Long id,
                                    @PathVariable String email,
                                    Authentication auth) {
        albumService.removeAlbumShare(id, email, auth.getName());
        return "redirect:/album/" + id + "?removed=ok";
    }

    @PostMapping("/album/{id}/share/update")
    @PreAuthorize("@securityService.canViewAlbum(authentication, #id)")
    public String updateAlbumShare(@PathVariable Long id,
                                   @RequestParam String email,
                                   @RequestParam String permission,
                                   Authentication auth) {
        // Unlike shareAlbum, this handler does not catch exceptions, so a failure propagates
        // instead of becoming an error redirect.
        albumService.updateAlbumPermission(id, email, permission, auth.getName());
        return "redirect:/album/" + id;
    }

    /**
     * This makes the same service call as removeShareAlbum but redirects without the removed=ok
     * flag.
     */
    @GetMapping("/album/{id}/unshare/{email}")
    public String unshareAlbum(@PathVariable Long id, @PathVariable String email, Authentication auth) {
        albumService.removeAlbumShare(id, email, auth.getName());
        return "redirect:/album/" + id;
    }

}
