/*
 * Looks up a user by email when someone logs in and returns a Spring Security User that the
 * framework checks the submitted password against.
 */
package local.epul4a.fotosharing.security;

import java.util.List;

import local.epul4a.fotosharing.model.Utilisateur;
import local.epul4a.fotosharing.repository.UtilisateurRepository;

import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

/**
 * Charge un utilisateur par son email pour l'authentification Spring Security.
 */
@Service
public class CustomUserDetailsService implements UserDetailsService {

    private final UtilisateurRepository utilisateurRepository;

    public CustomUserDetailsService(UtilisateurRepository utilisateurRepository) {
        this.utilisateurRepository = utilisateurRepository;
    }

    @Override
    public UserDetails loadUserByUsername(String email) throws UsernameNotFoundException {
        // An unknown email throws UsernameNotFoundException, which Spring Security treats as a
        // failed login.
        Utilisateur u = utilisateurRepository.findByEmail(email)
                .orElseThrow(() -> new UsernameNotFoundException("Utilisateur introuvable : " + email));
        // The email becomes the username, the stored password is passed as is, and the empty list
        // grants no roles.
        return new User(u.getEmail(), u.getMotDePasse(), List.of());
    }
}
