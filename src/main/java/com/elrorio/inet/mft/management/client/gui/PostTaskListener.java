package com.elrorio.inet.mft.management.client.gui;

public interface PostTaskListener {

    void taskFinished(PostTask task);

    void taskFailed(PostTask task, Exception error);
}
