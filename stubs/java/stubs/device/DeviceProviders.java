// Registers the stand-ins for the device's contacts and calendar providers with Robolectric, for
// tests and the start program (never through the app's manifest). Robolectric is only on the test
// and start class paths, so it is reached by reflection here.
package stubs.device;

import android.provider.CalendarContract;
import android.provider.ContactsContract;

public final class DeviceProviders {
    private DeviceProviders() {
    }

    /** Call once per Robolectric application, before the app's code queries either authority. */
    public static void register() {
        try {
            java.lang.reflect.Method setup = Class.forName("org.robolectric.Robolectric")
                    .getMethod("setupContentProvider", Class.class, String.class);
            setup.invoke(null, ContactsStubProvider.class, ContactsContract.AUTHORITY);
            setup.invoke(null, CalendarStubProvider.class, CalendarContract.AUTHORITY);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric is needed to register the device providers", e);
        }
    }
}
