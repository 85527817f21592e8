package game;

import app.game.ImageLoader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The game's texts, read by load() from /data/strings.txt (UTF-8). Each line of that file is
 * "name[i]=text", "name[i][j]=text", "name[i][j][k]=text" or "name=text"; '#' starts a comment
 * line. A table is as long as its highest index; a missing entry reads as "".
 */
public final class Strings {
   static String[] texts;
   static String[] symbols;
   // loading-screen tips, one per stage load in turn
   static String[] tips;
   static String[] taskTexts;
   static String[] speakerTags;
   static String[] npcNames;
   static String[] speakTypes;
   static String[] menuTitles;
   static String[] monsterNames;
   static String[] textPages;
   static String[][] menuItems;
   // [task][part][line]: part 0 title, 1 descriptions, 3 hints, 4 names
   static String[][][] taskText;
   static String stageLabel;
   private static Hashtable table;

   static void load() {
      table = new Hashtable();
      String[] lines = ImageLoader.readText("/data/strings.txt").split("\n");
      for (int i = 0; i < lines.length; i++) {
         String line = lines[i].trim();
         int eq = line.indexOf('=');
         if (line.startsWith("#") || eq < 0) {
            continue;
         }
         table.put(line.substring(0, eq), line.substring(eq + 1));
      }
      texts = list("texts");
      symbols = list("symbols");
      tips = list("tips");
      taskTexts = list("taskTexts");
      speakerTags = list("speakerTags");
      npcNames = list("npcNames");
      speakTypes = list("speakTypes");
      menuTitles = list("menuTitles");
      monsterNames = list("monsterNames");
      textPages = list("textPages");
      menuItems = new String[size("menuItems")][];
      for (int i = 0; i < menuItems.length; i++) {
         menuItems[i] = list("menuItems[" + i + "]");
      }
      taskText = new String[size("taskText")][][];
      for (int i = 0; i < taskText.length; i++) {
         taskText[i] = new String[size("taskText[" + i + "]")][];
         for (int j = 0; j < taskText[i].length; j++) {
            taskText[i][j] = list("taskText[" + i + "][" + j + "]");
         }
      }
      stageLabel = (String) table.get("stageLabel");
   }

   /** The lines of a film or dialog text. */
   static String[] dialog(int id) {
      return list("dialog[" + id + "]");
   }

   /** One list of names (a task's prize list picks one by its set number). */
   static String[] getNames(int set) {
      return list("names[" + set + "]");
   }

   /** The item kinds of the bag's filter menu; getFilterMasks gives their item flag masks. */
   static String[] getChoices() {
      return list("choices");
   }

   static int[] getFilterMasks() {
      String[] values = list("filterMasks");
      int[] masks = new int[values.length];
      for (int i = 0; i < values.length; i++) {
         masks[i] = Integer.parseInt(values[i]);
      }
      return masks;
   }

   /** The tutorial's key hints. */
   static String[] getHints() {
      return list("hints");
   }

   static String helpText() {
      return (String) table.get("helpText");
   }

   static String aboutText() {
      return (String) table.get("aboutText");
   }

   /** 1 + the highest first index of the entries under name. */
   private static int size(String name) {
      int size = 0;
      for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
         String key = (String) keys.nextElement();
         if (key.startsWith(name + "[")) {
            int end = key.indexOf(']', name.length());
            size = Math.max(size, Integer.parseInt(key.substring(name.length() + 1, end)) + 1);
         }
      }
      return size;
   }

   private static String[] list(String name) {
      String[] list = new String[size(name)];
      for (int i = 0; i < list.length; i++) {
         String value = (String) table.get(name + "[" + i + "]");
         list[i] = value == null ? "" : value;
      }
      return list;
   }
}
