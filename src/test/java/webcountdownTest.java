/*
 * Tests a countdown applet by hosting it in a visible AWT Frame, with reflective proxies standing
 * in for its stub and context, and then recording the strings it paints. Each test first sets the
 * end-time parameters through end and builds an applet with start. It then reads one painted frame
 * with drawn, whose list puts the caption at index 0, the labels at 1 to 6 and the numbers at 7 to
 * 12. A test that starts a second applet calls frame.removeAll first, and close disposes the frame
 * after every test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.DebugGraphics;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Runs the applet the way its host does: in a visible window, with a stub that answers the
// parameters and a context that records showDocument.
class webcountdownTest
{
    /**
     * Copied into a HashMap so tests can put and remove keys, and so a null value can be stored
     * for language, which the immutable Map.ofEntries result would reject.
     */
    Map<String, String> params = new HashMap<>(Map.ofEntries(
        Map.entry("backgroundred", "0"), Map.entry("backgroundgreen", "0"),
        Map.entry("backgroundblue", "64"), Map.entry("counterred", "255"),
        Map.entry("countergreen", "255"), Map.entry("counterblue", "0"),
        Map.entry("captiontext", "Countdown"), Map.entry("captionfont", "SansSerif"),
        Map.entry("captionsize", "24"), Map.entry("captionred", "255"),
        Map.entry("captiongreen", "255"), Map.entry("captionblue", "255"),
        Map.entry("counterfont", "SansSerif"), Map.entry("countersize", "20")));
    /**
     * Each showDocument call is stored as its URL and target joined by one space.
     */
    List<String> shown = new ArrayList<>();
    Frame frame = new Frame();

    @AfterEach
    void close()
    {
        frame.dispose();
    }

    /**
     * Writes plain decimal strings with no padding, so April becomes "4" and a minute of five
     * becomes "5".
     */
    void end(LocalDateTime t)
    {
        params.put("endyear", "" + t.getYear());
        params.put("endmonth", "" + t.getMonthValue());
        params.put("endday", "" + t.getDayOfMonth());
        params.put("endhour", "" + t.getHour());
        params.put("endmin", "" + t.getMinute());
        params.put("endsec", "" + t.getSecond());
    }

    webcountdown start()
    {
        // Only showDocument has an effect, and every other context call returns null.
        AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {AppletContext.class}, (p, m, a) -> {
                if (m.getName().equals("showDocument"))
                    shown.add(a[0] + " " + a[1]);
                return null;
            });
        // A key that is absent from params reaches the applet as a null parameter.
        AppletStub stub = (AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {AppletStub.class}, (p, m, a) -> switch (m.getName()) {
                case "getParameter" -> params.get(a[0]);
                case "getAppletContext" -> context;
                default -> null;
            });
        webcountdown applet = new webcountdown();
        // The stub must be set before init, because that is how the parameter reads inside init
        // reach the map.
        applet.setStub(stub);
        frame.add(applet);
        frame.setSize(600, 180);
        // The frame is shown before init so the applet is displayable, which AWT needs before
        // getGraphics or createImage return a usable object.
        frame.setVisible(true);
        applet.init();
        return applet;
    }

    // the strings of one frame: caption, six labels, six numbers
    List<String> drawn(webcountdown applet) throws Exception
    {
        List<String> drawn = new ArrayList<>();
        // Running on the event thread keeps the swap from racing with a normal repaint, and
        // invokeAndWait blocks until the list is filled.
        EventQueue.invokeAndWait(() -> {
            Graphics offGraphics = applet.offGraphics;
            // Only drawString is overridden, so the text is recorded instead of drawn while every
            // other call still reaches the wrapped graphics.
            applet.offGraphics = new DebugGraphics(offGraphics) {
                public void drawString(String s, int x, int y)
                {
                    drawn.add(s);
                }
            };
            applet.update(applet.getGraphics());
            // Restoring the original lets later paints draw normally.
            applet.offGraphics = offGraphics;
        });
        return drawn;
    }

    @Test
    void countsDownTheSpanLeft() throws Exception
    {
        // four years keep 29 February, and the borrows carry hours over midnight and month ends
        end(LocalDateTime.now().withNano(0).plusYears(4).plusHours(2).plusMinutes(3).plusSeconds(4));
        // Indices 7 to 12 hold years, months, days, hours, minutes and seconds.
        List<String> numbers = drawn(start()).subList(7, 13);
        // the applet shows whole seconds left, one less when a second ticks after the test's clock
        assertEquals(List.of("4", "00", "00", "02", "03"), numbers.subList(0, 5));
        assertTrue(List.of("03", "02").contains(numbers.get(5)), numbers.toString());
        // from 1 April (see pom.xml) to 31 May: more days than the current month is long
        end(LocalDateTime.now().withNano(0).plusMonths(1).plusDays(30).plusHours(2).plusMinutes(3));
        // Without this the second applet would share the frame with the first.
        frame.removeAll();
        assertEquals(List.of("0", "01", "30", "02"), drawn(start()).subList(7, 11));
    }

    @Test
    void anEndShortOfWholeYearsBorrowsFromYearsMonthsAndHours() throws Exception
    {
        // The end is four years less one hour, so 23:00:00 remains, and a fraction of a second
        // later this drops to 22:59:59 and shows hours 22. Days are not checked because they
        // depend on month lengths.
        end(LocalDateTime.now().withNano(0).plusYears(4).minusHours(1));
        List<String> numbers = drawn(start()).subList(7, 13);
        assertEquals(List.of("3", "11", "22"), List.of(numbers.get(0), numbers.get(1), numbers.get(3)));
    }

    @Test
    void showsZerosOnceEnded() throws Exception
    {
        end(LocalDateTime.now().minusYears(1));
        // An end in the past shows zeros rather than negative numbers.
        assertEquals(List.of("0", "00", "00", "00", "00", "00"), drawn(start()).subList(7, 13));
    }

    @Test
    void labelsFollowTheLanguage() throws Exception
    {
        end(LocalDateTime.now().plusYears(1));
        List<String> german = List.of("Jahre", "Monate", "Tage", "Stunden", "Minuten", "Sekunden");
        List<String> english = List.of("Years", "Months", "Days", "Hours", "Minutes", "Seconds");
        // "GERMAN" checks that the language match ignores case, and null stores a null value so
        // getParameter returns null.
        for (String language : new String[] {"german", "GERMAN", "french", null}) {
            params.put("language", language);
            assertEquals(language == null || language.equals("french") ? english : german,
                         drawn(start()).subList(1, 7), "" + language);
            frame.removeAll();
        }
    }

    @Test
    void clickOpensTheVendorPageInANewWindow() throws Exception
    {
        end(LocalDateTime.now().plusYears(1));
        webcountdown applet = start();
        // Entering the applet alone switches the cursor to a hand.
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_ENTERED, 0, 0, 10, 10, 0, false));
        assertEquals(Cursor.HAND_CURSOR, applet.getCursor().getType());
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
        // The mixed-case "German" selects the second URL, which is the one expected last in shown.
        params.put("language", "German");
        frame.removeAll();
        applet = start();
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
        assertEquals(List.of("http://www.vendor.example _blank", "http://www.anbieter.example _blank"), shown);
    }

    @Test
    void mydecBorrowsWithWrapAround()
    {
        webcountdown applet = new webcountdown();
        // Borrowing below zero wraps to the modulus minus one, so 0 with 60 gives 59.
        assertEquals(4, applet.mydec(5, 60));
        assertEquals(59, applet.mydec(0, 60));
    }

    @Test
    void aMissingOrNonNumericColourStopsInit()
    {
        end(LocalDateTime.now().plusYears(1));
        // Both the absent value and the text "blue" end in a NumberFormatException that escapes
        // init.
        params.remove("counterblue");
        assertThrows(NumberFormatException.class, this::start);
        params.put("counterblue", "blue");
        frame.removeAll();
        assertThrows(NumberFormatException.class, this::start);
    }
}
