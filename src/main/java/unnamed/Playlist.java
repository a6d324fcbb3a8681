package unnamed;

import com.muzui.LevelManager;
import com.muzui.states.Menu;

/**
 * The levels of the level store by name and creator; the chosen one is played on in story mode.
 */
public class Playlist extends Menu {

    public void addMenuItems() {
        LevelManager levels = LevelManager.getInstance();
        int n = levels.numberOfLevels();
        for (int i = 1; i <= n; i++) {
            levels.getLevel(i);
            addMenu(levels.currentLevelName + " - " + levels.currentLevelCreator);
        }
    }

    public void handleMenuAction(String item, int selected) {
        setIntSession("level", selected + 1);
        setSession("ghostView", "false");
        setSession("storyMode", "true");
        ext.changeState("Intro");
    }
}
