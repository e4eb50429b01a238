package rgv.project.youtubesearch.adapters;

/**
 * One row of a menu dialog: an image resource id and its text.
 */
public class MenuListItem {
    public int image;
    public String text;

    public MenuListItem(int image, String text) {
        this.image = image;
        this.text = text;
    }
}
