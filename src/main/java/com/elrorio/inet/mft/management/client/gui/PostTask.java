package com.elrorio.inet.mft.management.client.gui;

/** A task that posts a message in the background. */
public interface PostTask {

    void execute(PostTaskListener listener, String name, String path);
}
