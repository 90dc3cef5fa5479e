/*
 * Base for the controller tests. It starts the whole Spring Boot application with MockMvc on an
 * in-memory H2 database, with uploads going to a temporary directory. viderBase empties the tables
 * before every test, so each test sees only the data it creates. The helpers chain: inscrire
 * registers accounts through the service, televerser uploads a generated PNG and returns the new
 * photo's id, and poster and modele send POST and GET requests as a given user.
 */
package local.epul4a.fotosharing;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import local.epul4a.fotosharing.dto.PhotoDTO;
import local.epul4a.fotosharing.model.Photo;
import local.epul4a.fotosharing.repository.AlbumRepository;
import local.epul4a.fotosharing.repository.PhotoRepository;
import local.epul4a.fotosharing.repository.UtilisateurRepository;
import local.epul4a.fotosharing.service.UtilisateurService;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.Page;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/** Base des tests : base H2 en mémoire vidée avant chaque test, dossier de téléversement temporaire. */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:fotosharing;DB_CLOSE_DELAY=-1")
@AutoConfigureMockMvc
abstract class FotoSharingTestSupport {

    static Path uploadDir;

    @DynamicPropertySource
    static void dossierTemporaire(DynamicPropertyRegistry registry) throws IOException {
        // A new temporary directory is created and file.upload-dir points to it, so uploads are
        // written there.
        uploadDir = Files.createTempDirectory("fotosharing-uploads");
        registry.add("file.upload-dir", uploadDir::toString);
    }

    @Autowired MockMvc mvc;
    @Autowired UtilisateurService utilisateurService;
    @Autowired UtilisateurRepository utilisateurRepository;
    @Autowired PhotoRepository photoRepository;
    @Autowired AlbumRepository albumRepository;

    @BeforeEach
    void viderBase() {
        // Albums are deleted first, since they refer to photos through the album_photo table and
        // to their owner; photos then users follow the same order of removing rows before those
        // they point to.
        albumRepository.deleteAll();
        photoRepository.deleteAll();
        utilisateurRepository.deleteAll();
    }

    void inscrire(String... emails) {
        for (String email : emails) {
            // Every account gets the same password, the one the login tests submit.
            utilisateurService.register(email, "Nom", "Prenom", "secret");
        }
    }

    static byte[] png(int largeur, int hauteur) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a blank RGB image of the given size as PNG; PhotoControllerTest compares served
        // bytes with a fresh png(40, 30), which relies on this giving the same bytes each time.
        ImageIO.write(new BufferedImage(largeur, hauteur, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    ResultActions televerser(String email, String visibilite, MockMultipartFile fichier) throws Exception {
        // Sends the multipart upload as the given user with a CSRF token; callers name the file
        // part "file".
        return mvc.perform(multipart("/upload").file(fichier).param("visibilite", visibilite)
                .with(user(email)).with(csrf()));
    }

    /** Téléverse une PNG de 40 × 30 et renvoie l'id de la photo créée. */
    Long televerser(String email, String visibilite) throws Exception {
        televerser(email, visibilite, new MockMultipartFile("file", "photo.png", "image/png", png(40, 30)))
                .andExpect(redirectedUrl("/mes-photos"));
        // The highest id is taken as the photo just created, on the assumption that ids grow with
        // each insert.
        return photoRepository.findAll().stream().mapToLong(Photo::getId).max().orElseThrow();
    }

    ResultActions poster(String url, String email, String... params) throws Exception {
        var requete = post(url).with(user(email)).with(csrf());
        for (int i = 0; i < params.length; i += 2) {
            requete.param(params[i], params[i + 1]);
        }
        return mvc.perform(requete);
    }

    Map<String, Object> modele(String url, String email) throws Exception {
        // Asserts 200 before returning the model, so a call on its own checks access: a 403 or a
        // redirect fails the test.
        return mvc.perform(get(url).with(user(email))).andExpect(status().isOk())
                .andReturn().getModelAndView().getModel();
    }

    @SuppressWarnings("unchecked")
    static List<Long> ids(Object page) {
        // Maps a Page of PhotoDTO to its ids in page order; anything else fails with
        // ClassCastException.
        return ((Page<PhotoDTO>) page).map(PhotoDTO::getId).getContent();
    }
}
