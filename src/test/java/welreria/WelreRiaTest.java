/*
 * Runs the WelreRia program as a separate java process in a temporary folder and checks what it
 * prints and the textesFrise.json it writes. document builds one compact GATE JSON line per
 * letter, lancer writes those lines to textesGate.json and the letters to Lettre<n>.txt before
 * starting the program, and frise reads the result. The n-th JSON line is written to pair with
 * Lettre<n>.txt, so the order of the documents list must match the order of the letters.
 */
package welreria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Lance le programme comme un utilisateur : son propre processus java, dans un dossier qui tient
 * textesGate.json et les Lettre<n>.txt, puis lit textesFrise.json et ce qui a été affiché.
 */
class WelreRiaTest {

  /**
   * document reads its passages argument by position in this array, so reordering it changes which
   * entity list each test fills.
   */
  static final String[] TYPES = {"DateAbsolue", "Destinataire", "NomsArtistes", "NomsPropres", "VilleEnvoi"};
  /**
   * Goes right after the indices of each annotation, so the annotation object gets an extra "rule"
   * key; passing "" instead leaves the annotation with indices only.
   */
  static final String REGLE = ",\"rule\":\"r\"";

  /**
   * JUnit gives each test a fresh folder, so files written by one test never reach another; the
   * child process also runs with this folder as its working directory.
   */
  @TempDir
  Path dossier;

  /**
   * Un document GATE compact. Pour chaque type, dans l'ordre de TYPES, les passages cités séparés
   * par "|" (aucun pour une liste vide), chacun pris à sa première place dans la lettre.
   */
  static String document(String lettre, String traits, String... passages) {
    // Newlines are escaped so each document stays on one line of textesGate.json; quotes and
    // backslashes are not escaped, so letters used here must contain neither.
    StringBuilder doc = new StringBuilder("{\"text\":\"" + lettre.replace("\n", "\\n") + "\",\"entities\":{");
    for (int t = 0; t < TYPES.length; t++) {
      doc.append(t == 0 ? "" : ",").append('"').append(TYPES[t]).append("\":[");
      String separateur = "";
      // An empty string gives an empty entity list; otherwise the text is split on a literal pipe,
      // escaped because split takes a regex.
      for (String passage : passages[t].isEmpty() ? new String[0] : passages[t].split("\\|")) {
        // The first occurrence is used: "Paris" in "Paris, 12 IX 45…" gives indices [0,5]. A
        // passage that is absent gives -1 and an end of length minus one.
        int debut = lettre.indexOf(passage);
        doc.append(separateur).append("{\"indices\":[").append(debut).append(',')
            .append(debut + passage.length()).append(']').append(traits).append('}');
        separateur = ",";
      }
      doc.append(']');
    }
    return doc.append("}}").toString();
  }

  String lancer(List<String> documents, String... lettres) throws Exception {
    // With no documents the file is not written, so a test can run the program without
    // textesGate.json.
    if (!documents.isEmpty()) {
      Files.writeString(dossier.resolve("textesGate.json"), String.join("\n", documents) + "\n");
    }
    for (int n = 0; n < lettres.length; n++) {
      Files.writeString(dossier.resolve("Lettre" + (n + 1) + ".txt"), lettres[n]);
    }
    // The child uses the same java binary and class path as the test run, so it finds the compiled
    // main class; stderr is merged into stdout, so exception messages end up in the returned text.
    Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "welreria.WelreRia")
        .directory(dossier.toFile()).redirectErrorStream(true).start();
    // All output is read before waitFor, so the child cannot block on a full pipe while the test
    // waits for it to exit.
    String sortie = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    p.waitFor();
    return sortie;
  }

  String frise() throws Exception {
    return Files.readString(dossier.resolve("textesFrise.json"));
  }

  @Test
  void exempleDonneUnEvenementParLettre() throws Exception {
    // Resolved against the test's working directory; the example folder has two letters, so the
    // program reports the third as missing.
    Path exemple = Path.of("example");
    String sortie = lancer(Files.readAllLines(exemple.resolve("textesGate.json")),
        Files.readString(exemple.resolve("Lettre1.txt")), Files.readString(exemple.resolve("Lettre2.txt")));
    assertEquals("Fichier : Lettre1.txt\nFichier : Lettre2.txt\nLettre3.txt n'existe pas\nExtraction terminée !\n", sortie);
    assertEquals("{\n'dateTimeFormat': \"Gregorian\", // format de date\n'wikiURL': \"http://simile.mit.edu/shelf/\",\n"
        + "'events' : [\n        {'title' : 'Lettre N°1',\n 'start' : '12 march 1945',\n"
        + " 'description' : 'Lettre de Gherasim Lucas à Victor Brauner. Noms cités dans la lettre : "
        + "Jacques Hérold, Dolfi Trost, Gellu Naum, Paris. Lettre écrite à Bucarest'\n},\n"
        + "{'title' : 'Lettre N°2',\n 'start' : '3 10 1946',\n"
        + " 'description' : 'Lettre de Gherasim Lucas à Victor. Noms cités dans la lettre : "
        + "Trost, Naum. Lettre écrite à Bucarest'\n},\n{\n}\n]\n}", frise());
  }

  @Test
  void dates() throws Exception {
    String[] lettres = {"Bucarest, le 12 mars 1945\n", "Bucarest, 3-10-46\n", "Bucarest\n",
        "Victor,\nle 12. 3. 45 je suis à Bucarest.\n", "Paris, 12 IX 45\nCher Victor\n", "Paris, vers 1945\n"};
    String[] dates = {"12 mars 1945", "3-10-46", "", "12. 3. 45", "12 IX 45", "vers 1945"};
    String[] documents = new String[lettres.length];
    for (int n = 0; n < lettres.length; n++) {
      documents[n] = document(lettres[n], REGLE, dates[n], "", "", "", "");
    }
    lancer(List.of(documents), lettres);
    String frise = frise();
    // Expected outputs traced from dates: "3-10-46" becomes "3 10 1946", "IX" becomes september,
    // and both the empty date and "vers 1945" give "1 january 1945".
    String[] attendues = {"12 march 1945", "3 10 1946", "1 january 1945", "12 3 1945", "12 september 1945", "1 january 1945"};
    for (int n = 0; n < attendues.length; n++) {
      assertTrue(frise.contains("'Lettre N°" + (n + 1) + "',\n 'start' : '" + attendues[n] + "',"), attendues[n]);
    }
  }

  @Test
  void destinataire() throws Exception {
    String cher = "Bucarest, le 12 mars 1945\nCher Victor Brauner,\n";
    String debut = "Victor,\nle 12. 3. 45 je suis à Bucarest.\n";
    // No date entity is given, so every start is the default; letter 2 has no Destinataire and
    // still expects the full name, while letter 3 with just "Victor" keeps "Victor".
    lancer(List.of(document(cher, REGLE, "", "Cher Victor Brauner", "", "", ""),
        document(debut, REGLE, "", "", "", "", ""),
        document(debut, REGLE, "", "Victor", "", "", "")), cher, debut, debut);
    String frise = frise();
    assertTrue(frise.contains("'Lettre N°1',\n 'start' : '1 january 1945',\n 'description' : 'Lettre de Gherasim Lucas à Victor Brauner. Noms"));
    assertTrue(frise.contains("'Lettre N°2',\n 'start' : '1 january 1945',\n 'description' : 'Lettre de Gherasim Lucas à Victor Brauner. Noms"));
    assertTrue(frise.contains("'Lettre N°3',\n 'start' : '1 january 1945',\n 'description' : 'Lettre de Gherasim Lucas à Victor. Noms"));
  }

  @Test
  void nomsAvecEtSansTraits() throws Exception {
    String lettre = "Paris, 12 IX 45\nCher Victor\nJ'ai vu Brauner et Hérold.\n";
    // The same entities are given with and without the rule key, and both descriptions must match,
    // listing NomsArtistes and then NomsPropres.
    lancer(List.of(document(lettre, REGLE, "12 IX 45", "Cher Victor", "Brauner|Hérold", "Paris", "Paris"),
        document(lettre, "", "12 IX 45", "Cher Victor", "Brauner|Hérold", "Paris", "Paris")), lettre, lettre);
    String description = " 'description' : 'Lettre de Gherasim Lucas à Victor. Noms cités dans la lettre : "
        + "Brauner, Hérold, Paris. Lettre écrite à Paris'\n},";
    String frise = frise();
    assertTrue(frise.contains("'Lettre N°1',\n 'start' : '12 september 1945',\n" + description), frise);
    assertTrue(frise.contains("'Lettre N°2',\n 'start' : '12 september 1945',\n" + description), frise);
  }

  @Test
  void villeEnvoi() throws Exception {
    String lettre = "Bucarest, le 12 mars 1945\nJ'ai vu Brauner à Paris.\n";
    String apostrophes = "L'Isle-Adam, le 12 mars 1945\nCher Victor O'Neil\nJ'ai vu Jean d'Ormesson à Paris.\n";
    // The first VilleEnvoi "Bucarest, le" must come out as "Bucarest"; the second checks that
    // apostrophes are written as \'; the third, with no VilleEnvoi, must end its description
    // without the sentence about where the letter was written.
    lancer(List.of(document(lettre, REGLE, "", "", "Brauner", "Paris", "Bucarest, le"),
        document(apostrophes, REGLE, "", "Cher Victor O'Neil", "Jean d'Ormesson", "Paris", "L'Isle-Adam"),
        document(lettre, REGLE, "", "", "Brauner", "Paris", "")), lettre, apostrophes, lettre);
    String frise = frise();
    assertTrue(frise.contains("'Lettre de Gherasim Lucas à Victor O\\'Neil. Noms cités dans la lettre : "
        + "Jean d\\'Ormesson, Paris. Lettre écrite à L\\'Isle-Adam'"), frise);
    assertTrue(frise.contains("Noms cités dans la lettre : Brauner, Paris. Lettre écrite à Bucarest'\n},\n{'title' : 'Lettre N°2'"), frise);
    assertTrue(frise.contains("Noms cités dans la lettre : Brauner, Paris'\n},\n{\n}"), frise);
  }

  @Test
  void fichiersManquants() throws Exception {
    String lettre = "Bucarest, le 12 mars 1945\n";
    String doc = document(lettre, REGLE, "12 mars 1945", "", "", "", "");
    // There are three documents but only two letters, so the third is reported missing and gets no
    // event, while the frise still ends with the empty closing object.
    String sortie = lancer(List.of(doc, doc, doc), lettre, lettre);
    assertTrue(sortie.contains("Fichier : Lettre2.txt\nLettre3.txt n'existe pas\n"), sortie);
    String frise = frise();
    assertTrue(frise.contains("'Lettre N°2',\n 'start' : '12 march 1945',"), frise);
    assertFalse(frise.contains("Lettre N°3"), frise);
    assertTrue(frise.endsWith("\n},\n{\n}\n]\n}"), frise);
    Files.delete(dossier.resolve("textesGate.json"));
    // Without textesGate.json the exception name must reach the merged output.
    assertTrue(lancer(List.of()).contains("NoSuchFileException: textesGate.json"));
  }
}
