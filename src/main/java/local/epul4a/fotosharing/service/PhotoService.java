/*
 * Declares the photo operations that callers depend on: storing an uploaded file with a visibility
 * value and an owner email, fetching a photo or its stored file, listing photos in pages by
 * visibility or sharing, listing all of one user's photos, and deleting a photo by id.
 */
package local.epul4a.fotosharing.service;

import java.util.List;

import local.epul4a.fotosharing.dto.PhotoDTO;

import org.springframework.core.io.Resource;
import org.springframework.data.domain.Page;
import org.springframework.web.multipart.MultipartFile;

public interface PhotoService {
    PhotoDTO store(MultipartFile file, String visibilite, String ownerEmail);
    PhotoDTO getPhotoById(Long id);
    Resource loadAsResource(String filename);

    Page<PhotoDTO> listPublic(int page, int size);
    Page<PhotoDTO> listPrivatePhotos(String email, int page, int size);
    Page<PhotoDTO> listPublicPhotos(String email, int page, int size);
    Page<PhotoDTO> listSharedWith(String email, int page, int size);
    Page<PhotoDTO> listSharedPhotos(String email, int page, int size);

    List<PhotoDTO> listAllPhotosOfUser(String email);

    void deletePhoto(Long id);
}
