/*
 * Checks the invite by SMS. With an SMS centre set as a system property, the main menu offers
 * INVITE FRIENDS. The message goes through the sms stub, which prints it instead of sending it, so
 * the tests read System.out. The property and the redirected output are both restored after each
 * test.
 */
package unnamed;

import static org.junit.Assert.*;

import com.muzui.Phone;
import com.muzui.states.GenericState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class InviteTest {

    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Rule
    public ExternalResource phone = Phone.held();

    @Before
    public void smsCentre() {
        System.setProperty("wireless.messaging.sms.smsc", "+4790000000");
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void noSmsCentre() {
        System.setOut(out);
        System.clearProperty("wireless.messaging.sms.smsc");
    }

    @Test
    public void aTypedNumberGetsTheInvitation() {
        MainMenu menu = (MainMenu) Phone.show("MainMenu");
        // With the property set, the third item is INVITE FRIENDS, where StartTest, without it,
        // sees MORE GAMES.
        assertEquals("INVITE FRIENDS", menu.menuItems.elementAt(2));
        menu.menuPointer = 2;
        Phone.press(Phone.FIRE);
        SendSMS sms = (SendSMS) Phone.ext.getState();
        Phone.press('5');
        Phone.press('5');
        Phone.press('1');
        Phone.press(Phone.FIRE);
        // The typed digits 5, 5 and 1 make up the number 551.
        assertTrue(printed.toString().contains("SMS to 551: " + GenericState.getText("invite")));
        assertEquals(GenericState.getText("invite_sent") + " 551.", sms.text);
        Phone.press(Phone.FIRE);
        assertEquals("MainMenu", Phone.ext.gameState);
    }

    @Test
    public void anEmptyNumberIsNotSent() {
        SendSMS sms = (SendSMS) Phone.show("SendSMS");
        Phone.press(Phone.FIRE);
        assertEquals(GenericState.getText("invite_empty"), sms.text);
        // Nothing printed means nothing was handed to the sms connection.
        assertFalse(printed.toString().contains("SMS to"));
        Phone.press(Phone.FIRE);
        assertEquals("MainMenu", Phone.ext.gameState);
    }
}
