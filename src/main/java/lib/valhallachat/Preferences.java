package lib.valhallachat;

/**
 * The user's chat preferences: the name shown to the others and the index of the chosen language
 * (-1 when none was chosen). Subclasses decide where they are stored.
 */
public class Preferences {

    private String userName;
    private int language = -1;

    public Preferences() {
    }

    public Preferences(String userName) {
        this.userName = userName;
    }

    public Preferences(String userName, int language) {
        this.userName = userName;
        this.language = language;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }
}
