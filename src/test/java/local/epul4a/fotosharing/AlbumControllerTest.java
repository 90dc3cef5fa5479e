/*
 * Exercises the album endpoints as real HTTP requests through MockMvc, each made as a mocked user
 * with a CSRF token, against the database that the base class empties before each test. Each test
 * starts from albumAvecUnePhoto, where alice creates one album holding one of her private photos.
 * partagerAvecBob then shares that album with bob and returns the URL of its photo, so access can
 * be checked on both the album and the photo inside it. Carol is the user with no share.
 */
package local.epul4a.fotosharing;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;

import local.epul4a.fotosharing.dto.AlbumDTO;
import local.epul4a.fotosharing.dto.PartageDTO;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.Page;

class AlbumControllerTest extends FotoSharingTestSupport {

    /** Alice crée l'album « Vacances », y ajoute une photo et renvoie l'URL de l'album. */
    private String albumAvecUnePhoto() throws Exception {
        // Three accounts give an owner, a share recipient and an outsider with no rights.
        inscrire("alice@test.fr", "bob@test.fr", "carol@test.fr");
        poster("/albums/create", "alice@test.fr", "nom", "Vacances", "description", "Été", "visibilite", "PRIVATE")
                .andExpect(redirectedUrl("/mes-albums"));
        // get(0) is the new album only because the base is emptied before each test and this is
        // the only album created.
        String album = "/album/" + albumRepository.findAll().get(0).getId();
        // televerser returns the id of the uploaded photo, turned into a string because form
        // params are strings.
        poster(album + "/add", "alice@test.fr", "photoId", televerser("alice@test.fr", "PRIVATE").toString())
                .andExpect(redirectedUrl(album + "?added=ok"));
        return album;
    }

    private String partagerAvecBob(String album, String permission) throws Exception {
        poster(album + "/share", "alice@test.fr", "email", "bob@test.fr", "permission", permission)
                .andExpect(redirectedUrl(album + "?shared=ok"));
        // Reads the album page as alice to get the id of its only photo; that photo is PRIVATE, so
        // bob can reach it only through the album share.
        return "/photo/" + ((AlbumDTO) modele(album, "alice@test.fr").get("album")).getPhotos().get(0).getId();
    }

    @SuppressWarnings("unchecked")
    private List<AlbumDTO> albumsPartagesAvecBob() throws Exception {
        // The model is a map of Object, hence the unchecked cast of the albums shared with bob.
        return (List<AlbumDTO>) modele("/mes-albums", "bob@test.fr").get("sharedAlbums");
    }

    @Test
    void unAlbumCreeApparaitDansMesAlbums() throws Exception {
        albumAvecUnePhoto();

        // The albums attribute is a Page, so its content is read before names are compared.
        Page<?> albums = (Page<?>) modele("/mes-albums", "alice@test.fr").get("albums");
        assertThat(albums.getContent()).extracting("nom").containsExactly("Vacances");
    }

    @Test
    void unePhotoAjouteeEstSurLAlbumEtNePeutEtreAjouteeDeuxFois() throws Exception {
        String album = albumAvecUnePhoto();
        AlbumDTO dto = (AlbumDTO) modele(album, "alice@test.fr").get("album");
        assertThat(dto.getPhotos()).hasSize(1);

        // Adding the same photo again must redirect with some error query value, which the
        // trailing wildcard accepts.
        poster(album + "/add", "alice@test.fr", "photoId", dto.getPhotos().get(0).getId().toString())
                .andExpect(redirectedUrlPattern(album + "?error=*"));
        // la photo de la propriétaire ne lui est pas « partagée avec elle »
        assertThat(ids(modele("/mes-photos", "alice@test.fr").get("photosPartagees"))).isEmpty();

        // la photo privée d'un autre est refusée et n'entre pas dans l'album
        poster(album + "/add", "alice@test.fr", "photoId", televerser("bob@test.fr", "PRIVATE").toString())
                .andExpect(redirectedUrlPattern(album + "?error=*"));
        // After both refused adds the album still holds exactly one photo.
        assertThat(((AlbumDTO) modele(album, "alice@test.fr").get("album")).getPhotos()).hasSize(1);
    }

    @Test
    void unAlbumPartageSOuvreAvecSesPhotosPourLeDestinataireSeulement() throws Exception {
        String album = albumAvecUnePhoto();
        String photo = partagerAvecBob(album, "READ");

        assertThat(albumsPartagesAvecBob()).extracting(AlbumDTO::getNom).containsExactly("Vacances");
        // modele asserts 200, so these two calls check that bob can open the album and its photo.
        modele(album, "bob@test.fr");
        modele(photo, "bob@test.fr");
        // Carol has no share, so both the album and its photo answer 403.
        mvc.perform(get(album).with(user("carol@test.fr"))).andExpect(status().isForbidden());
        mvc.perform(get(photo).with(user("carol@test.fr"))).andExpect(status().isForbidden());
    }

    @Test
    void changerLeNiveauLeChangeSurLAlbumEtSesPhotos() throws Exception {
        String album = albumAvecUnePhoto();
        String photo = partagerAvecBob(album, "READ");

        // The redirect is not checked here; the effect is checked through the model below.
        poster(album + "/share/update", "alice@test.fr", "email", "bob@test.fr", "permission", "COMMENT");
        @SuppressWarnings("unchecked")
        List<PartageDTO> partages = (List<PartageDTO>) modele(album, "alice@test.fr").get("partages");
        // containsExactly also shows that the update changed bob's share instead of adding a
        // second one.
        assertThat(partages).extracting(PartageDTO::getPermission).containsExactly("COMMENT");
        // The photo follows the album's new level: with COMMENT, bob's photo page has canComment
        // true.
        assertThat(modele(photo, "bob@test.fr")).containsEntry("canComment", true);
    }

    @Test
    void retirerLePartageRetireLAcces() throws Exception {
        String album = albumAvecUnePhoto();
        String photo = partagerAvecBob(album, "COMMENT");

        // Removal is a GET with the recipient's email as the last path segment.
        mvc.perform(get(album + "/share/remove/bob@test.fr").with(user("alice@test.fr")))
                .andExpect(redirectedUrl(album + "?removed=ok"));
        // Once the album share is gone, bob gets 403 on the photo too, which shows his access came
        // only from the album.
        mvc.perform(get(album).with(user("bob@test.fr"))).andExpect(status().isForbidden());
        mvc.perform(get(photo).with(user("bob@test.fr"))).andExpect(status().isForbidden());
    }

    @Test
    void unAlbumPartageSeSupprime() throws Exception {
        String album = albumAvecUnePhoto();
        partagerAvecBob(album, "READ");

        // Deleting a shared album succeeds, leaves no album in the repository, and bob's shared
        // list no longer shows it.
        mvc.perform(get(album + "/delete").with(user("alice@test.fr"))).andExpect(redirectedUrl("/mes-albums"));
        assertThat(albumRepository.count()).isZero();
        assertThat(albumsPartagesAvecBob()).isEmpty();
    }
}
