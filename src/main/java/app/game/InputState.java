package app.game;

import android.os.SystemClock;
import java.util.Random;

/** The game's random numbers, its shared timer and frame counters, and small movement maths. */
public final class InputState {
   /** How many calls of isDone a film lasts. */
   private static final int FILM_FRAMES = 100;
   private static final Random random = new Random();
   private static long timerStart;
   private static int frameCount;
   private static int waitCount;
   private static int filmCount;

   /** The next number from 0 to 99. */
   public static int nextRandom() {
      return random.nextInt(100);
   }

   /** True with a chance of pct in 100. */
   public static boolean rollChance(int pct) {
      return nextRandom() < pct;
   }

   /** From 0 to n - 1. */
   public static int randomInt(int n) {
      return random.nextInt(n);
   }

   /** From -n to n. */
   public static int randomRange(int n) {
      return random.nextInt(2 * n + 1) - n;
   }

   /** A coin's worth: 1 to max, times tier + 1. */
   public static int rollReward(int max, int tier) {
      return (randomInt(max) + 1) * (tier + 1);
   }

   /** The buff type the hero offers: one of 0 to n - 1 at random. */
   public static int readState(int n) {
      return random.nextInt(n);
   }

   /**
    * The shared timer: true, and restarted, once ms have passed since it last restarted. 0 always
    * restarts it.
    */
   public static boolean checkTimer(int ms) {
      long now = SystemClock.uptimeMillis();
      if (now - timerStart < ms) {
         return false;
      }
      timerStart = now;
      return true;
   }

   /** True on every n-th call. */
   public static boolean everyFrames(int n) {
      return ++frameCount % n == 0;
   }

   /** A wait of its own counter: true on every n-th call. */
   public static boolean isTapped(int n) {
      if (++waitCount < n) {
         return false;
      }
      waitCount = 0;
      return true;
   }

   /** True once a film has run FILM_FRAMES calls; the next film starts from 0. */
   public static boolean isDone() {
      if (++filmCount < FILM_FRAMES) {
         return false;
      }
      filmCount = 0;
      return true;
   }

   /** A step of at most speed from (x, y) towards (tx, ty), as {dx, dy}. */
   public static int[] moveTowards(int tx, int ty, int x, int y, int speed) {
      int dx = tx - x;
      int dy = ty - y;
      double distance = Math.hypot(dx, dy);
      if (distance <= speed) {
         return new int[] {dx, dy};
      }
      return new int[] {(int) (dx * speed / distance), (int) (dy * speed / distance)};
   }

   /** r cos(deg), rounded. */
   public static int orbitX(int deg, int r) {
      return (int) Math.round(r * Math.cos(Math.toRadians(deg)));
   }

   /** r sin(deg), rounded. */
   public static int orbitY(int deg, int r) {
      return (int) Math.round(r * Math.sin(Math.toRadians(deg)));
   }
}
