/*
 * Manages photo albums through the repositories and returns AlbumDTO values built by AlbumMapper.
 * Ownership checks compare the stored owner's email with the caller's email and throw
 * RuntimeException before any write happens. Album-level sharing is handed to PartageService.
 * Adding a photo and changing an album permission also copy the album's shares down onto each
 * photo, so access granted on an album reaches its photos. Paged listings wrap page and size in a
 * PageRequest and map each entity page to DTOs.
 */
package local.epul4a.fotosharing.service.impl;

import java.time.LocalDateTime;
import java.util.List;

import local.epul4a.fotosharing.dto.AlbumDTO;
import local.epul4a.fotosharing.dto.PartageDTO;
import local.epul4a.fotosharing.mapper.AlbumMapper;
import local.epul4a.fotosharing.model.Album;
import local.epul4a.fotosharing.model.Partage;
import local.epul4a.fotosharing.model.Photo;
import local.epul4a.fotosharing.model.Utilisateur;
import local.epul4a.fotosharing.repository.AlbumRepository;
import local.epul4a.fotosharing.repository.PartageRepository;
import local.epul4a.fotosharing.repository.PhotoRepository;
import local.epul4a.fotosharing.repository.UtilisateurRepository;
import local.epul4a.fotosharing.service.AlbumService;
import local.epul4a.fotosharing.service.PartageService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class AlbumServiceImpl implements AlbumService {

    private final AlbumRepository albumRepository;
    private final UtilisateurRepository utilisateurRepository;
    private final PhotoRepository photoRepository;
    /**
     * Used both for album-level shares and for creating per-photo shares; partageRepository is
     * used only to save a photo share edited directly in updateAlbumPermission.
     */
    private final PartageService partageService;
    private final PartageRepository partageRepository;

    public AlbumServiceImpl(AlbumRepository albumRepository,
                            UtilisateurRepository utilisateurRepository,
                            PhotoRepository photoRepository,
                            PartageService partageService, PartageRepository partageRepository) {
        this.albumRepository = albumRepository;
        this.utilisateurRepository = utilisateurRepository;
        this.photoRepository = photoRepository;
        this.partageService = partageService;
        this.partageRepository = partageRepository;
    }

    /**
     * The owner is looked up first, so an unknown email fails before anything is built. The
     * visibility string must exactly match an Album.Visibilite constant name such as "PUBLIC", or
     * valueOf throws IllegalArgumentException. The creation time comes from the server clock at
     * this moment, and the entity returned by save is what gets mapped.
     */
    @Override
    public AlbumDTO createAlbum(String nom, String description, String visibilite, String ownerEmail) {
        Utilisateur user = utilisateurRepository.findByEmail(ownerEmail)
                .orElseThrow(() -> new RuntimeException("Utilisateur introuvable"));
        Album album = new Album();
        album.setNom(nom);
        album.setDescription(description);
        album.setVisibilite(Album.Visibilite.valueOf(visibilite));
        album.setProprietaire(user);
        album.setDateCreation(LocalDateTime.now());
        return AlbumMapper.toDTO(albumRepository.save(album));
    }

    /**
     * Page numbers are zero-based, and PageRequest.of rejects a negative page or a size below one.
     * For example, page 1 with size 10 returns the 11th to 20th albums owned by this email, in the
     * order the repository returns them.
     */
    @Override
    public Page<AlbumDTO> listMyAlbums(String email, int page, int size) {
        Pageable pageable = PageRequest.of(page, size);
        return albumRepository.findByProprietaire_Email(email, pageable)
                .map(AlbumMapper::toDTO);
    }

    /**
     * Returns only albums with PUBLIC visibility, paged the same way as listMyAlbums.
     */
    @Override
    public Page<AlbumDTO> listPublicAlbums(int page, int size) {
        Pageable pageable = PageRequest.of(page, size);
        return albumRepository.findByVisibilite(Album.Visibilite.PUBLIC, pageable)
                .map(AlbumMapper::toDTO);
    }

    /**
     * Returns null instead of throwing when no album has this id, so callers must check the
     * result.
     */
    @Override
    public AlbumDTO getAlbum(Long id) {
        return albumRepository.findById(id).map(AlbumMapper::toDTO).orElse(null);
    }

    @Override
    public void addPhoto(Long albumId, Long photoId, String requesterEmail) {
        Album album = albumRepository.findById(albumId)
                .orElseThrow(() -> new RuntimeException("Album introuvable"));

        // Vérifie que le requêteur est propriétaire ou admin via partage
        boolean isOwner = album.getProprietaire().getEmail().equals(requesterEmail);
        // Edit rights come from owning the album or from holding an ADMIN share on it; a share
        // with any other permission is not enough.
        boolean isAdmin = album.getPartages().stream()
                .anyMatch(p -> p.getUtilisateur().getEmail().equals(requesterEmail)
                        && p.getPermission() == Partage.Permission.ADMIN);

        if (!isOwner && !isAdmin) {
            throw new RuntimeException("Vous n’avez pas les droits pour modifier cet album");
        }

        // Vérifie que la photo existe et appartient au requêteur
        Photo photo = photoRepository.findById(photoId)
                .orElseThrow(() -> new RuntimeException("Photo introuvable"));
        // Even an album admin may add only photos that they own themselves.
        if (!photo.getProprietaire().getEmail().equals(requesterEmail)) {
            throw new RuntimeException("Vous n'êtes pas propriétaire");
        }

        // Refuse la photo si elle est déjà dans l’album
        boolean exists = album.getPhotos().stream()
                .anyMatch(p -> p.getId().equals(photoId));
        if (exists) {
            throw new RuntimeException("Cette photo est déjà dans cet album");
        }

        // The link is added to the album's photo collection and persisted by saving the album,
        // before any shares are copied.
        album.getPhotos().add(photo);
        albumRepository.save(album);

        // Synchronisation des partages : la photo hérite des partages de l’album
        album.getPartages().forEach(p -> {
            // partage ajouté seulement si l’utilisateur n’a pas déjà accès à la photo
            boolean existeDeja = photo.getPartages().stream()
                    .anyMatch(pp -> pp.getUtilisateur().getEmail().equals(p.getUtilisateur().getEmail()));
            // Shares are matched by email only. A user who already has any share on the photo
            // keeps it unchanged, even if the album grants a different permission. A new share
            // copies the album share's permission name and passes the requester as the sharing
            // user.
            if (!existeDeja) {
                partageService.share(photo.getId(),
                        p.getUtilisateur().getEmail(),
                        p.getPermission().name(),
                        requesterEmail);
            }

        });

        // Toujours donner au propriétaire l’admin sur la photo
        boolean ownerHasAccess = photo.getProprietaire().getEmail().equals(album.getProprietaire().getEmail())
                || photo.getPartages().stream()
                .anyMatch(p -> p.getUtilisateur().getEmail().equals(album.getProprietaire().getEmail()));
        // When the album owner neither owns the photo nor has a share on it, the owner gets an
        // ADMIN share. For example, this happens when an album admin adds a photo of their own,
        // and it lets the owner reach every photo in the album.
        if (!ownerHasAccess) {
            partageService.share(photo.getId(),
                    album.getProprietaire().getEmail(),
                    "ADMIN",
                    requesterEmail);
        }
    }

    /**
     * Only the album owner may remove photos, while addPhoto also admits ADMIN sharers. This
     * method only unlinks the photo from the album. It does not delete the photo or change its
     * shares.
     */
    @Override
    public void removePhoto(Long albumId, Long photoId, String ownerEmail) {
        Album album = albumRepository.findById(albumId)
                .orElseThrow(() -> new RuntimeException("Album introuvable"));
        if (!album.getProprietaire().getEmail().equals(ownerEmail)) {
            throw new RuntimeException("Vous n'êtes pas propriétaire de l’album");
        }

        Photo photo = photoRepository.findById(photoId)
                .orElseThrow(() -> new RuntimeException("Photo introuvable"));

        album.getPhotos().remove(photo);
        albumRepository.save(album);
    }

    /**
     * Only the album owner may delete the album. An unknown id or a different caller throws before
     * delete is called.
     */
    @Override
    public void deleteAlbum(Long albumId, String ownerEmail) {
        Album album = albumRepository.findById(albumId)
                .orElseThrow(() -> new RuntimeException("Album introuvable"));
        if (!album.getProprietaire().getEmail().equals(ownerEmail)) {
            throw new RuntimeException("Vous n'êtes pas propriétaire de l’album");
        }
        albumRepository.delete(album);
    }

    /**
     * Delegates entirely to PartageService. Unlike updateAlbumPermission, it copies nothing onto
     * the album's photos.
     */
    @Override
    public void shareAlbum(Long albumId, String targetEmail, String permission, String ownerEmail) {
        partageService.shareAlbum(albumId, targetEmail, permission, ownerEmail);
    }

    /**
     * The album share is updated first, so if PartageService throws, no photo is touched. The
     * album is then reloaded, and each photo's share for the target user is set to the new
     * permission.
     */
    @Override
    public void updateAlbumPermission(Long albumId, String targetEmail, String permission, String ownerEmail) {
        // 1. Mettre à jour la permission de l’album
        partageService.updateAlbumPermission(albumId, targetEmail, permission, ownerEmail);

        // 2. Mettre à jour ou créer les partages sur ses photos
        Album album = albumRepository.findById(albumId).orElseThrow(() -> new RuntimeException("Album introuvable"));
        // On each photo, an existing share for the target email is rewritten in place, and
        // otherwise a new one is created with the album owner as the sharing user. For example, an
        // album of three photos where the target already holds a share on one gives one update and
        // two new shares.
        for (Photo photo : album.getPhotos()) {
            Partage partagePhoto = photo.getPartages().stream()
                    .filter(p -> p.getUtilisateur().getEmail().equals(targetEmail))
                    .findFirst()
                    .orElse(null);

            if (partagePhoto != null) {
                // mise à jour de la permission
                partagePhoto.setPermission(Partage.Permission.valueOf(permission));
                partageRepository.save(partagePhoto);
            } else {
                // création d’un partage pour cette photo
                partageService.share(photo.getId(), targetEmail, permission, ownerEmail);
            }
        }
    }


    /**
     * Removes only the album-level share through PartageService; shares previously copied onto the
     * album's photos are not touched here.
     */
    @Override
    public void removeAlbumShare(Long albumId, String targetEmail, String ownerEmail) {
        partageService.removeAlbumShare(albumId, targetEmail, ownerEmail);
    }

    @Override
    public List<PartageDTO> getAlbumPartages(Long albumId) {
        return partageService.getAlbumPartages(albumId);
    }

    /**
     * Finds albums that have a share for this email, then drops any album the user owns, so an
     * owner's own album never appears in their shared list. Unlike the other listings, the result
     * is not paged.
     */
    @Override
    public List<AlbumDTO> listAlbumsSharedWithMe(String email) {
        return albumRepository.findByPartages_Utilisateur_Email(email)
                .stream()
                .filter(a -> !a.getProprietaire().getEmail().equals(email))
                .map(AlbumMapper::toDTO)
                .toList();
    }
}
