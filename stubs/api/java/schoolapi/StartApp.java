/*
 * The README's start: the app's host part. It starts the school API stand-in with its data, points
 * the app's base-URL setting at it, launches MainActivity (with ApplicationController) under
 * Robolectric, the app's host here, and writes a picture of the screen it shows to
 * target/screen.png. Run only by name (mvn -B test -Dtest=StartApp), never by the test suite.
 */
package schoolapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elnedor.schloopparent.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SchoolApiServer server = SchoolApiServer.start();
        System.setProperty("schloop.api.url", server.baseUrl());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
        System.out.println("API stand-in: " + server.baseUrl() + "; sign in as asha.rao@example.com / asha1234");
        server.stop();
    }
}
