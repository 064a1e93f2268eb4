/*
 * Stand-in: the phone the app runs on under Robolectric. install() sets up its contacts and
 * SMS stores and lays the app's data folder under the phone's root folder (the working
 * directory), where the app looks for what openFileOutput wrote.
 */
package phone;

import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StandInPhone {

	public static void install() throws IOException {
		Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(SmsStore.class, "sms");
		Path data = Paths.get("data/data/com.dralador.myfirstapp");
		Files.createDirectories(data.getParent());
		Files.deleteIfExists(data);
		Files.createSymbolicLink(data, RuntimeEnvironment.getApplication().getDataDir().toPath());
	}
}
