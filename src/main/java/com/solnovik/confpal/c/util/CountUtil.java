package com.solnovik.confpal.c.util;

/**
 * Shared "in progress" flags; they are read and written from the UI thread and from timer
 * threads, so both are volatile.
 */
public class CountUtil {

    /**
     * Created when the class loads, so no lock is needed.
     */
    private static final CountUtil instance = new CountUtil();

    /**
     * volatile makes each write visible to other threads. Reading a flag and then setting it are
     * still two separate steps.
     */
    private volatile boolean loadingInProgress = false;
    private volatile boolean chatSyncInProgress = false;

    private CountUtil() {
    }

    public static CountUtil getInstance() {
        return instance;
    }

    public boolean getLoadingInProgress() {
        return loadingInProgress;
    }

    public void setLoadingInProgress(boolean loadingInProgress) {
        this.loadingInProgress = loadingInProgress;
    }

    public boolean getChatSyncInProgress() {
        return chatSyncInProgress;
    }

    public void setChatSyncInProgress(boolean chatSyncInProgress) {
        this.chatSyncInProgress = chatSyncInProgress;
    }
}
