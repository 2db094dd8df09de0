/*
 * Holds the spreadsheet query URL that stories are downloaded from, and two font asset file names.
 */
package stories.storyapp;

public class ConstantsCode {
    public static String BASE_URL =
            "https://spreadsheets.google.com/tq?key=YOUR_SPREADSHEET_KEY";
    public static String typeFace1 = "MuktaVaani-Bold.ttf";
    public static String typeFace2 = "MuktaVaani-Light.ttf";
}
