/*
 * Holds one recorded ghost position as a mutable x, y pair.
 */
package unnamed;

public class GhostData {
    public int x;
    public int y;

    public GhostData(int _x, int _y){
        x = _x;
        y = _y;
    }
}
