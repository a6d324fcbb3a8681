package unnamed;

/**
 * A recorded run replayed beside the player: whose it is, its score, which way it faces and
 * its positions.
 */
public class Ghost {
    public String name;
    public String score;
    public boolean dir;
    public GhostData[] data;

    public Ghost(String _name, String _score, boolean _dir, GhostData[] _data) {
        name = _name;
        score = _score;
        dir = _dir;
        data = _data;
    }
}
