/*
 * Collects keypad digits into number and, on fire, sends the invite text to it as a text message,
 * then shows the outcome instead of the prompt. From then on Help's key handling takes over, so
 * fire leaves.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Invites a friend: the number is typed on the keypad and fire sends the invitation to it by
 * SMS. The outcome shows, and fire then goes back to the menu.
 */
public class SendSMS extends Help {

    public String number = "";
    public String text;
    public boolean done = false;

    public void init(Graphics g) {
        text = getText("invite_number");
        show(g, text);
    }

    public void render(Graphics g) {
        // Wrapped again each frame, since number grows as keys come in; once done, only the
        // outcome shows.
        lines = wrap(g, done ? text : text + " " + number, ext.wrapWidth-5);
        super.render(g);
    }

    public void handleKeys(int keyCode) {
        if (done) {
            super.handleKeys(keyCode);
        } else if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // The digit keys' codes are their characters' codes, so KEY_NUM5 adds '5'.
            number += (char) keyCode;
        } else if (ext.isFire(keyCode)) {
            // An empty number sends nothing and shows invite_empty.
            text = number.length() == 0 ? getText("invite_empty") : send();
            done = true;
        }
    }

    public String send() {
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(getText("invite"));
            connection.send(message);
            connection.close();
            return getText("invite_sent") + " " + number + ".";
        } catch (Exception e) {
            e.printStackTrace();
            return getText("invite_failed");
        }
    }
}
