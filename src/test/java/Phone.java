import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;

// Boots the game once per test JVM in MicroEmulator's headless phone (its own MIDlet class loader, so
// that the resources load) and reaches the game's classes, fields and methods by reflection.
public class Phone {
    /**
     * Raw key codes as the emulated device sends them. Digits, star and pound use their character
     * codes (48..57, 42, 35).
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static ClassLoader loader;
    static String[] bootLanguages;

    static synchronized void boot() throws Exception {
        // Booting happens once; later calls return at once.
        if (loader != null)
            return;
        org.microemu.app.Headless.main(new String[]{"--device", "org/microemu/device/large/device.xml",
                "--propertiesjad", "src/main/jad/PokerMillion2.jad", "PokerMillion2"});
        // The MIDlet gets up to 600 × 50 ms = 30 s to appear.
        for (int i = 0; i < 600 && MIDletBridge.getCurrentMIDlet() == null; i++)
            Thread.sleep(50);
        // Game classes must come from the MIDlet's own loader. A class loaded elsewhere would be a
        // separate copy with separate static fields.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // Every fresh start opens on the language menu (20).
        waitFor(() -> inMenu(20), 30000);
        bootLanguages = (String[]) get("PokerCanvas.languageStrings");
    }

    // starts the game again in the same phone (its record store kept), as after the user left it
    static synchronized void restart() throws Exception {
        Object old = MIDletBridge.getCurrentMIDlet();
        // The emulator keeps its Common object in a private static field, reached here by
        // reflection.
        Field f = org.microemu.app.Common.class.getDeclaredField("instance");
        f.setAccessible(true);
        ((org.microemu.app.Common) f.get(null)).initMIDlet(true);
        // The new MIDlet has a new class loader, so the loader must be fetched again or old
        // statics would be read.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != old
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("PokerMillion2"), 10000);
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        waitFor(() -> inMenu(20), 30000);
    }

    static Class<?> cls(String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getField sees only public fields, so only public game fields are reachable.
        Field f = c.getField(name);
        f.setAccessible(true);
        return f;
    }

    // a static field "Class.name", or a field of an object
    static Object get(String path) {
        // The path splits at the first dot, so the class name must contain none.
        int dot = path.indexOf('.');
        return get(cls(path.substring(0, dot)), null, path.substring(dot + 1));
    }

    static Object get(Object target, String name) {
        return get(target.getClass(), target, name);
    }

    private static Object get(Class<?> c, Object target, String name) {
        try {
            return field(c, name).get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int num(String path) {
        return ((Number) get(path)).intValue();
    }

    static int num(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    static void set(String path, Object value) {
        int dot = path.indexOf('.');
        set(cls(path.substring(0, dot)), null, path.substring(dot + 1), value);
    }

    static void set(Object target, String name, Object value) {
        set(target.getClass(), target, name, value);
    }

    private static void set(Class<?> c, Object target, String name, Object value) {
        try {
            field(c, name).set(target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // calls a method by name and argument count (static when target is a class name)
    static Object call(Object target, String name, Object... args) {
        Class<?> c = target instanceof String ? cls((String) target) : target.getClass();
        Object on = target instanceof String ? null : target;
        // The first method found with this name and argument count wins, starting from the class
        // and moving up through its superclasses. Overloads with the same count cannot be told
        // apart.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(on, args);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException("no method " + name);
    }

    // a new object of a game class, by argument count
    static Object make(String name, Object... args) {
        // Only public constructors are searched, and the first one with this argument count is
        // used.
        for (java.lang.reflect.Constructor<?> c : cls(name).getConstructors()) {
            if (c.getParameterCount() == args.length) {
                try {
                    return c.newInstance(args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new RuntimeException("no constructor for " + name);
    }

    static Object canvas() {
        return get("PokerCanvas.instance");
    }

    static Object table() {
        return get(canvas(), "table");
    }

    static Object seat(int i) {
        return ((Object[]) get("BlackjackTable.seats"))[i];
    }

    static int balance(Object player) {
        return num(get(player, "bank"), "balance");
    }

    static int pot() {
        return num(get("BlackjackTable.bank"), "balance");
    }

    static boolean inMenu(int id) {
        // The canvas is null until the game has built it.
        return canvas() != null && (Boolean) get(canvas(), "inMenu") && num("PokerCanvas.menuId") == id;
    }

    static boolean atTable(int state) {
        // Screen 2 is the table.
        return !(Boolean) get(canvas(), "inMenu") && num(canvas(), "screen") == 2
                && num("BlackjackTable.screenState") == state;
    }

    static String text(int index) {
        return ((String[]) get("PokerCanvas.languageStrings"))[index];
    }

    // presses a key and holds it until the game loop has taken it (or a second has passed)
    static void key(int code) throws InterruptedException {
        // The key is held until every press flag clears, or at most 1 s, so that a slow frame does
        // not miss it. A further 100 ms follows the release.
        org.microemu.DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        display.keyPressed(code);
        long end = System.currentTimeMillis() + 1000;
        do
            Thread.sleep(20);
        while (System.currentTimeMillis() < end && keyHeld());
        display.keyReleased(code);
        Thread.sleep(100);
    }

    private static boolean keyHeld() {
        for (String flag : new String[]{"upPressed", "downPressed", "leftPressed", "rightPressed", "fireKeyPressed",
                "leftSoftPressed", "rightSoftPressed", "starPressed", "poundPressed"})
            if ((Boolean) get("PokerCanvas." + flag))
                return true;
        // A digitKey of -1 means no digit is waiting.
        return num("PokerCanvas.digitKey") != -1;
    }

    static void keys(int... codes) throws InterruptedException {
        for (int code : codes)
            key(code);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    // waits for the condition, then lets the game loop finish the frame that brought it about
    static void waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
        // The extra 200 ms lets the frame that changed the state finish.
        Thread.sleep(200);
    }

    // stops the game loop so that a test may set the table up, and starts it again
    static void pause() throws InterruptedException {
        // The game loop gets 300 ms to stop before the test touches its fields.
        call(canvas(), "stopThread");
        Thread.sleep(300);
    }

    static void resume() {
        call(canvas(), "startThread");
    }

    // the human's turn at the table, in the betting state
    static void awaitMyTurn() throws Exception {
        // isScrollDone must hold too, or keys could arrive while the table is still scrolling.
        waitFor(() -> atTable(0) && num("BlackjackTable.activeSeatIndex") == 0
                && (Boolean) call("BlackjackTable", "isScrollDone"), 90000);
    }

    // from the main menu: Play, the game type (0 normal, 1 tournament), a new game, the name
    static void newGame(int type) throws Exception {
        keys(FIRE);
        waitFor(() -> inMenu(18), 3000);
        if (type == 1)
            key(DOWN);
        key(FIRE);
        waitFor(() -> inMenu(5) || inMenu(6), 3000);
        // Menu 5 shows only in some cases. DOWN, FIRE there opens menu 21, which SOFT_RIGHT
        // leaves.
        if (inMenu(5)) {
            keys(DOWN, FIRE);
            waitFor(() -> inMenu(21), 3000);
            key(SOFT_RIGHT);
        }
        waitFor(() -> inMenu(6), 3000);
        key(FIRE);
        if (type == 0) {
            waitFor(() -> inMenu(30) || atTable(0) || atTable(1), 8000);
            // Without save data, menu 30 comes first and needs a FIRE.
            if ((Boolean) get("PokerCanvas.hasSaveData") == false) {
                waitFor(() -> inMenu(30), 3000);
                key(FIRE);
            }
        }
    }

    // from anywhere: back to the main menu in English, with the loop running
    static void mainMenu() throws Exception {
        boot();
        if (inMenu(20)) {
            // The first item of the language menu is English.
            key(FIRE);
            waitFor(() -> inMenu(28) || inMenu(0), 5000);
            if (inMenu(28))
                key(FIRE);
        }
        // goToMenu is called under pause, for the same reason as in the language test.
        pause();
        call(canvas(), "goToMenu", 0);
        resume();
        waitFor(() -> inMenu(0), 5000);
    }
}
