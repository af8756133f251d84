package com.syteza.notes.analyze;

/**
 * Event ids and parameter strings for usage events. Only the string values are recorded, so a Java
 * name can be renamed freely but changing a value makes it a different event or key.
 */
public class NoteBigDataEvent {

    /**
     * Note Start Widget 0
     */
    public static final String EVENT_ZSL101 = "ZSL101";

    /**
     * Note click Start Widget 0
     */
    public static final String EVENT_ZSL102 = "ZSL102";

    /**
     * Note click Clipboard Widget 0
     */
    public static final String EVENT_ZSL103 = "ZSL103";

    /**
     * Note Edit In Point 0
     */
    public static final String EVENT_ZSL104 = "ZSL104";

    /**
     * Note In Point 0
     */
    public static final String EVENT_ZSL105 = "ZSL105";

    /**
     * Inter Voice Note 0
     */
    public static final String EVENT_ZSL106 = "ZSL106";

    /**
     * Inter Handwrite Note 0
     */
    public static final String EVENT_ZSL107 = "ZSL107";

    /**
     * Inter Camera Note 0
     */
    public static final String EVENT_ZSL108 = "ZSL108";

    /**
     * Inter Gallery Note 0
     */
    public static final String EVENT_ZSL109 = "ZSL109";

    /**
     * Inter paste Note 0
     */
    public static final String EVENT_ZSL110 = "ZSL110";

    /**
     * Check Note 0
     */
    public static final String EVENT_ZSL111 = "ZSL111";

    /**
     * Call Record Note 0
     */
    public static final String EVENT_ZSL112 = "ZSL112";


    /**
     * Note first open application 0
     */
    public static final String EVENT_ZNO101 = "ZNO101";

    /**
     * Note first create of all notes 0
     */
    public static final String EVENT_ZNO102 = "ZNO102";

    /**
     * Note The first time you open the list what is the view mode 0
     * 0 list  1 small picture 2 large picture
     */
    public static final String EVENT_ZNO103 = "ZNO103";

    /**
     * Note The first time you click to join your favorites is by handwriting, by picture or by pasting 0
     * 0 handwriting 1 picture 2 post
     */
    public static final String EVENT_ZNO104 = "ZNO104";

    /**
     * Modify this note, the total length of the note after the modification 0
     */
    public static final String EVENT_ZNO105 = "ZNO105";

    public static final String EVENT_ZNO106 = "ZNO106";

    public static final String EVENT_ZNO107 = "ZNO107";

    /**
     * Handwritten Note 0
     */
    public static final String EVENT_ZNO108 = "ZNO108";

    /**
     * Type Note 0
     */
    public static final String EVENT_ZNO109 = "ZNO109";

    /**
     * Voice Record Note 0
     */
    public static final String EVENT_ZNO110 = "ZNO110";

    /**
     * Select Pictures To Create Notes 0
     */
    public static final String EVENT_ZNO111 = "ZNO111";

    /**
     * Take Pictures To Create Notes 0
     */
    public static final String EVENT_ZNO112 = "ZNO112";

    /**
     * Creating Notes To Favorites 0
     */
    public static final String EVENT_ZNO113 = "ZNO113";

    /**
     * Pens And Highlighters 0
     */
    public static final String EVENT_ZNO114 = "ZNO114";

    /**
     * Align 0
     */
    public static final String EVENT_ZNO115 = "ZNO115";

    /**
     * Draw And Erase 0
     */
    public static final String EVENT_ZNO116 = "ZNO116";

    /**
     * Sticker 0
     */
    public static final String EVENT_ZNO117 = "ZNO117";

    /**
     * Font 0
     */
    public static final String EVENT_ZNO118 = "ZNO118";

    /**
     * Zoom 0
     */
    public static final String EVENT_ZNO119 = "ZNO119";

    /**
     * Move 0
     */
    public static final String EVENT_ZNO120 = "ZNO120";

    /**
     * Background Drawing 0
     */
    public static final String EVENT_ZNO121 = "ZNO121";

    /**
     * Continuous Use 0
     */
    public static final String EVENT_ZNO122 = "ZNO122";

    /**
     * Switch 0
     */
    public static final String EVENT_ZNO123 = "ZNO123";

    /**
     * Fold 0
     */
    public static final String EVENT_ZNO124 = "ZNO124";

    /**
     * Font Size 0
     */
    public static final String EVENT_ZNO125 = "ZNO125";

    /**
     * Favorites 0
     */
    public static final String EVENT_ZNO126 = "ZNO126";

    /**
     * Mics 0
     */
    public static final String EVENT_ZNO127 = "ZNO127";

    /**
     * Selected 0
     */
    public static final String EVENT_ZNO128 = "ZNO128";

    /**
     * Project Projector Tablet Camera 0
     */
    public static final String EVENT_ZNO129 = "ZNO129";

    /**
     * Move Note To 0
     */
    public static final String EVENT_ZNO130 = "ZNO130";

    /**
     * Space Pen Stroke Double Pen Connection 0
     */
    public static final String EVENT_ZNO131 = "ZNO131";

    /**
     * Set Alarm Reminder Note 0
     */
    public static final String EVENT_ZNO132 = "ZNO132";

    /**
     * Note Widget Add 0
     */
    public static final String EVENT_ZNO133 = "ZNO133";

    /**
     * Note Copy 0
     */
    public static final String EVENT_ZNO134 = "ZNO134";

    /**
     * Note Share 0
     */
    public static final String EVENT_ZNO135 = "ZNO135";

    /**
     * Note Favorite 0
     */
    public static final String EVENT_ZNO136 = "ZNO136";

    /**
     * Note Check Box 0
     */
    public static final String EVENT_ZNO137 = "ZNO137";

    /**
     * Note Revocation 0
     */
    public static final String EVENT_ZNO138 = "ZNO138";





    /**
     * Note Voice Amplitude 0
     */
    public static final String EVENT_ZAR101 = "ZAR101";

    /**
     * Note Voice Channel 0
     */
    public static final String EVENT_ZAR102 = "ZAR102";

    /**
     * Note Voice Recording 0
     */
    public static final String EVENT_ZAR103 = "ZAR103";

    /**
     * Note Voice Play Audio Notes 0
     */
    public static final String EVENT_ZAR104 = "ZAR104";

    /**
     * Note Voice Audio Note Click Pause 0
     */
    public static final String EVENT_ZAR105 = "ZAR105";

    /**
     * Note Voice Audio Note Ruotdu Audio Trend 0
     */
    public static final String EVENT_ZAR106 = "ZAR106";

    /**
     * Note Voice Startup 0
     */
    public static final String EVENT_ZAR107 = "ZAR107";

    /**
     * Start Voice Recording Drag The Time Axis 0
     */
    public static final String EVENT_ZAR108 = "ZAR108";

    /**
     * Note Voice Speaker 0
     */
    public static final String EVENT_ZAR109 = "ZAR109";

    /**
     * Note Voice Pen Start 0
     */
    public static final String EVENT_ZAR110 = "ZAR110";

    /**
     * Note Voice Playback Speed 0
     */
    public static final String EVENT_ZAR111 = "ZAR111";

    /**
     * When Recording Folding The Setting Progress 0
     */
    public static final String EVENT_ZAR112 = "ZAR112";

    /**
     * When Recording Set Pen Transparency 0
     */
    public static final String EVENT_ZAR113 = "ZAR113";

    /**
     * Drawing Adjustment Pen Type Pen Size 0
     */
    public static final String EVENT_ZAR114 = "ZAR114";

    /**
     * Drawing Adjustment Pen Type Pen Color 0
     */
    public static final String EVENT_ZAR115 = "ZAR115";

    /**
     * Drawing Adjustment Text Font Size 0
     */
    public static final String EVENT_ZAR116 = "ZAR116";


    /**
     * Map keys for pen and item fields. These are distinct from the event ids above.
     */
    public static final String PEN_NAME = "name";
    public static final String PEN_NA = "NA";
    public static final String PEN_SN = "sn";
    public static final String ID = "id";
    public static final String PKG = "pkg";
    public static final String STATE = "state";

    /**
     * Parameter values are strings because UeAnalyze takes Map<String, String>. Use these in place
     * of ints, e.g. ZNO103 view mode 2 goes in as TWO, the string "2".
     */
    public static final String ZERO = "0";
    public static final String ONE = "1";
    public static final String TWO = "2";
    public static final String THREE = "3";
    public static final String FOUR = "4";
    public static final String FIVE = "5";
    public static final String SIX = "6";
    public static final String SEVEN = "7";
    public static final String EIGHT = "8";
    public static final String NINE = "9";
    public static final String TEN = "10";
    public static final String ELEVEN = "11";
    public static final String TWELVE = "12";



    /**
     * The numbered keys let one event carry several fields at once. The stored key is the string,
     * e.g. FUNCTION_THREE is "function3", so every key in one map must differ or a later put
     * replaces an earlier one.
     */
    public static final String FUNCTION = "function";
    public static final String FUNCTION_ONE = "function1";
    public static final String FUNCTION_TWO = "function2";
    public static final String FUNCTION_THREE = "function3";
    public static final String FUNCTION_FOUR = "function4";
    public static final String FUNCTION_FIVE = "function5";
    public static final String FUNCTION_SIX = "function6";

    /**
     * OPTION, STATUS and the STATUS_ keys follow the same rule as the FUNCTION_ keys: the string
     * value is what is stored.
     */
    public static final String OPTION = "option";
    public static final String STATUS = "status";
    public static final String STATUS_ONE = "status1";
    public static final String STATUS_TWO = "status2";
    public static final String STATUS_THREE = "status3";
    public static final String STATUS_FOUR = "status4";
    public static final String STATUS_FIVE = "status5";
    public static final String STATUS_SIX = "status6";

    /**
     * Generic field keys shared across events. An event may use any subset of them.
     */
    public static final String TYPE = "type";

    public static final String RANGE = "range";

    public static final String SIZE = "size";

    public static final String POSITION = "position";

    public static final String WIDGET_NAME = "widget_name";

    public static final String TRIGGER = "trigger";

}
