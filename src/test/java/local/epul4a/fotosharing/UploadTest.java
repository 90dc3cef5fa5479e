/*
 * Checks what an upload stores: the MIME type, byte size, pixel size and owner, plus the original
 * and thumbnail files in the temporary directory. It also checks that content which is not an
 * image is refused even when its name and declared type say PNG.
 */
package local.epul4a.fotosharing;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.nio.charset.StandardCharsets;

import local.epul4a.fotosharing.model.Photo;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

class UploadTest extends FotoSharingTestSupport {

    @Test
    void uneImageEstStockeeAvecSesMetadonneesEtSaMiniature() throws Exception {
        inscrire("alice@test.fr");
        Photo photo = photoRepository.findById(televerser("alice@test.fr", "PUBLIC")).orElseThrow();

        assertThat(photo.getMimeType()).isEqualTo("image/png");
        // The stored size is the byte length of the PNG, and 40 × 30 is the image televerser
        // generates.
        assertThat(photo.getTailleFichier()).isEqualTo(png(40, 30).length);
        assertThat(photo.getLargeur()).isEqualTo(40);
        assertThat(photo.getHauteur()).isEqualTo(30);
        assertThat(photo.getProprietaire().getEmail()).isEqualTo("alice@test.fr");
        assertThat(uploadDir.resolve(photo.getUuidFichier())).exists();
        assertThat(uploadDir.resolve(photo.getUuidThumbnail())).exists();
    }

    @Test
    void unFichierTexteEstRefuseParFileValidator() throws Exception {
        inscrire("alice@test.fr");
        // Both the name and the declared type claim PNG, so only a check of the content itself can
        // reject it.
        MockMultipartFile texte = new MockMultipartFile("file", "faux.png", "image/png",
                "ceci n'est pas une image".getBytes(StandardCharsets.UTF_8));

        // The upload view is rendered again with the error, and no photo is saved.
        televerser("alice@test.fr", "PUBLIC", texte)
                .andExpect(view().name("upload"))
                .andExpect(content().string(containsString("Type de fichier non autorisé")));
        assertThat(photoRepository.count()).isZero();
    }
}
