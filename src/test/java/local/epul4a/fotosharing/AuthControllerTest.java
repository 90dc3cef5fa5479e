/*
 * Covers registration, form login and logout through MockMvc. sInscrire posts the registration
 * form as an anonymous visitor with a CSRF token, so it goes through the controller, unlike the
 * inherited inscrire, which calls the service directly. The login test keeps the session that
 * formLogin returns and passes it to the later requests, which is how the login carries over from
 * one call to the next.
 */
package local.epul4a.fotosharing;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.authenticated;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.unauthenticated;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;

class AuthControllerTest extends FotoSharingTestSupport {

    private ResultActions sInscrire(String email) throws Exception {
        // Every account made here gets the same password, which the login test then submits.
        return mvc.perform(post("/register").with(csrf()).param("email", email)
                .param("nom", "Martin").param("prenom", "Bob").param("motDePasse", "secret"));
    }

    @Test
    void sInscrireSeConnecterPuisSeDeconnecter() throws Exception {
        // A successful registration redirects to the login page.
        sInscrire("bob@test.fr").andExpect(redirectedUrl("/login"));

        // getSession(false) returns the existing session without creating one; the cast lets it be
        // passed to the later requests.
        MockHttpSession session = (MockHttpSession) mvc.perform(formLogin("/login").user("bob@test.fr").password("secret"))
                .andExpect(redirectedUrl("/"))
                .andExpect(authenticated().withUsername("bob@test.fr"))
                .andReturn().getRequest().getSession(false);
        // With that session the home page renders the index view, so the login held.
        mvc.perform(get("/").session(session)).andExpect(view().name("index"));
        // Logout is a POST that needs a CSRF token and redirects to /login?logout.
        mvc.perform(post("/logout").session(session).with(csrf())).andExpect(redirectedUrl("/login?logout"));
    }

    @Test
    void unEmailDejaPrisRevientSurLInscriptionAvecUnMessage() throws Exception {
        sInscrire("bob@test.fr");

        // A duplicate email is not redirected: the register view is rendered again with the error
        // message.
        sInscrire("bob@test.fr")
                .andExpect(view().name("register"))
                .andExpect(content().string(containsString("Un compte existe déjà avec cet email")));
        // Only one account exists, so the duplicate was not stored.
        assertThat(utilisateurRepository.count()).isEqualTo(1);
    }

    @Test
    void unMauvaisMotDePasseRenvoieSurLaPageDeConnexion() throws Exception {
        inscrire("bob@test.fr");

        // A wrong password redirects to /login?error=true and leaves the request unauthenticated.
        mvc.perform(formLogin("/login").user("bob@test.fr").password("mauvais"))
                .andExpect(redirectedUrl("/login?error=true"))
                .andExpect(unauthenticated());
    }
}
