/*
 * Plain data holder for a channel's name, channel id, thumbnail URL and a numeric id; the
 * three-argument constructor sets that id to 0.
 */
package rgv.project.youtubesearch.bases;

public class Channel{
	public String channelId;
	public String channelName;
	public String thumbURL;
	public Long id;
	
	public Channel(){		
	}
	
	public Channel(String channelName, String channelId, String thumbURL){
		this(channelName, channelId, thumbURL, 0L);
	}
	
	public Channel(String channelName, String channelId, String thumbURL, Long id){		
		this.channelId = channelId;
		this.channelName = channelName;
		this.thumbURL = thumbURL;
		this.id = id;
	}

	

}
