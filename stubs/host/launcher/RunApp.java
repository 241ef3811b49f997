/*
 * Launcher: starts the app under Robolectric against the API stand-in and does the steps given
 * in the system property "steps" (one a line), printing the screen after the start and after each
 * step and saving it under target/screens/. Run by stubs/run-app, left out of the test run.
 */
package launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        new File("target/screens").mkdirs();
        Phone phone = new Phone();
        phone.start();
        show(phone, 0, "start");
        String[] steps = System.getProperty("steps", "").trim().split("\n");
        for (int i = 0; i < steps.length && !steps[i].isEmpty(); i++) {
            String step = steps[i].trim();
            System.out.println("> " + step);
            try {
                if (step.startsWith("tap:")) {
                    phone.tap(step.substring(4));
                } else if (step.startsWith("date:")) {
                    phone.pickDate(step.substring(5));
                } else if (step.equals("back")) {
                    phone.back();
                } else if (step.startsWith("grant:")) {
                    phone.grant(step.substring(6));
                } else if (step.equals("notify")) {
                    phone.notifyPush();
                } else {
                    throw new IllegalArgumentException("unknown step");
                }
            } catch (Exception e) {
                System.out.println("cannot do " + step + ": " + e.getMessage());
                throw e;
            }
            show(phone, i + 1, step.replaceAll("[^\\p{L}\\p{N}-]", "_"));
        }
        phone.close();
    }

    private static void show(Phone phone, int n, String name) throws Exception {
        System.out.println("== " + phone.top().getClass().getSimpleName());
        for (String event : phone.events) {
            System.out.println(event);
        }
        phone.events.clear();
        for (String text : phone.screen()) {
            System.out.println("  " + text);
        }
        String file = String.format("target/screens/%02d-%s.png", n, name);
        phone.snap(file);
        System.out.println("(" + file + ")");
    }
}
