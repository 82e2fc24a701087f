/*
 * Tracks one upload as serializable state: the local path, the size sent so far against the total
 * size, a packet ID, whether the upload goes to a group, and the Session it belongs to. The fields
 * are package-private, so classes in the same package can change them without the setters.
 */
package com.norvelia.bean;

import java.io.Serializable;

public class UploadTask implements Serializable {
    private static final long serialVersionUID=1L;

    public UploadTask() {}
    String path;
    /**
     * An int, so sizes stop at Integer.MAX_VALUE, just under 2 GiB.
     */
    int sendSize;//已发送的大小
    int totalSize;//总大小
    String packetID;
    boolean group;
    Session session;


    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSendSize() {
        return sendSize;
    }

    public void setSendSize(int sendSize) {
        this.sendSize = sendSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }
}
