/*
 * Stores and reads comments on photos, with no permission check of its own. Adding a comment first
 * loads the photo and the author by email, then builds the entity with a server timestamp and
 * saves it. Reading comes as a full list sorted oldest first, or as an unsorted page mapped to
 * DTOs through CommentaireMapper.
 */
package local.epul4a.fotosharing.service.impl;

import java.time.LocalDateTime;
import java.util.List;

import local.epul4a.fotosharing.dto.CommentaireDTO;
import local.epul4a.fotosharing.mapper.CommentaireMapper;
import local.epul4a.fotosharing.model.Commentaire;
import local.epul4a.fotosharing.model.Photo;
import local.epul4a.fotosharing.model.Utilisateur;
import local.epul4a.fotosharing.repository.CommentaireRepository;
import local.epul4a.fotosharing.repository.PhotoRepository;
import local.epul4a.fotosharing.repository.UtilisateurRepository;
import local.epul4a.fotosharing.service.CommentaireService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class CommentaireServiceImpl implements CommentaireService {

    private final CommentaireRepository commentaireRepository;
    private final PhotoRepository photoRepository;
    private final UtilisateurRepository utilisateurRepository;

    public CommentaireServiceImpl(CommentaireRepository commentaireRepository,
                                  PhotoRepository photoRepository,
                                  UtilisateurRepository utilisateurRepository) {
        this.commentaireRepository = commentaireRepository;
        this.photoRepository = photoRepository;
        this.utilisateurRepository = utilisateurRepository;
    }

    @Override
    public List<Commentaire> listByPhoto(Long photoId) {
        return commentaireRepository.findByPhoto_IdOrderByDateCommentaireAsc(photoId);
    }

    @Override
    public void addComment(Long photoId, String email, String contenu) {
        // The photo is looked up before the user, so an unknown photo fails first. Either failure
        // throws a RuntimeException, and no comment is saved.
        Photo photo = photoRepository.findById(photoId)
                .orElseThrow(() -> new RuntimeException("Photo introuvable"));
        Utilisateur user = utilisateurRepository.findByEmail(email)
                .orElseThrow(() -> new RuntimeException("Utilisateur introuvable"));

        Commentaire c = new Commentaire();
        c.setPhoto(photo);
        c.setAuteur(user);
        c.setContenu(contenu);
        // The date comes from the server clock, not from the caller.
        c.setDateCommentaire(LocalDateTime.now());
        commentaireRepository.save(c);
    }

    @Override
    public Page<CommentaireDTO> listByPhoto(Long photoId, int page, int size) {
        // Pages start at 0, so page=2 with size=10 covers rows 20 to 29. PageRequest.of rejects a
        // negative page or a size under 1 with IllegalArgumentException.
        Pageable pageable = PageRequest.of(page, size);
        Page<Commentaire> commentaires = commentaireRepository.findByPhoto_Id(photoId, pageable);
        // Page.map converts each comment and keeps the total count and page info, so callers can
        // still page through the results.
        return commentaires.map(CommentaireMapper::toDTO);
    }
}
