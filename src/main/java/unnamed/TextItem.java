package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Meniu elementas, tekstas arba parinkimas.
 */
public class TextItem {

   public int code, type;
   public String text;
   public boolean multiline = false;
   public int count;
   public String lines[] = null;
   public int selected[];
   public Choices choices;
   public String label;
   public Options options;
   public String wrapped[][];
   public int lineCounts[];
   public byte highlight = 1;
   private boolean parsed = false;
   private int position = -1;
   private MainMenu owner; 

   //Paraiškos skirtukais atitinantis klasės konstrukcija
   public TextItem(String request, MainMenu parent) {
      owner =parent;
      code = readIntToken(request);
      type = readIntToken(request);
      text = readToken(request);
      // Types 10, 11 and 12 keep one text per line in lines/selected, and count gives the number
      // of lines.
      if ((type == 10) || (type == 12) || (type == 11)) {
         multiline = true;
      }
      if ((type == 0) || (type == 10)) {
         options = new Options(request);
      }
      if ((type == 2) || (type == 12)) {
         choices = new Choices(request);
      }
   }

   /**
    * Anuliuoja elemento piešimo savybes.
    */
   public void reset() {
      lines = null;
      selected = null;
      wrapped = null;
      lineCounts = null;
   }

   /**
    * Piešia nurodytą elementą.
    * @param g          tekstų piešimo objektas.
    * @param rectLeft   teksto centro x koordinatė.
    * @param top        viršutinės eilutės y koordinatė.
    * @param activeItem elemento dalies indeksas; tipui 3 – pirmoji rodoma teksto eilutė.
    * @param currentRow eilutės aukštis, pridėjus vienetą.
    * @param color      teksto spalva.
    * @return nupieštų eilučių skaičius; tipui 3 – 1, jei parodytas visas tekstas, kitaip 0.
    */
   public int draw(Graphics g, int rectLeft, int top, int activeItem, int currentRow, int color) {
      // For type 3, activeItem is the first visible line, and at most 152/(currentRow-1) lines are
      // drawn. With currentRow 20 that is 8 lines.
      int n = 0;
      if (type == 3) {
         g.setColor(color);
         // Needs layout to have run first; otherwise lineCounts and wrapped are null.
         for (n = activeItem; (n < lineCounts[0]) && (n < activeItem + 152 / (currentRow - 1)); n++) {
            g.drawString(wrapped[0][n], rectLeft, top + (currentRow - 1) * (n - activeItem), 17);
         }
         if (n < lineCounts[0]) return 0;
         return 1;
      } else {
         if (highlight == -1) {
            g.setColor(0x334444);
         } else {
            g.setColor(color);
         }
         for (n = 0; n < lineCounts[activeItem]; n++) {
            g.drawString(wrapped[activeItem][n], rectLeft, top + (currentRow - 1) * n, 17);
         }
         return lineCounts[activeItem];
      }
   }

   /**
    * Padalina elementą į paprastesnes eilutes.
    * @param rectWidth elemento eilutės pločio riba.
    * @param tekstF teksto šriftas.
    */
   public void layout(int rectWidth, Font tekstF) {
      // Every value used below needs its own field set beforehand. Type 3 reads label, type 12
      // reads selected and choices.items, and multiline types read lines and count.
      String shown = "";
      if (multiline) {
         wrapped = new String[count][];
         lineCounts = new int[count];
         for (int i = 0; i < count; i++) {
            String line = lines[i];
            if (type == 12) {
               line = line + " " + choices.items[selected[i]];
            }
            wrapped[i] = wrapText(line, rectWidth, tekstF);
            lineCounts[i] = wrapped[i].length;
         }
      } else {
         wrapped = new String[1][];
         lineCounts = new int[1];
         if (type == 2) {
            // Mode 0 shows the numeric index. Mode 1 shows the item text at that index.
            if (choices.mode == 0) {
               shown = text + " " + choices.index;
            }
            if (choices.mode == 1) {
               shown = text + " " + choices.items[choices.index];
            }
         } else
         if (type == 3) {
            shown = label;
         } else {
            shown = text;
         }
         wrapped[0] = wrapText(shown, rectWidth, tekstF);
         lineCounts[0] = wrapped[0].length;
      }
   }

   /**
    * Padalina tekstą pagal tarpuos skirtukus ir nurodytos riba.
    * @param tex skaidomas tekstas.
    * @param rectWidth gauto eilutės pločio riba.
    * @param tekstF teksto šriftas.
    * @return eilučių masyvas arba null, jei įvyko klaida.
    */
   public static String[] wrapText(String tex, int rectWidth, Font tekstF) {
      // Any exception is only reported, and the method then returns null. Callers that read
      // .length on the result will then fail.
      String wrapped[] = null;
      String[] words = null;
      int[] widths = null;
      int n = -1;
      int count = 0;
      try {
      //randa eilutės pabaigos simbolį
      int n1 = tex.indexOf(10);
      //jei toks radosi
      if (n1 != -1) {
         // Splits at the first newline and wraps each side recursively. A newline as the last
         // character is cut off instead.
         if (n1 != tex.length() - 1) {
            //pritaiko procedūrą pirmai daliai
            String[] sk1 = wrapText(tex.substring(0, n1), rectWidth, tekstF);
            //pritaiko procedūrą likusiai daliai
            String[] sk2 = wrapText(tex.substring(n1 + 1), rectWidth, tekstF);
            //sudaro rezultatų masyvą
            int nn1 = sk1.length;
            int nn2 = sk2.length;
            wrapped = new String[nn1 + nn2];
            System.arraycopy(sk1, 0, wrapped, 0, nn1);
            System.arraycopy(sk2, 0, wrapped, nn1, nn2);
            return wrapped;
         } else {
            tex = tex.substring(0, tex.length() - 1);
         }
      }
      //randa bendrą teksto plotį
      int wholeWidth = tekstF.stringWidth(tex.trim());
      //jeigu plotis leidžia pilnai atspausdinti eilutę
      if (wholeWidth <= rectWidth) {
         wrapped = new String[1];
         wrapped[0] = tex.trim();
         return wrapped;
      }
      //jeigu plotis negali pilnai atspausdinti eilutės
      //spėja eilučių skaičių
      // The estimate leaves a 10-pixel margin. The rows buffer gets twice this many slots, so
      // more wrapped rows than that would overflow it.
      int lines = wholeWidth / (rectWidth - 10) + 1;
      String s1 = tex;
      String[] rows = new String[lines * 2];
      //kol yra žodžių
      while (true) {
         //skaičiuoja žodžius
         count++;
         // The first pass only counts words, treating each run of spaces as one separator.
         String rest = s1.trim();
         //ieško tarpo
         n = rest.indexOf(' ');
         //jei neranda indekso, jau negali skaityti teksto
         if (n == -1) break;
         //jei ranada indeksą, nustato teksto žymeklį po indekso
         s1 = rest.substring(n);
      }
      //nusistato išsaugojimo masyvą žodžiams
      words = new String[count];
      widths = new int[count];
      //priskiria eilutę dar kartą
      String s = tex;
      for (int i = 0; i < count; i++) {
         s = s.trim();
         //surasdamas tarpo indeksą,
         n = s.indexOf(' ');
         //saugo gautą žodį
         if (n == -1) {
            words[i] = s;
            widths[i] = tekstF.stringWidth(words[i]);
         } else {
            //surasdamas nesaugo tarpų
            words[i] = s.substring(0, n);
            //apskaičiuoja jo plotį
            widths[i] = tekstF.stringWidth(words[i]);
            //paslenka žymeklį
            s = s.substring(n + 1);
         }
      }
      //atnaujina eilutės parinkimą
      count = 1;
      // Restarts greedy filling; tex is reused to hold the row being built.
      tex = "";
      int totalWidth = 0;
      int spWidth1 = tekstF.charWidth(' ');
      //kol yra žodžių, kuriems reikia vietos
      for (int i = 0; i < words.length; i++) {
         //jei pridedant žodį, suskaičiuoja viršytą reikalingą plotį,
         if (totalWidth + spWidth1 + widths[i] > rectWidth) {
            //prideda eilutę, atlaisvina teksto dalinio žymeklį
            rows[count - 1] = tex;
            count++;
            tex = words[i];
            totalWidth = widths[i];
         } else {
            //priešingu atveju prideda žodį prie eilutės
            tex = tex + " " + words[i];
            totalWidth += spWidth1 + widths[i];
         }
      }
      // With a single row, tex began as "" + " " + word, so it already starts with a space.
      if (count == 1) {
         //jei yra tik viena antraštė, įrašo visą eilutę, pradedant tarpu
         rows[count - 1] = " " + tex;
      } else {
         //priešingu atveju tiesiog prideda paskutinę eilutę
         rows[count - 1] = tex;
      }
      wrapped = new String[count];
      System.arraycopy(rows, 0, wrapped, 0, count);
      } catch (Exception e) {ErrorLog.report(e,"zawinTekst");}
      return wrapped;
   }

   public static int readIntFrom(TextItem element,String tex) {
      return element.readIntToken(tex);
   }

   public static String readTokenFrom(TextItem element,String tex) {
      return element.readToken(tex);
   }

   /**
    * Returns -1 for an empty or missing field. A non-numeric field throws NumberFormatException,
    * which this method does not catch.
    */
   private int readIntToken(String tex) {
      String token = readToken(tex);
      if (token == null) {
         return -1;
      }
      return Integer.parseInt(token);
   }

   /**
    * position marks the last ';' consumed. Once the final field has been read, parsed stays true,
    * and every later read returns null.
    */
   private String readToken(String tex) {
      if (parsed) {
         return null;
      }
      String token = "";
      try {
         int index = tex.indexOf(';', position + 1);
         if (index == -1) {
            token = tex.substring(position + 1);
            parsed = true;
            if (token.length() == 0) return null;
            token = token.trim();
            return token;
         }
         token = tex.substring(position + 1,index);
         position = index;
         if (token.length() == 0) return null;
         token = token.trim();
      } catch (Exception e) { ErrorLog.report(e,"GNV"); }
      return token;
   }


   /**
    * y == 0 steps by cursorY, and y == 1 jumps to cursorY. Both wrap into 0..count-1; for example,
    * with count 4, 0 + (-1) gives 3.
    */
   public int advanceOption(int y, int cursorY, int index) {
      if (!multiline) {
         return choices.advance(y,cursorY);
      }
      if (y == 0) {
         selected[index] = (selected[index] + cursorY) % choices.count;
         if (selected[index] < 0) selected[index] += choices.count;
      }
      if (y == 1) {
         selected[index] = cursorY % choices.count;
         if (selected[index] < 0) selected[index] += choices.count;
      }
      return selected[index];
   }

   public class Options {

      public int kind,value;
      public int count,values[];
      private final TextItem parent;

      /**
       * Reads kind, count and then count integer values, all from the same cursor as the parent
       * item.
       */
      public Options(String tex) {
         parent = TextItem.this;
         kind = TextItem.readIntFrom(parent,tex);
         count = TextItem.readIntFrom(parent,tex);
         values = new int[count];
         for (int i=0; i<count; i++) {
            values[i] = TextItem.readIntFrom(parent,tex);
         }
      }
   } // Pasirinkimų klasė

   public class Choices {

      public int mode, marker, count, index;
      public String items[];
      private final TextItem parent;

      public Choices(String tex) {
         parent = TextItem.this;
         mode = TextItem.readIntFrom(parent,tex);
         marker = TextItem.readIntFrom(parent,tex);
         // Item names are read only when marker is -1. Otherwise items stays null, and mode 1
         // layout would fail on it.
         if (marker == -1) {
            count = TextItem.readIntFrom(parent,tex);
            items = new String[count];
            for (int i=0; i<count; i++) {
               items[i] = TextItem.readTokenFrom(parent,tex);
            }
         }
      }

      public int advance(int y, int cursorY) {
         if (y == 0) {
            index = (index + cursorY) % count;
            if (index < 0) index += count;
         }
         if (y == 1) {
            index = cursorY % count;
            if (index < 0) index += count;
         }
         return index;
      }
   }
}
