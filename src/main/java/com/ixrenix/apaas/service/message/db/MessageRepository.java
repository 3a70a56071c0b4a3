/*
 * Reads and filters locally stored messages, either through greenDAO query builders on the message
 * DAO or through hand-built SQL run on that DAO's database. Every list query sorts newest first by
 * send time. Paged queries return ten rows per page, starting at ten times the page number. Unread
 * filtering keeps only message ids that appear in the unread table with the read flag '0'. The
 * raw-SQL methods share one cursor-to-bean mapper, and the count method applies the same filters
 * as findCustomerMessages, so a page list and its total stay in step.
 */
package com.ixrenix.apaas.service.message.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixrenix.apaas.service.message.model.MessageBean;
import com.ixrenix.apaas.service.message.model.MessageBeanDao;
import com.ixrenix.apaas.service.message.model.MessageUnreadBeanDao;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MessageRepository {
    /**
     * The DAO given at construction; its query builders and its underlying database both serve the
     * queries, so every method reads the same database.
     */
    MessageBeanDao msgDao;

    public MessageRepository(MessageBeanDao msgDao) {
        this.msgDao = msgDao;
    }

    /**
     * 获取消息列表
     *
     * @param types 支持的消息类型
     * @param page  页码
     * @return 最近一页消息列表  以时间降序排列  sendtime desc
     */
    public List<MessageBean> findMessageByType(ArrayList<String> types, int page) {
        // A null or empty type list returns an empty list without querying the database.
        if (types == null || types.size() == 0) {
            return new ArrayList<>();
        }
        int limit = 10;
        // Page is zero-based: with limit 10, page 2 gives offset 20 and returns the 21st to 30th
        // newest matching messages.
        return msgDao.queryBuilder()
                .where(MessageBeanDao.Properties.Msgtype.in(types))
                .orderDesc(MessageBeanDao.Properties.Senddatetime)
                .limit(limit)
                .offset(limit * page)
                .list();
    }

    /**
     * 获取最近一条消息
     *
     * @param types 支持的消息类型
     * @return 最近一条消息
     */
    public MessageBean findLastMessage(List<String> types) {
        // With no types this returns null rather than an empty result, so callers must null-check.
        if (types == null || types.size() == 0) {
            return null;
        }
        // limit(1) keeps at most one row, so unique() returns the newest matching message, or null
        // when none matches.
        return msgDao.queryBuilder()
                .where(MessageBeanDao.Properties.Msgtype.in(types))
                .orderDesc(MessageBeanDao.Properties.Senddatetime)
                .limit(1)
                .unique();
    }

    /**
     * 获取消息列表
     *
     * @return 消息列表  以时间降序排列  sendtime desc
     */
    public List<MessageBean> findCustomerMessageByTypes(ArrayList<String> types) {
        if (types == null || types.size() == 0) {
            return new ArrayList<>();
        }
        // No limit or offset is applied, so every message of the given types is loaded into one
        // list.
        return msgDao.queryBuilder()
                .where(MessageBeanDao.Properties.Msgtype.in(types))
                .orderDesc(MessageBeanDao.Properties.Senddatetime)
                .list();
    }

    /**
     * 根据关键词查询消息列表
     *
     * @param msgType 消息类型，已拼接好的 IN 列表 SQL 片段
     * @return 消息列表  以时间降序排列  sendtime desc
     */
    public List<MessageBean> findCustomerMessageByKeyWord(String msgType, String subType, String keyWord, int page) {
        // msgType is placed verbatim between the IN parentheses, so it must already be a complete,
        // quoted value list; an empty string returns an empty list.
        if (TextUtils.isEmpty(msgType)) {
            return new ArrayList<>();
        }
        String limitSql = "";
        // A negative page drops LIMIT and OFFSET and returns all matches; page 3 yields OFFSET(10
        // * 3), which returns rows 31 to 40.
        if (page >= 0) {
            limitSql = " LIMIT(10) OFFSET(10 * " + page + ")";
        }
        String sql;
        String[] args;
        // Without a subtype, the keyword must appear in either the JSON data or the title. With a
        // subtype, the JSON data must also contain the subtype text somewhere, not tied to any
        // key.
        if (TextUtils.isEmpty(subType)) {
            sql = "SELECT * FROM MESSAGE_BEAN"
                    + " WHERE " + MessageBeanDao.Properties.Msgtype.columnName + " IN (" + msgType + ")"
                    + " AND (" + MessageBeanDao.Properties.Jsondata.columnName + " LIKE ?"
                    + " OR " + MessageBeanDao.Properties.Msgtitle.columnName + " LIKE ?)"
                    + " ORDER BY " + MessageBeanDao.Properties.Senddatetime.columnName + " DESC" + limitSql;
            // The keyword goes in as bound parameters wrapped in % wildcards, one for each LIKE
            // placeholder, in the order the placeholders appear.
            args = new String[]{"%" + keyWord + "%", "%" + keyWord + "%"};
        } else {
            sql = "SELECT * FROM MESSAGE_BEAN"
                    + " WHERE " + MessageBeanDao.Properties.Msgtype.columnName + " IN (" + msgType + ")"
                    + " AND " + MessageBeanDao.Properties.Jsondata.columnName + " LIKE ?"
                    + " AND (" + MessageBeanDao.Properties.Jsondata.columnName + " LIKE ?"
                    + " OR " + MessageBeanDao.Properties.Msgtitle.columnName + " LIKE ?)"
                    + " ORDER BY " + MessageBeanDao.Properties.Senddatetime.columnName + " DESC" + limitSql;
            args = new String[]{"%" + subType + "%", "%" + keyWord + "%", "%" + keyWord + "%"};
        }
        // Rows are mapped by column position, which relies on SELECT * returning the table's
        // columns in the constructor's order.
        return createMessageBeanByCursor(sql, args);
    }

    /**
     * Returns the newest message of the given types, optionally narrowed to those whose JSON data
     * contains feedbackId; returns null when no types are given or nothing matches.
     */
    public MessageBean findLastCustomerMessageByType(ArrayList<String> types, String feedbackId) {
        if (types == null || types.size() == 0) {
            return null;
        }
        if (TextUtils.isEmpty(feedbackId)) {
            return msgDao.queryBuilder()
                    .where(MessageBeanDao.Properties.Msgtype.in(types))
                    .orderDesc(MessageBeanDao.Properties.Senddatetime)
                    .limit(1).unique();
        } else {
            String likeStr = "%" + feedbackId + "%";
            // The two conditions passed to where are combined with AND.
            return msgDao.queryBuilder()
                    .where(MessageBeanDao.Properties.Msgtype.in(types), MessageBeanDao.Properties.Jsondata.like(likeStr))
                    .orderDesc(MessageBeanDao.Properties.Senddatetime)
                    .limit(1).unique();
        }
    }

    /**
     * 获取未读消息列表  根据未读消息表查询数据
     *
     * @param msgType 消息类型，已拼接好的 IN 列表 SQL 片段
     * @return 消息列表  以时间降序排列  sendtime desc
     */
    public List<MessageBean> findUnReadMessageByTypes(String msgType, String subType, String keyWord, int page) {
        // Same contract as findCustomerMessageByKeyWord, but only messages whose id appears in the
        // unread table with the read flag '0' are returned.
        if (TextUtils.isEmpty(msgType)) {
            return new ArrayList<>();
        }
        String limitSql = "";
        if (page >= 0) {
            limitSql = " LIMIT(10) OFFSET(10 * " + page + ")";
        }
        String sql;
        String[] args;
        if (TextUtils.isEmpty(subType)) {
            sql = "SELECT * FROM MESSAGE_BEAN"
                    + " WHERE " + MessageBeanDao.Properties.Msgid.columnName
                    + " IN (SELECT " + MessageUnreadBeanDao.Properties.Msgid.columnName + " FROM MESSAGE_UNREAD_BEAN"
                    + " WHERE " + MessageUnreadBeanDao.Properties.Isread.columnName + " = '0')"
                    + " AND " + MessageBeanDao.Properties.Msgtype.columnName + " IN (" + msgType + ")"
                    + " AND (" + MessageBeanDao.Properties.Jsondata.columnName + " LIKE ?"
                    + " OR " + MessageBeanDao.Properties.Msgtitle.columnName + " LIKE ?)"
                    + " ORDER BY " + MessageBeanDao.Properties.Senddatetime.columnName + " DESC" + limitSql;
            args = new String[]{"%" + keyWord + "%", "%" + keyWord + "%"};
        } else {
            sql = "SELECT * FROM MESSAGE_BEAN"
                    + " WHERE " + MessageBeanDao.Properties.Msgid.columnName
                    + " IN (SELECT " + MessageUnreadBeanDao.Properties.Msgid.columnName + " FROM MESSAGE_UNREAD_BEAN"
                    + " WHERE " + MessageUnreadBeanDao.Properties.Isread.columnName + " = '0')"
                    + " AND " + MessageBeanDao.Properties.Msgtype.columnName + " IN (" + msgType + ")"
                    + " AND " + MessageBeanDao.Properties.Jsondata.columnName + " LIKE ?"
                    + " AND (" + MessageBeanDao.Properties.Jsondata.columnName + " LIKE ?"
                    + " OR " + MessageBeanDao.Properties.Msgtitle.columnName + " LIKE ?)"
                    + " ORDER BY " + MessageBeanDao.Properties.Senddatetime.columnName + " DESC" + limitSql;
            // Unlike the keyword search, the subtype is matched as the JSON fragment
            // "msgsubtype":"<subType>" including its closing quote, so subtype a does not match a
            // message whose subtype is ab.
            args = new String[]{"%\"msgsubtype\":\"" + subType + "\"%", "%" + keyWord + "%", "%" + keyWord + "%"};
        }
        return createMessageBeanByCursor(sql, args);
    }

    /**
     * Builds the query clause by clause and collects the bound values in args in the same order,
     * so any new clause must append its values where its placeholders are appended.
     */
    public List<MessageBean> findCustomerMessages(List<String> msgTypes, String subType, Boolean isUnRead, String keyWord,
                                                  List<String> keyWordList, Integer page) {
        // An empty type list returns an empty list. A null page means no paging; otherwise page n
        // starts at row 10n.
        if (msgTypes.size() <= 0) {
            return new ArrayList<>();
        }

        String limitSql = "";
        if (page != null) {
            limitSql = " limit(10) offset(10 * " + page + ")";
        }

        List<String> args = new ArrayList<>();
        // Each type gets its own ? placeholder: for types [a, b] the clause becomes IN ( ?,? ) and
        // args starts as [a, b].
        String sql = String.format("select * from %s where %s in ( %s )",
                "MESSAGE_BEAN",
                MessageBeanDao.Properties.Msgtype.columnName,
                msgTypes.stream().map(type ->
                        "?").collect(Collectors.joining(",")));
        for (String type : msgTypes) {
            args.add(String.valueOf(type));
        }

        // A null isUnRead is treated like false, which leaves read and unread messages alike.
        if (isUnRead != null && isUnRead) {
            sql = String.format("%s and %s in ( %s )", sql,
                    MessageBeanDao.Properties.Msgid.columnName,
                    String.format("select %s from %s where %s = '0'",
                            MessageUnreadBeanDao.Properties.Msgid.columnName,
                            "MESSAGE_UNREAD_BEAN",
                            MessageUnreadBeanDao.Properties.Isread.columnName
                    )
            );
        }

        if (!TextUtils.isEmpty(subType)) {
            sql += " and " + MessageBeanDao.Properties.Jsondata.columnName + " like ?";
            args.add("%\"msgsubtype\":\"" + subType + "\"%");
        }

        if (!TextUtils.isEmpty(keyWord)) {
            sql += " and (" + MessageBeanDao.Properties.Jsondata.columnName + " like ? or "
                    + MessageBeanDao.Properties.Msgtitle.columnName + " like ?)";
            args.add("%" + keyWord + "%");
            args.add("%" + keyWord + "%");
        }

        // Each keyword in the list adds its own AND clause, so a message must contain all of them
        // in its JSON data; the title is not searched for these.
        if (keyWordList != null) {
            for (String kw : keyWordList) {
                sql += " and (" + MessageBeanDao.Properties.Jsondata.columnName + " like ?)";
                args.add("%" + kw + "%");
            }
        }

        // Ordering and paging are appended last because SQL requires ORDER BY and LIMIT after the
        // WHERE conditions.
        sql += " order by " + MessageBeanDao.Properties.Senddatetime.columnName + " desc" + limitSql;

        return createMessageBeanByCursor(sql, args.toArray(new String[0]));
    }

    /**
     * Counts the rows findCustomerMessages would match without paging, using the same filters and
     * argument order; returns 0 when no types are given or the query throws.
     */
    public int findCustomerMessageCount(List<String> msgTypes, String subType, Boolean isUnRead, String keyWord,
                                        List<String> keyWordList) {
        int result = 0;

        if (msgTypes.size() <= 0) {
            return result;
        }

        List<String> args = new ArrayList<>();
        String sql = String.format("select count(*) from %s where %s in ( %s )",
                "MESSAGE_BEAN",
                MessageBeanDao.Properties.Msgtype.columnName,
                msgTypes.stream().map(type ->
                        "?").collect(Collectors.joining(",")));
        for (String type : msgTypes) {
            args.add(String.valueOf(type));
        }

        if (isUnRead != null && isUnRead) {
            sql = String.format("%s and %s in ( %s )", sql,
                    MessageBeanDao.Properties.Msgid.columnName,
                    String.format("select %s from %s where %s = '0'",
                            MessageUnreadBeanDao.Properties.Msgid.columnName,
                            "MESSAGE_UNREAD_BEAN",
                            MessageUnreadBeanDao.Properties.Isread.columnName
                    )
            );
        }

        if (!TextUtils.isEmpty(subType)) {
            sql += " and " + MessageBeanDao.Properties.Jsondata.columnName + " like ?";
            args.add("%\"msgsubtype\":\"" + subType + "\"%");
        }

        if (!TextUtils.isEmpty(keyWord)) {
            sql += " and (" + MessageBeanDao.Properties.Jsondata.columnName + " like ? or "
                    + MessageBeanDao.Properties.Msgtitle.columnName + " like ?)";
            args.add("%" + keyWord + "%");
            args.add("%" + keyWord + "%");
        }

        if (keyWordList != null) {
            for (String kw : keyWordList) {
                sql += " and (" + MessageBeanDao.Properties.Jsondata.columnName + " like ?)";
                args.add("%" + kw + "%");
            }
        }

        Cursor cursor = null;
        try {
            cursor = msgDao.getDatabase().rawQuery(sql, args.toArray(new String[0]));
            if (cursor != null) {
                // count(*) always yields exactly one row, so a single moveToNext positions on it
                // before column 0 is read.
                cursor.moveToNext();
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released on success and on error alike.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Runs raw SQL and maps each row into a MessageBean by column index: column 0 as a long,
     * columns 1 to 8 as strings. Exceptions are printed and the rows read so far are returned, so
     * an error shows up as a short or empty list.
     */
    private List<MessageBean> createMessageBeanByCursor(String sql, String[] args) {
        List<MessageBean> resultList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = msgDao.getDatabase().rawQuery(sql, args);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MessageBean msg = new MessageBean(
                            cursor.getLong(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8)
                    );
                    resultList.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultList;
    }

    /***
     * 清空消息表数据
     */
    public void cleanDB() {
        // Deletes all rows through the message DAO only; the unread and time tables are left as
        // they are.
        msgDao.deleteAll();
    }
}
