package local.epul4a.fotosharing.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.tika.Tika;
import org.springframework.web.multipart.MultipartFile;

/**
 * Utilitaire de validation des fichiers uploadés.
 * Valide la taille et le type MIME réel des fichiers (en lisant le contenu, pas seulement l'extension).
 */
public class FileValidator {

    private static final Tika tika = new Tika();

    // Types MIME autorisés (images uniquement)
    private static final List<String> ALLOWED_MIME_TYPES = Arrays.asList(
        "image/jpeg",
        "image/jpg",
        "image/png",
        "image/gif",
        "image/webp",
        "image/bmp"
    );

    // Taille maximum autorisée : 10 MB
    private static final long MAX_FILE_SIZE = 10 * 1024 * 1024; // 10 MB en bytes

    /**
     * Résultat de la validation d'un fichier.
     */
    public static class ValidationResult {
        private final String mimeType;
        private final long fileSize;

        public ValidationResult(String mimeType, long fileSize) {
            this.mimeType = mimeType;
            this.fileSize = fileSize;
        }

        public String getMimeType() {
            return mimeType;
        }

        public long getFileSize() {
            return fileSize;
        }
    }

    /**
     * Exception lancée lorsqu'un fichier ne passe pas la validation.
     */
    public static class InvalidFileException extends Exception {
        public InvalidFileException(String message) {
            super(message);
        }
    }

    /**
     * Valide un fichier uploadé.
     *
     * @param file Le fichier à valider
     * @return ValidationResult contenant le type MIME détecté et la taille du fichier
     * @throws InvalidFileException si le fichier ne respecte pas les contraintes
     */
    public static ValidationResult validate(MultipartFile file) throws InvalidFileException {
        if (file == null || file.isEmpty()) {
            throw new InvalidFileException("Le fichier est vide");
        }

        // Validation de la taille
        validateSize(file);

        // Validation du type MIME réel (en lisant le contenu du fichier)
        String detectedMimeType = validateMimeType(file);

        return new ValidationResult(detectedMimeType, file.getSize());
    }

    /**
     * Valide la taille du fichier.
     *
     * @param file Le fichier à valider
     * @throws InvalidFileException si le fichier dépasse la taille maximum
     */
    private static void validateSize(MultipartFile file) throws InvalidFileException {
        if (file.getSize() > MAX_FILE_SIZE) {
            throw new InvalidFileException(
                String.format(
                    "Le fichier est trop volumineux. Taille maximale : %d MB, taille reçue : %.2f MB",
                    MAX_FILE_SIZE / 1024 / 1024,
                    file.getSize() / 1024.0 / 1024.0
                )
            );
        }
    }

    /**
     * Valide le type MIME réel du fichier en lisant son contenu (magic bytes).
     * Utilise Apache Tika pour détecter le type réel, pas seulement l'extension.
     *
     * @param file Le fichier à valider
     * @return Le type MIME détecté
     * @throws InvalidFileException si le type MIME n'est pas autorisé
     */
    private static String validateMimeType(MultipartFile file) throws InvalidFileException {
        try (InputStream inputStream = file.getInputStream()) {
            // Détection du type MIME réel en lisant les magic bytes du contenu
            String detectedMimeType = tika.detect(inputStream);

            if (!ALLOWED_MIME_TYPES.contains(detectedMimeType)) {
                throw new InvalidFileException(
                    String.format(
                        "Type de fichier non autorisé. Type détecté : %s. Types acceptés : images (JPEG, PNG, GIF, WEBP, BMP)",
                        detectedMimeType
                    )
                );
            }

            return detectedMimeType;

        } catch (IOException e) {
            throw new InvalidFileException("Erreur lors de la lecture du fichier : " + e.getMessage());
        }
    }
}
