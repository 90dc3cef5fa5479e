package local.epul4a.fotosharing.service.impl;

import local.epul4a.fotosharing.dto.UtilisateurDTO;
import local.epul4a.fotosharing.mapper.UtilisateurMapper;
import local.epul4a.fotosharing.model.Utilisateur;
import local.epul4a.fotosharing.repository.UtilisateurRepository;
import local.epul4a.fotosharing.service.UtilisateurService;

import org.springframework.stereotype.Service;

@Service
public class UtilisateurServiceImpl implements UtilisateurService {

    private final UtilisateurRepository utilisateurRepository;

    public UtilisateurServiceImpl(UtilisateurRepository utilisateurRepository) {
        this.utilisateurRepository = utilisateurRepository;
    }

    @Override
    public UtilisateurDTO findByEmail(String email) {
        Utilisateur u = utilisateurRepository.findByEmail(email).orElse(null);
        return UtilisateurMapper.toDTO(u);
    }

    @Override
    public boolean existsByEmail(String email) {
        return utilisateurRepository.findByEmail(email).isPresent();
    }
}
