package stories.storyapp;

/**
 * One story row: its id, title, text and read flag ("0" unread, "1" read).
 */
public class ExcelData {
    private String id;
    private String title;
    private String story;
    private String view;

    public ExcelData(String id, String title, String story, String view) {
        this.id = id;
        this.title = title;
        this.story = story;
        this.view = view;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStory() {
        return story;
    }

    public String getView() {
        return view;
    }
}
