package rgv.project.youtubesearch;

/**
 * One video of a result list, as parsed from the API or read from a BaseList table. baseid is the
 * row id in that table.
 */
public class VideoListItem {
    public int baseid = 0;
    public String videoid = "";
    public String thumburl = "";
    public String description = "";
    public String published = "";
    public String channelid = "";
    public String title = "";
    public String channeltitle = "";
}
