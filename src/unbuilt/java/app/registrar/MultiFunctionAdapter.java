/*
 * Single adapter implementing several callback interfaces, with kind choosing the behaviour of
 * each. createComponent builds a Firebase transport, heartbeat or messaging component; apply runs
 * an event-store query or reads a cursor; and getAppName delegates to FirebaseCommonRegistrar. The
 * same kind picks different behaviour in each method, so kind 1 builds a heartbeat controller in
 * createComponent but runs a database query in apply.
 */
package app.registrar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;

import components.ComponentContainer;
import components.ComponentFactory;

import core.AppInstance;

import heartbeat.HeartBeatConsumer;
import heartbeat.HeartBeatController;

import java.util.ArrayList;
import java.util.List;

import persistence.CursorHandler;
import persistence.EventStore;

import platforminfo.UserAgentPublisher;
import platforminfo.VersionComponent;


/**
 * Shared callback whose kind selects a Firebase component factory, an event store
 * cursor query or a version extractor.
 */
public final class MultiFunctionAdapter implements 
        ComponentFactory, 
        EventStore.Function, 
        TextInputLayout.f_2,
        VersionComponent.ValueExtractor {
    public final int kind;

    public MultiFunctionAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createComponent(ComponentContainer container) {
        switch (kind) {
            case 0:
                return TransportRegistrar.a(container);
            case 1:
                // Kind 1 assembles a HeartBeatController from the container: the application
                // Context, the app instance's persistence key, the set of heartbeat consumers and
                // a provider of the user-agent publisher.
                return new HeartBeatController(container.get(Context.class), container.get(AppInstance.class).getPersistenceKey(), container.setOf(HeartBeatConsumer.class), container.getProvider(UserAgentPublisher.class));
            default:
                // Any kind other than 0 and 1 builds the messaging component.
                return FirebaseMessagingRegistrar.a(container);
        }
    }

    @Override
    public Object apply(Object object) {
        switch (kind) {
            case 1: {
                SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) object;
                // Selects each transport context that has at least one event, listed once, and
                // hands the cursor through tryWithCursor to CursorHandler kind 0 to build the
                // list.
                return (List) EventStore.tryWithCursor(sQLiteDatabase.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), new CursorHandler(0));
            }
            case 2: {
                Cursor cursor = (Cursor) object;
                // Returns the first column of the first row as a Long, or 0L when the cursor is
                // empty, because the conditional promotes the int 0 to long.
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : 0;
            }
            case 3: {
                Cursor cursor = (Cursor) object;
                ArrayList<byte[]> byteArrays = new ArrayList<>();
                int totalSize = 0;
                // The first pass collects every blob in row order and sums their lengths, so the
                // output can be allocated once; an empty cursor gives an empty array.
                while (cursor.moveToNext()) {
                    byte[] bytes = cursor.getBlob(0);
                    byteArrays.add(bytes);
                    totalSize += bytes.length;
                }
                byte[] concatenated = new byte[totalSize];
                int offset = 0;
                for (int i = 0; i < byteArrays.size(); i++) {
                    byte[] bytes = byteArrays.get(i);
                    // The second pass copies each blob at the running offset; blobs of 3 and 5
                    // bytes give an 8-byte array with the second blob starting at offset 3.
                    System.arraycopy(bytes, 0, concatenated, offset, bytes.length);
                    offset += bytes.length;
                }
                return concatenated;
            }
            default: {
                Cursor cursor = (Cursor) object;
                // Unlike kind 2, an empty cursor here gives null rather than 0.
                return !cursor.moveToNext() ? null : Long.valueOf(cursor.getLong(0));
            }
        }
    }

    @Override
    public String getAppName(Context context) {
        return FirebaseCommonRegistrar.a(context);
    }
}
