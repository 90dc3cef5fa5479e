/*
 * Serves the home, login and registration pages, and handles the registration form by creating an
 * account through UtilisateurService unless the email is already taken.
 */
package local.epul4a.fotosharing.controller;

import local.epul4a.fotosharing.service.UtilisateurService;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class AuthController {

    private final UtilisateurService utilisateurService;

    public AuthController(UtilisateurService utilisateurService) {
        this.utilisateurService = utilisateurService;
    }

    @GetMapping("/")
    public String accueil() { return "index"; }

    @GetMapping("/login")
    public String loginForm() { return "login"; }

    @GetMapping("/register")
    public String registerForm() { return "register"; }

    @PostMapping("/register")
    public String register(@RequestParam String email,
                           @RequestParam String nom,
                           @RequestParam String prenom,
                           @RequestParam String motDePasse,
                           Model model) {
        // On a duplicate email, the form view is rendered again with an "error" attribute instead
        // of redirecting, so the page can show the message and no account is created.
        if (utilisateurService.existsByEmail(email)) {
            model.addAttribute("error", "Un compte existe déjà avec cet email");
            return "register";
        }
        utilisateurService.register(email, nom, prenom, motDePasse);
        // Redirecting after the POST means a browser refresh reloads the login page instead of
        // resubmitting the form.
        return "redirect:/login";
    }
}
