/*
 * Keeps one user's message tickets in a local per-user database in step with the server, and tells
 * the app when new ones arrive. Public calls queue work on a background thread through Dispatcher
 * and call the server through MessageAPIRequest, all sharing one task group. Results go through
 * the DAOs, and callers hear back on the main thread through MessageCallback. Paging cursors live
 * in shared preferences under keys ending in the user id, and whether the server-timestamp key
 * exists picks between the single-page protocol and the paged one. The constructor wires the DAOs
 * into MessageUnReadCenter, and dispose unhooks them, stops pending work and closes the database.
 */
package com.ixrenix.apaas.service.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixrenix.apaas.service.message.db.MessageRepository;
import com.ixrenix.apaas.service.message.db.MsgGDB;
import com.ixrenix.apaas.service.message.model.MessageBean;
import com.ixrenix.apaas.service.message.model.MessageBeanDao;
import com.ixrenix.apaas.service.message.model.MessageTimeBean;
import com.ixrenix.apaas.service.message.model.MessageTimeBeanDao;
import com.ixrenix.apaas.service.message.model.MessageUnreadBean;
import com.ixrenix.apaas.service.message.model.MessageUnreadBeanDao;
import com.ixrenix.apaas.service.message.model.MessageUnreadConverter;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.SPHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class Message {
    /**
     * Only a successful refreshMessage sends MsgBroadCast. CusMsgBroadCast is sent both by
     * refreshMessage and by a successful getMessageTicketById.
     */
    public static final String MsgBroadCast = "MessageObserver";
    public static final String CusMsgBroadCast = "CustomerMessageObserver";
    private final String spName = "message";
    /**
     * These three keys are not final because the constructor appends the user id, so each user
     * keeps separate cursors in the same "message" preferences file.
     */
    private String lastNextTimestampKey = "nexttimestamp";
    private String lastMsgIdKey = "lastmsgid";
    private String serverTimestampKey = "servertimestamp";
    /**
     * Holds every caller waiting on the current fetch, keyed by tag. An empty map tells the fetch
     * loop that nobody is waiting any more.
     */
    private final HashMap<String, MessageCallback> messageCallbacks = new HashMap<>();
    // Guarded by messageCallbacks. True while a fetch loop is running or about to notify.
    private boolean fetching = false;

    public Message(final String userId) {
        // For user id "42" this opens "Message-42.db" and uses the keys "nexttimestamp42",
        // "lastmsgid42" and "servertimestamp42".
        final String dbName = String.format("Message-%s.db", userId);
        lastNextTimestampKey = lastNextTimestampKey + userId;
        lastMsgIdKey = lastMsgIdKey + userId;
        serverTimestampKey = serverTimestampKey + userId;

        msgGDB = new MsgGDB(dbName);
        msgDao = msgGDB.getMsgGDao();
        msgTimeDao = msgGDB.getMsgTimeGDao();
        msgUnreadDao = msgGDB.getMsgUnreadGDao();
        msgRepo = new MessageRepository(msgDao);

        // MessageUnReadCenter is a single shared object holding one callback, so the most recently
        // built Message supplies its DAOs until dispose clears it.
        MessageUnReadCenter.INSTANCE.setCallback(new MessageUnReadCenter.CallBack() {
            @Override
            public MessageUnreadBeanDao getMessageUnreadBeanDao() {
                return msgUnreadDao;
            }

            @Override
            public MessageBeanDao getMessageBeanDao() {
                return msgDao;
            }
        });
    }

    /**
     * The unread center is unhooked and all waiters and requests are cancelled before the database
     * is closed, so nothing goes on using DAOs from a closed database.
     */
    public void dispose() {
        MessageUnReadCenter.INSTANCE.setCallback(null);
        cancelRefreshMessage(null);
        taskGroup.cancelAll();
        msgGDB.close();
    }

    /**
     * Wraps the caller's callback so that a successful fetch first confirms the ticket, refreshes
     * unread counts and sends both broadcasts. The wrapper runs on the main thread, because
     * getMessageTicket notifies there.
     */
    public void refreshMessage(final Context context, final String tag, final MessageCallback callback) {
        getMessageTicket(tag, new MessageCallback() {
            @Override
            public void completion(Exception ex) {
                // On failure the error is passed straight on, with no confirmation and no
                // broadcasts.
                if (ex == null) {
                    confirmMessageTicket();
                    MessageUnReadCenter.INSTANCE.dispatch();
                    context.sendBroadcast(new Intent(MsgBroadCast));
                    context.sendBroadcast(new Intent(CusMsgBroadCast));
                }
                callback.completion(ex);
            }

            @Override
            public void finish() {
                callback.finish();
            }
        });
    }

    /**
     * A null tag drops every waiter. Once the map is empty, the running fetch stops after its
     * current page and notifies nobody.
     */
    public void cancelRefreshMessage(final String tag) {
        synchronized (messageCallbacks) {
            if (tag == null) {
                messageCallbacks.clear();
            } else {
                messageCallbacks.remove(tag);
            }
        }
    }

    /**
     * Runs one shared fetch on a background thread. It pages through the server's tickets, stores
     * them and removes revoked ones, then notifies all registered callbacks once on the main
     * thread. A callback gets completion(null) if any message was stored, finish() if none was,
     * and completion(ex) on any failure.
     */
    private void getMessageTicket(final String tag, final MessageCallback callback) {
        Dispatcher.Companion.thread(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Only a caller that finds no fetch running starts one. Later callers just
                // register and are notified when it ends. A repeated tag replaces the earlier
                // callback, so only the newest one is notified.
                synchronized (messageCallbacks) {
                    messageCallbacks.put(tag, callback);
                    if (fetching) return null;
                    fetching = true;
                }
                try {
                    // Until a paged response has stored the server timestamp, each fetch first
                    // uploads local read state. It sends the ids of rows marked read or, failing
                    // that, every stored message not marked unread. Any error in this step is
                    // swallowed so the fetch still runs.
                    if (!SPHelper.contains(spName, serverTimestampKey)) {
                        try {
                            ArrayList<String> msgIds = new ArrayList<>();
                            final List<MessageUnreadBean> readList = msgUnreadDao.queryBuilder().where(MessageUnreadBeanDao.Properties.Isread.eq(1)).list();
                            if (!readList.isEmpty()) {
                                msgIds.addAll(readList.stream().map(it -> it.msgid).collect(Collectors.toList()));
                            }
                            if (msgIds.isEmpty()) {
                                final List<String> msgIds1 = msgUnreadDao.queryBuilder().where(MessageUnreadBeanDao.Properties.Isread.eq(0)).list().stream().map(it -> it.msgid).collect(Collectors.toList());
                                msgIds.addAll(msgDao.queryBuilder().where(MessageBeanDao.Properties.Msgid.notIn(msgIds1)).list().stream().map(it -> it.msgid).collect(Collectors.toList()));
                            }

                            if (!msgIds.isEmpty()) {
                                MessageAPIRequest.INSTANCE.syncReadMessages(taskGroup, msgIds);
                            }
                        } catch (Exception ignore) {
                        }
                    }

                    // Becomes true once any page stores at least one message after revoked ones
                    // are removed, and stays true for the rest of the loop.
                    boolean hasAdded = false;

                    boolean loop;
                    do {

                        // On a first run with nothing stored, the request is lasttimestamp "0" and
                        // lastmsgid "0".
                        String serverTimestamp = SPHelper.getString(spName, serverTimestampKey, "0");
                        String lastMsgId = SPHelper.getString(spName, lastMsgIdKey, "0");
                        String nextTimestamp = SPHelper.getString(spName, lastNextTimestampKey, "");
                        HashMap<String, String> params = new HashMap<>();
                        // A non-empty next timestamp means the previous page reported more data,
                        // so the request continues from that page's cursor. Otherwise it starts
                        // from the last server timestamp with message id "0".
                        if (!TextUtils.isEmpty(nextTimestamp)) {
                            params.put("lasttimestamp", nextTimestamp);
                            params.put("lastmsgid", lastMsgId);
                            params.put("servertimestamp", serverTimestamp);
                        } else {
                            params.put("lasttimestamp", serverTimestamp);
                            params.put("lastmsgid", "0");
                        }

                        JsonElement json = MessageAPIRequest.INSTANCE.getMessageTicket(taskGroup, params).dataAsJson();
                        JsonObject dataObj = json.getAsJsonObject();
                        final JsonArray array = dataObj.get("msgTickets").getAsJsonArray();
                        Type listType = new TypeToken<List<MessageBean>>() {
                        }.getType();
                        List<MessageBean> messages = new Gson().fromJson(array.toString(), listType);
                        loop = false;
                        // A servertimestamp field in the response marks the paged protocol.
                        // Without it the response is treated as one page carrying lastgettime, and
                        // loop stays false.
                        boolean isV2 = dataObj.has("servertimestamp");
                        String lastGetTimeStr = "";
                        String serverTimeStr = "";
                        String nextTimeStr = "";
                        String nextMsgIdStr = "";
                        HashMap<String, Integer> readMap = new HashMap<>();
                        HashMap<String, Integer> revokedMap = new HashMap<>();
                        if (!isV2) {
                            lastGetTimeStr = dataObj.get("lastgettime").getAsString();
                        } else {
                            // Only the paged protocol can repeat the loop, and it does so while
                            // hasmore is true.
                            loop = dataObj.get("hasmore").getAsBoolean();
                            serverTimeStr = dataObj.get("servertimestamp").getAsString();
                            // A JSON null for the next cursor leaves it as an empty string, and
                            // calling getAsString on that null would throw.
                            nextTimeStr = dataObj.get("nexttimestamp").isJsonNull() ? nextTimeStr : dataObj.get("nexttimestamp").getAsString();
                            nextMsgIdStr = dataObj.get("nextmsgid").isJsonNull() ? nextMsgIdStr : dataObj.get("nextmsgid").getAsString();

                            //添加消息是否已读
                            array.forEach(arrobj -> {
                                JsonObject jobj = arrobj.getAsJsonObject();
                                // A ticket with no isread, or a null one, is recorded as unread
                                // (0).
                                if (!jobj.has("isread") || jobj.get("isread").isJsonNull()) {
                                    readMap.put(jobj.get("msgid").getAsString(), 0);
                                } else {
                                    readMap.put(jobj.get("msgid").getAsString(), jobj.get("isread").getAsInt());
                                }
                                // Only isrevoked == 1 counts as revoked. Those ids are also
                                // dropped from the parsed list so they are neither stored nor
                                // counted by hasAdded.
                                if (jobj.has("isrevoked") && !jobj.get("isrevoked").isJsonNull()) {
                                    int isrevoked = jobj.get("isrevoked").getAsInt();
                                    //删除消息
                                    if (isrevoked == 1) {
                                        revokedMap.put(jobj.get("msgid").getAsString(), isrevoked);
                                    }
                                }
                            });
                            // 删除消息buffer中撤回的消息
                            revokedMap.forEach((msgIdStr, isrevokedInt) -> messages.removeIf(it -> it.msgid.equals(msgIdStr)));
                        }

                        // hasAdded is never reset to false inside the loop, so a later empty page
                        // keeps an earlier page's result.
                        if (!hasAdded && !messages.isEmpty()) {
                            hasAdded = true;
                        }
                        if (!messages.isEmpty()) {
                            // Message rows and their read-state rows are each written in one
                            // transaction, with read flags taken from readMap.
                            msgDao.insertOrReplaceInTx(messages);

                            msgUnreadDao.insertOrReplaceInTx(MessageUnreadConverter.convertMsgIntoMsgUnreads(messages, readMap));
                        }
                        if (!revokedMap.isEmpty()) {
                            // The ids are bound as arguments, one "?" each; three revoked ids give
                            // "in (?,?,?)". Rows already stored from earlier fetches are deleted
                            // from both tables.
                            String placeholders = String.join(",", Collections.nCopies(revokedMap.size(), "?"));
                            Object[] revokedIds = revokedMap.keySet().toArray();
                            //删除消息表中的撤回消息
                            msgDao.getDatabase().execSQL("delete from MESSAGE_BEAN where msgid in (" + placeholders + ")", revokedIds);
                            //删除未读消息表中的撤回消息
                            msgUnreadDao.getDatabase().execSQL("delete from MESSAGE_UNREAD_BEAN where msgid in (" + placeholders + ")", revokedIds);
                        }

                        // The single-page protocol keeps its cursor in the time table, which
                        // confirmMessageTicket later reads back.
                        if (!isV2) {
                            MessageTimeBean timeBean = new MessageTimeBean();
                            timeBean.updatetime = lastGetTimeStr;
                            msgTimeDao.insertOrReplace(timeBean);
                        } else {
                            SPHelper.putString(spName, serverTimestampKey, serverTimeStr);
                            // If hasmore was true with nexttimestamp "T2" and nextmsgid "M5", the
                            // next page sends lasttimestamp "T2", lastmsgid "M5" and the stored
                            // server timestamp. When paging ends both are cleared, so the next
                            // refresh starts again from the server timestamp.
                            SPHelper.putString(spName, lastMsgIdKey, loop ? nextMsgIdStr : "");
                            SPHelper.putString(spName, lastNextTimestampKey, loop ? nextTimeStr : "");
                        }
                        synchronized (messageCallbacks) {
                            // Checked after each page's data has been saved, so cancelling never
                            // loses a stored page; the fetch just ends quietly.
                            if (messageCallbacks.isEmpty()) {
                                fetching = false;
                                return null;
                            }
                        }
                    } while (loop);

                    // Copied into a final local so the main-thread lambda can read it.
                    final boolean hasAdd = hasAdded;
                    // fetching stays true until this runs on the main thread. Callers that
                    // register in between are not given a new fetch; they get this fetch's result.
                    Dispatcher.Companion.main(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            synchronized (messageCallbacks) {
                                messageCallbacks.forEach((key, value) -> {
                                    try {
                                        // An exception thrown by one callback is swallowed so the
                                        // others are still notified.
                                        if (hasAdd) {
                                            value.completion(null);
                                        } else {
                                            value.finish();
                                        }
                                    } catch (Exception e1) {
                                    }
                                });
                                messageCallbacks.clear();
                                fetching = false;
                            }
                            return null;
                        }
                    });
                } catch (final Exception ex) {
                    // Any failure, including a missing or malformed field in the response, ends
                    // the whole fetch. Pages saved before the failure stay in the database.
                    ex.printStackTrace();
                    Dispatcher.Companion.main(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            synchronized (messageCallbacks) {
                                messageCallbacks.forEach((key, value) -> {
                                    try {
                                        value.completion(ex);
                                    } catch (Exception e) {
                                    }
                                });
                                messageCallbacks.clear();
                                fetching = false;
                            }
                            return null;
                        }
                    });
                }

                return null;
            }
        });
    }

    /**
     * Fetches and stores a single ticket, unless a message with that id is already stored; in that
     * case the method returns with no callback at all. Success sends only CusMsgBroadCast.
     */
    public void getMessageTicketById(final Context context, final String msgid, final MessageCallback callback) {
        Dispatcher.Companion.thread(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                try {
                    List<MessageBean> list = msgDao.queryBuilder().where(MessageBeanDao.Properties.Msgid.eq(msgid)).list();
                    // A stored id counts as already delivered, so no server request is made.
                    if (list != null && list.size() > 0) {
                        return null;
                    }

                    JsonElement json = MessageAPIRequest.INSTANCE.getMessageTicketByID(taskGroup, msgid).dataAsJson();
                    JsonObject dataObj = json.getAsJsonObject();
                    String lastGetTimeStr = dataObj.get("lastgettime").getAsString();
                    JsonObject msgTicket = dataObj.get("msgTicket").getAsJsonObject();
                    MessageBean messageBean = new Gson().fromJson(msgTicket, MessageBean.class);
                    msgDao.insertOrReplace(messageBean);

                    // The read-state row is built from the message alone, with no readMap, unlike
                    // the paged path.
                    MessageUnreadBean messageUnreadBean = MessageUnreadConverter.convertMsgIntoMsgUnread(messageBean);
                    msgUnreadDao.insertOrReplace(messageUnreadBean);

                    MessageTimeBean timeBean = new MessageTimeBean();
                    timeBean.updatetime = lastGetTimeStr;
                    msgTimeDao.insertOrReplace(timeBean);
                    // The same steps follow a successful refresh, except that MsgBroadCast is not
                    // sent.
                    Dispatcher.Companion.main(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            confirmMessageTicket();
                            MessageUnReadCenter.INSTANCE.dispatch();
                            context.sendBroadcast(new Intent(CusMsgBroadCast));
                            callback.completion(null);
                            return null;
                        }
                    });
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    Dispatcher.Companion.main(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            callback.completion(ex);
                            return null;
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * Runs on a background thread and returns nothing to callers; errors are only printed.
     */
    private void confirmMessageTicket() {
        Dispatcher.Companion.thread(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                try {
                    // Confirmation belongs to the single-page protocol, so it is skipped once a
                    // paged response has stored the server timestamp.
                    if (SPHelper.contains(spName, serverTimestampKey)) return null;

                    // If no time row has that tid, an empty string is sent as the update time.
                    MessageTimeBean tempBean = msgTimeDao.queryBuilder().where(MessageTimeBeanDao.Properties.Tid.eq("10000")).unique();
                    String value = tempBean == null ? "" : tempBean.getUpdatetime();
                    MessageAPIRequest.INSTANCE.confirmMessageTicket(taskGroup, value).getData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }


    /**
     * Package-private, fire-and-forget upload of read ids on a background thread; errors are only
     * printed.
     */
    void syncReadMessages(final List<String> msgids) {
        Dispatcher.Companion.thread(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                try {
                    MessageAPIRequest.INSTANCE.syncReadMessages(taskGroup, msgids);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Runs on the calling thread, not through Dispatcher.
     */
    public void clearMessage() {
        msgRepo.cleanDB();
    }


    public MessageRepository getMessageRepository() {
        return msgRepo;
    }

    private MsgGDB msgGDB;
    private MessageBeanDao msgDao;
    private MessageTimeBeanDao msgTimeDao;
    private MessageUnreadBeanDao msgUnreadDao;
    private MessageRepository msgRepo;

    /**
     * All server requests share this group, so dispose's cancelAll reaches every in-flight request
     * this instance started.
     */
    private BizTaskGroup taskGroup = new BizTaskGroup();
}
