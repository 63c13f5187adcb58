// Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
// lacks. It serves raw_contacts, data and groups with the columns the app reads; queries on data
// read a view that adds the raw contact's account_name, account_type, sourceid, dirty, deleted and
// version. As on the platform: an app's insert or update sets dirty=1, its delete of a raw contact
// or group only sets deleted=1 (a sync adapter's delete removes the row and, for a raw contact, its
// data), and a change to a data row marks its raw contact dirty. Mimetypes are stored as text.
// Registered by tests and the start program through DeviceProviders.register().
package stubs.device;

import java.util.Arrays;
import java.util.List;

public class ContactsStubProvider extends StubProvider {
    @Override
    protected List<String> tables() {
        return Arrays.asList("raw_contacts", "data", "groups");
    }

    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1,"
                        + " dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL"
                        + " REFERENCES raw_contacts(_id) ON DELETE CASCADE, mimetype TEXT NOT NULL,"
                        + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
                        + " data_version INTEGER NOT NULL DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT,"
                        + " data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT,"
                        + " data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB, data_sync1 TEXT,"
                        + " data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT)",
                "CREATE VIEW view_data AS SELECT data.*, raw_contacts.account_name AS account_name,"
                        + " raw_contacts.account_type AS account_type, raw_contacts.sourceid AS sourceid,"
                        + " raw_contacts.dirty AS dirty, raw_contacts.deleted AS deleted,"
                        + " raw_contacts.version AS version"
                        + " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id",
                "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, sourceid TEXT, title TEXT, title_res INTEGER, notes TEXT,"
                        + " system_id TEXT, group_visible INTEGER NOT NULL DEFAULT 0,"
                        + " auto_add INTEGER NOT NULL DEFAULT 0, favorites INTEGER NOT NULL DEFAULT 0,"
                        + " group_is_read_only INTEGER NOT NULL DEFAULT 0,"
                        + " dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0)"
        };
    }

    @Override
    protected boolean hasDirty(String table) {
        return !table.equals("data");
    }

    @Override
    protected boolean softDelete(String table) {
        return !table.equals("data");
    }

    @Override
    protected String readFrom(String table) {
        return table.equals("data") ? "view_data" : table;
    }

    @Override
    protected String[] parent(String table) {
        return table.equals("data") ? new String[]{"raw_contacts", "raw_contact_id"} : null;
    }

    @Override
    protected String touch(String table, boolean syncAdapter) {
        return syncAdapter ? null : "dirty=1, version=version+1";
    }
}
