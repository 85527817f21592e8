package game;

import android.compat.ui.Image;
import app.game.ImageLoader;
import app.game.Painter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The touch UI: the UI images, the UI variables named in /ui_data/UIEditHelp.txt and the layers,
 * named sets of MenuButtons read from /ui_data/<name>.txt.
 *
 * A layer file holds one element a line ('#' starts a comment): a MenuButton init method and its
 * arguments in order, separated by spaces. An image argument is written img:N (Resources.images),
 * btn:N (buttonImages), lbl:N (labelImages) or hl:N (highlightImages) and is loaded when the layer
 * opens; var:Name stands for the index of a UI variable; rec:a,b,... is the 11-short record of an
 * animated element. A line ending in "if Name=value" is built only while that variable has that
 * value.
 */
public final class Resources {
   static Image[] images;
   // [set][0] normal, [set][1] pressed
   static Image[][] buttonImages;
   static Image[][] labelImages;
   static Image[] highlightImages;
   // the buttons of the open layers, bottom layer first, each layer's ordered by depth
   static Vector buttons = new Vector();
   static boolean useButtons;
   static boolean initialized;
   // the group of the top layer; only its buttons take touches
   static int activeGroup;
   static int focusIndex;
   static String[] interfaceNames;
   static int[] interfaceStates;
   private static Vector layers = new Vector();
   // a point inside each clickable button, for useButton
   private static Hashtable tapPoints = new Hashtable();

   /** A new game screen starts with no layer open (the layers of an earlier one are closed). */
   Resources() {
      clearAll();
   }

   private static final class Layer {
      String name;
      int group;
      // {image type, id} of every image reference the layer took
      Vector refs = new Vector();
   }

   public static int getVar(String name) {
      return interfaceStates[varIndex(name)];
   }

   public static int getVarAt(int index) {
      return interfaceStates[index];
   }

   public static void setVar(String name, int value) {
      interfaceStates[varIndex(name)] = value;
   }

   private static int varIndex(String name) {
      for (int i = 0; i < interfaceNames.length; i++) {
         if (interfaceNames[i].equals(name)) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Opens a layer on top of the others: its buttons get a new group, which becomes activeGroup.
    * An open layer is not opened twice.
    */
   public static void show(String name) {
      if (findLayer(name) != null) {
         return;
      }
      String text = ImageLoader.readText("/ui_data/" + name + ".txt");
      if (text == null) {
         System.out.println("not find Flie :" + name + ".txt");
         return;
      }
      Layer layer = new Layer();
      layer.name = name;
      layer.group = activeGroup + 1;
      int first = buttons.size();
      String[] lines = text.split("\n");
      for (int i = 0; i < lines.length; i++) {
         MenuButton button = create(layer, lines[i]);
         if (button != null) {
            button.setGroupId(layer.group);
            button.setReturnTarget(name);
            button.markReady();
            button.setVisible(true);
            int at = buttons.size();
            while (at > first && ((MenuButton) buttons.elementAt(at - 1)).getLayer() > button.getLayer()) {
               at--;
            }
            buttons.insertElementAt(button, at);
         }
      }
      layers.addElement(layer);
      activeGroup = layer.group;
      useButtons = true;
   }

   /**
    * Closes a layer; the highest layer left open takes the touches again.
    */
   public static void hide(String name) {
      Layer layer = findLayer(name);
      if (layer == null) {
         return;
      }
      for (int i = buttons.size() - 1; i >= 0; i--) {
         MenuButton button = (MenuButton) buttons.elementAt(i);
         if (button.getReturnTarget().equals(name)) {
            buttons.removeElementAt(i);
            tapPoints.remove(button);
            button.clearBinding();
         }
      }
      release(layer);
      layers.removeElement(layer);
      activeGroup = 0;
      for (int i = 0; i < layers.size(); i++) {
         activeGroup = Math.max(activeGroup, ((Layer) layers.elementAt(i)).group);
      }
      useButtons = !layers.isEmpty();
   }

   public static void clearAll() {
      for (int i = 0; i < buttons.size(); i++) {
         ((MenuButton) buttons.elementAt(i)).clearBinding();
      }
      for (int i = 0; i < layers.size(); i++) {
         release((Layer) layers.elementAt(i));
      }
      buttons.removeAllElements();
      tapPoints.clear();
      layers.removeAllElements();
      activeGroup = 0;
      useButtons = false;
   }

   /**
    * The named element of the highest open layer that has one, or null.
    */
   public static MenuButton find(String name) {
      for (int i = buttons.size() - 1; i >= 0; i--) {
         MenuButton button = (MenuButton) buttons.elementAt(i);
         if (button.getName().equals(name)) {
            return button;
         }
      }
      return null;
   }

   /**
    * Runs the commands of the buttons tapped since the last call. ms is the frame time; the
    * buttons keep no timers.
    */
   public static void update(int ms) {
      // a command may open or close layers, so the buttons of this frame are copied first
      MenuButton[] list = new MenuButton[buttons.size()];
      buttons.copyInto(list);
      for (int i = 0; i < list.length; i++) {
         list[i].performAction();
      }
   }

   public static void draw() {
      for (int i = 0; i < buttons.size(); i++) {
         // the text kinds leave the clip on their box
         Painter.resetState(GameState.graphics);
         ((MenuButton) buttons.elementAt(i)).draw(GameState.graphics);
      }
   }

   /**
    * Fires a button's command as a tap on it would (an animated element calls this when its
    * animation ends).
    */
   public static void useButton(MenuButton button) {
      int[] point = (int[]) tapPoints.get(button);
      if (point != null && button.onHover(point[0], point[1]) && button.onRelease(point[0], point[1])) {
         button.performAction();
      }
   }

   private static Layer findLayer(String name) {
      for (int i = 0; i < layers.size(); i++) {
         Layer layer = (Layer) layers.elementAt(i);
         if (layer.name.equals(name)) {
            return layer;
         }
      }
      return null;
   }

   private static void release(Layer layer) {
      for (int i = 0; i < layer.refs.size(); i++) {
         int[] ref = (int[]) layer.refs.elementAt(i);
         ImageRef.release(ref[0], ref[1]);
      }
   }

   /**
    * Builds the element of one layer line, or returns null for a blank line or an unmet
    * condition.
    */
   private static MenuButton create(Layer layer, String line) {
      int comment = line.indexOf('#');
      if (comment >= 0) {
         line = line.substring(0, comment);
      }
      line = line.trim();
      if (line.length() == 0) {
         return null;
      }
      String[] tokens = line.split("\\s+");
      int count = tokens.length;
      if (count > 2 && tokens[count - 2].equals("if")) {
         String condition = tokens[count - 1];
         int eq = condition.indexOf('=');
         if (getVar(condition.substring(0, eq)) != Integer.parseInt(condition.substring(eq + 1))) {
            return null;
         }
         count -= 2;
      }
      String label = null;
      short[] record = null;
      int[] a = new int[count];
      int n = 0;
      for (int i = 1; i < count; i++) {
         String token = tokens[i];
         if (token.startsWith("img:")) {
            a[n++] = load(layer, 0, Integer.parseInt(token.substring(4)));
         } else if (token.startsWith("btn:")) {
            a[n++] = load(layer, 1, Integer.parseInt(token.substring(4)));
         } else if (token.startsWith("lbl:")) {
            a[n++] = load(layer, 2, Integer.parseInt(token.substring(4)));
         } else if (token.startsWith("hl:")) {
            a[n++] = load(layer, 4, Integer.parseInt(token.substring(3)));
         } else if (token.startsWith("var:")) {
            a[n++] = varIndex(token.substring(4));
         } else if (token.startsWith("rec:")) {
            String[] values = token.substring(4).split(",");
            record = new short[values.length];
            for (int j = 0; j < values.length; j++) {
               record[j] = Short.parseShort(values[j]);
            }
         } else if (token.matches("-?[0-9]+")) {
            a[n++] = Integer.parseInt(token);
         } else {
            label = token;
         }
      }
      MenuButton button = new MenuButton();
      switch (tokens[0]) {
      case "initStatic":
         button.initStatic(a[0], a[1], a[2], a[3], a[4], a[5]);
         break;
      case "initStaticIndexed":
         button.initStaticIndexed(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
         break;
      case "initIndexedButton":
         button.initIndexedButton(label, a[0], a[1]);
         break;
      case "initSprite":
         button.initSprite(label, a[0], a[1], a[2], a[3]);
         break;
      case "initRepeated":
         button.initRepeated(label, a[0], a[1], a[2], a[3], a[4]);
         break;
      case "initSlide":
         button.initSlide(label, a[0], a[1], a[2], a[3], a[4], a[5]);
         break;
      case "initStatIcon":
         button.initStatIcon(label, a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
         break;
      case "initFramed":
         button.initFramed(label, a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7]);
         break;
      case "initRegion":
         button.initRegion(label, a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8]);
         break;
      case "initAnimated":
         button.initAnimated(label, record, a[0], a[1]);
         break;
      case "initMenuIcon":
         button.initMenuIcon(a[0], a[1], a[2], a[3], a[4], a[5]);
         break;
      case "initLabel":
         button.initLabel(label, a[0], a[1], a[2], a[3], a[4]);
         break;
      case "initAltImage":
         button.initAltImage(a[0], a[1], a[2], a[3], a[4], a[5]);
         break;
      case "initHitRect":
         button.initHitRect(label, a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
         tapPoints.put(button, new int[] { a[2], a[3] });
         break;
      case "initAnimatedHitbox":
         button.initAnimatedHitbox(label, record, a[0], a[1]);
         tapPoints.put(button, new int[] { record[3], record[4] });
         break;
      case "initSelectable":
         button.initSelectable(label, a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7]);
         tapPoints.put(button, new int[] { a[3], a[4] });
         break;
      case "initSpriteWithOverlay":
         button.initSpriteWithOverlay(label, a[0], a[1], a[2], a[3], a[4]);
         tapPoints.put(button, new int[] { a[2], a[3] });
         break;
      case "initStatusButton":
         button.initStatusButton(label, a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
         tapPoints.put(button, new int[] { a[2], a[3] });
         break;
      case "initConditionalSprite":
         button.initConditionalSprite(label, a[0], a[1], a[2], a[3], a[4]);
         tapPoints.put(button, new int[] { a[2], a[3] });
         break;
      default:
         System.out.println("UI: unknown element " + tokens[0]);
         return null;
      }
      return button;
   }

   /**
    * Loads an image of the given ImageRef type (0 images, 1 button sets, 2 labels, 4 highlights)
    * unless it is cached, and takes a reference on it for the layer.
    */
   private static int load(Layer layer, int type, int id) {
      switch (type) {
      case 0:
         if (images[id] == null) {
            images[id] = ImageLoader.loadImage("/UI/image" + id + ".png");
         }
         break;
      case 1:
         if (buttonImages[id][0] == null) {
            buttonImages[id][0] = ImageLoader.loadImage("/UI/button" + id + "_0.png");
            buttonImages[id][1] = ImageLoader.loadImage("/UI/button" + id + "_1.png");
         }
         break;
      case 2:
         if (labelImages[id][0] == null) {
            labelImages[id][0] = ImageLoader.loadImage("/UI/label" + id + "_0.png");
            labelImages[id][1] = ImageLoader.loadImage("/UI/label" + id + "_1.png");
         }
         break;
      case 4:
         if (highlightImages[id] == null) {
            highlightImages[id] = ImageLoader.loadImage("/UI/highlight" + id + ".png");
         }
         break;
      }
      ImageRef.addRef(type, id);
      layer.refs.addElement(new int[] { type, id });
      return id;
   }
}
