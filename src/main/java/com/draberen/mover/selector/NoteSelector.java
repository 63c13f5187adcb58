/*
 * Picks which note tables, loaded from the local database, can be used on this device.
 * getAvailableNotes keeps only entries whose provider authority is declared by an installed
 * package. It also drops entries flagged as needing root unless the device is rooted and has an
 * external cache directory. The table list is cached statically after the first load, while the
 * installed authorities are rescanned on every call.
 */
package com.draberen.mover.selector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.draberen.mover.db.SyncDao;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class NoteSelector {
    /**
     * Holds the first selector created; later getInstance calls return it whatever context they
     * pass.
     */
    static NoteSelector instance;
    /**
     * Shared by all instances and filled once per process, so rows added to the database
     * afterwards are not picked up.
     */
    static ArrayList<NoteTableFile> notesCache = null;
    Context context;
    SyncDao database;

    public NoteSelector(Context context) {
        this.context = context;
        this.database = new SyncDao(this.context);
    }

    public static NoteSelector getInstance(Context context) {
        if (instance == null) {
            instance = new NoteSelector(context);
        }
        return instance;
    }

    /**
     * Collects the authority of every provider declared by any installed package; a package may
     * add several, and duplicates are kept.
     */
    private ArrayList<String> getProviderAuthorities() {
        ArrayList<String> authorities = new ArrayList<>();
        PackageManager pm = this.context.getPackageManager();
        // GET_PROVIDERS fills in providers. It is null for packages that declare none.
        Iterator<PackageInfo> packageIterator = pm.getInstalledPackages(PackageManager.GET_PROVIDERS).iterator();
        while (packageIterator.hasNext()) {
            PackageInfo packageInfo = packageIterator.next();
            ProviderInfo[] infos = packageInfo.providers;
            if (infos == null) {
                // This package exposes no providers in the query result but is still accepted
                if (packageInfo.packageName.equals("com.xiaomi.notes")) {
                    authorities.add("com.xiaomi.notes");
                }
                continue;
            }
            for (ProviderInfo providerInfo : infos) {
                authorities.add(providerInfo.authority);
            }
        }
        return authorities;
    }

    public ArrayList<NoteTableFile> getAvailableNotes() {
        if (notesCache == null) {
            notesCache = this.database.loadNoteTables();
        }
        ArrayList<NoteTableFile> availableFiles = new ArrayList<>();
        // Both conditions must hold before root-only tables are offered.
        boolean rooted = CloudSyncCommonUtil.isRooted() && this.context.getExternalCacheDir() != null;
        ArrayList<String> authorities = getProviderAuthorities();
        Iterator<NoteTableFile> noteIterator = notesCache.iterator();
        while (noteIterator.hasNext()) {
            NoteTableFile tableInfo = noteIterator.next();
            if (authorities.contains(tableInfo.authority)) {
                // A root value of 1 marks a table kept only when rooted is true; any other value
                // needs just the authority match, so an entry with root 0 and an installed
                // authority is kept on any device.
                if (tableInfo.root == 1) {
                    if (rooted) {
                        availableFiles.add(tableInfo);
                    }
                } else {
                    availableFiles.add(tableInfo);
                }
            }
        }
        return availableFiles;
    }
}
