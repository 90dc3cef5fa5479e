/*
 * Records and checks per-user access grants (Partage rows) on photos and on albums. Mutating
 * methods first load the photo or album and check that the caller's email matches its owner's.
 * Photo permission updates also accept a caller who holds an ADMIN share. They then create, change
 * or delete Partage rows through PartageRepository. Album operations also walk the album's photos
 * and create, update or delete that user's photo-level shares, so album and photo grants move
 * together. Every can* check returns false for an unknown id and true for the owner, and otherwise
 * decides from the user's share.
 */
package local.epul4a.fotosharing.service.impl;

import java.util.List;

import local.epul4a.fotosharing.dto.PartageDTO;
import local.epul4a.fotosharing.mapper.PartageMapper;
import local.epul4a.fotosharing.model.Album;
import local.epul4a.fotosharing.model.Partage;
import local.epul4a.fotosharing.model.Photo;
import local.epul4a.fotosharing.model.Utilisateur;
import local.epul4a.fotosharing.repository.AlbumRepository;
import local.epul4a.fotosharing.repository.PartageRepository;
import local.epul4a.fotosharing.repository.PhotoRepository;
import local.epul4a.fotosharing.repository.UtilisateurRepository;
import local.epul4a.fotosharing.service.PartageService;

import org.springframework.stereotype.Service;

@Service
public class PartageServiceImpl implements PartageService {

    /**
     * Each Partage this class creates gets either a photo or an album, never both, so one
     * repository holds both kinds of grant.
     */
    private final PartageRepository partageRepository;
    private final PhotoRepository photoRepository;
    private final UtilisateurRepository utilisateurRepository;
    private final AlbumRepository albumRepository;

    public PartageServiceImpl(PartageRepository partageRepository, PhotoRepository photoRepository, UtilisateurRepository utilisateurRepository, AlbumRepository albumRepository) {
        this.partageRepository = partageRepository;
        this.photoRepository = photoRepository;
        this.utilisateurRepository = utilisateurRepository;
        this.albumRepository = albumRepository;
    }

    /**
     * Maps every share of the photo to a DTO; an id with no shares gives an empty list.
     */
    @Override
    public List<PartageDTO> getPartagesForPhoto(Long photoId) {
        return partageRepository.findByPhoto_Id(photoId).stream()
                .map(PartageMapper::toDTO)
                .toList();
    }

    /**
     * Checks run in order: the photo exists, the caller owns it, the target user exists, the
     * target has no share yet, and the permission name is valid. The first failure throws, and
     * nothing is saved because save is the last step. permissionStr must match a
     * Partage.Permission constant name exactly, e.g. "COMMENT"; otherwise Enum.valueOf throws
     * IllegalArgumentException.
     */
    @Override
    public void share(Long photoId, String targetEmail, String permissionStr, String ownerEmail) {
        Photo photo = photoRepository.findById(photoId).orElseThrow(() -> new RuntimeException("Photo introuvable"));
        // Emails are compared with String.equals, so a difference in letter case counts as a
        // different user.
        if (!photo.getProprietaire().getEmail().equals(ownerEmail)) {
            throw new RuntimeException("Vous n'êtes pas propriétaire");
        }
        Utilisateur target = utilisateurRepository.findByEmail(targetEmail).orElseThrow(() -> new RuntimeException("Utilisateur introuvable"));

        // Vérifie si déjà partagé
        if (partageRepository.existsByPhoto_IdAndUtilisateur_Email(photoId, targetEmail)) {
            throw new RuntimeException("Cet utilisateur a déjà accès à cette photo");
        }

        Partage.Permission permission = Partage.Permission.valueOf(permissionStr);

        Partage partage = new Partage();
        partage.setPhoto(photo);
        partage.setUtilisateur(target);
        partage.setPermission(permission);
        partageRepository.save(partage);
    }

    /**
     * Loads all shares of the photo and matches the target email in memory; only the first match
     * is deleted, and when none matches the call does nothing.
     */
    @Override
    public void unshare(Long photoId, String targetEmail) {
        Partage partage = partageRepository.findByPhoto_Id(photoId).stream()
                .filter(p -> p.getUtilisateur().getEmail().equals(targetEmail))
                .findFirst()
                .orElse(null);
        if (partage != null) {
            partageRepository.delete(partage);
        }
    }

    /**
     * Unknown photo gives false, and the owner or any PUBLIC photo gives true. Otherwise any share
     * on the photo for this email is enough to view, whatever its permission.
     */
    @Override
    public boolean canView(Long photoId, String email) {
        Photo photo = photoRepository.findById(photoId).orElse(null);
        if (photo == null) return false;
        // propriétaire ou PUBLIC => ok
        if (photo.getProprietaire().getEmail().equals(email)) return true;
        if (photo.getVisibilite() == Photo.Visibilite.PUBLIC) return true;
        // si partagé avec un user
        Partage partage = partageRepository.findByPhoto_IdAndUtilisateur_Email(photoId, email);
        return partage != null;
    }

    /**
     * Unlike canView, visibility is not consulted, so a PUBLIC photo still needs ownership or a
     * share. A share grants commenting only with COMMENT or ADMIN, so ADMIN includes comment
     * rights.
     */
    @Override
    public boolean canComment(Long photoId, String email) {
        Photo photo = photoRepository.findById(photoId).orElse(null);
        if (photo == null) return false;
        if (photo.getProprietaire().getEmail().equals(email)) return true;
        Partage partage = partageRepository.findByPhoto_IdAndUtilisateur_Email(photoId, email);
        if (partage == null) return false;
        return partage.getPermission() == Partage.Permission.COMMENT
                || partage.getPermission() == Partage.Permission.ADMIN;
    }

    /**
     * Only the owner or a holder of an ADMIN share on the photo passes; a COMMENT share returns
     * false.
     */
    @Override
    public boolean canAdmin(Long photoId, String email) {
        Photo photo = photoRepository.findById(photoId).orElse(null);
        if (photo == null) return false;
        if (photo.getProprietaire().getEmail().equals(email)) return true;
        Partage partage = partageRepository.findByPhoto_IdAndUtilisateur_Email(photoId, email);
        if (partage == null) return false;
        return partage.getPermission() == Partage.Permission.ADMIN;
    }

    /**
     * Either the owner or a user with an ADMIN share on the photo may change another user's
     * permission. The target must already have a photo share; this method never creates one.
     * newPermission goes through Enum.valueOf, so an unknown name throws IllegalArgumentException
     * only after the rights checks have passed.
     */
    @Override
    public void updatePermission(Long photoId, String targetEmail, String newPermission, String requesterEmail) {
        Photo photo = photoRepository.findById(photoId)
                .orElseThrow(() -> new RuntimeException("Photo introuvable"));

        // Owners skip the ADMIN lookup entirely, so an owner needs no Partage row of their own.
        boolean isOwner = photo.getProprietaire().getEmail().equals(requesterEmail);
        if (!isOwner) {
            // Vérifier qu'il a un partage ADMIN
            Partage requesterPartage = partageRepository
                    .findByPhoto_IdAndUtilisateur_Email(photoId, requesterEmail);
            if (requesterPartage == null
                    || requesterPartage.getPermission() != Partage.Permission.ADMIN) {
                throw new RuntimeException("Vous n’avez pas les droits ADMIN pour modifier les permissions.");
            }
        }
        Partage partage = partageRepository.findByPhoto_IdAndUtilisateur_Email(photoId, targetEmail);
        if (partage == null) {
            throw new RuntimeException("Partage introuvable");
        }
        partage.setPermission(Partage.Permission.valueOf(newPermission));
        partageRepository.save(partage);
    }

    /**
     * Counts photo-level shares only; album rows created by shareAlbum carry no photo, so they are
     * not counted.
     */
    @Override
    public int countShares(Long photoId) {
        return partageRepository.countByPhoto_Id(photoId);
    }

    /**
     * After the same checks as share, one album-level row is saved. Each photo in the album then
     * gets a photo-level row with the same permission, unless the target already has one. Example:
     * an album of three photos, one already shared with the target, yields one album row and two
     * new photo rows, and the existing photo share keeps its own permission.
     */
    @Override
    public void shareAlbum(Long albumId, String targetEmail, String permissionStr, String ownerEmail) {
        Album album = albumRepository.findById(albumId)
                .orElseThrow(() -> new RuntimeException("Album introuvable"));

        // Vérifier qu’on est propriétaire
        if (!album.getProprietaire().getEmail().equals(ownerEmail)) {
            throw new RuntimeException("Vous n’êtes pas propriétaire de cet album");
        }

        Utilisateur target = utilisateurRepository.findByEmail(targetEmail)
                .orElseThrow(() -> new RuntimeException("Utilisateur introuvable"));

        // Vérifier s’il existe déjà un partage
        if (partageRepository.existsByAlbum_IdAndUtilisateur_Email(albumId, targetEmail)) {
            throw new RuntimeException("Cet utilisateur a déjà accès à cet album");
        }

        Partage.Permission permission = Partage.Permission.valueOf(permissionStr);

        // Créer le partage de l’album
        Partage partage = new Partage();
        partage.setAlbum(album);
        partage.setUtilisateur(target);
        partage.setPermission(permission);
        partageRepository.save(partage);

        // Partager automatiquement chaque photo de l’album
        for (Photo photo : album.getPhotos()) {
            // Vérifier qu’il n’y a pas déjà un partage
            boolean exists = partageRepository
                    .existsByPhoto_IdAndUtilisateur_Email(photo.getId(), targetEmail);
            // Skipping photos the target already has keeps at most one share row per photo and
            // user.
            if (!exists) {
                Partage p = new Partage();
                p.setPhoto(photo);
                p.setUtilisateur(target);
                p.setPermission(permission); // mêmes droits
                partageRepository.save(p);
            }
        }
    }

    /**
     * Only the owner may call this. It sets the new permission on the album row, then on each
     * album photo where the target already has a photo share. Photos without such a share stay
     * unshared rather than gaining one. Photo shares granted directly rather than through the
     * album are overwritten too, because the lookup does not tell them apart.
     */
    @Override
    public void updateAlbumPermission(Long albumId, String targetEmail, String newPermission, String ownerEmail) {
        Album album = albumRepository.findById(albumId)
                .orElseThrow(() -> new RuntimeException("Album introuvable"));
        if (!album.getProprietaire().getEmail().equals(ownerEmail)) {
            throw new RuntimeException("Vous n’êtes pas propriétaire");
        }

        Partage partageAlbum = partageRepository.findByAlbum_IdAndUtilisateur_Email(albumId, targetEmail);
        if (partageAlbum == null) {
            throw new RuntimeException("Partage introuvable");
        }

        Partage.Permission perm = Partage.Permission.valueOf(newPermission);
        partageAlbum.setPermission(perm);
        partageRepository.save(partageAlbum);

        // Mettre à jour aussi sur chaque photo
        for (Photo photo : album.getPhotos()) {
            Partage partagePhoto = partageRepository
                    .findByPhoto_IdAndUtilisateur_Email(photo.getId(), targetEmail);
            if (partagePhoto != null) {
                partagePhoto.setPermission(perm);
                partageRepository.save(partagePhoto);
            }
        }
    }

    /**
     * Here PUBLIC visibility is tested before ownership. Any album-level share grants viewing,
     * whatever its permission. Photo-level shares on the album's photos do not count.
     */
    @Override
    public boolean canViewAlbum(Long albumId, String email) {
        Album album = albumRepository.findById(albumId).orElse(null);
        if (album == null) return false;

        // Si public, c’est OK
        if (album.getVisibilite() == Album.Visibilite.PUBLIC) return true;
        // Si on est propriétaire
        if (album.getProprietaire().getEmail().equals(email)) return true;
        // Sinon, il faut un partage
        return partageRepository.existsByAlbum_IdAndUtilisateur_Email(albumId, email);
    }

    /**
     * Lists only album-level shares of the album, not the photo shares created alongside them.
     */
    @Override
    public List<PartageDTO> getAlbumPartages(Long albumId) {
        return partageRepository.findByAlbum_Id(albumId)
                .stream()
                .map(PartageMapper::toDTO)
                .toList();
    }

    /**
     * Same rule as canComment but on the album-level share: the owner, or a COMMENT or ADMIN
     * share; album visibility is not consulted.
     */
    @Override
    public boolean canCommentAlbum(Long albumId, String email) {
        Album album = albumRepository.findById(albumId).orElse(null);
        if (album == null) return false;

        // Propriétaire => toujours ok
        if (album.getProprietaire().getEmail().equals(email)) return true;

        Partage partage = partageRepository.findByAlbum_IdAndUtilisateur_Email(albumId, email);
        if (partage == null) return false;

        return partage.getPermission() == Partage.Permission.COMMENT
                || partage.getPermission() == Partage.Permission.ADMIN;
    }

    /**
     * Passes for the owner or an ADMIN album share only.
     */
    @Override
    public boolean canAdminAlbum(Long albumId, String email) {
        Album album = albumRepository.findById(albumId).orElse(null);
        if (album == null) return false;

        if (album.getProprietaire().getEmail().equals(email)) return true;
        Partage partage = partageRepository.findByAlbum_IdAndUtilisateur_Email(albumId, email);
        if (partage == null) return false;
        return partage.getPermission() == Partage.Permission.ADMIN;
    }

    /**
     * Only the owner may call this. It deletes the target's album share if there is one. It then
     * deletes the target's share on every photo currently in the album, including photo shares
     * granted directly rather than through the album. A missing album share does not stop the
     * photo loop.
     */
    @Override
    public void removeAlbumShare(Long albumId, String targetEmail, String ownerEmail) {
        Album album = albumRepository.findById(albumId)
                .orElseThrow(() -> new RuntimeException("Album introuvable"));
        if (!album.getProprietaire().getEmail().equals(ownerEmail)) {
            throw new RuntimeException("Vous n’êtes pas propriétaire");
        }

        // Supprimer le partage ALBUM
        Partage partageAlbum = partageRepository.findByAlbum_IdAndUtilisateur_Email(albumId, targetEmail);
        if (partageAlbum != null) {
            partageRepository.delete(partageAlbum);
        }

        // Supprimer tous les partages de photos pour cet email
        for (Photo photo : album.getPhotos()) {
            Partage partagePhoto = partageRepository
                    .findByPhoto_IdAndUtilisateur_Email(photo.getId(), targetEmail);
            if (partagePhoto != null) {
                partageRepository.delete(partagePhoto);
            }
        }
    }
}
