package com.ixrenix.apaas.servicese;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.ixrenix.apaas.servicese.developer.ui.DeveloperService;
import com.ixrenix.apaas.utils.ApplicationContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The developer console: with tracing on, the service answers its commands over its WebSocket on :9002 (local files listed, put, previewed, deleted and a folder downloaded; databases, their tables, columns, rows and SQL). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeveloperServiceTest {
    private org.robolectric.android.controller.ServiceController<DeveloperService> service;

    /** The service started as tracing starts it, the console connected and the commands sent (text, or binary with content); the replies in order. */
    private BlockingQueue<String> console(Object... commands) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Tracing.INSTANCE.setOn(true);
        Tracing.INSTANCE.startIfOn();
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(DeveloperService.class, started).create().startCommand(0, 1);

        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        WebSocketClient ws = new WebSocketClient(new URI("ws://127.0.0.1:9002")) {
            @Override public void onOpen(ServerHandshake h) {
                for (Object c : commands) if (c instanceof String) send((String) c); else send((byte[]) c);
            }
            @Override public void onMessage(String m) { replies.add(m); }
            @Override public void onMessage(ByteBuffer m) { replies.add(StandardCharsets.ISO_8859_1.decode(m).toString()); } // a binary reply, byte for byte
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        boolean open = ws.connectBlocking(5, TimeUnit.SECONDS);
        for (int i = 0; i < 20 && !open; i++) {
            Thread.sleep(250);
            open = ws.reconnectBlocking();
        }
        return replies;
    }

    @After
    public void stop() throws Exception {
        service.destroy(); // the service stops its server: the port is let go for the next case
        for (int i = 0; i < 40; i++) {
            try (ServerSocket free = new ServerSocket(9002)) { return; } catch (java.io.IOException busy) { Thread.sleep(250); }
        }
    }

    @Test
    public void developerConsoleListsFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        new File(app.getFilesDir(), "note.txt").createNewFile();
        String reply = console("{\"command\":\"listLocalFileOrDir\",\"params\":{\"parentPath\":\"" + app.getFilesDir() + "\"}}").poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(reply), reply != null && reply.contains("note.txt"));
    }

    /** The console puts a file on the phone (its content after the command, as binary), previews it and deletes it. */
    @Test
    public void developerConsoleEditsFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        String path = new File(app.getFilesDir(), "memo.txt").getPath();
        byte[] head = ("{\"command\":\"uploadFileContent\",\"params\":{\"filePath\":\"" + path + "\"}}").getBytes(StandardCharsets.UTF_8);
        byte[] upload = ByteBuffer.allocate(4 + head.length + 5).order(ByteOrder.LITTLE_ENDIAN).putInt(head.length).put(head).put("memo!".getBytes(StandardCharsets.UTF_8)).array();
        BlockingQueue<String> replies = console(upload, "{\"command\":\"reviewFileContent\",\"params\":{\"filePath\":\"" + path + "\"}}",
                "{\"command\":\"deleteLocalFileOrDir\",\"params\":{\"type\":\"file\",\"path\":\"" + path + "\"}}");
        String put = replies.poll(10, TimeUnit.SECONDS), seen = replies.poll(10, TimeUnit.SECONDS), gone = replies.poll(10, TimeUnit.SECONDS);
        assertTrue(put, put.contains("\"name\":\"memo.txt\",\"size\":5"));
        assertTrue(seen, seen.contains(java.util.Base64.getEncoder().encodeToString("memo!".getBytes(StandardCharsets.UTF_8))));
        assertTrue(gone, gone.contains("\"data\":true") && !new File(path).exists());
    }

    /** The console downloads a folder of the phone: a zip of its files after the reply's header. */
    @Test
    public void developerConsoleDownloadsAFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        File box = new File(app.getFilesDir(), "box");
        box.mkdirs();
        java.nio.file.Files.writeString(new File(box, "a.txt").toPath(), "in the box");
        String reply = console("{\"command\":\"downloadFileOrDir\",\"params\":{\"type\":\"dir\",\"path\":\"" + box + "\"}}").poll(10, TimeUnit.SECONDS);
        ByteBuffer bytes = ByteBuffer.wrap(reply.getBytes(StandardCharsets.ISO_8859_1)).order(ByteOrder.LITTLE_ENDIAN);
        java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(bytes.array(), 4 + bytes.getInt(), bytes.capacity()));
        assertTrue(zip.getNextEntry().getName().equals("box/a.txt") && new String(zip.readAllBytes(), StandardCharsets.UTF_8).equals("in the box"));
    }

    /** The console lists the app's databases, runs an insert in one and reads the table's rows back, lists its tables and a table's columns. */
    @Test
    public void developerConsoleDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("shop.db"), null); // a database of the app
        db.execSQL("create table goods(name TEXT)");
        db.close();
        BlockingQueue<String> replies = console("{\"command\":\"listDatabase\"}",
                "{\"command\":\"executeDBSql\",\"params\":{\"dbName\":\"shop.db\",\"sql\":\"insert into goods values('green tea')\"}}",
                "{\"command\":\"selectDBTableData\",\"params\":{\"dbName\":\"shop.db\",\"sql\":\"select name from goods\"}}",
                "{\"command\":\"listDBTable\",\"params\":{\"dbName\":\"shop.db\"}}",
                "{\"command\":\"selectDBTableStruct\",\"params\":{\"dbName\":\"shop.db\",\"tableName\":\"goods\"}}");
        String list = replies.poll(10, TimeUnit.SECONDS), insert = replies.poll(10, TimeUnit.SECONDS), rows = replies.poll(10, TimeUnit.SECONDS);
        String tables = replies.poll(10, TimeUnit.SECONDS), struct = replies.poll(10, TimeUnit.SECONDS);
        assertTrue(list, list.contains("{\"name\":\"shop.db\"}"));
        assertTrue(insert, insert.contains("\"data\":true"));
        assertTrue(rows, rows.contains("[{\"name\":\"green tea\"}]"));
        assertTrue(tables, tables.contains("\"tableName\":\"goods\""));
        assertTrue(struct, struct.contains("{\"name\":\"name\",\"type\":\"TEXT\""));
    }

    /** A table's row read by the console keeps a millisecond time in its integer column whole. */
    @Test
    public void developerConsoleReadsALongInteger() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("visits.db"), null);
        db.execSQL("create table visit(at INTEGER)");
        db.execSQL("insert into visit values(1700000000000)");
        db.close();
        String rows = console("{\"command\":\"selectDBTableData\",\"params\":{\"dbName\":\"visits.db\",\"sql\":\"select at from visit\"}}").poll(10, TimeUnit.SECONDS);
        assertTrue(rows, rows.contains("[{\"at\":\"1700000000000\"}]"));
    }
}
