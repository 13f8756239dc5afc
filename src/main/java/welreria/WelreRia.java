/*
 * Turns per-letter annotation data into a list of timeline events: it scans textesGate.json one
 * "entities" block at a time, pairs each block in order with Lettre1.txt, Lettre2.txt and so on,
 * and writes one event per letter into textesFrise.json. Inside main, a character-by-character
 * state machine reads each entity type name and its [start,end] offsets, then cuts those offsets
 * out of the current letter's text. DateAbsolue gives the event start date, Destinataire and
 * VilleEnvoi fill the description, and NomsArtistes or NomsPropres add a comma-separated list of
 * names. All state lives in locals of main and is reset between letters; readFile supplies the raw
 * text of both inputs.
 */
package welreria;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

public class WelreRia {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
    //Fichier de sortie
    FileWriter fos = null;  
        try{  
          // FileWriter without an append flag truncates, so each run rewrites textesFrise.json
          // from scratch.
          fos = new FileWriter(new File("textesFrise.json"));  
          // This first read only serves to find the first "entities" marker; the outer loop reads
          // the file again for each letter.
          String texte=readFile("textesGate.json", Charset.defaultCharset());
          
          // The marker includes the closing quote so it matches the key. positionEntities is the
          // index of its first letter and later moves to the next occurrence, one block per
          // letter.
          String entities = "entities\"";
          int positionEntities = texte.indexOf(entities);
          
          // debutS and finS collect the digit text of the start and end offsets, annotation builds
          // the text to write, and annotationbis collects a month word together with the character
          // that ends it.
          String debutS="",finS="",annotation="",annotationbis="";  
          int i, j, k, debutI=0,finI=0; //position lettre
          // etape drives every type handler: -2 reads a type name, -1 waits for the indices
          // bracket, 0 reads the start offset, 1 reads the end offset, 2 cuts the span and writes
          // it, and 3 skips ahead to the end of that type's list. compteur counts '[' seen,
          // specialDate counts separators inside a date, and nbLettre is the number of the next
          // letter.
          int compteur=0, etape=-2, specialDate=0, nbLettre=1;
          
          boolean TYPE=false, fichier=true, plusInfo=false, titre=false, fail=false, recupDestinataire=false, premierNom=false;
          String type="", nomFichier="Lettre", lettre="";
          
          String virguleS=",", pointS=".", accoOS="{", accoFS="}", crochetOS="[", crochetFS="]", guillemetS="\"", tiretS="-", videS=" ", unS="1", neufS="9", lS="l", LS="L", VS="V", retourChariotS="\n"; //pour avoir reconnu le charAt en string
          // Each char comes from its one-character string so the parser can compare it directly
          // with charAt results.
          char virguleC=virguleS.charAt(0), pointC=pointS.charAt(0), accoOC=accoOS.charAt(0), accoFC=accoFS.charAt(0), crochetOC=crochetOS.charAt(0), crochetFC=crochetFS.charAt(0), guillemetC=guillemetS.charAt(0), 
                  tiretC=tiretS.charAt(0), videC=videS.charAt(0), unC=unS.charAt(0), neufC=neufS.charAt(0), lC=lS.charAt(0), LC=LS.charAt(0), VC=VS.charAt(0); //passage en char
      
          char retourChariotC=retourChariotS.charAt(0);
          
          // Keys are in single quotes and the header holds a // comment, so the output is a
          // JavaScript-style literal rather than strict JSON. The events array is left open with
          // the first event's '{'.
          String startFrise="{\n'dateTimeFormat': \"Gregorian\", // format de date\n"+"'wikiURL': \"http://simile.mit.edu/shelf/\",\n"+"'events' : [\n        {";
          fos.write(startFrise);
          
          nomFichier=nomFichier+nbLettre+".txt"; //on commence par la première lettre 
          
          File fichierCourant = new File(nomFichier);
          // If Lettre1.txt is missing, lettre stays empty while the GATE offsets are still applied
          // to it.
          if(fichierCourant.exists()){    
            lettre=readFile(nomFichier, Charset.forName("UTF-8"));
          }
          
          //Par boucle, on va parcourir tout le fichier, à la recherche des phrases puis des mots principaux
          
          while(fichier == true){
            
            File fichierGate = new File("textesGate.json");
            texte="";
            if(fichierGate.exists()){    
              texte=readFile("textesGate.json", Charset.defaultCharset());
            }
            
            
            // Scanning restarts at the current letter's marker, so the type names and offsets read
            // below belong to that letter only.
            i=positionEntities;
            while(true){ //de la position entities jusqu'a la fin
              if(i<texte.length()-2){
              if(titre==false){
                // nbLettre is incremented here, right after the title is written, so at the end of
                // the letter it already holds the number of the next file to open.
                fos.write("'title' : 'Lettre N°"+nbLettre+"',\n ");
                nbLettre++;
                titre=true;
              }
              
              char caractere=texte.charAt(i);
              
              //Recherche du type d'élément
              if(etape==-2){
                caractere=texte.charAt(i); 

                // While TYPE is set, every character up to the closing quote is added to type, and
                // then etape -1 starts looking for that type's list.
                if (TYPE==true){
                  if(caractere!=guillemetC){
                    type+=caractere;
                  }
                  if(caractere==guillemetC){
                    TYPE=false;
                    etape=etape+1;
                  }
                }      
                
                if(caractere==accoOC){
                  TYPE=true;
                  // This skips the quote after '{'. With the loop's own i+1, i lands on the first
                  // letter of the name. For {"DateAbsolue":[ the scan moves from '{' to 'D'.
                  i=i+1;
                }
              }


              //DateAbsolue
              if(type.equals("DateAbsolue")){
                //récup des positions : debut et fin
                if(etape==-1){
                  caractere=texte.charAt(i);
                  // A ']' seen while compteur is 1 means an empty list ("[]"). i+=2 plus the loop
                  // step then lands on the first letter of the next type name, and a default start
                  // date is written because no date was found.
                  if(caractere==crochetFC && compteur==1){
                    etape=-2;
                    i=i+2;
                    compteur=0;
                    type="";
                    TYPE=true;
                    fos.write("'start' : '1 january 1945',\n ");
                  }

                  if(caractere==crochetOC && compteur==1){
                    etape=etape+1;
                    compteur=0;
                    i=i+1;
                    // caractere is moved off the '[' so the compteur==0 test just below does not
                    // count the same bracket again.
                    caractere=texte.charAt(i+1);
                  }

                  // The first '[' opens the list of annotations. Only a second '[' (the indices
                  // array) moves on to reading offsets.
                  if(caractere==crochetOC && compteur==0){
                    compteur=compteur+1;
                  }
                }

                if(etape==0){
                  caractere=texte.charAt(i); 

                  if(caractere!=virguleC){
                    debutS+=caractere;
                  }

                  if(caractere==virguleC){
                    // For "[12,20]" debutS is "12" and debutI is 12. Then etape 1 runs in this
                    // same iteration on the character after the comma, because the stages are
                    // plain ifs in sequence.
                    debutI=Integer.parseInt(debutS);
                    etape=1;
                    i=i+1;
                  }
                }
                if(etape==1){
                  caractere=texte.charAt(i); 

                  if(caractere!=crochetFC){
                    finS+=caractere;
                  }

                  if(caractere==crochetFC){
                    // Reaching ']' makes etape 2 run in this same pass, so the span is converted
                    // right after the end offset is known.
                    finI=Integer.parseInt(finS);
                    etape=2;
                  }
                }
                
                if(etape==2){
                  //recherche le mot dans le fichier
                  for(j=debutI; j<finI; j++){
                    if(lettre.charAt(j)==lC || lettre.charAt(j)==LC){
                      // An 'l' or 'L' skips itself and the next two characters (j+2 and then the
                      // loop's j++).
                      j=j+2;
                    }
                    
                    // A dash or point becomes a space and counts as a separator. A space right
                    // after it is swallowed so it is not doubled.
                    if(lettre.charAt(j)==tiretC || lettre.charAt(j)==pointC){
                        annotation+=" "; //remplace le tiret ou le point
                        specialDate+=1;
                      if(lettre.charAt(j+1)==videC){
                        j=j+1;
                      }
                      
                    }
                    
                    else{
                    if(lettre.charAt(j)==videC){
                      specialDate+=1;
                    }

                    if (Character.isAlphabetic(lettre.charAt(j))) //c'est un mois écrit en lettres
                    {
                      specialDate+=1;
                      
                      // This copies characters from j until the first non-letter, which is
                      // included. Setting k to -1 makes the k++ reach 0 and end the loop, so "mai
                      // 1945" gives "mai ".
                      for(k=j;k!=0;k++){ //récupère le mois
                        annotationbis+=lettre.charAt(k);
                        if(Character.isAlphabetic(lettre.charAt(k))==false){
                          k=-1;
                        }
                        
                      }
                  
                      // Each case moves j to the last letter of the word (word length minus one),
                      // and the loop's j++ then moves to the character after it. For "mars", j+3
                      // then j++ lands on the space.
                      switch(annotationbis){ //transforme en anglais
                        case "janvier ":
                            annotation+="january";
                            j=j+6; 
                            break;
                        case "fevrier ":
                            annotation+="february";
                            j=j+6;
                            break;
                        case "février ":
                            annotation+="february";
                            j=j+6;
                            break;
                        case "mars ":
                            annotation+="march";
                            j=j+3;
                            break;
                        case "avril ":
                            annotation+="april";
                            j=j+4;
                            break;
                        case "mai ":
                            annotation+="may";
                            j=j+2;
                            break;
                        case "juin ":
                            annotation+="june";
                            j=j+3;
                            break;
                        case "juillet ":
                            annotation+="july";
                            j=j+6;
                            break;
                        case "aout ":
                            annotation+="august";
                            j=j+3;
                            break;
                        case "août ":
                            annotation+="august";
                            j=j+3;
                            break;
                        case "septembre ":
                            annotation+="september";
                            j=j+8;
                            break;
                        case "octobre ":
                            annotation+="october";
                            j=j+6;
                            break;
                        case "oct ":
                            annotation+="october";
                            j=j+2;
                            break;
                        case "novembre ":
                            annotation+="november";
                            j=j+7;
                            break;
                        case "decembre ":
                            annotation+="december";
                            j=j+7;
                            break;
                        case "décembre ":
                            annotation+="december";
                            j=j+7;
                            break;
                        case "IX ":
                            annotation+="september";
                            j=j+1;
                            break;
                        default:
                            // An unknown month word replaces everything built so far with the
                            // default date and ends the span at once.
                            annotation="1 january 1945";
                            etape=3;
                            j=finI;
                            break;
                      }
                    }
                    
                    else if(specialDate<2) //signifie que nous ne somme pas dans un cas spécial
                      {
                          annotation+=lettre.charAt(j);
                      }
                    else{
                      // A '1' followed by '9' starts a four-digit year. That year is copied as is,
                      // and specialDate is reset so its other digits are copied too.
                      if(lettre.charAt(j)==unC){ //si on commence par un 1 et que l'on est dans un cas spécial, ce sera le 19..
                          if(lettre.charAt(j+1)==neufC){
                          annotation+=lettre.charAt(j);
                          specialDate=0;
                          }
                          else{
                            annotation+=lettre.charAt(j);
                          }
                        }
                      else{
                        // After two separators, a digit other than 1 starts a two-digit year and
                        // gets "19" in front of it. "3 mai 45" becomes "3 may 1945", and "12-3-45"
                        // becomes "12 3 1945".
                        if((lettre.charAt(j)!=unC && lettre.charAt(j)!=videC && lettre.charAt(j)!=tiretC && lettre.charAt(j)!=pointC)==true){ //20 -25 ...
                          annotation+="19"+lettre.charAt(j);
                          specialDate=0;
                        }
                        else{
                          //1 janv
                          annotation+=lettre.charAt(j); 
                          
                        }
                      }
                    }
                    }
                  }

                  // The date is written only after the span is read, because the default case
                  // replaces annotation entirely and ends the span.
                  fos.write("'start' : '"+annotation+"',\n ");
                  annotation="";
                  debutS="";
                  finS="";
                  etape=3;
                }

                // Only the first date annotation is used. The rest of the list is skipped until
                // '}' is directly followed by ']', and then i+=3 plus the loop step lands on the
                // next type name.
                if(etape==3){
                  if(caractere==accoFC){              
                    caractere=texte.charAt(i+1); 

                    if(caractere==crochetFC){
                      i=i+3;
                      TYPE=true;
                      type="";
                      etape=-2;
                      compteur=0;
                    }
                  }
                }      
              }

          //--------------------------------------------------------------------C'est la fin de la récup de la date------------------------------------->>>>>>
              
              

              //Venons à la description
              if(type.equals("Destinataire")){
                //récup des positions : debut et fin
                if(etape==-1){
                  caractere=texte.charAt(i);
                  // With no recipient annotation, a fixed description sentence without a recipient
                  // is written.
                  if(caractere==crochetFC && compteur==1){
                    etape=-2;
                    i=i+2;
                    compteur=0;
                    type="";
                    TYPE=true;
                    fos.write("'description' : 'Lettre de Gherasim Lucas à Victor Brauner. Noms cités dans la lettre : ");
                  }

                  if(caractere==crochetOC && compteur==1){
                    etape=etape+1;
                    compteur=0;
                    i=i+1;
                  }

                  if(caractere==crochetOC && compteur==0){
                    compteur=compteur+1;
                  }
                }
                
                
                if(etape==0){
                  caractere=texte.charAt(i); 

                  if(caractere!=virguleC){
                    debutS+=caractere;
                  }

                  if(caractere==virguleC){
                    debutI=Integer.parseInt(debutS);
                    etape=1;
                    i=i+1;
                  }
                }
                if(etape==1){
                  caractere=texte.charAt(i); 

                  if(caractere!=crochetFC){
                    finS+=caractere;
                  }

                  if(caractere==crochetFC){
                    finI=Integer.parseInt(finS);
                    etape=2;
                  }
                }
                if(etape==2){
                  for(j=debutI; j<finI; j++){
                    // Copying starts at the first 'V' in the span. recupDestinataire stays set
                    // until the letter ends, so everything after it in the span is kept.
                    if(Character.isAlphabetic(lettre.charAt(j))){
                      if(lettre.charAt(j)==VC){
                        recupDestinataire=true;
                      }
                    }
                    if(recupDestinataire==true){
                    annotation+=lettre.charAt(j);
                    }
                  }
                  if(annotation.equals("")){
                  fos.write("'description' : 'Lettre de Gherasim Lucas à Victor Brauner. Noms cités dans la lettre : ");
                  }
                  else{
                    // Single quotes are escaped because the description sits inside a
                    // single-quoted value.
                    fos.write("'description' : 'Lettre de Gherasim Lucas à "+annotation.replace("'", "\\'")+". Noms cités dans la lettre : ");
                  }
                  
                  annotation="";
                  debutS="";
                  finS="";
                  etape=3;
                }

                if(etape==3){
                  if(caractere==accoFC){              
                    caractere=texte.charAt(i+1); 

                    if(caractere==crochetFC){
                      i=i+3;
                      TYPE=true;
                      type="";
                      etape=-2;
                      compteur=0;
                    }
                  }
                }      
              }

          
              //plein de noms
              if(type.equals("NomsArtistes") || type.equals("NomsPropres")){
                // Unlike the other handlers, this switch handles only one step per character, so
                // each stage change takes effect on the next character.
                caractere=texte.charAt(i);

                switch(etape){
                  case -1:
                    if(caractere==crochetFC && compteur==1){
                      etape=-2;
                      i=i+2;
                      compteur=0;
                      type="";
                      TYPE=true;
                      // With an empty name list, a fixed word is written in place of names.
                      fos.write("Victor");
                    }
                    // etape is set to 0 here, but the test just below then raises compteur to 1 on
                    // the same '['.
                    if(caractere==crochetOC && compteur==1){
                      etape=etape+1;
                      compteur=0;
                    }
                    if(caractere==crochetOC && compteur==0){
                      compteur=compteur+1;
                    }
                    break;
                  case 0:
                    if(caractere!=virguleC){
                      debutS+=caractere;
                    }

                    if(caractere==virguleC){
                      debutI=Integer.parseInt(debutS);
                      etape=1;
                    }
                    break;
                  case 1:
                    if(caractere!=crochetFC){
                      finS+=caractere;
                    }

                    if(caractere==crochetFC){
                      finI=Integer.parseInt(finS);
                      etape=2;
                    }
                    break;
                  case 2:
                    // Every name annotation is handled in turn: case 3 waits for the next indices
                    // '[' and sends etape back to 0, so all names in the list are written.
                    for(j=debutI; j<finI; j++){
                      annotation += lettre.charAt(j);
                    }
                    if(fail==false){
                      if (premierNom==true){
                        premierNom=false;
                        annotation="";
                        debutS="";
                        finS="";
                        etape=3;
                        compteur=0;
                        i=i-1;
                        
                      }
                      else {
                        // plusInfo puts ", " in front of every name after the first one in this
                        // letter.
                        if(plusInfo==true){
                          fos.write(", "+annotation.replace("'", "\\'"));
                        }
                        else{
                          fos.write(annotation.replace("'", "\\'"));
                        }
                        plusInfo=true;
                        annotation="";
                        debutS="";
                        finS="";
                        etape=3;
                        compteur=0;
                        // case 2 used one iteration without looking at caractere, so i steps back
                        // and that character is checked again in case 3.
                        i=i-1;
                      }
                    }
                    if(fail==true){
                      fail=false;
                    }
                    break;
                  case 3:
                    if(caractere==crochetOC){
                      etape=0;
                      compteur=1;
                    }
                }

                // The end of the list ('}' followed by ']') is checked at every step, so the
                // handler returns to reading type names after the last name.
                if(caractere==accoFC){              
                  caractere=texte.charAt(i+1); 

                  if(caractere==crochetFC){
                    i=i+3;
                    TYPE=true;
                    type="";
                    etape=-2;
                    compteur=0;
                    
                  }
                }
              }
              

              //VilleEnvoi
              if(type.equals("VilleEnvoi")){
                //récup des positions : debut et fin
                if(etape==-1){
                  caractere=texte.charAt(i);
                  // An empty city list writes nothing.
                  if(caractere==crochetFC && compteur==1){
                    etape=-2;
                    i=i+2;
                    compteur=0;
                    type="";
                    TYPE=true;
                  }

                  if(caractere==crochetOC && compteur==1){
                    etape=etape+1;
                    compteur=0;
                    i=i+1;
                  }

                  if(caractere==crochetOC && compteur==0){
                    compteur=compteur+1;
                  }
                }

                if(etape==0){
                  caractere=texte.charAt(i); 

                  if(caractere!=virguleC){
                    debutS+=caractere;
                  }

                  if(caractere==virguleC){
                    debutI=Integer.parseInt(debutS);
                    etape=1;
                    i=i+1;
                  }
                }
                if(etape==1){
                  caractere=texte.charAt(i); 

                  if(caractere!=crochetFC){
                    finS+=caractere;
                  }

                  if(caractere==crochetFC){
                    finI=Integer.parseInt(finS);
                    etape=2;
                  }
                }
                if(etape==2){
                  //recherche le mot dans le fichier
                  for(j=debutI; j<finI && lettre.charAt(j)!=pointC && lettre.charAt(j)!=videC && lettre.charAt(j)!=virguleC; j++){
                    
                    annotation+=lettre.charAt(j);
                  }
                  if(!annotation.equals("")){
                    // The city is added to the open description, after the recipient sentence and
                    // any names.
                    fos.write(". Lettre écrite à "+annotation.replace("'", "\\'"));
                  }
                  
                  annotation="";
                  debutS="";
                  finS="";
                  etape=3;
                }

                if(etape==3){
                  if(caractere==accoFC){              
                    caractere=texte.charAt(i+1); 

                    if(caractere==crochetFC){
                      i=i+3;
                      TYPE=true;
                      type="";
                      etape=-2;
                      compteur=0;
                    }
                  }
                }      
              }
                

              //fin
              if (i<=texte.length()-2){
                // '}' followed by ']' and two more '}' marks the end of this letter's entity data.
                // Moving i past the end makes the outer length test fail, so the scan stops.
                if(texte.charAt(i)==accoFC && texte.charAt(i+1)==crochetFC && texte.charAt(i+2)==accoFC && texte.charAt(i+3)==accoFC){
                  i=texte.length()+1; //fin de boucle
                }
              i=i+1;
              continue;
              }
              }

              //nous sommes à la fin
              fos.write("'\n},\n{");
              
              // Every per-letter flag and buffer is cleared so the next block starts in
              // type-reading state. annotationbis is cleared only here, so it holds the last month
              // word until the letter ends.
              TYPE=false;
              etape=-2;
              type="";

              specialDate=0;
              annotationbis="";
              
              titre=false;
              plusInfo=false;
              recupDestinataire=false;
              
              debutI=0;
              finI=0;
              debutS="";
              finS="";


              // Searching from one past the current marker finds the next letter's block. If there
              // is none, the outer loop stops after this letter.
              int nouveauDepart = positionEntities + 1;
              positionEntities = texte.indexOf(entities, nouveauDepart);
              if(positionEntities==-1){ //fin des entities du fichier
                fichier=false;
              }

              //ouverture d'un nouveau fichier
              System.out.println("Fichier : "+ nomFichier);
              // The first six characters are "Lettre", so "Lettre1.txt" becomes "Lettre2.txt" once
              // nbLettre is 2.
              nomFichier=nomFichier.substring(0, 6);
              nomFichier=nomFichier+nbLettre+".txt"; //lettre suivante
              fichierCourant = new File(nomFichier);

              if(fichierCourant.exists()){    
                lettre=readFile(nomFichier, Charset.forName("UTF-8"));
              }
              else{
                // A missing next letter file also ends processing, even if more entity blocks
                // remain.
                fichier=false;
                System.out.println(nomFichier+" n'existe pas");
              }

              texte="";
              // This leaves the inner scan. The outer loop then reads the GATE file again for the
              // next letter while fichier is true.
              break; //fin de boucle
            }  
          }

          // This closes the '{' opened after the last letter as an empty object, then closes the
          // events array and the top-level object.
          fos.write("\n}");
          String finTexte="\n]\n}";
          fos.write(finTexte);

          System.out.println("Extraction terminée !");
        }catch(FileNotFoundException ex){
          // Checked I/O failures, including a missing textesGate.json, are rethrown unchecked so
          // main needs no throws clause.
          throw new UncheckedIOException(ex);
        }
        catch(IOException ex){
          throw new UncheckedIOException(ex);
        }
        finally{
          try{
            // The writer is closed in every case, so any output written before a failure still
            // reaches the file.
            if(fos!=null){fos.close();}
          }catch(IOException ex){
            throw new UncheckedIOException(ex);
          }
        }
    }
    
    /**
     * The whole file is decoded at once with the given charset. Letters are read as UTF-8 so that
     * the GATE offsets line up with the char positions of the decoded string.
     */
    static String readFile(String path, Charset encoding) throws IOException{
      byte[] encoded = Files.readAllBytes(Paths.get(path));
      return new String(encoded, encoding);
      
    }
    
    

}
