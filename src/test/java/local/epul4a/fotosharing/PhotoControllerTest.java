/*
 * Checks photo visibility, serving of files, the owner's lists, comments, sharing and deletion
 * through HTTP requests. Each test registers its users and uploads 40 × 30 PNGs as PUBLIC, PRIVATE
 * or SHARED, then checks either the status code or the view model returned to each user. Requests
 * made without with(user(...)) run as an anonymous visitor.
 */
package local.epul4a.fotosharing;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import local.epul4a.fotosharing.model.Photo;

import org.junit.jupiter.api.Test;

class PhotoControllerTest extends FotoSharingTestSupport {

    @Test
    void laGalerieMontreAuxVisiteursLesPhotosPubliquesSeulement() throws Exception {
        inscrire("alice@test.fr");
        Long publique = televerser("alice@test.fr", "PUBLIC");
        // Of the two photos, only the public one is expected in the gallery.
        televerser("alice@test.fr", "PRIVATE");

        // /galerie is requested with no user, as a visitor.
        Object page = mvc.perform(get("/galerie")).andExpect(status().isOk())
                .andReturn().getModelAndView().getModel().get("photosPage");
        assertThat(ids(page)).containsExactly(publique);
    }

    @Test
    void limageEtSaMiniatureSontServiesAQuiPeutVoirLaPhoto() throws Exception {
        inscrire("alice@test.fr", "bob@test.fr");
        Long id = televerser("alice@test.fr", "PUBLIC");
        Long privee = televerser("alice@test.fr", "PRIVATE");

        // The raw endpoint returns the uploaded bytes unchanged, and it serves a public photo to
        // an anonymous request.
        mvc.perform(get("/photo/" + id + "/raw")).andExpect(content().bytes(png(40, 30)));
        mvc.perform(get("/photo/" + id + "/thumb").with(user("alice@test.fr"))).andExpect(status().isOk());
        // A private photo's file is refused to a visitor, and its thumbnail to bob, who has no
        // share.
        mvc.perform(get("/photo/" + privee + "/raw")).andExpect(status().isForbidden());
        mvc.perform(get("/photo/" + privee + "/thumb").with(user("bob@test.fr"))).andExpect(status().isForbidden());
    }

    @Test
    void mesPhotosRangeChaquePhotoDansSaListe() throws Exception {
        inscrire("alice@test.fr", "bob@test.fr");
        Long privee = televerser("alice@test.fr", "PRIVATE");
        Long publique = televerser("alice@test.fr", "PUBLIC");
        // SHARED photos are listed apart from private and public ones: partagee, shared by alice,
        // goes to her mesPhotosPartagees, while deBob, shared with her, goes to photosPartagees.
        Long partagee = televerser("alice@test.fr", "SHARED");
        poster("/photo/" + partagee + "/share", "alice@test.fr", "email", "bob@test.fr", "permission", "READ");
        Long deBob = televerser("bob@test.fr", "SHARED");
        poster("/photo/" + deBob + "/share", "bob@test.fr", "email", "alice@test.fr", "permission", "READ");

        Map<String, Object> modele = modele("/mes-photos", "alice@test.fr");
        assertThat(ids(modele.get("photosPrivees"))).containsExactly(privee);
        assertThat(ids(modele.get("photosPubliques"))).containsExactly(publique);
        assertThat(ids(modele.get("mesPhotosPartagees"))).containsExactly(partagee);
        assertThat(ids(modele.get("photosPartagees"))).containsExactly(deBob);
        // shareCounts maps each of alice's shared photos to its number of shares; partagee has
        // one, with bob.
        assertThat(modele.get("shareCounts")).isEqualTo(Map.of(partagee, 1));
    }

    @Test
    void unePhotoPriveeDunAutreEstRefuseeEtUnePhotoPartageeMontree() throws Exception {
        inscrire("alice@test.fr", "bob@test.fr");
        Long id = televerser("alice@test.fr", "PRIVATE");

        // Before the share bob gets 403; after a READ share he can view the photo, but canComment
        // is false and his comment is refused with 403.
        mvc.perform(get("/photo/" + id).with(user("bob@test.fr"))).andExpect(status().isForbidden());
        poster("/photo/" + id + "/share", "alice@test.fr", "email", "bob@test.fr", "permission", "READ");
        assertThat(modele("/photo/" + id, "bob@test.fr")).containsEntry("canComment", false);
        poster("/photo/" + id + "/comment", "bob@test.fr", "contenu", "Bonjour").andExpect(status().isForbidden());
    }

    @Test
    void unCommentaireApparaitSurLaPhoto() throws Exception {
        inscrire("alice@test.fr");
        Long id = televerser("alice@test.fr", "PUBLIC");

        // A successful comment redirects back to the photo page, whose HTML then contains the
        // text.
        poster("/photo/" + id + "/comment", "alice@test.fr", "contenu", "Très jolie lumière")
                .andExpect(redirectedUrl("/photo/" + id));
        mvc.perform(get("/photo/" + id).with(user("alice@test.fr")))
                .andExpect(content().string(containsString("Très jolie lumière")));
    }

    @Test
    void partagerChangerLeNiveauEtRetirerChangentLesDroitsDeLAutre() throws Exception {
        inscrire("alice@test.fr", "bob@test.fr", "carol@test.fr");
        Long id = televerser("alice@test.fr", "SHARED");
        String photo = "/photo/" + id;

        // Sharing with an email that has no account redirects with an error query value.
        poster(photo + "/share", "alice@test.fr", "email", "inconnu@test.fr", "permission", "READ")
                .andExpect(redirectedUrlPattern(photo + "?error=*"));
        poster(photo + "/share", "alice@test.fr", "email", "bob@test.fr", "permission", "COMMENT")
                .andExpect(redirectedUrl(photo + "?shared=ok"));
        // COMMENT grants comment rights but not admin rights.
        assertThat(modele(photo, "bob@test.fr")).containsEntry("canComment", true).containsEntry("canAdmin", false);

        // Raising the same share to ADMIN turns canAdmin on for bob.
        poster(photo + "/share/update", "alice@test.fr", "email", "bob@test.fr", "permission", "ADMIN");
        assertThat(modele(photo, "bob@test.fr")).containsEntry("canAdmin", true);

        // Carol neither owns the photo nor has a share, so removing bob's share is refused with
        // 403.
        mvc.perform(get(photo + "/unshare/bob@test.fr").with(user("carol@test.fr"))).andExpect(status().isForbidden());
        // The owner's removal response is not checked; its effect shows as bob's 403 on the next
        // request.
        mvc.perform(get(photo + "/unshare/bob@test.fr").with(user("alice@test.fr")));
        mvc.perform(get(photo).with(user("bob@test.fr"))).andExpect(status().isForbidden());
    }

    @Test
    void seulLeProprietaireSupprimeLaPhotoEtSesFichiers() throws Exception {
        inscrire("alice@test.fr", "bob@test.fr");
        Long id = televerser("alice@test.fr", "PUBLIC");
        // Loaded before deletion so that the stored file names are still known for the checks at
        // the end.
        Photo photo = photoRepository.findById(id).orElseThrow();

        // A non-owner's delete is answered with a redirect carrying error=forbidden, not a 403,
        // and the photo stays.
        poster("/photo/" + id + "/delete", "bob@test.fr").andExpect(redirectedUrl("/mes-photos?error=forbidden"));
        assertThat(photoRepository.existsById(id)).isTrue();

        poster("/photo/" + id + "/delete", "alice@test.fr").andExpect(redirectedUrl("/mes-photos?deleted"));
        assertThat(photoRepository.existsById(id)).isFalse();
        // Deletion removes both the original and the thumbnail from the upload directory.
        assertThat(uploadDir.resolve(photo.getUuidFichier())).doesNotExist();
        assertThat(uploadDir.resolve(photo.getUuidThumbnail())).doesNotExist();
    }
}
