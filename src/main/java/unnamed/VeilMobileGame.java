/*
 * Starts the game client from a root directory given as the single argument. It checks that an
 * integer system property is at least 7600, verifies assets and the runtime through the guard
 * classes, and copies bundled resources listed in a resource index into the game folder when they
 * are absent. It then settles the window size and GUI scale in the settings files, points the
 * client's static directory field at the game folder by reflection, and runs the client, clearing
 * transport credentials when the client ends. The static root set here is also read by the account
 * helpers, so launch must run before they do.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.minecraft.client.Minecraft;

import veil.security.VeilRuntimeGuard;

/**
 * The constructor passes null for the first three arguments and false for the last flag, so width
 * and height are the only inputs it varies.
 */
public final class VeilMobileGame extends Minecraft {
  private static int MIN_ANDROID_VERSION_CODE;
  /**
   * Canonical root set once by launch; the account file sits directly under it and the game folder
   * is a child of it.
   */
  public static File root;
  /**
   * Filled on the first keyboard call that passes the property check; it stays null after a failed
   * lookup, so the next call retries the lookup.
   */
  private static Method keyboardNotifier;

  private VeilMobileGame(int width, int height) {
    super(null, null, null, width, height, false);
  }

  @Override
  public void a(mh throwable) {
    // Rethrows the reported error as an unchecked exception built from the argument's two fields,
    // so it propagates out of the caller instead of being absorbed.
    throw new IllegalStateException(throwable.a, throwable.b);
  }

  public static void launch(String[] args) throws Exception {
    // Any argument count other than one aborts before any static state is set.
    if (args.length != 1) {
      throw new IllegalArgumentException(decode("", 759308862 - 1445875544, -895756321 + 895756404));
    }

    // Canonicalizing resolves relative paths and links, so the guard and later file checks all see
    // one stable path.
    root = new File(args[0]).getCanonicalFile();
    System.setProperty(decode("", 385170282 + 269770724, 620016063 - 620015844),
        decode("", -1771911849 + 2089352892, 0x6940ff56 ^ 0x6940ff91));
    // A missing or non-numeric property reads as 0 and fails too; for example, 7599 aborts and
    // 7600 proceeds.
    if (Integer.getInteger(decode("", 736548962 + 1333287044, -351483730 + 351483973), 0) < 7600) {
      throw new IOException(decode("", 0xdb04cb72 ^ 0xc2e4918c, 0xd170171f ^ 0xd1701742));
    }

    // Both checks must pass before the watchdog starts and before any file is written.
    VeilAssets.verify(root);
    VeilRuntimeGuard.verifyMobileRuntime(root);
    VeilRuntimeGuard.startWatchdog(root, true);

    File game = new File(root, decode("", 127401588 + 1837230667, 573412783 - 573412710));
    // Each index line names a relative resource path; seed copies it only when the game folder
    // lacks it, so files already present are left unchanged across restarts.
    try (BufferedReader reader = new BufferedReader(
        new InputStreamReader(VeilMobileGame.class.getResourceAsStream(decode("", 0x40dc7433 ^ 0xdccdb7ef, 0x2ca0bd5b ^ 0x2ca0bd52)),
            decode("", 1054395384 - 2062181937, 1601867771 - 1601867700)))) {
      String line;
      while ((line = reader.readLine()) != null) {
        seed(game, line);
      }
    }

    // Each dimension tries one property, then a second one, then the literal default; with both
    // unset, width is 854 and height is 480, and a second property of 1080 with the first unset
    // gives 1080.
    int width = dimension(decode("", 0x8a8a52f ^ 0xa539f8c7, 0xb583eeeb ^ 0xb583eeb4),
        dimension(decode("", 0x2aa7aaf5 ^ 0xe390df68, 0x83ed0c9b ^ 0x83ed0c76), 854));
    int height = dimension(decode("", 0x783ee482 ^ 0x46aa3aa3, -1921726327 + 1921726428),
        dimension(decode("", 0x8b69ee96 ^ 0xbf76bcbd, 0xb873c030 ^ 0xb873c029), 480));
    int scale = desiredScale(width, height);
    // The settings file is only created on the first launch, but forceGuiScale runs on every
    // launch, so an existing file is corrected too.
    Path gameSettings = new File(game, decode("", 0x183b348c ^ 0x8b436d50, 404224452 - 404224345)).toPath();
    if (!Files.exists(gameSettings)) {
      Files.write(gameSettings, (decode("", 0xe066ac2d ^ 0xdf90d184, 1256567449 - 1256567264) + scale
          + decode("", 0x203c3b25 ^ 0xf36b488f, 32977929 - 32977750))
          .getBytes(decode("", 0x90b0e76f ^ 0x175e1bba, -1086222666 + 1086222869)));
    }
    forceGuiScale(gameSettings, scale);
    fixHmiOverlay(game);

    // The static directory field is replaced before the client is constructed, so construction and
    // later loading use the game folder.
    Field directoryField = Minecraft.class.getDeclaredField(decode("", -1106483875 - 1531896731, -1826347450 + 1826347551));
    directoryField.setAccessible(true);
    directoryField.set(null, game);

    VeilMobileGame minecraft = new VeilMobileGame(width, height);
    minecraft.k = new gr(decode("", 0x5d5938a ^ 0x42bea8a6, 0x45b338d3 ^ 0x45b3385e),
        decode("", -1853578727 + 758335340, 0xd2262dfb ^ 0xd2262d9c));
    minecraft.l = decode("", 0xecb93325 ^ 0x6a7d39f9, 0x5c835856 ^ 0x5c835881);
    // Transport credentials are cleared whether run returns normally or throws.
    try {
      minecraft.run();
    } finally {
      VeilTransport.clearCredentials();
    }
  }

  /**
   * Width is not consulted; a height of 1080 gives 3, 600 gives 2 and 400 gives 1.
   */
  private static int desiredScale(int width, int height) {
    return (height >= 720) ? 3 : (height >= 480) ? 2 : 1;
  }

  /**
   * Every line with the scale prefix whose value is below minimal is rewritten, larger values are
   * kept, and one line is appended if none exists; with minimal 2, a value of 3 stays and 1
   * becomes 2. The file is written back even when nothing changed.
   */
  private static void forceGuiScale(Path source, int minimal) throws IOException {
    List<String> text = new ArrayList<>();
    if (Files.exists(source)) {
      text.addAll(Files.readAllLines(source, StandardCharsets.UTF_8));
    }
    boolean present = false;
    for (int index = 0; index < text.size(); index++) {
      String value = text.get(index).trim();
      if (value.startsWith(decode("", 0x397a032d ^ 0xb8efaa5a, 399405390 - 399405365))) {
        present = true;
        int current;
        try {
          current = Integer.parseInt(value.substring(decode("", 0x6ec62225 ^ 0x3a1662c, 0x53b8a6e9 ^ 0x53b8a6a8)
              .length()).trim());
        } catch (NumberFormatException invalid) {
          // An unparsable value counts as 0, so that line is replaced.
          current = 0;
        }
        // Raise the scale when it is unset or below the minimum
        if (current == 0 || current < minimal) {
          text.set(index, decode("", 0x8b620058 ^ 0x76cc476c, 740554688 - 740554579) + minimal);
        }
      }
    }
    if (!present) {
      text.add(decode("", 0xc5bc23a0 ^ 0x613833c7, 0x81750cd0 ^ 0x81750c2b) + minimal);
    }
    Files.write(source, text, StandardCharsets.UTF_8);
  }

  /**
   * A baseline marker records that the three expected entries were written. If the marker is
   * missing, or any entry holds another value, every line with the three prefixes is dropped and
   * one expected line per prefix is appended, which also collapses duplicates.
   */
  private static void fixHmiOverlay(File game) throws IOException {
    Path settings = new File(game, decode("", 2100217004 - 449381569, -31881849 + 31881950)).toPath();
    Path baseline = new File(game, decode("", 0xcb8844b5 ^ 0xf7882120, 0xdeee4c41 ^ 0xdeee4cb4)).toPath();
    // Creates the parent folder so the writes below succeed on a fresh install.
    Files.createDirectories(settings.getParent());
    List<String> text = new ArrayList<>();
    if (Files.exists(settings)) {
      text.addAll(Files.readAllLines(settings, StandardCharsets.UTF_8));
    }
    // Rewrite when no baseline exists yet or any of the three entries differs from its expected line
    boolean changed = !Files.exists(baseline);
    for (String value : text) {
      if (value.startsWith(decode("", 0x1c55dad3 ^ 0xe849edc7, -516981808 + 516981887))
          && !value.equals(decode("", 0x2fe81d14 ^ 0x6fc1171f, 0x64e32ddc ^ 0x64e32dcf))) {
        changed = true;
      }
      if (value.startsWith(decode("", -1507004613 - 1096971903, 0xd83d004f ^ 0xd83d00ea))
          && !value.equals(decode("", -1183611860 + 443681549, 0x9914c753 ^ 0x9914c7bc))) {
        changed = true;
      }
      if (value.startsWith(decode("", 0x6ea9db09 ^ 0xc74ea50b, 0x6be60e85 ^ 0x6be60e28))
          && !value.equals(decode("", 1913889374 + 17697870, 0xd776f77c ^ 0xd776f7b7))) {
        changed = true;
      }
    }
    if (!changed) {
      return;
    }
    text.removeIf(value -> value.startsWith(decode("", 1222604583 - 1467180088, 0xf4f0c419 ^ 0xf4f0c4f4))
        || (value.startsWith(decode("", 0xbb67e94f ^ 0x2fd58d1a, 584457641 - 584457402)))
        || (value.startsWith(decode("", 0x3ca17e8 ^ 0x5477a457, 0xa0684d3d ^ 0xa0684da4))));
    text.add(decode("", -866330382 + 989043056, -177712378 + 177712629));
    text.add(decode("", 1756071698 - 1320551353, 87795618 - 87795485));
    text.add(decode("", 0x226ed479 ^ 0x845b5dec, 0x8d820318 ^ 0x8d820395));
    Files.write(settings, text, StandardCharsets.UTF_8);
    // The marker is written after the settings, so its presence implies the settings were already
    // written.
    Files.write(baseline, decode("", -885039594 + 83931773, 0x857d4649 ^ 0x857d4620).getBytes(StandardCharsets.UTF_8));
  }

  private static int dimension(String name, int fallback) {
    try {
      // When the property is unset, the default given to getProperty is parsed instead; any parse
      // failure falls back.
      int value = Integer.parseInt(System.getProperty(name, decode("", 157666519, 151)));
      // Accept only values between 240 and 8192
      return value >= 240 && value <= 8192 ? value : fallback;
    } catch (NumberFormatException invalid) {
      return fallback;
    }
  }

  /**
   * Runs only when a boolean system property is true. The three flags become 0 or 1 and are packed
   * with the six coordinates into a nine-element array, which is passed after a fixed int code.
   */
  static void keyboard(boolean self, boolean portrait, boolean compat, int x, int y, int width, int height, int top, int bottom) {
    if (!Boolean.getBoolean(decode("", 0x15af64e2 ^ 0x7a9f0ac, 1371745857 - 1371745672))) {
      return;
    }
    try {
      // Resolved reflectively once; absent on platforms without the notifier
      if (keyboardNotifier == null) {
        keyboardNotifier = Class.forName(decode("", 0x548a836d ^ 0x9f483041, 0x2d7c3b0b ^ 0x2d7c3b40)).getMethod(
            decode("", 0x5af0047f ^ 0x6dfd47a5, 498742052 - 498742011), int.class, int[].class);
      }
      keyboardNotifier.invoke(null, 1447381324, new int[] {
          self ? 1 : 0, portrait ? 1 : 0, compat ? 1 : 0, x, y, width, height, top, bottom });
    } catch (ReflectiveOperationException | LinkageError ignored) {
    }
  }

  private static void seed(File game, String path) throws IOException {
    Path destination = new File(game, decode("", -661139530 - 1289518188, 0x9e9f329e ^ 0x9e9f322d) + path).toPath();
    if (Files.exists(destination)) {
      return;
    }
    try (InputStream asset = VeilMobileGame.class.getResourceAsStream(
        decode("", 86396857 + 488069727, -910462289 + 910462414) + path)) {
      // A resource absent from the classpath is skipped rather than failing the launch.
      if (asset != null) {
        Files.createDirectories(destination.getParent());
        Files.copy(asset, destination);
      }
    }
  }

  /**
   * Returns an empty Properties when the file is missing or unreadable, so callers get the
   * getProperty defaults instead of an error.
   */
  private static Properties savedAccount() {
    Properties account = new Properties();
    try (InputStream input = new FileInputStream(new File(root, decode("", 2120194800 - 835654479, -1019833671 + 1019833766)))) {
      account.load(input);
    } catch (IOException ignored) {
    }
    return account;
  }

  public static String savedName() {
    return savedAccount().getProperty(decode("", 0x9d751e49 ^ 0x768e1ed8, 0xf6bcf53d ^ 0xf6bcf502), decode("", -1796608998, 127));
  }

  public static String savedPassword() {
    return savedAccount().getProperty(decode("", 0x460e6943 ^ 0x3843d64a, 1940434237 - 1940434166), decode("", 503722259, 85));
  }

  public static void saveAccount(String name, char[] password) throws IOException {
    // Existing properties are loaded first, so other keys in the file survive the rewrite; the
    // caller's char array is copied into a String and is not cleared here.
    Properties account = savedAccount();
    account.setProperty(decode("", 825186590 - 1465345750, -140804364 + 140804413), name);
    account.setProperty(decode("", 0xb6bbf5c ^ 0x338452e3, 539274187 - 539274030), new String(password));
    try (OutputStream output = new FileOutputStream(new File(root, decode("", -1538857188 - 91020514, 0xf1c5c1a0 ^ 0xf1c5c1f1)))) {
      account.store(output, decode("", 0xe5dc83d ^ 0xad01c503, 0x28a36653 ^ 0x28a3662e));
    }
  }

  // XOR-decodes an encoded string with a key stream derived from key and step
  private static String decode(String encoded, int key, int step) {
    char[] text = encoded.toCharArray();
    for (int index = 0; index < text.length; index++) {
      // The key ORs in 1, so its low bit is always set and no char maps to itself; applying the
      // same key again restores the input.
      text[index] ^= (key ^ index * step + 90) & 0x3fff ^ key >>> (index & 3) * 4 & 0xfff | 1;
    }
    return new String(text);
  }
}
