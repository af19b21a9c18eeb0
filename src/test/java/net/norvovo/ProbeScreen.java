package net.norvovo;

import unnamed.LoadingDialog;
import unnamed.PropertyMap;
import unnamed.Screen;

/** A screen that loads one URL through the program's loading dialog and keeps what it is told. */
public final class ProbeScreen extends Screen {
    public volatile String event;
    public volatile PropertyMap document;

    public void fetch(String url) {
        showLoading(url, "GET", true);
    }

    public void onCall(String name, Object[] args) {
        if (name.equals("download_completed")) {
            document = ((LoadingDialog) dialog).getDocument();
        }
        event = name;
    }
}
