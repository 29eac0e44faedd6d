package com.selvevik;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

/**
 * Starts the app under Robolectric: fires the launcher intent (or, given -Dstart.data=smsto:..., a
 * SENDTO intent) at the app through its manifest and MainApplication, and prints what the React
 * Native stand-in runs. mvn -B -q test -Dtest=StartApp [-Dstart.data=smsto:555%201234]
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() {
        String data = System.getProperty("start.data", "");
        Intent intent = data.isEmpty() ? launcherIntent() : new Intent(Intent.ACTION_SENDTO, Uri.parse(data));
        System.out.println("Intent: " + intent);
        launch(intent);
        reactLog().forEach(System.out::println);
    }
}
