/*
 * Keeps display and input settings in static state. On class load it picks a locale row, checks
 * whether the settings record store has any records, and only then loads the saved theme and
 * toolbar byte. The theme index selects a color row, an image path and a theme name; the locale
 * index selects label and theme-name rows. Setters change only memory until saveSettings writes
 * one two-byte record. Record-store errors are caught and ignored.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

final public class GameSettings {
    /**
     * With one entry here, detectLocaleIndex can only return 0, which is the single row in
     * uiStrings and themeNames.
     */
    private static final String [] locales = { "pl-PL" };
    /**
     * Built from a fixed prefix plus CrosswordBoard.storePrefix, read when this class initializes.
     */
    public static final String storeName = "SETTINGS_"+CrosswordBoard.storePrefix;
    
    /**
     * In MIDP the three zeros are the system face, plain style and medium size.
     */
    private static final Font font = Font.getFont(0,0,0);
    /**
     * Read by position through getKeyCode, so valid indexes are 0 to 7; positions 5 and 6 hold the
     * same code.
     */
    private static final int [] keyCodes = {-1,-2,
            -3, -4,-5,
            -7,-7,-6};

    private static final int localeIndex;
    
    /**
     * One row per theme with six columns, so getThemeColor accepts 0 to 5. The seven rows line up
     * by position with imagePaths and the theme names, and getThemeCount reports this row count.
     */
    private static final int [][] themeColors = { { 0x000000,0xffffff,0,0,0xffffff,0 },
        { 0xffff00,0xffffff,0,0,0x000000,0 },
        { 0x0000ff,0xffffff,0,0,0xffffff,0 },
        { 0xff5599,0xffffff,0,0,0xffffff,0 },
        { 0xff0000,0xffffff,0,0,0xffffff,0 },
        { 0x00ff00,0xffffff,0,0,0xffffff,0 },
        { 0xff5800,0xffffff,0,0,0x000000,0 } } ;
    private static final String [][] themeNames = {{
        "Черно-белый", "Желто-белый", "Сине-белый", "Розово-белый",
            "Красно-белый ","Зелено-белый", "Оранжево-белый" } };

    private static String [] imagePaths = { 
        "/black23x23.png", "/yellow23x23.png",
        "/blue23x23.png", "/pink23x23.png",
        "/red23x23.png", "/green23x23.png",
        "/orange23x23.png" };

    /**
     * Static fields initialize in textual order, so this must stay above uiStrings, which
     * concatenates it; declared later it would still be null and join in as "null".
     */
    private static String helpText =  
        "клавиша fire - на клетке с углом - вывод вопроса\n\n"+
        "левая функциональная клавиша - на клетке знака - изменение направления ввода\n\n" +
        "стрелки - перемещение по сетке кроссворда";
    /**
     * getLabel reads entries by position, so inserting or removing one shifts every later label
     * index.
     */
    private static final String [][] uiStrings = {
        // interface labels
        { "Решить" , "Опции" , "Выбрать"    ,
            "Инструкция"    ,"О программе" ,
            "Очистить"       ,"Вернуться",
            "Подробнее"      ,"Выход"      ,
            "Уровень"      , "Звуки" ,
            "Вибрация"       , "мКроссворды "+
            CrosswordBoard.storePrefix , "вопрос" ,
            "Пароль"      , "Запись"  ,
            "Вывод"        , "Настройки" ,
            "Цвета"        , "Курсор" ,
            "Да"           , "Нет"       ,
            "Пакет мКроссвордов "+
            CrosswordBoard.storePrefix+"\n\n"+
            "(c) 2003-09\n"+
            "Acme Studio\n"+
            "John Smith\n\n"+
            "info@acme.example\n\n"+
            "Supplied by Sam...",
            "Перемещение по сетке кроссворда : \n\n" + helpText,
            "Управление", "Клавиши:\n\n" + helpText, "Zamow zestaw",
            "Меню", "мКроссворд", "Видимые", "Невидимые",
            "Направление" }, 
    };
    
    /**
     * Default is the last theme, used when no record is loaded.
     */
    private static int currentTheme = 6;
    
    /**
     * Kept as a byte so it can be written straight into the saved record.
     */
    private static byte toolbarVisible = 1;

    // whether the settings record store held records at startup
    private static boolean storeExists;

    static {
        // The locale must be known before any label is read. Saved settings replace the defaults
        // only when a record exists; otherwise theme 6 and a visible toolbar stay.
        localeIndex = detectLocaleIndex();
        storeExists = hasStoredRecords();
        
        if (storeExists)
            loadSettings();

    }
    
    public static String getThemeImagePath() {
        // For theme 6 this gives "/res/240x320/orange23x23.png".
        return "/res/240x320" + imagePaths[currentTheme];
    }
    
    public static final void setCurrentTheme(int theme) {
        currentTheme = theme;
    }
    
    public static final int getThemeColor(int index) {
        // currentTheme must be 0 to 6; a loaded byte outside that range makes this lookup throw.
        return themeColors[currentTheme][index];
    }
    
    public static final String getLabel(int index) {
        return uiStrings[localeIndex][index];
    }

    private  static final int detectLocaleIndex() {
        String currentLocale = System.getProperty("microedition.locale");
        // A missing property becomes an empty string, so equals below cannot fail on null and no
        // locale matches.
        if (currentLocale == null)
            currentLocale = "";
        int index = -1;
        for (int i = 0; i < locales.length; i++) 
            if (currentLocale.equals(locales[i])) {
                index = i;
                break;
            }
        // An unmatched locale falls back to row 0.
        if (index == -1) 
            return 0;
        return index;
    }
    
    public static final int getCellWidth() {
        return 24;
    }
    
    public static final int getCellHeight() {
        return 24;
    }
    
    public static final int getFontSize() {
        // Returns the larger of line height and the width of 'W'; with height 16 and width 11 the
        // result is 16.
        return font.getHeight() > font.charWidth('W') ?  
                font.getHeight() : font.charWidth('W');
    }
    
    public static final Font getFont() {
        return font;
    }
    
    public static final String getThemeName(int index) {
        return themeNames[localeIndex][index];
    }
    
    public static final int getThemeCount() {
        return themeColors.length;
    }
    
    public static final int getKeyCode(int index) {
        return keyCodes[index];
    }
    
    // whether the store holds records
    private static boolean hasStoredRecords() {
        boolean result = false;
        try {
            // Passing false means a missing store throws instead of being created, which leaves
            // result false.
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            if (store.getNumRecords() > 0)
                result = true;
            store.closeRecordStore();
        } catch (RecordStoreNotFoundException e)  {
        } catch (RecordStoreException e)  {
        } catch (NullPointerException e)  {}
        return result;
    }

    private static void loadSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            byte [] array = new byte[2];
            // Record id 1 is read because saveSettings recreates the store before adding its only
            // record, so that record gets id 1 again. Byte 0 holds the theme index and byte 1 the
            // toolbar flag.
            store.getRecord(1,array,0);
            currentTheme = array[0];
            toolbarVisible = array[1];
            store.closeRecordStore();
            
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreNotFoundException e)  {
        } catch (RecordStoreException e)  {
        } catch (NullPointerException e)  {}
    }
    
    public static void saveSettings() {
        try {
            // This is the startup flag, not a live check; it is also set after a successful save.
            if (doesStoreExist())
                RecordStore.deleteRecordStore(storeName);
            // Recreating an empty store makes the added record get id 1, the id loadSettings
            // reads.
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            byte [] tab = new byte[2];
            // The cast keeps the low eight bits, enough for theme indexes 0 to 6.
            tab[0] = (byte)currentTheme;
            tab[1] = toolbarVisible;
            store.addRecord(tab,0,tab.length);
            store.closeRecordStore();
            // Set so the next save deletes the store first rather than adding a second record.
            storeExists = true;
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreNotFoundException e)  {
        } catch (RecordStoreException e)  {
        } catch (NullPointerException e)  {}
    }
    
    private static boolean doesStoreExist() {
        return storeExists;
    }
    
    public static boolean isToolbarVisible() { 
        // Only 1 means visible; any other stored byte reads as hidden.
        if (toolbarVisible == 1)
            return true;
        return false;
    }
    
    public static void setToolbarVisible(boolean visible) { 
        // Stores 1 or 0, matching the check in isToolbarVisible.
        toolbarVisible = (byte)(visible ? 1 : 0);
    }
}
