package com.ixrenix.quarora.xiaotong.data;

/** greenDAO entity of one stored chat message (table CHAT_DBITEM). */
public class ChatDBItem {
    private Long id;
    private String conversationId;
    private String user;
    private String name;
    private int type;
    private int status;
    private String content;
    private String extension;
    private long time;

    public ChatDBItem() {
    }

    public ChatDBItem(String conversationId, String user, String name, int type, int status, String content,
                      String extension, long time) {
        this(null, conversationId, user, name, type, status, content, extension, time);
    }

    public ChatDBItem(Long id, String conversationId, String user, String name, int type, int status, String content,
                      String extension, long time) {
        this.id = id;
        this.conversationId = conversationId;
        this.user = user;
        this.name = name;
        this.type = type;
        this.status = status;
        this.content = content;
        this.extension = extension;
        this.time = time;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getConversationId() { return conversationId; }
    public String getUser() { return user; }
    public String getName() { return name; }
    public int getType() { return type; }
    public int getStatus() { return status; }
    public String getContent() { return content; }
    public String getExtension() { return extension; }
    public long getTime() { return time; }
}
