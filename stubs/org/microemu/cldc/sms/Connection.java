/*
 * Stand-in for the phone's SMS, which MicroEmulator doesn't have: its handler for sms://
 * connections, found by that name. Sending prints the number and the text; nothing goes out.
 * It comes before microemu-jsr-120's handler of the same name on the class path.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        Text message = new Text();
        message.setAddress(to);
        return message;
    }

    public void send(Message message) {
        System.out.println("SMS to " + message.getAddress().substring(6) + ": " + ((TextMessage) message).getPayloadText());
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("no messages come in here");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("no messages come in here");
    }

    public void close() {
    }

    static class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() { return address; }
        public void setAddress(String to) { address = to; }
        public Date getTimestamp() { return null; }
        public String getPayloadText() { return text; }
        public void setPayloadText(String payload) { text = payload; }
    }
}
