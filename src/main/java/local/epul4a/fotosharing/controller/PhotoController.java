/*
 * Spring MVC controller for uploading photos, streaming full images and thumbnails, listing a
 * user's photos and the public gallery, showing a photo page with comments and shares, and
 * managing shares and deletion. Each handler delegates to the photo, comment, share or user
 * service and returns a view name, a redirect string or a binary ResponseEntity. Access is checked
 * in two ways: @PreAuthorize expressions on a securityService bean run before some handlers, while
 * others ask PartageService directly. The injected services are the only state the handlers share.
 */
package local.epul4a.fotosharing.controller;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import local.epul4a.fotosharing.dto.CommentaireDTO;
import local.epul4a.fotosharing.dto.PhotoDTO;
import local.epul4a.fotosharing.service.CommentaireService;
import local.epul4a.fotosharing.service.PartageService;
import local.epul4a.fotosharing.service.PhotoService;
import local.epul4a.fotosharing.service.UtilisateurService;

import org.springframework.core.io.Resource;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class PhotoController {

    private final PhotoService photoService;
    private final CommentaireService commentaireService;
    private final PartageService partageService;
    private final UtilisateurService utilisateurService;

    /**
     * Constructor injection sets all four services once, so the final fields are never null after
     * construction.
     */
    public PhotoController(PhotoService photoService, CommentaireService commentaireService, 
                          PartageService partageService, UtilisateurService utilisateurService) {
        this.photoService = photoService;
        this.commentaireService = commentaireService;
        this.partageService = partageService;
        this.utilisateurService = utilisateurService;
    }

    @GetMapping("/upload")
    public String uploadForm() { return "upload"; }

    /**
     * When the form omits visibilite, it defaults to PRIVATE. Any exception from store is caught
     * and its message is shown on the upload form. Success redirects to the owner's list so a
     * refresh does not re-post the file.
     */
    @PostMapping("/upload")
    public String doUpload(@RequestParam("file") MultipartFile file,
                           @RequestParam(value = "visibilite", defaultValue = "PRIVATE") String visibilite,
                           Authentication auth,
                           Model model) {
        try {
            photoService.store(file, visibilite, auth.getName());
            return "redirect:/mes-photos";
        } catch (Exception ex) {
            model.addAttribute("error", ex.getMessage());
            return "upload";
        }
    }

    @GetMapping("/photo/{id}/raw")
    public ResponseEntity<Resource> rawPhoto(@PathVariable Long id, Authentication auth) {
        PhotoDTO photo = photoService.getPhotoById(id);
        if (photo == null) return ResponseEntity.notFound().build();
        if (!partageService.canView(id, auth != null ? auth.getName() : null)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        Resource r = photoService.loadAsResource(photo.getUuidFichier());
        // A database row can exist while its stored file is gone, so this second check turns that
        // case into a 404 as well.
        if (!r.exists()) return ResponseEntity.notFound().build();
        // The content type is always sent as JPEG, whatever format the stored file has.
        return ResponseEntity.ok().contentType(MediaType.IMAGE_JPEG).body(r);
    }

    /**
     * Each of the four tabs has its own page index and a fixed size of 12, so paging through one
     * tab leaves the others where they were. The indices are put back in the model so the view can
     * build links that keep all four positions.
     */
    @GetMapping("/mes-photos")
    public String mesPhotos(@RequestParam(defaultValue = "0") int pagePrivees,
                           @RequestParam(defaultValue = "0") int pagePubliques,
                           @RequestParam(defaultValue = "0") int pagePartagees,
                           @RequestParam(defaultValue = "0") int pageMesPartagees,
                           Authentication auth,
                           Model model) {
        String email = auth.getName();
        
        Page<PhotoDTO> photosPrivees = photoService.listPrivatePhotos(email, pagePrivees, 12);
        Page<PhotoDTO> photosPubliques = photoService.listPublicPhotos(email, pagePubliques, 12);
        Page<PhotoDTO> photosPartagees = photoService.listSharedWith(email, pagePartagees, 12);
        Page<PhotoDTO> mesPhotosPartagees = photoService.listSharedPhotos(email, pageMesPartagees, 12);
        
        // Récupérer le nombre de partages pour chaque photo partagée par l'utilisateur
        Map<Long, Integer> shareCounts = new HashMap<>();
        // Counts cover only the current page of the user's shared photos, with one countShares
        // call per photo, so up to 12 calls per request. The view looks the counts up by photo id.
        mesPhotosPartagees.getContent().forEach(p -> 
            shareCounts.put(p.getId(), partageService.countShares(p.getId()))
        );
        
        model.addAttribute("photosPrivees", photosPrivees);
        model.addAttribute("photosPubliques", photosPubliques);
        model.addAttribute("photosPartagees", photosPartagees);
        model.addAttribute("mesPhotosPartagees", mesPhotosPartagees);
        model.addAttribute("shareCounts", shareCounts);
        model.addAttribute("pagePrivees", pagePrivees);
        model.addAttribute("pagePubliques", pagePubliques);
        model.addAttribute("pagePartagees", pagePartagees);
        model.addAttribute("pageMesPartagees", pageMesPartagees);
        return "mes-photos";
    }

    @GetMapping("/galerie")
    public String galerie(@RequestParam(defaultValue = "0") int page, Model model) {
        // The gallery lists public photos only, 12 per page. It needs no authentication parameter.
        Page<PhotoDTO> photosPage = photoService.listPublic(page, 12);
        model.addAttribute("photosPage", photosPage);
        model.addAttribute("currentPage", page);
        return "galerie";
    }

    /**
     * The securityService check runs before this body. If the photo does not exist it redirects to
     * the gallery rather than returning 404. Comments are paged 10 at a time, independently of the
     * photo lists.
     */
    @GetMapping("/photo/{id}")
    @PreAuthorize("@securityService.canAccessPhoto(authentication, #id)")
    public String viewPhoto(@PathVariable Long id,
                            @RequestParam(defaultValue = "0") int page,
                            Authentication auth,
                            Model model) {
        PhotoDTO photo = photoService.getPhotoById(id);
        if (photo == null) return "redirect:/galerie";
        model.addAttribute("photo", photo);
        Page<CommentaireDTO> commentaires = commentaireService.listByPhoto(id, page, 10);
        model.addAttribute("commentairesPage", commentaires);
        model.addAttribute("currentPage", page);
        
        // Vérifier si l'utilisateur peut commenter ou administrer
        String currentUser = auth != null ? auth.getName() : null;
        // A null currentUser, meaning an anonymous visitor, is passed as is, and PartageService
        // decides what that caller may do.
        boolean canComment = partageService.canComment(id, currentUser);
        boolean canAdmin = partageService.canAdmin(id, currentUser);
        
        model.addAttribute("canComment", canComment);
        model.addAttribute("canAdmin", canAdmin);
        model.addAttribute("currentUser", currentUser);
        
        // Ajouter les informations de partage
        model.addAttribute("partages", partageService.getPartagesForPhoto(id));
        
        // Vérifier si l'utilisateur actuel est le propriétaire
        boolean isOwner = auth != null && photo.getProprietaire() != null && 
                         auth.getName().equals(photo.getProprietaire().getEmail());
        // isOwner is false for anonymous visitors and for photos without an owner. Otherwise it
        // compares the login name with the owner's email.
        model.addAttribute("isOwner", isOwner);

        return "photo-detail";
    }

    @PostMapping("/photo/{id}/comment")
    @PreAuthorize("@securityService.canCommentPhoto(authentication, #id)")
    public String addComment(@PathVariable Long id,
                             @RequestParam String contenu,
                             Authentication auth) {
        // The author is the logged-in name and is never taken from the form, so a comment cannot
        // be posted under another account.
        commentaireService.addComment(id, auth.getName(), contenu);
        return "redirect:/photo/" + id;
    }

    // ===== PARTAGE DE PHOTOS =====

    @PostMapping("/photo/{id}/share")
    @PreAuthorize("@securityService.canAccessPhoto(authentication, #id)")
    public String sharePhoto(@PathVariable Long id,
                            @RequestParam String email,
                            @RequestParam String permission,
                            Authentication auth) {
        // On a RuntimeException, the message is URL-encoded into the error parameter so characters
        // like spaces and & do not break the query. For example, "a & b" becomes "a+%26+b".
        try {
            partageService.share(id, email, permission, auth.getName());
            return "redirect:/photo/" + id + "?shared=ok";
        } catch (RuntimeException ex) {
            return "redirect:/photo/" + id + "?error=" + URLEncoder.encode(ex.getMessage(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Removing a share needs canAdminPhoto, while sharing and changing a permission need only
     * canAccessPhoto. The target email comes from the path of a GET request.
     */
    @GetMapping("/photo/{id}/unshare/{email}")
    @PreAuthorize("@securityService.canAdminPhoto(authentication, #id)")
    public String unshare(@PathVariable Long id, @PathVariable String email) {
        partageService.unshare(id, email);
        return "redirect:/photo/" + id;
    }

    @PostMapping("/photo/{id}/share/update")
    @PreAuthorize("@securityService.canAccessPhoto(authentication, #id)")
    public String updateShare(@PathVariable Long id,
                             @RequestParam String email,
                             @RequestParam String permission,
                             Authentication auth) {
        // There is no try/catch here, so any exception from updatePermission reaches the
        // framework's error handling instead of becoming a redirect with an error parameter.
        partageService.updatePermission(id, email, permission, auth.getName());
        return "redirect:/photo/" + id;
    }

    @GetMapping("/photo/{id}/thumb")
    @PreAuthorize("@securityService.canAccessPhoto(authentication, #id)")
    public ResponseEntity<Resource> thumb(@PathVariable Long id) {
        PhotoDTO photo = photoService.getPhotoById(id);
        // A photo without a thumbnail uuid returns 404 before any file lookup is attempted.
        if (photo == null || photo.getUuidThumbnail() == null) {
            return ResponseEntity.notFound().build();
        }
        Resource r = photoService.loadAsResource(photo.getUuidThumbnail());
        if (!r.exists()) return ResponseEntity.notFound().build();
        return ResponseEntity.ok().contentType(MediaType.IMAGE_JPEG).body(r);
    }

    @PostMapping("/photo/{id}/delete")
    @PreAuthorize("@securityService.canAccessPhoto(authentication, #id)")
    public String deletePhoto(@PathVariable Long id, Authentication auth) {
        PhotoDTO p = photoService.getPhotoById(id);
        // Even past the access check, only the owner can delete. A missing photo or a non-owner
        // both end with error=forbidden.
        if (p != null && p.getProprietaire().getEmail().equals(auth.getName())) {
            photoService.deletePhoto(id);
            return "redirect:/mes-photos?deleted";
        }
        return "redirect:/mes-photos?error=forbidden";
    }

}
