/*
 * Pause menu whose actions go by menu position, so the case numbers must follow the order
 * addMenuItems adds entries: main menu, help, resume, quit.
 */
package unnamed;

import com.muzui.Midlet;
import com.muzui.states.Menu;

public class Pause extends Menu {



    public void addMenuItems() {
        addMenu("MAIN MENU");
        addMenu("HELP");
        addMenu("BACK TO GAME");
        addMenu("QUIT");
    }

    public void handleMenuAction(String item, int selected) {
        System.out.println("pauseMenuPointer = " + menuPointer);
        switch (menuPointer) {
            case 0:
                ext.changeState(ext.MENU);
                break;
            case 1:
                // Help is opened with addState rather than changeState, unlike the other entries.
                ext.addState(ext.INSTRUCTIONS);
                break;

            case 2:
                ext.pauseOver();
                break;
            case 3:
                try {
                    Midlet.getInstance().destroyApp(true);
                } catch (Exception e) {e.printStackTrace();}
                break;
        }
    }
}
