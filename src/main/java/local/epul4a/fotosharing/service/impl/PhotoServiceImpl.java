/*
 * Stores uploaded images on disk with a JPEG thumbnail and a Photo row, serves stored files back
 * as Spring Resources, and lists and deletes photos. store validates the upload, writes the
 * original and thumbnail under the configured upload directory, then saves the metadata row.
 * loadAsResource and deletePhoto resolve those same stored names against that directory, so the
 * setting must stay the same between upload and later reads. Most listings page by visibility or
 * owner through PhotoRepository. Photos shared with a user are instead paged in memory from
 * PartageRepository.
 */
package local.epul4a.fotosharing.service.impl;

import jakarta.transaction.Transactional;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;

import local.epul4a.fotosharing.dto.PhotoDTO;
import local.epul4a.fotosharing.mapper.PhotoMapper;
import local.epul4a.fotosharing.model.Album;
import local.epul4a.fotosharing.model.Partage;
import local.epul4a.fotosharing.model.Photo;
import local.epul4a.fotosharing.model.Utilisateur;
import local.epul4a.fotosharing.repository.PartageRepository;
import local.epul4a.fotosharing.repository.PhotoRepository;
import local.epul4a.fotosharing.repository.UtilisateurRepository;
import local.epul4a.fotosharing.service.PhotoService;
import local.epul4a.fotosharing.util.FileValidator;
import local.epul4a.fotosharing.util.ImageMetadataExtractor;

import net.coobird.thumbnailator.Thumbnails;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class PhotoServiceImpl implements PhotoService {

    /**
     * Root directory for originals and thumbnails, read from the file.upload-dir property; store
     * creates it if it does not exist.
     */
    @Value("${file.upload-dir}")
    private String uploadDir;

    private final PhotoRepository photoRepository;
    private final UtilisateurRepository utilisateurRepository;
    private final PartageRepository partageRepository;

    public PhotoServiceImpl(PhotoRepository photoRepository, UtilisateurRepository utilisateurRepository
                            , PartageRepository partageRepository) {
        this.photoRepository = photoRepository;
        this.utilisateurRepository = utilisateurRepository;
        this.partageRepository = partageRepository;
    }

    /**
     * Steps run in a fixed order: validation, empty check, file writes, thumbnail, owner lookup,
     * then database save. Failures are rethrown as RuntimeException. Validator errors get the
     * prefix "Validation échouée". Everything else, including an unknown owner or an invalid
     * visibility name, gets "Erreur upload".
     */
    @Override
    public PhotoDTO store(MultipartFile file, String visibilite, String ownerEmail) {
        try {
            FileValidator.ValidationResult validationResult = FileValidator.validate(file);
            if (file.isEmpty()) {
                throw new IOException("Fichier vide");
            }
            // cleanPath normalizes separators and dot segments in the client-supplied name. The
            // result is kept as the display name and appended to a random UUID for the stored
            // name, e.g. "vacances.png" becomes "<uuid>-vacances.png".
            String original = StringUtils.cleanPath(file.getOriginalFilename());
            // Génère un UUID
            String uuid = UUID.randomUUID().toString() + "-" + original;

            Path uploadPath = Paths.get(uploadDir);
            if (!Files.exists(uploadPath)) {
                Files.createDirectories(uploadPath);
            }

            //  ------ Extraire métadonnées avant d'enregistrer ------
            byte[] bytes = file.getBytes();
            // The upload is read into memory once, and the same bytes feed metadata extraction,
            // the disk write and the thumbnail.
            ImageMetadataExtractor.ImageMetadata metadata = ImageMetadataExtractor.extractMetadata(bytes);

            // Enregistre le fichier original
            Path originalPath = uploadPath.resolve(uuid);
            Files.write(originalPath, bytes);

            // Génère une miniature => "thumb-xxxx.jpg"
            String thumbUuid = "thumb-" + uuid + ".jpg";
            // The thumbnail name wraps the stored name, e.g. "thumb-<uuid>-vacances.png.jpg", so
            // identical client filenames still get distinct thumbnails.
            Path thumbPath = uploadPath.resolve(thumbUuid);

            // Miniature tenant dans 300x300 pixels
            try (ByteArrayInputStream bis = new ByteArrayInputStream(bytes)) {
                // size(300, 300) fits the image inside that box while keeping its aspect ratio, so
                // a 1200x600 image gives a 300x150 JPEG.
                Thumbnails.of(bis)
                        .size(300, 300)
                        .outputFormat("jpg")
                        .toFile(thumbPath.toFile());
            }

            Utilisateur owner = utilisateurRepository.findByEmail(ownerEmail)
                    .orElseThrow(() -> new RuntimeException("Utilisateur introuvable"));

            // Enregistrer en BDD
            Photo p = new Photo();
            p.setNomFichierOriginal(original);
            p.setUuidFichier(uuid); //le nom unique stocké sur disque
            p.setUuidThumbnail(thumbUuid); //nom de la miniature
            // visibilite must exactly match a Photo.Visibilite constant name; otherwise valueOf
            // throws and the upload is reported as "Erreur upload".
            p.setVisibilite(Photo.Visibilite.valueOf(visibilite));
            p.setDateUpload(LocalDateTime.now()); // auto
            p.setProprietaire(owner);

            // MIME type and size come from the validator's result, while width and height come
            // from the extracted metadata.
            p.setMimeType(validationResult.getMimeType());
            p.setTailleFichier(validationResult.getFileSize());
            p.setLargeur(metadata.getWidth());
            p.setHauteur(metadata.getHeight());

            Photo saved = photoRepository.save(p);
            return PhotoMapper.toDTO(saved);

        } catch(FileValidator.InvalidFileException ex) {
            throw new RuntimeException("Validation échouée : " + ex.getMessage(), ex);
        } catch (Exception ex) {
            throw new RuntimeException("Erreur upload : " + ex.getMessage(), ex);
        }
    }

    /**
     * Returns null rather than throwing when no photo has this id.
     */
    @Override
    public PhotoDTO getPhotoById(Long id) {
        return photoRepository.findById(id)
                .map(PhotoMapper::toDTO)
                .orElse(null);
    }

    /**
     * Resolves a stored name, original or thumbnail, inside the upload directory, and throws
     * RuntimeException when that file is missing or unreadable.
     */
    @Override
    public Resource loadAsResource(String uuidFichier) {
        try {
            Path file = Paths.get(uploadDir).resolve(uuidFichier);
            Resource resource = new UrlResource(file.toUri());
            if (resource.exists() && resource.isReadable()) {
                return resource;
            } else {
                throw new RuntimeException("Impossible de lire le fichier : " + uuidFichier);
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException("Fichier introuvable : " + uuidFichier);
        }
    }

    /**
     * Public photos of every owner, one page at a time; page numbers are zero-based, as
     * PageRequest expects.
     */
    @Override
    public Page<PhotoDTO> listPublic(int page, int size) {
        Pageable pageable = PageRequest.of(page, size);
        return photoRepository.findByVisibilite(Photo.Visibilite.PUBLIC, pageable)
                .map(PhotoMapper::toDTO);
    }

    @Override
    public Page<PhotoDTO> listPrivatePhotos(String email, int page, int size) {
        Pageable pageable = PageRequest.of(page, size);
        return photoRepository.findByProprietaire_EmailAndVisibilite(email, Photo.Visibilite.PRIVATE, pageable)
                .map(PhotoMapper::toDTO);
    }

    /**
     * Unlike listPublic, this is restricted to one owner's PUBLIC photos.
     */
    @Override
    public Page<PhotoDTO> listPublicPhotos(String email, int page, int size) {
        Pageable pageable = PageRequest.of(page, size);
        return photoRepository.findByProprietaire_EmailAndVisibilite(email, Photo.Visibilite.PUBLIC, pageable)
                .map(PhotoMapper::toDTO);
    }

    /**
     * Lists photos shared with this user through photo-level shares, paged in memory because all
     * the user's shares are read at once. Album-level shares have no photo and are dropped by the
     * null filter.
     */
    @Override
    public Page<PhotoDTO> listSharedWith(String email, int page, int size) {
        // 1) On récupère les partages pour cet email
        List<PhotoDTO> photos = partageRepository.findByUtilisateur_Email(email)
                .stream()
                .map(Partage::getPhoto)
                .filter(photo -> photo != null) // ignore les partages sans photo
                .map(PhotoMapper::toDTO)
                .filter(dto -> dto != null)
                .toList();

        // 2) Pagination manuelle
        //    (page, size) => on extrait la sous-liste
        int start = Math.min(page * size, photos.size());
        // Both bounds are clamped to the list size, so a page past the end is empty rather than an
        // error. Example: with 7 shared photos and size 5, page 1 gives start 5 and end 7 (2
        // items). Page 3 gives start 7 and end 7 (none), and the total stays 7 either way.
        int end = Math.min(start + size, photos.size());
        List<PhotoDTO> sub = photos.subList(start, end);

        // 3) On retourne un vrai PageImpl
        return new PageImpl<>(sub, PageRequest.of(page, size), photos.size());
    }

    /**
     * These are the owner's photos with SHARED visibility, not photos shared with this user; those
     * come from listSharedWith.
     */
    @Override
    public Page<PhotoDTO> listSharedPhotos(String email, int page, int size) {
        Pageable pageable = PageRequest.of(page, size);
        return photoRepository.findByProprietaire_EmailAndVisibilite(email, Photo.Visibilite.SHARED, pageable)
                .map(PhotoMapper::toDTO);
    }

    @Override
    public List<PhotoDTO> listAllPhotosOfUser(String email) {
        return photoRepository.findByProprietaire_Email(email)
                .stream()
                .map(PhotoMapper::toDTO)
                .toList();
    }

    /**
     * Runs in one transaction: the photo is detached from its albums, its original and thumbnail
     * are deleted from disk, then its row is deleted. Files that are already absent are ignored by
     * deleteIfExists. A RuntimeException, including the wrapped IOException, rolls back the
     * database changes, but files already deleted stay deleted.
     */
    @Override
    @Transactional
    public void deletePhoto(Long id) {
        Photo photo = photoRepository.findById(id).orElseThrow(() -> new RuntimeException("Photo introuvable"));

        // 1) Retirer la photo des albums dans lesquels elle apparaît
        for (Album album : photo.getAlbums()) {
            // Removing the photo from each album's collection clears the album-photo links before
            // the photo row itself is deleted.
            album.getPhotos().remove(photo);
        }

        // 2) Supprimer les fichiers disque (original + miniature)
        try {
            Path original = Paths.get(uploadDir).resolve(photo.getUuidFichier());
            Path thumb    = Paths.get(uploadDir).resolve(photo.getUuidThumbnail());
            Files.deleteIfExists(original);
            Files.deleteIfExists(thumb);
        } catch (IOException ex) {
            throw new RuntimeException("Erreur suppression fichiers", ex);
        }

        // 3) Supprimer la photo en BDD
        photoRepository.delete(photo);
    }
}
