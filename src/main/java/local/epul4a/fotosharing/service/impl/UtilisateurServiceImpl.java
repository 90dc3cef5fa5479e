/*
 * Looks up users by email and registers new ones through UtilisateurRepository, storing only the
 * PasswordEncoder hash of the password.
 */
package local.epul4a.fotosharing.service.impl;

import local.epul4a.fotosharing.dto.UtilisateurDTO;
import local.epul4a.fotosharing.mapper.UtilisateurMapper;
import local.epul4a.fotosharing.model.Utilisateur;
import local.epul4a.fotosharing.repository.UtilisateurRepository;
import local.epul4a.fotosharing.service.UtilisateurService;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class UtilisateurServiceImpl implements UtilisateurService {

    private final UtilisateurRepository utilisateurRepository;
    private final PasswordEncoder passwordEncoder;

    public UtilisateurServiceImpl(UtilisateurRepository utilisateurRepository, PasswordEncoder passwordEncoder) {
        this.utilisateurRepository = utilisateurRepository;
        this.passwordEncoder = passwordEncoder;
    }

    @Override
    public UtilisateurDTO findByEmail(String email) {
        // A missing user is passed to the mapper as null rather than raising an error.
        Utilisateur u = utilisateurRepository.findByEmail(email).orElse(null);
        return UtilisateurMapper.toDTO(u);
    }

    @Override
    public boolean existsByEmail(String email) {
        return utilisateurRepository.findByEmail(email).isPresent();
    }

    /**
     * Performs no duplicate-email check itself; existsByEmail is the separate check. The raw
     * password is encoded before saving, and the returned DTO is built from the saved entity.
     */
    @Override
    public UtilisateurDTO register(String email, String nom, String prenom, String motDePasse) {
        Utilisateur u = new Utilisateur();
        u.setEmail(email);
        u.setNom(nom);
        u.setPrenom(prenom);
        u.setMotDePasse(passwordEncoder.encode(motDePasse));
        return UtilisateurMapper.toDTO(utilisateurRepository.save(u));
    }
}
