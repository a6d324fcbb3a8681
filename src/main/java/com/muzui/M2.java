package com.muzui;

import javax.microedition.midlet.MIDlet;

/**
 * MIDP 2.0 only: asks the phone to open a page in its browser.
 */
public class M2 {

    public void openWapBrowser(MIDlet midlet, String url) throws Exception {
        midlet.platformRequest(url);
    }
}
