/*
 * Runs the whole user interface of a TV-listings program on a MIDP canvas. A single screenMode bit
 * value picks what paint draws and which actions handleKey allows, and most screens are built
 * lazily into an ItemList that is discarded (screen = null or closeScreen) whenever the view must
 * change. Schedules come from record stores: loadProgram reads and unpacks a channel record,
 * parseSchedule splits it into per-day arrays of "HH:MM text" entries, and the drawing methods
 * turn those arrays into list items. Longer jobs run on a DownloadTask started by startLoader;
 * setBusy clears running and waits for that thread before a new screen is chosen. The
 * package-level static methods at the end let other classes read and change this canvas's private
 * state. Settings, channel states, favorites, search history and key codes are written back to
 * record stores by saveSettings, all of them in exitApp.
 */
package unnamed;

import djaz.tv.TVControl;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class TvCanvas extends ScreenCanvas {
    /**
     * Holds one power-of-two value that selects the screen: 1 splash, 2 busy message, 4 channel
     * schedule, 8 search form, 16 main menu, 32 channel menu, 64 search results, 128 now-on-TV
     * list, 256 about, 512 channel picker, 1024 startup, 2048 favorites, 4096 service, 8192
     * settings, 16384 channel properties, 32768 news, 65536 key bindings, 131072 download
     * progress. Because each value is a single bit, handleKey tests groups of screens with masks
     * such as 0x804 (4 and 2048).
     */
    private int screenMode;
    public static int screenWidth;
    public static int screenHeight;
    public static int canvasHeight;
    public static int canvasWidth;
    /**
     * Index into the profile names on the about screen, so it must be 0 to 4; 4 enables the
     * full-screen option, and 4 and 2 enable sound-file playback in applySettingsAndPlay.
     */
    public int profile;
    public int selectedSlot;
    /**
     * Fields of the settings record, joined and split with '|'. Index 1 is the end-of-download
     * sound flag, 2 the time offset text, 6 the number of following programs for the now-on-TV
     * choice, 7 the new canvas height (set to "1" when full-screen mode changes), and 12 the
     * reminder flag; saveSettings(1) fills the remaining indexes.
     */
    public String[] settings;
    /**
     * Key codes bound to the actions. keyCodes holds them in this same order, which is also the
     * order of the labels in menuLabels, so the key bindings screen pairs them by index.
     */
    public static int keyMainMenu,
        keyChannelMenu,
        keySelect,
        keyCancel,
        keyClock,
        keyErase,
        keyExit,
        keyLatch,
        keyPageMode,
        keyHome,
        keyEnd,
        keyEditFavorites;

    /**
     * Snapshot built by buildKeyArray. When the key bindings screen is confirmed, handleKey copies
     * the edited codes into this array only, not into the named fields, and saveSettings(5) stores
     * it.
     */
    private static int[] keyCodes;
    public static int lastKeyCode;
    /**
     * Visible-channel index to open at start, kept in settings[0]. The values 999 and 998 are
     * handled specially by showStartScreen, and saveSettings stores a negative value as 0.
     */
    public int pendingChannel = 0;
    public int phoneIndex = 0;
    public int dateFormatIndex = 0;
    /**
     * Byte counters shown on the service screen: dataBytes counts this session, and storeBytes
     * plus dataBytes is the running total saved as settings[4].
     */
    public int storeBytes;
    public int dataBytes = 0;
    /**
     * List view flags 0 to 3, where keyLatch toggles bit 1 and keyPageMode toggles bit 0; the
     * value 4 is used while the detailed view is open, with the previous value waiting in
     * savedFilter.
     */
    public int filterMode;
    public static boolean pimSupported = false,
        remindersEnabled;
    public int lastNewsId;
    public String soundUrl = null;
    public boolean showClock = false;
    public boolean fullScreen = false;
    public static Image backgroundImage;
    public static Image topBarImage;
    public static Image arrowImage;
    /**
     * Rows in this order match cases 0 to 8 of the main-menu branch in handleKey; every row ends
     * with '|' as splitPipe requires.
     */
    public String mainMenuText =
        "Каналы|Поиск|Загрузить|Выбор каналов|Настройки|Сервис|Новости|О программе|Выход|";
    public static String[] searchHistory = null;
    public static int barHeight,
        footerHeight;

    public int rowHeight;
    public int timeWidth;
    public static int menuTop;
    public int menuWidth;
    public int menuMaxHeight;

    private int timeIndex = 0;
    private Runtime runtime = Runtime.getRuntime();
    private long gcStamp = 0L;
    private String clockText;
    public MIDlet midlet;
    public static CharsetTable encoder;
    public static FontBase font;
    public static DateHelper dateHelper;
    public static ContextMenu overlay;
    private boolean running = true;
    private int nextAction;
    /**
     * Index of the day shown from dayPrograms or favoriteDayPrograms; dayCount is not a count but
     * the last valid index, which the day arrows compare against.
     */
    private int dayIndex = 0;
    private int dayCount = 0;
    private long lastKeyTime;
    /**
     * Rows of the search-result and now-on-TV lists; a null entry ends the list early and rows
     * that start with '|' are drawn as headers.
     */
    private byte[][] programBytes;
    private int[] favoriteChannels;
    private ObjectList recordCollector;
    /**
     * Sample date renderings offered as date format choices; the chosen position minus one becomes
     * dateFormatIndex.
     */
    private String dayNames =
        "Понедельник, 10.12|Понедельник, 10 дек|Пн, 10.12.2006|Пн, 10 декабря|Пн, 10 дек 2006|";
    private String menuLabels =
        "Главное меню|Меню каналов|Выбор|Отмена|Панель часов|Стереть|Выход|Защёлка|Листинг экраном|В начало|В конец|Ред. избранного|";
    private byte[] pendingData;
    private byte[] loadedData;
    private byte[][] newsItems = null;
    private boolean needsRefresh = false;
    private boolean notFound = false;
    private boolean favoriteOutdated = false;
    public boolean newsAlert = false;
    public boolean noUpdates = false;
    private int searchMode;
    private boolean searchTodayOnly;
    private boolean searchResultsReady = false;
    private String searchQuery;
    private String currentTime = "";
    /**
     * savedMenuIndex and savedFocus hold the menu row and scroll of the screen handleKey left,
     * restored by returnToPrevious; channelCursor is the selected picker item; savedDay keeps
     * dayCount across favorites and now-on-TV jobs; savedFilter keeps filterMode while the
     * detailed view uses 4.
     */
    private int menuIndex,
        lastIndex,
        savedMenuIndex,
        savedFocus,
        channelCursor,
        previousState,
        savedDay,
        savedFilter;

    private boolean needsFocusReset = false;
    private boolean noDataYet = false;
    private boolean settingsChanged = false;
    private boolean favoritesLoaded = false;
    private ItemList screen = null;
    private boolean detailedView;
    private int scrollPos = 0;
    private boolean[] channelSelected;
    private boolean[] offsetEdited;
    private boolean restoreFocus = false;
    private boolean skipRestore = false;
    private boolean restoreScroll = false;
    private boolean showStartup = true;
    public boolean clockRunning;
    public boolean repaintPending;
    private int savedScroll;
    /**
     * Label and value pairs for the service screen: even slots are labels and odd slots are filled
     * by refreshStorageInfo, so it must run before that screen is built.
     */
    private String[] serviceStrings = new String[] {
        "скачано за сессию", "", "скачано всего", "", "занято в хранилище", "", "всего в хранилище", "",
        "Записей в хранилище", ""
    };
    private Thread clockThread = null;
    private OptionSelector phoneList;
    private OptionSelector dateFormatList;
    private OptionSelector forwardList;
    private LabelBox okButton;
    private LabelBox secondaryButton;
    private LabelBox cancelButton;
    private CheckBox currentOnlyCheck;
    private CheckBox historyCheck;
    private CheckBox searchHistoryCheck;
    private CheckBox remindersCheck;
    private TextInputField inputField;
    private KeyHandler[] keyItems;
    private TimeInput timeField;
    /**
     * While canSave is false, setStatus neither stores nor repaints status text; while
     * inputBlocked is true, keyPressed and keyRepeated ignore keys.
     */
    private boolean canSave = true,
        inputBlocked = false;
    private static Canvas fullCanvas = null;
    private static TvCanvas instance = null;
    private char selectedChar;
    private char[] selectedChars;
    private int cursorX,
        cursorY;
    private boolean charPickerOpen;
    private int progressValue = 100;
    private int progressMode = 1;
    private String errorText;
    private String progressText = "подготовка";
    private boolean hasError = false;
    private byte[] channelData;
    private String channelName;
    private SplashScreen loadingScreen;
    public static String statusText;
    private int lastTextWidth = 0;
    public static String[] channelNames;
    public int[] channelIds;
    public String[] channelDates;
    /**
     * Per-channel state: 0 not selected, 1 selected but not loaded, 2 loaded, 3 record failed to
     * unpack. visibleChannels is rebuilt from the indexes whose state is above 0.
     */
    public int[] channelStates;
    public int[] channelOffsets;
    public static int channelCount;
    public int[] visibleChannels;
    public int currentChannel;
    public int loadIndex;
    /**
     * Day numbers of the loaded channel's days, stored minus 13560 as parseSchedule computes them;
     * drawing adds 13560 back and multiplies by 86400000 to get milliseconds for dateHelper.
     */
    public int[] dayStamps;
    /**
     * dayPrograms[d][i] is one program of day d as the bytes "HH:MM" followed by its text, with
     * the time already shifted by the channel offset.
     */
    public byte[][][] dayPrograms;
    /**
     * {day stamp, channel, minute} triples kept in ascending order by updateFavorites; null rather
     * than empty when there are none.
     */
    public int[][] favorites;
    public int[] favoriteDayStamps;
    public byte[][][] favoriteDayPrograms;
    /**
     * Reminder triples in the same form as favorites, in the order they were added; null when
     * empty.
     */
    public int[][] reminders;
    /**
     * parseSchedule fills these instead of dayStamps and dayPrograms whenever nextAction is not 0,
     * so a background job leaves the viewed channel's days in place.
     */
    public int[] otherDayStamps;
    public byte[][][] otherDayPrograms;

    /**
     * Sets the shared ScreenCanvas.state to 1 and tries to create the class named d by reflection;
     * when that works, the object becomes fullCanvas and is used instead of this canvas in the
     * Display and repaint calls.
     */
    public static void initCanvas() {
        ScreenCanvas.state = 1;
        try {
            fullCanvas = (Canvas)Class.forName( "d" ).newInstance();
        } catch ( Throwable t ) {
            // the device-specific canvas class is optional
        }
    }

    /**
     * Lazily created singleton; exitApp sets instance to null, so a later call builds a new
     * canvas.
     */
    public static TvCanvas getInstance() {
        if ( instance == null )
            instance = new TvCanvas();

        return instance;
    }

    /**
     * Sets full-screen mode only on profile 4, shows the startup mode 1024, makes this canvas the
     * engine of BaseItem and puts fullCanvas or this canvas on the display. rebuildChannelList
     * must run before the pendingChannel checks, since they read visibleChannels.
     */
    public final void showStartScreen() {
        if ( profile == 4 )
            super.setFullScreenMode( fullScreen );

        screenMode = 1024;
        BaseItem.engine = this;
        if ( fullCanvas != null )
            Display.getDisplay( this.midlet ).setCurrent( fullCanvas );
        else
            Display.getDisplay( this.midlet ).setCurrent( instance );

        rebuildChannelList();
        this.menuIndex = 0;
        this.currentChannel = 0;
        refreshTime();
        // 999 opens settings first, and 998 means no channel data, so the splash screen is shown.
        // Any other value indexes visibleChannels; no ticked channel counts as 998, and an index past the end as 0.
        if ( this.pendingChannel == 999 ) {
            noDataYet = true;
            // Turning 999 into 998 means a later saveSettings(1) stores 998, not 999.
            this.pendingChannel = 998;
            worker = null;
            closeScreen();
            this.screenMode = 8192;
            repaintScreen();
            return;
        }

        if ( this.pendingChannel == 998 || this.visibleChannels == null ) {
            noDataYet = true;
            worker = null;
            closeScreen();
            // previousState 1 makes returnToPrevious and the channel menu fall back to the splash.
            previousState = 1;
            this.screenMode = 1;
            repaintScreen();
            return;
        }

        if ( this.pendingChannel >= this.visibleChannels.length )
            this.pendingChannel = 0;
        // lastIndex remembers the opened row, so picking the same row again in the channel menu
        // only returns.
        lastIndex = this.pendingChannel;
        openChannel( this.visibleChannels[this.pendingChannel] );
    }

    /**
     * Only a channel in state 2 has a stored record to load; any other state shows the splash,
     * whose text then tells whether the channel is not loaded, corrupted or outdated.
     */
    private void openChannel( int aChanIndex ) {
        worker = null;
        this.currentChannel = aChanIndex;
        if ( this.channelStates[aChanIndex] == 2 ) {
            loadChannel( aChanIndex );
            return;
        }
        this.screenMode = 1;
        repaintScreen();
    }

    /**
     * Unpacks the channel's record on the calling thread, then starts the loader with nextAction 0
     * so parseSchedule fills dayPrograms for the viewed channel. canSave is set first so the
     * unpacking status messages are drawn.
     */
    private void loadChannel( int aIndex ) {
        canSave = true;
        loadProgram( this.channelIds[aIndex] );
        noDataYet = false;
        nextAction = 0;
        startLoader();
    }

    /**
     * Releases the current ItemList; each screen branch of paint tests for null and builds a new
     * one on the next frame.
     */
    private void closeScreen() {
        if ( screen != null ) {
            this.screen.dispose();
            this.screen = null;
        }
    }

    /**
     * Shows aMsg in the busy box at once, restores the full canvas size for later drawing, then
     * stops any running loader: clearing running ends loops such as runSearch, and the
     * Thread.yield wait returns only after the worker thread has finished. Only then is aMode set,
     * without a repaint, so callers repaint themselves. Passing null leaves drawBusy's default
     * text.
     */
    private void setBusy( int aMode, String aMsg ) {
        statusText = aMsg;
        screenHeight = canvasHeight;
        screenWidth = canvasWidth;
        this.screenMode = 2;
        repaintScreen();
        closeScreen();
        running = false;
        if ( worker != null ) {
            while ( worker.isAlive() )
                Thread.yield();

            worker = null;
        }
        this.screenMode = aMode;
    }

    /**
     * Fills the odd serviceStrings slots. A store named tv is created only to read size(true) and
     * is then deleted. Sizes above 1024 are shown in whole kilobytes by integer division: 5000
     * becomes "4 Kbyte", while exactly 1024 stays "1024 byte".
     */
    private void refreshStorageInfo() {
        int usedSize = calcStorageSize();
        RecordStorage rs = new RecordStorage( "tv" );
        int storageSize = rs.size( true );
        rs.close();
        RecordStorage.delete( "tv" );
        this.serviceStrings[1] = dataBytes > 1024 ? String.valueOf( dataBytes / 1024 ) + " Kbyte" : String.valueOf( dataBytes ) + " byte";
        this.serviceStrings[3] = storeBytes + dataBytes > 1024 ? String.valueOf( ( storeBytes + dataBytes ) / 1024 ) + " Kbyte" : String.valueOf(
            storeBytes + dataBytes ) + " byte";
        this.serviceStrings[5] = usedSize > 1024 ? String.valueOf( usedSize / 1024 ) + " Kbyte" : String.valueOf( usedSize ) + " byte";
        this.serviceStrings[7] = storageSize > 1024 ? String.valueOf( storageSize / 1024 ) + " Kbyte" : String.valueOf( storageSize ) + " byte";
        this.serviceStrings[9] = String.valueOf( RecordStorage.count() );
    }

    /**
     * running must be true before the worker starts, because setBusy and runSearch use it as the
     * stop signal.
     */
    private void startLoader() {
        running = true;
        worker = new DownloadTask( this );
        worker.start();
    }

    /**
     * Adds or removes a reminder for one program: item is its {day stamp, channel, minute} triple
     * and entry its "HH:MM" bytes, whose text from index 6, after the channel name, titles the
     * reminder. Adding an existing reminder or removing a missing one does nothing. The array is
     * rebuilt through an ObjectList each time; a new item goes last and removal keeps the others
     * in order.
     */
    public final void updateReminders( int[] item, byte[] entry, boolean add ) {
        boolean exists = containsReminder( item );
        if ( add && !exists ) {
            ReminderList.getInstance().addEntry( channelNames[item[1]] + " " + encoder.decode( entry ).substring( 6 ), 150000L, item );

            ObjectList buf = new ObjectList();
            if ( reminders != null ) {
                int len = reminders.length;
                for ( int i = 0; i < len; ++i )
                    buf.add( reminders[i] );

            }
            buf.add( item );
            reminders = new int[buf.size()][];
            buf.copyTo( reminders );
            return;
        }
        if ( !add && exists ) {
            String name = encoder.decode( entry ).substring( 6 );
            // Tries removal on the raw summaries first and on the decoded ones only when that fails.
            if ( !ReminderList.getInstance().removeEntry( name, item, false ) )
                ReminderList.getInstance().removeEntry( name, item, true );

            ObjectList buf = new ObjectList();
            if ( reminders != null ) {
                int len = reminders.length;
                for ( int i = 0; i < len; ++i ) {
                    int[] rec = reminders[i];
                    if ( rec[0] != item[0] || rec[1] != item[1] || rec[2] != item[2] )
                        buf.add( rec );
                }
            }
            int len = buf.size();
            if ( len > 0 ) {
                reminders = new int[len][];
                buf.copyTo( reminders );
                return;
            }
            // An empty result is stored as null, which containsReminder treats as no reminders.
            reminders = null;
        }
    }

    /**
     * Adds item to favorites or removes it while keeping the array sorted by day stamp, then
     * channel, then minute. skip is true when there is nothing to do: adding a present triple or
     * removing an absent one. The walk copies entries into buf, inserting item before the first
     * larger entry, or leaving out the equal entry when removing; after that, the rest are copied
     * unchanged.
     */
    public final void updateFavorites( int[] item, boolean add ) {
        boolean skip = true;
        if ( add )
            skip = containsFavorite( item );
        else if ( !add ) {
            skip = !containsFavorite( item );
        }
        if ( !skip ) {
            ObjectList buf = new ObjectList();
            boolean appended = false;

            if ( favorites != null ) {
                long d1;
                long d2;
                long d3;

                int len = favorites.length;
                for ( int i = 0; i < len; ++i ) {
                    if ( appended ) {
                        buf.add( favorites[i] );
                    } else {
                        d1 = favorites[i][0] - item[0];
                        d2 = favorites[i][1] - item[1];
                        d3 = favorites[i][2] - item[2];

                        // an equal entry is dropped, otherwise the item is inserted in sorted order
                        if ( d1 == 0L && d2 == 0L && d3 == 0L ) {
                            appended = true;
                        } else {
                            // Example: favorites (10,2,400),(10,5,420) and item (10,3,380): the
                            // first entry has d1 0 and d2 -1, so it is copied; the second has d2
                            // 2, so item goes in before it, giving
                            // (10,2,400),(10,3,380),(10,5,420).
                            if ( d1 > 0L || d1 == 0L && d2 > 0L || d1 == 0L && d2 == 0L && d3 >= 0L ) {
                                buf.add( item );
                                appended = true;
                            }

                            buf.add( favorites[i] );
                        }
                    }
                }

                // Reached when item is larger than every entry, so it is appended at the end.
                if ( !appended ) {
                    buf.add( item );
                }
            } else {
                buf.add( item );
            }
            int len = buf.size();
            if ( len > 0 ) {
                favorites = new int[len][];
                buf.copyTo( favorites );
                return;
            }
            // Removing the only favorite leaves buf empty and favorites null.
            favorites = null;
        }
    }

    /**
     * Draws the screen chosen by screenMode, then at most one message box on top, picked in a
     * fixed priority from flags that handleKey clears on the next key. repaintPending, set by
     * handleKey and setStatus, is cleared once the frame is drawn.
     */
    public void paint( Graphics g ) {
        switch ( this.screenMode ) {
        case 1:
            drawSplash( g );
            break;

        case 2:
            drawBusy( g );
            break;

        case 4: {
            if ( screen == null ) {
                // Turns the stored day stamp back into milliseconds for the title date.
                dateHelper.setLocalTime( ( dayStamps[dayIndex] + 13560 ) * 86400000L );
                String title = dateHelper.format( dateFormatIndex );
                String subTitle = channelNames[currentChannel];
                screen = new ItemList( title, subTitle, dayIndex, dayCount, filterMode, showClock, false );

                if ( filterMode > 0 && filterMode < 4 && !skipRestore )
                    screen.scrollY = scrollPos;

                if ( restoreFocus )
                    screen.scrollY = savedFocus;

                restoreFocus = false;
                skipRestore = false;
                if ( restoreScroll ) {
                    restoreScroll = false;
                    screen.scrollY = savedScroll;
                }
                // The list is rebuilt after every day, filter or view change, because key handlers
                // only set screen to null.
                int progCount = dayPrograms[dayIndex].length;

                for ( int h = 0; h < progCount; ++h ) {
                    byte[] timeStr = dayPrograms[dayIndex][h];
                    // Example: "07:30 ..." gives hours 7 and totalMinutes 450; "01:15" gives 75,
                    // which the next step moves to 1515.
                    int hours = ( timeStr[0] - 48 ) * 10 + timeStr[1] - 48;
                    int totalMinutes = hours * 60 + ( ( timeStr[3] - 48 ) * 10 + timeStr[4] - 48 );
                    // programs before 06:00 belong to the end of the previous day
                    if ( totalMinutes < 360 )
                        totalMinutes += 1440;

                    // Favorite and reminder key: {day stamp, channel, minutes of the TV day}. The
                    // three values are compared element by element in
                    // containsFavorite/containsReminder.
                    int[] favKey = new int[] {
                        dayStamps[dayIndex], currentChannel, totalMinutes
                    };
                    boolean isFavorite = containsFavorite( favKey );
                    // Reminder flags are looked up only when PIM is supported and reminders are
                    // on.
                    boolean hasReminder = pimSupported && remindersEnabled ? containsReminder( favKey ) : false;

                    // Rows alternate between the even and odd theme colors by index.
                    screen.add( new MessageItem( this, timeStr, h % 2 == 0 ? Theme.evenColor : Theme.oddColor, detailedView,
                        isFavorite, hasReminder, favKey ) );
                }
                screen.layout();
            }

            screen.paint( g );
            // The context menu overlay is drawn over the list only in the detailed view with
            // reminders available.
            if ( pimSupported && remindersEnabled && overlay != null && detailedView )
                overlay.paint( g );

            // The clock panel needs the repaint thread; startClockThread creates it only once.
            if ( showClock ) {
                startClockThread();
            }
            break;
        }

        // The form keeps references to its controls so handleKey can read the query and check
        // boxes when the search button is selected.
        case 8: {
            if ( screen == null ) {
                screen = new ItemList( "Поиск" );
                screen.add( new SpacerItem() );

                inputField = new TextInputField( 20, 131 );
                screen.add( inputField );
                screen.add( new SpacerItem() );
                currentOnlyCheck = new CheckBox( "В текущем канале", false );
                screen.add( currentOnlyCheck );
                historyCheck = new CheckBox( "Только сегодня", false );
                screen.add( historyCheck );

                searchHistoryCheck = new CheckBox( "В историю запросов", false );
                screen.add( searchHistoryCheck );
                okButton = new LabelBox( "Искать", 0 );
                screen.add( okButton );

                cancelButton = new LabelBox( "Отмена", 2 );
                screen.add( cancelButton );
                screen.add( new SpacerItem() );
                screen.layout();
            }

            screen.paint( g );
            if ( overlay != null )
                overlay.paint( g );

            // The picker is a yellow strip as wide as all choices on the row cursorY, starting at
            // x 2, with a blue highlight starting at the selected character's x offset.
            if ( charPickerOpen ) {
                int charCount = selectedChars.length;
                int pickerWidth = measureChars( selectedChars, charCount );

                g.setColor( 0xFFFF00 );
                g.fillRect( 2, cursorY + 2, pickerWidth + 1, font.getHeight() + 1 );
                int itemIndex = 0;
                for ( int idx = 0; idx < charCount; ++idx ) {
                    if ( selectedChar == selectedChars[idx] ) {
                        itemIndex = idx;
                        break;
                    }
                }
                int highlightStart = measureChars( selectedChars, itemIndex );

                g.setColor( 0x8888FF );
                g.fillRect( highlightStart + 2, cursorY + 2, cursorX + 1, font.getHeight() + 1 );
                g.drawRect( 1, cursorY + 1, pickerWidth + 2, font.getHeight() + 2 );
                int textBaseline = cursorY + 1 + ( font.getHeight() + 2 ) / 2 - font.getHeight() / 2;

                g.setColor( 0x000000 );
                drawText( g, new String( selectedChars ), 3, textBaseline );
            }

            // charPickerOpen is cleared after every frame, so the picker shows only in the frame
            // right after openCharPicker.
            charPickerOpen = false;
            break;
        }

        case 16:
            drawMainMenu( g, "главное меню" );
            break;

        case 32:
            drawChannelMenu( g, "каналы" );
            break;

        case 64:
            drawProgramList( g );
            break;

        case 128:
            drawProgramList( g );
            break;

        case 256:
            drawAbout( g );
            break;

        case 512:
            drawChannelPicker( g );
            break;

        case 1024:
            if ( showStartup ) {
                // The first frame in startup mode draws the splash progress; later frames in mode
                // 1024 draw the busy box.
                SplashScreen.getInstance().drawProgress( g, 1, "запуск...", 1 );
                showStartup = false;
                break;
            }
            drawBusy( g );
            break;

        case 2048:
            drawFavorites( g );
            break;

        case 4096: {
            if ( screen == null ) {
                // handleKey acts through the okButton (reset counters), secondaryButton (delete
                // data) and cancelButton references, not through item positions.
                screen = new ItemList( "Сервис" );
                screen.add( new Label( serviceStrings[0] ) );
                screen.add( new Label( serviceStrings[1] ) );
                screen.add( new Label( serviceStrings[2] ) );
                screen.add( new Label( serviceStrings[3] ) );
                okButton = new LabelBox( "сброс" );
                screen.add( okButton );
                screen.add( new Label( serviceStrings[4] ) );
                screen.add( new Label( serviceStrings[5] ) );
                screen.add( new Label( serviceStrings[6] ) );
                screen.add( new Label( serviceStrings[7] ) );
                screen.add( new Label( serviceStrings[8] ) );
                screen.add( new Label( serviceStrings[9] ) );
                secondaryButton = new LabelBox( "удалить" );
                screen.add( secondaryButton );
                cancelButton = new LabelBox( "назад" );
                screen.add( cancelButton );
                screen.add( new SpacerItem() );
                screen.layout();
            }

            screen.paint( g );
            break;
        }

        case 8192: {
            if ( screen == null ) {
                // Item positions matter: the current-time label sits at position 2, right after
                // timeField, where refreshTime replaces it, and handleKey ignores Cancel while
                // item 1 or item 12 is selected.
                screen = new ItemList( "Настройки" );
                screen.add( new GradientBar( "Коррекция времени" ) );

                timeField = new TimeInput( settings[2], null );
                screen.add( timeField );
                screen.insert( new Label( currentTime ), 2 );

                screen.add( new GradientBar( "Клавиатура" ) );
                String[] phoneItems = new String[] {
                    "Siemens", "SE"
                };

                phoneList = new OptionSelector( phoneItems, phoneIndex + 1 );
                screen.add( phoneList );
                screen.add( new GradientBar( "Формат даты" ) );
                // OptionSelector positions start at 1 here, hence +1 when building and -1 when
                // handleKey reads the choice back.
                dateFormatList = new OptionSelector( splitPipe( dayNames ), dateFormatIndex + 1 );
                screen.add( dateFormatList );

                screen.add( new GradientBar( "Загрузка" ) );

                // currentOnlyCheck is reused on this screen for the end-of-download sound flag in
                // settings[1].
                currentOnlyCheck = new CheckBox( "Звук в конце загрузки", false );
                currentOnlyCheck.checked = Integer.parseInt( settings[1] ) == 1;
                screen.add( currentOnlyCheck );
                screen.add( new GradientBar( "Сейчас на ТВ" ) );
                String forwardValues[] = new String[] {
                    "без следующих", "+ 1 следующая", "+ 2 следующие", "+ 3 следующие", "+ 4 следующие"
                };
                // settings[6] holds 0 to 4 and is shown as one of the five choices.
                forwardList = new OptionSelector( forwardValues, Integer.parseInt( settings[6] ) + 1 );
                screen.add( forwardList );
                screen.add( new GradientBar( "Высота" ) );
                // The field starts with the current canvasHeight; handleKey accepts only values
                // above 50.
                inputField = new TextInputField( 5, 1 );
                inputField.setText( String.valueOf( canvasHeight ) );
                screen.add( inputField );

                if ( profile == 4 ) {
                    screen.add( new SpacerItem() );
                    // historyCheck is reused for the full-screen option, which exists only on
                    // profile 4, and handleKey reads it only then.
                    historyCheck = new CheckBox( "FullScreenMode", false );
                    historyCheck.checked = fullScreen;
                    screen.add( historyCheck );
                }

                if ( pimSupported ) {
                    screen.add( new GradientBar( "Функции" ) );
                    remindersCheck = new CheckBox( "Вкл. напоминания", false );
                    remindersCheck.checked = remindersEnabled;
                    screen.add( remindersCheck );
                }

                secondaryButton = new LabelBox( "Клавиши" );
                screen.add( secondaryButton );
                okButton = new LabelBox( "Готово", 0 );
                screen.add( okButton );

                cancelButton = new LabelBox( "Отмена", 2 );
                screen.add( cancelButton );
                screen.add( new SpacerItem() );
                screen.layout();
            }

            screen.paint( g );
            break;
        }

        case 16384: {
            if ( screen == null ) {
                screen = new ItemList( "Свойства канала" );
                // channelCursor is the picker's selected item and item 0 of the picker is a
                // spacer, so the channel index is channelCursor - 1.
                screen.add( new Label( channelNames[channelCursor - 1] ) );
                screen.add( new GradientBar( "Сдвиг времени" ) );
                timeField = new TimeInput( formatOffset( channelOffsets[channelCursor - 1] ), null );
                screen.add( timeField );
                screen.add( new SpacerItem() );
                okButton = new LabelBox( "Готово", 0 );
                screen.add( okButton );
                secondaryButton = new LabelBox( "Отмена", 2 );
                screen.add( secondaryButton );
                screen.layout();
            }

            screen.paint( g );
            break;
        }

        case 32768:
            drawNews( g );
            break;

        case 65536:
            drawKeyBindings( g );
            break;

        case 131072:
            // Draws the download progress with the text and mode from setProgressText and the
            // value from setProgressValue.
            this.loadingScreen.drawProgress( g, this.progressMode, this.progressText, this.progressValue );
            break;

        default:
            break;
        }
        // Only one message is drawn; a flag further down this chain stays hidden while one above
        // it is set.
        if ( this.newsAlert ) {
            drawDialog( g, "Внимание", "На сайте свежая новость" );
        } else if ( this.notFound ) {
            drawMessage( g, "Ничего не найдено" );
        } else if ( this.favoriteOutdated ) {
            drawMessage( g, "Избранное устарело" );
        } else if ( this.settingsChanged ) {
            drawDialog( g, "Внимание", "Требуется перезапуск" );
        } else if ( this.hasError ) {
            drawDialog( g, "Ошибка", this.errorText );
        } else if ( this.noUpdates ) {
            drawDialog( g, "Внимание", "Нет обновлённых данных" );
        } else if ( this.needsRefresh ) {
            drawBusy( g );
        }
        this.repaintPending = false;
    }

    private void drawSplash( Graphics g ) {
        // The background is eight vertical strips: each strip's left half fades from its light
        // color to its base color and the right half is filled with the base color. For a
        // 176-pixel canvas each strip is 22 pixels wide with an 11-pixel gradient.
        int[][] rgb = new int[][] {
            {
                0xB4B4B4, 0xDDDDDD
            }, {
                0xFFFF00, 0xFFFF99
            }, {
                0x00FFFF, 0x99FFFF
            }, {
                0x00FF00, 0x77FF77
            }, {
                0xFF00FF, 0xFF99FF
            }, {
                0xFF0000, 0xFF7777
            }, {
                0x0000FF, 0x7777FF
            }, {
                0x000000, 0x444444
            }
        };
        int startIdx,
            stripCount = rgb.length;
        int stripWidth = canvasWidth / stripCount;

        for ( startIdx = 0; startIdx < stripCount; ++startIdx ) {
            fillGradient( g, startIdx * stripWidth, 0, startIdx * stripWidth + stripWidth / 2, canvasHeight, rgb[startIdx][1], rgb[startIdx][0],
                1 );

            g.setColor( rgb[startIdx][0] );
            g.fillRect( startIdx * stripWidth + stripWidth / 2, 0, ( startIdx + 1 ) * stripWidth, canvasHeight );
        }

        // The second line tells the state of the current channel; it stays empty for a loaded
        // channel with current data.
        String channelState = "";
        if ( this.channelStates[this.currentChannel] < 2 )
            channelState = "не загружена";
        else if ( this.channelStates[this.currentChannel] == 3 )
            channelState = "испорчена";
        else if ( this.noDataYet )
            channelState = "устарела";

        String[] logo = new String[] {
            "Телепрограмма", channelState, "выберите Загрузить", "в меню"
        };
        int lineCount = logo.length;

        for ( int i = 0; i < lineCount; ++i ) {
            // The lines are centered in the area above the bar: with canvasHeight 208, barHeight
            // 20, rowHeight 15 and four lines, the first line starts at 94 - 30 = 64.
            int totalHeight = ( canvasHeight - barHeight ) / 2 - ( lineCount * rowHeight ) / 2;
            String lbl = logo[i];

            drawText( g, lbl, canvasWidth / 2 - measureString( lbl ) / 2, totalHeight + i * rowHeight );
        }
    }

    /**
     * Pairs each label from menuLabels with a KeyHandler holding the code at the same index of
     * keyCodes; both have twelve entries in the same order, and handleKey copies keyItems back by
     * index on OK.
     */
    private void drawKeyBindings( Graphics g ) {
        if ( screen == null ) {
            screen = new ItemList( "Выбор клавиш" );
            String[] keyLabels = splitPipe( menuLabels );
            int keyCount = keyLabels.length;

            keyItems = new KeyHandler[keyCount];

            for ( int k = 0; k < keyCount; ++k ) {
                screen.add( new GradientBar( keyLabels[k] ) );
                keyItems[k] = new KeyHandler( keyCodes[k] );
                screen.add( keyItems[k] );
            }

            screen.add( new SpacerItem() );
            secondaryButton = new LabelBox( "По умолчанию" );
            screen.add( secondaryButton );
            okButton = new LabelBox( "Готово", 0 );
            screen.add( okButton );
            cancelButton = new LabelBox( "Отмена", 2 );
            screen.add( cancelButton );
            screen.add( new SpacerItem() );
            screen.layout();
        }

        screen.paint( g );
    }

    /**
     * Each channel gets a check box, ticked when its state is above 0, labeled with its offset as
     * "+HHMM". After the channel properties screen, channelSelected restores the unsaved ticks and
     * needsFocusReset puts the focus back on the edited channel.
     */
    private void drawChannelPicker( Graphics g ) {
        if ( screen == null ) {
            screen = new ItemList( "Выбор каналов" );
            screen.add( new SpacerItem() );

            for ( int cnt = 0; cnt < channelCount; ++cnt ) {
                CheckBox box = new CheckBox( channelNames[cnt] + " (" + formatOffset( channelOffsets[cnt] ) + ")", channelStates[cnt] > 0 );
                if ( channelSelected != null )
                    box.checked = channelSelected[cnt];

                screen.add( box );
            }

            if ( needsFocusReset )
                screen.setSelected( channelCursor );

            secondaryButton = new LabelBox( "Загрузить" );
            screen.add( secondaryButton );
            okButton = new LabelBox( "Готово", 0 );
            screen.add( okButton );
            cancelButton = new LabelBox( "Отмена", 2 );
            screen.add( cancelButton );
            screen.add( new SpacerItem() );
            screen.layout();
        }

        screen.paint( g );
    }

    /**
     * Lists fixed text plus the current memory figures; modeNames[profile] needs profile to be 0
     * to 4.
     */
    private void drawAbout( Graphics g ) {
        if ( screen == null ) {
            screen = new ItemList( "О программе" );
            String[] modeNames = new String[] {
                "Default MIDP 1.0", "Nokia", "Siemens", "Motorola", "Default MIDP 2.0"
            };
            String[] items = new String[] {
                "Версия: 0.5", "Авторы:", "(C) Alpha Dev", "www.alpha-dev.example", "(C) Beta Dev", "www.beta-dev.example", "Инструкция:",
                "tv.beta-dev.example", "E-Mail:", "tv@beta-dev.example",
                "Источник телепрограммы:", "www.teleweb.ru", "Всего памяти:",
                String.valueOf( runtime.totalMemory() / 1024L ) + " Kbyte", "Свободно:",
                String.valueOf( runtime.freeMemory() / 1024L ) + " Kbyte", "Профиль", modeNames[profile]
            };

            for ( int idx = 0, len = items.length; idx < len; ++idx )
                screen.add( new Label( items[idx] ) );

            screen.add( new SpacerItem() );
            screen.layout();
        }

        screen.paint( g );
    }

    /**
     * Without news the screen offers load and cancel buttons, handled as okButton and
     * secondaryButton in handleKey. With news, segment 2 from parseNews is the heading, segment 1
     * comes first in a highlight color, and segments from 3 on follow in alternating colors;
     * segment 0 is not shown.
     */
    private void drawNews( Graphics g ) {
        if ( screen == null ) {
            screen = new ItemList( "Новости" );
            if ( newsItems == null ) {
                screen.add( new SpacerItem( 10 ) );
                okButton = new LabelBox( "Загрузить" );
                screen.add( okButton );

                secondaryButton = new LabelBox( "Отмена" );
                screen.add( secondaryButton );
            } else {
                int newsCount = newsItems.length;
                screen.add( new GradientBar( new String( newsItems[2] ) ) );

                screen.add( new MessageItem( this, newsItems[1], 0x9F9BFD, false ) );
                for ( int cnt = 3; cnt < newsCount; ++cnt )
                    screen.add( new MessageItem( this, newsItems[cnt], cnt % 2 == 0 ? Theme.evenColor : Theme.oddColor, false ) );
            }

            screen.layout();
        }

        screen.paint( g );
    }

    /**
     * Pixel width of the first aCount characters, summed one by one; with the selected character's
     * index as aCount it gives that character's left offset.
     */
    private int measureChars( char[] aChars, int aCount ) {
        int acc = 0;
        for ( int i = 0; i < aCount; ++i )
            acc += measureChar( aChars[i] );

        return acc;
    }

    /**
     * Only stores what the next paint of the search screen draws as the picker; it does not
     * repaint.
     */
    public final void openCharPicker( char aSelected, char[] aChoices, int aX, int aY ) {
        selectedChar = aSelected;
        selectedChars = aChoices;
        cursorX = aX;
        cursorY = aY;
        charPickerOpen = true;
    }

    /**
     * Building the menu clears running, so a search scan still running stops. sizeMenu turns
     * ItemList into a popup size before the rows are added, and a menuIndex above the row count
     * falls back to row 0.
     */
    private void drawMainMenu( Graphics g, String title ) {
        if ( screen == null ) {
            running = false;
            screen = new ItemList( title, true );
            String[] items = splitPipe( mainMenuText );
            int cnt = items.length;
            sizeMenu( cnt );
            for ( int i = 0; i < cnt; ++i )
                screen.add( new HeaderItem( items[i] ) );

            screen.select( menuIndex <= cnt ? menuIndex : 0 );
            screen.layout();
        }

        screen.paint( g );
    }

    /**
     * Two fixed rows come first, then one row per channel with a state above 0 in channel order,
     * so row r from 2 on stands for visibleChannels[r - 2], which handleKey relies on. The current
     * channel's row gets the focus.
     */
    private void drawChannelMenu( Graphics g, String title ) {
        if ( screen == null ) {
            running = false;
            screen = new ItemList( title, true );
            sizeMenu( visibleChannels.length + 2 );
            int itemCount = 0;
            int selection = 0;
            screen.add( new HeaderItem( "Избранное" ) );
            screen.add( new HeaderItem( "Сейчас на ТВ" ) );
            for ( int i = 0; i < channelCount; ++i ) {
                if ( channelStates[i] > 0 ) {
                    screen.add( new HeaderItem( channelNames[i] ) );
                    if ( i == currentChannel )
                        selection = itemCount;
                    itemCount += 1;
                }
            }
            screen.setSelected( selection + 2 );
            screen.layout();
        }

        screen.paint( g );
    }

    // sizes the popup menu: its height is capped at menuMaxHeight once it exceeds half of the canvas
    private void sizeMenu( int aCount ) {
        // Example: 9 rows of 15 pixels plus a menuTop of 10 is 145; on a 208-pixel canvas that
        // exceeds 104, so menuMaxHeight is used instead.
        int height = aCount * rowHeight + menuTop;
        ItemList.screenHeight = height > canvasHeight / 2 ? menuMaxHeight : height;
        ItemList.screenWidth = menuWidth;
    }

    /**
     * Shared by search results (64) and the now-on-TV list (128); only the titles differ. The
     * filter given to ItemList is 1 for filterMode 1 and 3 and 0 otherwise.
     */
    private void drawProgramList( Graphics g ) {
        if ( screen == null ) {
            String title;
            String subTitle;
            if ( screenMode == 64 ) {
                title = "Поиск " + getClockText();
                subTitle = this.searchQuery;
            } else {
                title = "Сейчас на ТВ";
                subTitle = getClockText();
            }
            screen = new ItemList( title, subTitle, dayIndex, 0, filterMode != 1 && filterMode != 3 ? 0 : 1, showClock, false );
            if ( filterMode > 0 && filterMode < 4 && !skipRestore )
                screen.scrollY = scrollPos;

            if ( restoreFocus )
                screen.scrollY = savedFocus;

            restoreFocus = false;
            skipRestore = false;
            if ( restoreScroll ) {
                restoreScroll = false;
                screen.scrollY = savedScroll;
            }
            int len = programBytes.length;
            byte[] entry;
            // Rows are added until the end of programBytes or its first null entry.
            for ( int i = 0; i < len && ( entry = programBytes[i] ) != null; ++i ) {
                // entries starting with '|' are channel/date headers
                if ( entry[0] == '|' )
                    screen.add( new GradientBar( encoder.decode( entry ).substring( 1 ) ) );
                else
                    screen.add( new PreviewItem( entry, i % 2 == 0 ? Theme.evenColor : Theme.oddColor ) );
            }
            screen.layout();
        }

        screen.paint( g );
    }

    /**
     * Draws nothing until setFavoritesLoaded has been called, so the screen keeps its old content
     * while the loader collects favorites. Filter 1 or 3 becomes 1, 2 becomes 0, and 0 or 4 pass
     * unchanged. Each header row sets the channel index used in the triples of the programs below
     * it.
     */
    private void drawFavorites( Graphics g ) {
        if ( screen == null && favoritesLoaded ) {
            dateHelper.setLocalTime( ( favoriteDayStamps[dayIndex] + 13560 ) * 86400000L );
            String title = "Избранное";
            String subTitle = dateHelper.format( dateFormatIndex );
            int filter = filterMode;
            if ( filter == 1 || filter == 3 )
                filter = 1;
            else if ( filter == 2 )
                filter = 0;

            screen = new ItemList( title, subTitle, dayIndex, dayCount, filter, showClock, false );
            if ( filterMode > 0 && filterMode < 4 && !skipRestore )
                screen.scrollY = scrollPos;

            if ( restoreFocus )
                screen.scrollY = savedFocus;

            restoreFocus = false;
            skipRestore = false;
            if ( restoreScroll ) {
                restoreScroll = false;
                screen.scrollY = savedScroll;
            }
            int progCount = favoriteDayPrograms[dayIndex].length;
            int currentChannelId = -1;

            for ( int h = 0; h < progCount; ++h ) {
                byte[] timeStr = favoriteDayPrograms[dayIndex][h];
                if ( timeStr[0] == '|' ) {
                    // header: '|' followed by a three-digit channel index and its title
                    currentChannelId = ( timeStr[1] - 48 ) * 100 + ( timeStr[2] - 48 ) * 10 + timeStr[3] - 48;
                    String headerText = encoder.decode( timeStr ).substring( 4 );

                    screen.add( new GradientBar( headerText ) );
                } else {
                    int hours = ( timeStr[0] - 48 ) * 10 + timeStr[1] - 48;
                    int totalMinutes = hours * 60 + ( ( timeStr[3] - 48 ) * 10 + timeStr[4] - 48 );
                    if ( totalMinutes < 360 )
                        totalMinutes += 1440;

                    int[] favKey = new int[] {
                        favoriteDayStamps[dayIndex], currentChannelId, totalMinutes
                    };
                    // Favorite rows never show a reminder mark.
                    boolean isFavorite = containsFavorite( favKey );

                    screen.add( new MessageItem( this, timeStr, h % 2 == 0 ? Theme.evenColor : Theme.oddColor, detailedView, isFavorite, false,
                        favKey ) );
                }
            }

            screen.layout();
        }

        if ( screen != null )
            screen.paint( g );
    }

    /**
     * Any key press clears the restart notice first; keys are ignored while inputBlocked is set.
     */
    public void keyPressed( int aKeyCode ) {
        settingsChanged = false;
        if ( !inputBlocked )
            handleKey( mapKeyCode( aKeyCode ) );
    }

    /**
     * Auto-repeat acts at most once per 200 ms after the last handled key, and only for codes that
     * are none of the listed action keys, so holding an action key fires it once.
     */
    public void keyRepeated( int keyCode ) {
        int key;
        if ( System.currentTimeMillis() - lastKeyTime > 200L && !inputBlocked ) {
            key = mapKeyCode( keyCode );
            if ( key != keyMainMenu && key != keyChannelMenu && key != keySelect && key != keyCancel && key != keyClock && key != keyErase && key != keyExit && key != keyLatch && key != keyPageMode && key != keyHome && key != keyEnd ) {
                handleKey( key );
            }
        }
    }

    /**
     * Handles one key in a fixed order: message flags are cleared, the current list gets the key
     * first, then the checks below are tried one at a time and most return after the first match.
     * An action that changes the view sets screen to null or calls closeScreen so paint rebuilds
     * it.
     */
    private void handleKey( int key ) {
        // repaintPending stays set when an action matched and is cleared at the end when nothing
        // did.
        repaintPending = true;
        lastKeyTime = System.currentTimeMillis();
        noUpdates = false;
        hasError = false;
        notFound = false;
        favoriteOutdated = false;
        newsAlert = false;
        // Saved before the list moves, so a rebuild with filterMode 1 to 3 returns to this
        // position.
        if ( screenMode == 4 )
            saveScrollPos();

        // The splash (1) has no list. When the list used the key, for example to move focus, the
        // frame is repainted, but the checks below still run.
        if ( ( screenMode != 1 ) && ( screen.handleKey( key ) ) ) {
            if ( screenMode == 8192 )
                refreshTime();

            repaintScreen();
        }

        // screen modes are bit flags; these masks select the screens an action applies to
        if ( ( screenMode & 0x8C5 ) > 0 ) {
            // Viewing screens (1, 4, 64, 128, 2048) become the target of returnToPrevious,
            // together with the menu row and, when a list exists, its scroll.
            previousState = screenMode;
            savedMenuIndex = menuIndex;
            if ( screenMode != 1 )
                savedFocus = screen.scrollY;
        }
        if ( screenMode == 512 )
            channelCursor = screen.selected;

        // On the schedule (4) or favorites (2048) screens, LEFT and '4' step back one day.
        if ( ( key == LEFT || key == KEY_NUM4 ) && ( screenMode & 0x804 ) > 0 && dayIndex > 0 ) {
            dayIndex -= 1;
            screen = null;
            repaintScreen();
            return;
        }
        // RIGHT and '6' step forward one day, up to dayCount.
        if ( ( key == RIGHT || key == KEY_NUM6 ) && ( screenMode & 0x804 ) > 0 && dayIndex < dayCount ) {
            dayIndex += 1;
            screen = null;
            repaintScreen();
            return;
        }
        // 0x9C5 adds the about screen (256) to the viewing screens. There, keyChannelMenu opens the
        // channel menu unless the detailed view is open.
        if ( ( key == keyChannelMenu ) && ( visibleChannels != null ) && ( !detailedView ) &&
            ( ( screenMode & 0x9C5 ) > 0 ) ) {
            screenMode = 32;
            closeScreen();
            repaintScreen();
            return;
        }
        // In the channel picker, the check states are kept in channelSelected before switching to
        // the per-channel properties, so that rebuilding the picker restores them. Item 0 is a
        // spacer, hence i + 1; the buttons after the channels have no properties.
        if ( ( key == keyChannelMenu ) && ( screenMode == 512 ) && ( channelCursor <= channelCount ) ) {
            needsFocusReset = true;
            ObjectList boxes = screen.getItems();
            boolean[] sel = new boolean[channelCount];
            for ( int i = 0; i < channelCount; ++i )
                sel[i] = ( (CheckBox)boxes.get( i + 1 ) ).checked;

            channelSelected = sel;
            screenMode = 16384;
            closeScreen();
            repaintScreen();
            return;
        }
        if ( ( key == keyMainMenu ) && ( !detailedView ) && ( ( screenMode & 0x9C5 ) > 0 ) ) {
            closeScreen();
            screenMode = 16;
            repaintScreen();
            return;
        }
        if ( ( key == keyMainMenu ) && ( screenMode == 32768 ) && ( newsItems != null ) ) {
            closeScreen();
            screenMode = 16;
            repaintScreen();
            return;
        }
        if ( ( key == keyEditFavorites ) && ( ( screenMode & 0x804 ) > 0 ) ) {
            if ( !detailedView ) {
                detailedView = true;
                savedFilter = filterMode;
                filterMode = 4;
            } else {
                detailedView = false;
                filterMode = savedFilter;
            }
            screen = null;
            repaintScreen();
            return;
        }
        // Cancel leaves the menus, about, picker, service and news screens through
        // returnToPrevious. On settings it is ignored while item 1 or 12 is selected, and on
        // search while item 1 is selected.
        if ( key == keyCancel ) {
            if ( ( screenMode & 0x9330 ) > 0 ) {
                returnToPrevious();
                return;
            }
            if ( ( screenMode == 8192 ) && ( screen.selected != 1 ) && ( screen.selected != 12 ) ) {
                returnToPrevious();
                return;
            }
            if ( ( screenMode == 8 ) && ( screen.selected != 1 ) ) {
                returnToPrevious();
            }
            return;
        }
        // keySelect on a form screen (8, 512, 4096, 8192, 16384, 32768, 65536) acts on the
        // selected button, which is deselected before its action.
        if ( ( key == keySelect ) && ( ( screenMode & 0x1F208 ) > 0 ) ) {
            if ( screenMode == 8 ) {
                if ( okButton.isSelected() ) {
                    okButton.setSelected( false );
                    String val = inputField.getText();
                    // An empty query does nothing.
                    if ( val.length() > 0 ) {
                        // lastIndex -1 makes the next channel menu pick count as a change.
                        lastIndex = -1;
                        setBusy( 2, "   Поиск.   " );
                        searchQuery = val;
                        // searchMode 0 limits the search to the current channel, 1 covers all
                        // channels.
                        searchMode = currentOnlyCheck.checked ? 0 : 1;
                        searchTodayOnly = historyCheck.checked;
                        // The query joins the history only when it is not there yet; both branches
                        // rebuild the array in the same way.
                        if ( searchHistoryCheck.checked ) {
                            ObjectList sb = new ObjectList();
                            if ( searchHistory != null )
                                sb.wrap( searchHistory );

                            if ( sb.size() < 1 ) {
                                sb.add( val );
                                searchHistory = new String[sb.size()];
                                sb.copyTo( searchHistory );
                            } else if ( sb.size() > 0 && sb.indexOf( val, 0 ) < 0 ) {
                                sb.add( val );
                                searchHistory = new String[sb.size()];
                                sb.copyTo( searchHistory );
                            }
                        }
                        screen = null;
                        nextAction = 2;
                        startLoader();
                    }
                    return;
                }
                if ( cancelButton.isSelected() ) {
                    cancelButton.setSelected( false );
                    returnToPrevious();
                }
            } else if ( screenMode == 512 ) {
                needsFocusReset = false;
                if ( okButton.isSelected() ) {
                    okButton.setSelected( false );
                    // saveChannelStates must run while the picker list still exists, since it
                    // reads the check boxes from it.
                    saveChannelStates();
                    returnToPrevious();
                    return;
                }
                if ( secondaryButton.isSelected() ) {
                    secondaryButton.setSelected( false );
                    saveChannelStates();
                    // Loading starts only when at least one channel is ticked.
                    if ( ( visibleChannels != null ) && ( visibleChannels.length > 0 ) ) {
                        channelSelected = null;
                        showLoading( 0 );
                    }
                    return;
                }
                if ( cancelButton.isSelected() ) {
                    cancelButton.setSelected( false );
                    returnToPrevious();
                }
            } else if ( screenMode == 4096 ) {
                if ( okButton.isSelected() ) {
                    okButton.setSelected( false );
                    // Both byte counters are reset; refreshStorageInfo refills the labels before
                    // the screen is rebuilt.
                    dataBytes = 0;
                    storeBytes = 0;
                    refreshStorageInfo();
                    closeScreen();
                    repaintScreen();
                }
                if ( secondaryButton.isSelected() ) {
                    secondaryButton.setSelected( false );
                    // Deletes every record store except the settings one and marks all channels as
                    // unselected with a zero date; 998 in pendingChannel and settings[0] makes the
                    // next start show the splash.
                    RecordStorage.deleteAllExcept( "tv_option_0.5" );

                    for ( int i = 0; i < channelCount; ++i ) {
                        channelStates[i] = 0;
                        channelDates[i] = "0000-00-00";
                    }
                    pendingChannel = 998;
                    settings[0] = "998";
                    saveSettings( 1 );
                    refreshStorageInfo();
                    closeScreen();
                    visibleChannels = null;
                    previousState = 1;
                    repaintScreen();
                }
                if ( cancelButton.isSelected() ) {
                    cancelButton.setSelected( false );
                    returnToPrevious();
                }
            } else if ( screenMode == 8192 ) {
                if ( okButton.isSelected() ) {
                    okButton.setSelected( false );
                    // A keyboard change takes effect only after a restart, hence settingsChanged.
                    int idx = phoneList.getIndex() - 1;
                    if ( phoneIndex != idx ) {
                        phoneIndex = idx;
                        settingsChanged = true;
                    }
                    dateFormatIndex = dateFormatList.getIndex() - 1;

                    settings[1] = currentOnlyCheck.checked ? "1" : "0";
                    settings[6] = String.valueOf( forwardList.getIndex() - 1 );

                    // settings[12] is written only when the reminder choice changed.
                    if ( pimSupported && remindersEnabled != remindersCheck.checked ) {
                        settings[12] = remindersCheck.checked ? "1" : "0";
                        settingsChanged = true;
                    }

                    if ( ( profile == 4 ) && ( fullScreen != historyCheck.checked ) ) {
                        settings[7] = "1";
                        fullScreen = historyCheck.checked;
                        settingsChanged = true;
                    }

                    settings[2] = timeField.getText();
                    String v = inputField.getText();
                    // A height of 50 or less, or text that is no number (an empty field), is
                    // ignored. The new height is kept in settings[7] and takes effect after a restart.
                    int nh = 0;
                    try {
                        nh = Integer.parseInt( v );
                    } catch ( NumberFormatException e ) {
                    }
                    if ( ( nh > 50 ) && ( nh != canvasHeight ) ) {
                        settings[7] = v;
                        screenHeight = nh;
                        canvasHeight = nh;
                        settingsChanged = true;
                    }

                    saveSettings( 1 );
                    returnToPrevious();
                    return;
                }
                if ( secondaryButton.isSelected() ) {
                    secondaryButton.setSelected( false );
                    screenMode = 65536;
                    closeScreen();
                    repaintScreen();
                    return;
                }
                if ( cancelButton.isSelected() ) {
                    cancelButton.setSelected( false );
                    returnToPrevious();
                }
            } else if ( screenMode == 16384 ) {
                if ( okButton.isSelected() ) {
                    okButton.setSelected( false );
                    String offset = timeField.getText();
                    // An invalid offset keeps the old value, but the channel is still marked as
                    // edited.
                    if ( dateHelper.isValidOffset( offset ) )
                        channelOffsets[channelCursor - 1] = dateHelper.parseOffset( offset );

                    screenMode = 512;
                    // offsetEdited makes returnToPrevious reload the current channel when the
                    // picker is left, so parseSchedule applies the new offset.
                    offsetEdited[channelCursor - 1] = true;
                    closeScreen();
                    repaintScreen();
                    return;
                }
                if ( secondaryButton.isSelected() ) {
                    secondaryButton.setSelected( false );
                    screenMode = 512;
                    closeScreen();
                    repaintScreen();
                }
            } else if ( screenMode == 32768 ) {
                if ( okButton.isSelected() ) {
                    okButton.setSelected( false );
                    showLoading( 1 );
                    return;
                }
                if ( secondaryButton.isSelected() ) {
                    secondaryButton.setSelected( false );
                    returnToPrevious();
                }
            } else if ( screenMode == 65536 ) {
                if ( okButton.isSelected() ) {
                    okButton.setSelected( false );
                    // The edited codes go only into keyCodes; the named key fields keep their
                    // values, so settingsChanged asks for a restart.
                    int listLength = keyCodes.length;
                    for ( int i = 0; i < listLength; ++i )
                        keyCodes[i] = keyItems[i].keyCode;

                    saveSettings( 5 );
                    screenMode = 8192;
                    settingsChanged = true;
                    closeScreen();
                    repaintScreen();
                    return;
                }
                if ( cancelButton.isSelected() ) {
                    cancelButton.setSelected( false );
                    screenMode = 8192;
                    closeScreen();
                    repaintScreen();
                    return;
                }
                if ( secondaryButton.isSelected() ) {
                    secondaryButton.setSelected( false );
                    // setDefaultKeys rebuilds keyCodes from the defaults, and the screen is
                    // rebuilt to show them.
                    setDefaultKeys();
                    screenMode = 65536;
                    closeScreen();
                    repaintScreen();
                }
            }
            return;
        }
        // In the main menu (16) and the channel menu (32), both '5' and the select
        // key choose the focused row.
        if ( ( ( key == keySelect ) || ( key == KEY_NUM5 ) ) && ( ( screenMode & 0x30 ) > 0 ) ) {
            if ( screenMode == 16 ) {
                // menuIndex follows the rows of mainMenuText: channels, search, download, channel
                // selection, settings, service, news, about, exit.
                menuIndex = screen.selected;
                switch ( menuIndex ) {

                case 0:
                    if ( visibleChannels != null ) {
                        // setBusy waits for any running loader before the channel menu is built.
                        setBusy( 32, null );
                        repaintScreen();
                    }
                    break;

                case 1:
                    // The search form opens only when noDataYet is false; otherwise the menu is
                    // just repainted.
                    if ( !noDataYet ) {
                        setBusy( 8, null );
                        scrollPos = 0;
                    }
                    repaintScreen();
                    break;

                case 2:
                    if ( ( visibleChannels != null ) && ( visibleChannels.length > 0 ) )
                        showLoading( 0 );

                    break;

                case 3:
                    setBusy( 512, null );
                    offsetEdited = new boolean[channelCount];
                    closeScreen();
                    repaintScreen();
                    break;

                case 4:
                    // The current time is computed with the stored offset for the label on the
                    // settings screen.
                    setBusy( 8192, null );
                    dateHelper.setOffset( timeIndex );
                    currentTime = dateHelper.format( 10 );
                    closeScreen();
                    repaintScreen();
                    break;

                case 5:
                    // lastIndex 100 makes the next channel menu pick count as a change.
                    lastIndex = 100;
                    setBusy( 4096, null );
                    refreshStorageInfo();
                    closeScreen();
                    repaintScreen();
                    break;

                case 6:
                    lastIndex = 100;
                    setBusy( 32768, null );
                    closeScreen();
                    repaintScreen();
                    break;

                case 7:
                    lastIndex = 100;
                    setBusy( 256, null );
                    closeScreen();
                    repaintScreen();
                    break;

                case 8:
                    exitApp();
                    break;

                default:
                    break;
                }
            } else if ( screenMode == 32 ) {
                // the channel menu starts with the favorites and "now on TV" entries
                pendingChannel = screen.selected - 2;
                // Picking the same channel again only returns, unless search results were the
                // previous screen (64).
                if ( previousState == 64 || pendingChannel != lastIndex ) {
                    if ( pendingChannel == -2 ) {
                        // The favorites screen needs the channels that hold favorites; with none,
                        // or with no data, the menu stays open.
                        favoriteChannels = collectFavoriteValues( 1 );
                        if ( !noDataYet && favoriteChannels != null && favoriteChannels.length > 0 ) {
                            setBusy( 2048, null );
                            lastIndex = 100;
                            scrollPos = 0;
                            savedDay = dayCount;
                            nextAction = 3;
                            startLoader();
                            return;
                        }
                        repaintScreen();
                        return;
                    }
                    if ( pendingChannel == -1 ) {
                        if ( !noDataYet ) {
                            setBusy( 2, "Распаковка. " );
                            lastIndex = 100;
                            scrollPos = 0;
                            savedDay = dayCount;
                            nextAction = 1;
                            startLoader();
                            return;
                        }
                        repaintScreen();
                        return;
                    }
                    lastIndex = pendingChannel;
                    restoreFocus = false;
                    int chanIndex = visibleChannels[pendingChannel];
                    // Same channel with data: a channel not in state 2 shows the splash; otherwise
                    // dayCount is restored from savedDay, which a favorites or now-on-TV job may
                    // have changed, and the schedule, or the splash if that was the last screen,
                    // is shown.
                    if ( currentChannel == chanIndex && !noDataYet ) {
                        if ( channelStates[chanIndex] != 2 ) {
                            screenMode = 1;
                            currentChannel = chanIndex;
                            repaintScreen();
                            return;
                        }
                        screen = null;
                        dayCount = savedDay;
                        screenMode = previousState == 1 ? 1 : 4;
                        currentChannel = chanIndex;
                        repaintScreen();
                        return;
                    }
                    // A different channel: busy box first, then its record is unpacked and loaded.
                    setBusy( 2, "Распаковка. " );
                    openChannel( chanIndex );
                    return;
                }
                // Same row picked again: go back.
                returnToPrevious();
            }
            return;
        }
        // 0x8C4 covers schedule, search results, "now on TV" and favorites. keyLatch toggles bit 1
        // of filterMode (0<->2, 1<->3), while keyPageMode toggles bit 0.
        if ( key == keyLatch && ( screenMode & 0x8C4 ) > 0 ) {
            if ( filterMode == 0 )
                filterMode = 2;
            else if ( filterMode == 1 )
                filterMode = 3;
            else if ( filterMode == 2 )
                filterMode = 0;
            else if ( filterMode == 3 )
                filterMode = 1;

            screen = null;
            repaintScreen();
            return;
        }
        // skipRestore stops the rebuilt list from taking the saved scroll, so it opens at the top.
        if ( key == keyHome && ( screenMode & 0x9C4 ) > 0 ) {
            screen = null;
            skipRestore = true;
            repaintScreen();
            return;
        }
        // The largest scroll value is kept and restoreScroll applies it after the rebuild.
        if ( key == keyEnd && ( screenMode & 0x9C4 ) > 0 ) {
            savedScroll = screen.getMaxScroll();
            screen = null;
            restoreScroll = true;
            repaintScreen();
            return;
        }
        if ( key == keyExit && ( screenMode & 0x9C5 ) > 0 ) {
            exitApp();
            return;
        }
        if ( key == keyPageMode && ( screenMode & 0x8C4 ) > 0 ) {
            if ( filterMode == 0 )
                filterMode = 1;
            else if ( filterMode == 1 )
                filterMode = 0;
            else if ( filterMode == 2 )
                filterMode = 3;
            else if ( filterMode == 3 )
                filterMode = 2;

            screen = null;
            repaintScreen();
            return;
        }
        if ( key == keyClock && ( screenMode & 0x8C4 ) > 0 ) {
            showClock = !showClock;
            if ( showClock )
                startClockThread();

            screen = null;
            repaintScreen();
            return;
        }
        repaintPending = false;
    }

    /**
     * Saves state and ends the midlet. Reminders are closed when PIM is supported, the view is
     * reset to schedule or splash, and a filterMode of 4 from the detailed view is put back, so
     * the saved filter is 0 to 3. canSave is set so each setStatus step repaints over the busy box
     * that needsRefresh asks paint to draw. Records are written in order: settings, search
     * history, channels, favorites.
     */
    private void exitApp() {
        clockRunning = false;
        if ( pimSupported )
            ReminderList.getInstance().close();

        needsRefresh = true;
        screen = null;
        screenMode = noDataYet ? 1 : 4;
        if ( filterMode > 3 )
            filterMode = savedFilter;

        canSave = true;

        setStatus( "Сохр. параметров." );
        saveSettings( 1 );
        saveSettings( 4 );

        setStatus( "Сохр. параметров.." );
        saveSettings( 2 );

        setStatus( "Сохр. параметров..." );
        saveSettings( 3 );

        setStatus( "Завершение работы..." );

        instance = null;
        fullCanvas = null;
        // exitApp requires the midlet to be a TVControl.
        TVControl tvControl = (TVControl)this.midlet;
        tvControl.destroyApp( false );
        tvControl.notifyDestroyed();
    }

    /**
     * Goes back to previousState with the menu row and focus saved in handleKey; restoreFocus
     * makes the rebuilt list scroll to savedFocus. With no loaded data the splash is shown
     * instead.
     */
    private void returnToPrevious() {
        if ( noDataYet ) {
            screenMode = 1;
            repaintScreen();
            return;
        }
        if ( screenMode == 512 ) {
            // Leaving the picker after editing the current channel's offset reloads that channel
            // so its times move; offsetEdited is indexed by channel.
            boolean changed = offsetEdited != null ? offsetEdited[currentChannel] : false;
            if ( changed ) {
                channelSelected = null;
                setBusy( 2, "Распаковка. " );
                loadChannel( currentChannel );
                return;
            }
        }
        if ( screenMode == 512 )
            channelSelected = null;

        menuIndex = savedMenuIndex;
        restoreFocus = true;
        screenMode = previousState;
        screen = null;
        repaintScreen();
    }

    /**
     * Starts the loader with nextAction 4 behind the progress screen; aSlot, kept in selectedSlot,
     * is 0 when called from the menu or picker and 1 from the news screen.
     */
    private void showLoading( int aSlot ) {
        selectedSlot = aSlot;
        closeScreen();
        scrollPos = 0;
        if ( loadingScreen == null )
            loadingScreen = SplashScreen.getInstance();

        screenMode = 131072;
        nextAction = 4;
        repaintPending = true;
        startLoader();
    }

    /**
     * Maps picker ticks to channelStates: a ticked channel keeps state 2 or 3 (3 also gets a zero
     * date) and states 0 and 1 become 1; an unticked channel becomes 0 with a zero date.
     * visibleChannels is then rebuilt and the channel table saved with saveSettings(2).
     */
    private void saveChannelStates() {
        // the first item of the picker is a spacer, so check boxes start at index 1
        ObjectList boxes = screen.getItems();
        for ( int chan = 0; chan < channelCount; chan++ ) {
            CheckBox cb = (CheckBox)boxes.get( chan + 1 );
            if ( cb.checked ) {
                if ( channelStates[chan] == 2 )
                    channelStates[chan] = 2;
                else if ( channelStates[chan] == 3 ) {
                    channelStates[chan] = 3;
                    channelDates[chan] = "0000-00-00";
                }
                else if ( channelStates[chan] < 2 )
                    channelStates[chan] = 1;

            } else {
                channelStates[chan] = 0;
                channelDates[chan] = "0000-00-00";
            }
        }

        rebuildChannelList();
        saveSettings( 2 );
    }

    /**
     * Without a list scrollPos keeps its value.
     */
    private void saveScrollPos() {
        if ( screen != null )
            scrollPos = screen.scrollY;
    }

    /**
     * Plays the platform's INFO alert sound on this midlet's display.
     */
    private void playAlertSound() {
        AlertType.INFO.playSound( Display.getDisplay( this.midlet ) );
    }

    /**
     * The error box text is the exception class name and message, either possibly empty; paint
     * shows it while hasError is set, until the next key.
     */
    final void showError( Throwable aThrowable ) {
        aThrowable.printStackTrace();
        String cn = aThrowable.getClass().getName();
        String msg = aThrowable.getMessage();
        if ( cn == null )
            cn = "";

        if ( msg == null )
            msg = "";

        this.errorText = cn + " " + msg;
        this.hasError = true;
    }

    /**
     * Also repaints, so the progress screen shows the new text at once.
     */
    public final void setProgressText( String aText, int aMode ) {
        this.progressText = aText;
        this.progressMode = aMode;
        repaintScreen();
    }

    /**
     * Returns the distinct values of column aIndex of favorites in the order first met, or null
     * when there are no favorites; column 1 gives channels and column 0 day stamps. Example:
     * (10,2,400),(10,5,420),(11,2,390) give {2, 5} for column 1 and {10, 11} for column 0.
     */
    private int[] collectFavoriteValues( int aIndex ) {
        int[] arr = null;
        ObjectList data = new ObjectList();
        if ( favorites != null ) {
            for ( int length = favorites.length, i = 0; i < length; ++i ) {
                Integer val = new Integer( favorites[i][aIndex] );
                if ( data.indexOf( val, 0 ) == -1 )
                    data.add( val );
            }

            arr = new int[data.size()];
            for ( int i = 0, j = arr.length; i < j; ++i )
                arr[i] = ( (Integer)data.get( i ) ).intValue();
        }

        return arr;
    }

    /**
     * A linear scan that compares all three values; the sort order of favorites is not used.
     */
    private boolean containsFavorite( int[] entry ) {
        boolean result = false;
        if ( favorites != null ) {
            for ( int length = favorites.length, i = 0; i < length; ++i ) {
                int[] vals = favorites[i];
                if ( entry[0] == vals[0] && entry[1] == vals[1] && entry[2] == vals[2] )
                    return true;
            }
        }
        return result;
    }

    private boolean containsReminder( int[] entry ) {
        boolean result = false;
        if ( reminders != null ) {
            for ( int length = reminders.length, i = 0; i < length; ++i ) {
                int[] vals = reminders[i];
                if ( entry[0] == vals[0] && entry[1] == vals[1] && entry[2] == vals[2] )
                    return true;
            }
        }
        return result;
    }

    /**
     * serviceRepaints forces the paint to complete at once. It is skipped when pimSupported is
     * set.
     */
    public final void repaintScreen() {
        if ( fullCanvas != null ) {
            fullCanvas.repaint();
            if ( !pimSupported )
                fullCanvas.serviceRepaints();
        } else {
            this.repaint();
            if ( !pimSupported )
                this.serviceRepaints();
        }
    }

    /**
     * Reads the record named by aChannelId and unpacks it into loadedData. The canvas is passed to
     * Unpacker only for nextAction 0; other jobs pass null. A missing record marks the current
     * channel as state 1 and an unpack failure as state 3 with a zero date; System.gc runs in
     * every case.
     */
    private void loadProgram( int aChannelId ) {
        setStatus( "Распаковка. " );
        Canvas c = null;
        if ( this.nextAction == 0 ) {
            if ( fullCanvas != null )
                c = fullCanvas;
            else
                c = instance;
        }
        this.pendingData = readRecord( String.valueOf( aChannelId ) );

        if ( this.pendingData != null ) {
            try {
                this.loadedData = Unpacker.unpack( this.pendingData, c );
                setStatus( this.nextAction == 2 ? "Поиск.." : "Распаковка..." );
                this.pendingData = null;
            } catch ( IOException e ) {
                this.loadedData = null;
                this.channelStates[this.currentChannel] = 3;
                this.channelDates[this.currentChannel] = "0000-00-00";
            }
        } else {
            this.loadedData = null;
            this.channelStates[this.currentChannel] = 1;
        }
        System.gc();
    }

    /**
     * Parses settings[2] as a time offset and applies it to dateHelper. On the settings screen the
     * field text is read first, and the label at item 2 becomes the new time, or a not-GMT note
     * when the offset is invalid, in which case timeIndex keeps its old value.
     */
    private void refreshTime() {
        if ( screenMode == 8192 )
            settings[2] = timeField.getText();

        String toffset = settings[2];

        if ( dateHelper.isValidOffset( toffset ) ) {
            timeIndex = dateHelper.parseOffset( settings[2] );
            dateHelper.setOffset( timeIndex );
            currentTime = dateHelper.format( 10 );
            if ( screenMode == 8192 ) {
                screen.removeItem( 2 );
                screen.insert( new Label( currentTime ), 2 );
            }
            return;
        }
        if ( screenMode == 8192 ) {
            screen.removeItem( 2 );
            screen.insert( new Label( "Не GMT" ), 2 );
        }
    }

    /**
     * Upper-cases by position in MultiTapInput's lower and upper tables; characters not in the
     * lower table pass unchanged. runSearch applies it to both query and text, so matching ignores
     * case for those characters.
     */
    private String toUpperCase( String aSrc ) {
        String result = "";
        for ( int i = 0, len = aSrc.length(); i < len; ++i ) {
            char c = aSrc.charAt( i );
            int index = MultiTapInput.lowerCaseChars.indexOf( c );
            if ( index > -1 )
                result += MultiTapInput.upperCaseChars.charAt( index );
            else
                result += c;
        }

        return result;
    }

    /**
     * Stores the raw code in lastKeyCode before mapping. The below-30 test also admits negative
     * codes, which MIDP uses for keys other than the standard digit, star and pound keys.
     */
    private int mapKeyCode( int keyCode ) {
        TvCanvas.lastKeyCode = keyCode;
        int key = getGameAction( keyCode );
        // unbound low key codes that map to a navigation action are replaced by that action
        if ( keyCode != keyMainMenu && keyCode != keyChannelMenu && keyCode != keySelect && keyCode != keyCancel &&
            keyCode != keyClock && keyCode != keyErase && keyCode != keyExit && keyCode != keyLatch &&
            keyCode != keyPageMode && keyCode != keyHome && keyCode != keyEnd && keyCode < 30 &&
            ( ( key == UP ) | ( key == LEFT ) | ( key == RIGHT ) | ( key == DOWN ) | ( key == keySelect ) ) )
            return key;

        return keyCode;
    }

    /**
     * Updates the cached time text at most once a minute; gcStamp starts at 0, so the first call
     * always updates. The same tick runs System.gc when free memory is below 35840 bytes.
     */
    public final String getClockText() {
        long now = System.currentTimeMillis();
        if ( this.gcStamp + 60000L <= now ) {
            if ( this.runtime.freeMemory() < 35840L )
                System.gc();

            this.gcStamp = now;
            dateHelper.refresh();
            this.clockText = dateHelper.getTimeString();
        }
        return this.clockText;
    }

    /**
     * Adds size(false) over the stores that RecordStorage.countOf selects from the listing; an
     * exception stops the loop and the sum so far is returned.
     */
    private int calcStorageSize() {
        String[] names = RecordStore.listRecordStores();
        int cnt = RecordStorage.countOf( names );
        int totalSize = 0;
        try {
            for ( int i = 0; i < cnt; ++i ) {
                RecordStorage rs = new RecordStorage( names[i] );
                totalSize += rs.size( false );
                rs.close();
            }
        } catch ( Exception e ) {
        }
        return totalSize;
    }

    /**
     * Axis 1 draws vertical lines from x0 to x1 - 1, each from y0 to y1, moving from c0 to c1;
     * axis 2 draws horizontal lines from y0 + 1 to y1 - 1 between x0 + 1 and x1 - 1, one pixel
     * inside the box. Any other axis draws nothing.
     */
    public static void fillGradient( Graphics g, int x0, int y0, int x1, int y1, int c0, int c1, int axis ) {
        int r0 = c0 >> 16 & 0xFF;
        int g0 = c0 >> 8 & 0xFF;
        int b0 = c0 & 0xFF;
        int r1 = c1 >> 16 & 0xFF;
        int g1 = c1 >> 8 & 0xFF;
        int b1 = c1 & 0xFF;

        switch ( axis ) {
        case 1:
            for ( int i = x0; i <= x1 - 1; ++i ) {
                int[] ch = interpolateColor( r0, g0, b0, r1, g1, b1, i, x0, x1 - 1 );

                g.setColor( ch[0], ch[1], ch[2] );
                g.drawLine( i, y0, i, y1 );
            }

            break;

        case 2:
            for ( int i = y0 + 1; i <= y1 - 1; ++i ) {
                int[] ch = interpolateColor( r0, g0, b0, r1, g1, b1, i, y0 + 1, y1 - 1 );

                g.setColor( ch[0], ch[1], ch[2] );
                g.drawLine( x0 + 1, i, x1 - 1, i );
            }

            break;

        default:
            break;
        }
    }

    /**
     * Linear interpolation per color channel with integer division: from 0 to 255 with p0 0, p1 10
     * and p 5 gives 1275 / 10 = 127.
     */
    private static int[] interpolateColor( int r0, int g0, int b0, int r1, int g1, int b1, int p, int p0, int p1 ) {
        int red = ( r1 * ( p - p0 ) + r0 * ( p1 - p ) ) / ( p1 - p0 );
        int green = ( g1 * ( p - p0 ) + g0 * ( p1 - p ) ) / ( p1 - p0 );
        int blue = ( b1 * ( p - p0 ) + b0 * ( p1 - p ) ) / ( p1 - p0 );
        return new int[] {
            red, green, blue
        };
    }

    /**
     * Ignored while canSave is false, so a search or schedule that has already shown its screen is
     * not covered again by the busy box.
     */
    private void setStatus( String aText ) {
        if ( canSave ) {
            repaintPending = true;
            statusText = aText;
            repaintScreen();
        }
    }

    /**
     * A null statusText, as setBusy(mode, null) leaves, shows the default processing text.
     */
    private void drawBusy( Graphics g ) {
        drawMessage( g, statusText == null ? "Обработка..." : statusText );
    }

    private void drawMessage( Graphics g, String aText ) {
        drawDialog( g, "TV Control", aText );
    }

    /**
     * Sizes the box from the text width plus two '0' widths of padding per side, limited to
     * canvasWidth - 4, and centers it. A new width within three '0' widths of the last one is
     * replaced by the last one. The title bar is h pixels high and shows the background image
     * clipped to its inside; wrapped lines are centered one per row below it.
     */
    private void drawDialog( Graphics g, String aTitle, String aText ) {
        // The trailing space lets wrapText take the last word, since it cuts tokens only at
        // spaces.
        String value = aText + ' ';
        int h = font.getHeight() + ( font.getSpacingY() << 1 ) + 1;
        byte[] source = encoder.encode( value );
        int w = measureString( "00" + value + "00" );
        int offset = measureString( "000" );
        // keep the previous width when the change is small to avoid jitter
        if ( lastTextWidth > w - offset && lastTextWidth < w + offset )
            w = lastTextWidth;

        int boxWidth = w >= canvasWidth ? canvasWidth - 4 : w;
        lastTextWidth = w;
        int box_x = canvasWidth / 2 - boxWidth / 2 - 1;
        byte[][] lines = wrapText( source, boxWidth );
        // Example with font height 12 and spacing 2: h is 12 + 4 + 1 = 17, and two lines give 17 +
        // 24 + 28 = 69.
        int boxHeight = h + ( font.getHeight() << 1 ) + ( font.getHeight() + font.getSpacingY() ) * lines.length;
        int box_y = canvasHeight / 2 - boxHeight / 2;

        g.setColor( 0x646464 );
        g.fillRect( box_x + 1, box_y + 1, boxWidth + 1, boxHeight + 1 );
        g.setColor( 0xE3EEFE );
        g.fillRect( box_x, box_y, boxWidth, boxHeight );
        g.setColor( 0x333300 );

        g.drawLine( box_x, box_y + h, box_x + boxWidth, box_y + h );
        g.drawRect( box_x, box_y, boxWidth, boxHeight );
        g.setClip( box_x + 1, box_y + 1, boxWidth - 1, h - 1 );
        g.drawImage( backgroundImage, box_x - 1, box_y - 1, 20 );
        g.setColor( 0x000000 );
        g.setClip( 0, 0, canvasWidth, canvasHeight );
        drawText( g, aTitle, canvasWidth / 2 - measureString( aTitle ) / 2 - 1, box_y + 2 );
        int listLength = lines.length;
        for ( int i = 0; i < listLength; ++i )
            drawBytes( g, lines[i], box_x + boxWidth - boxWidth / 2 - measureBytes( lines[i] ) / 2 - 1,
                h + box_y + font.getHeight() + ( font.getHeight() + font.getSpacingY() ) * i );
    }

    /**
     * Splits the text at spaces into lines narrower than aWidth. When a line grows too wide, the
     * previous fitting line is emitted and scanning restarts after its last space. A single word
     * wider than aWidth (no space of the line fits before it) is emitted on its own.
     */
    private byte[][] wrapText( byte[] src, int aWidth ) {
        int r = 0,
            l = src.length;
        int prevStart = -1;
        byte[] prevToken = new byte[1];

        ObjectList buf = new ObjectList();
        for ( int idx = 0; idx < l; ++idx ) {
            if ( src[idx] == 32 ) {
                byte[] token = new byte[idx - r];
                System.arraycopy( src, r, token, 0, token.length );
                if ( font.measureBytes( token ) >= aWidth && prevStart >= r ) {
                    buf.add( prevToken );
                    r = prevStart + 1;

                    idx = r;
                } else {
                    prevStart = idx;
                    prevToken = token;
                }
            }
        }
        buf.add( prevToken );

        byte[][] breaks = new byte[buf.size()][];
        buf.copyTo( breaks );
        return breaks;
    }

    /**
     * The clip keeps the background image inside the title band and is reset to the full screen
     * afterwards, so later drawing is not cut.
     */
    public final void drawTitle( Graphics g, String aTitle ) {
        g.setClip( 0, 0, screenWidth, font.getHeight() + 3 );
        g.drawImage( backgroundImage, -1, -1, 20 );
        g.setColor( 0x333300 );
        g.drawRect( 0, 0, screenWidth - 1, font.getHeight() + 2 );
        g.setColor( 0x000000 );
        drawText( g, aTitle, screenWidth / 2 - measureString( aTitle ) / 2, 1 );

        g.setClip( 0, 0, screenWidth, screenHeight );
    }

    /**
     * Draws the day bar. Each arrow is a 5x8 window on arrowImage, and shifting the image shows
     * another part of it: the left one uses offset 3 when aFirstIndex is 0 and -7 otherwise, and
     * the right one moves 10 pixels further left while aCurrentIndex is below aCount - 1.
     */
    public final void drawHeader( Graphics g, int aFirstIndex, int aCurrentIndex, int aCount, String aTitle ) {
        int bary,
            arrowx;
        g.drawImage( backgroundImage, 0, 0, 20 );

        bary = barHeight / 2 - 4;
        g.setClip( 3, bary, 5, 8 );
        arrowx = aFirstIndex == 0 ? 3 : -7;
        g.drawImage( arrowImage, arrowx, bary, 0 );

        g.setClip( screenWidth - 8, bary, 5, 8 );
        arrowx = aCount - 1 > aCurrentIndex ? screenWidth - 23 : screenWidth - 13;
        g.drawImage( arrowImage, arrowx, bary, 0 );

        g.setColor( 0x000000 );
        g.setClip( 0, 0, screenWidth, screenHeight );
        drawText( g, aTitle, screenWidth / 2 - measureString( aTitle ) / 2, barHeight / 2 - font.getHeight() / 2 );
    }

    /**
     * aArrows selects the arrows: 1 or 3 draws a left one, 4 a left one from another part of the
     * image, 2 or 3 a right one. The clip is reset only when an arrow was drawn.
     */
    public final void drawFooter( Graphics g, String aText, int aArrows ) {
        boolean clipped = false;

        g.drawImage( topBarImage, 0, barHeight, 20 );

        int bary = ( footerHeight - 1 ) / 2 - 4 + barHeight;
        int arrowx;
        switch ( aArrows ) {
        case 1:
        case 3:
            arrowx = 2;
            g.setClip( arrowx, bary, 8, 8 );
            g.drawImage( arrowImage, -6, bary - 8, 20 );
            clipped = true;
            break;

        case 4:
            arrowx = 2;
            g.setClip( arrowx, bary, 8, 8 );
            g.drawImage( arrowImage, -14, bary - 8, 20 );
            clipped = true;
            break;

        default:
        }

        switch ( aArrows ) {
        case 2:
        case 3:
            arrowx = screenWidth - 10;
            g.setClip( arrowx, bary, 8, 8 );
            g.drawImage( arrowImage, arrowx, bary - 8, 20 );
            clipped = true;
            break;

        default:
        }

        if ( clipped )
            g.setClip( 0, 0, screenWidth, screenHeight );

        g.setColor( 0 );
        drawText( g, aText, screenWidth / 2 - measureString( aText ) / 2,
            barHeight + ( ( footerHeight - 1 ) / 2 - font.getHeight() / 2 ) );
    }

    /**
     * Passes the viewport to the font, which clips its own drawing to it.
     */
    public final void setViewport( int aX, int aY, int aWidth, int aHeight ) {
        font.setClip( aX, aY, aWidth, aHeight );
    }

    /**
     * All text goes through encoder and FontBase rather than Graphics.drawString.
     */
    public static void drawText( Graphics g, String aText, int aX, int aY ) {
        drawBytes( g, encoder.encode( aText ), aX, aY );
    }

    private static void drawBytes( Graphics g, byte[] aText, int aX, int aY ) {
        font.drawBytes( g, aText, aX, aY );
    }

    public final void drawBytesLine( Graphics g, byte[] aText, int aX, int aY, int aHighlightEnd ) {
        font.drawBytesClipped( g, aText, 1, aY, aHighlightEnd, true );
    }

    public final void drawStringAt( Graphics g, String aText, int aX, int aY ) {
        font.drawString( g, aText, aX, aY );
    }

    public static int measureBytes( byte[] aText ) {
        return font.measureBytes( aText );
    }

    /**
     * Width of one character after encoding it with encoder.
     */
    public static int measureChar( char aChar ) {
        return font.measureBytes( encoder.encodeChar( aChar ) );
    }

    public static int measureString( String aText ) {
        byte[] b = encoder.encode( aText );
        return font.measureBytes( b );
    }

    /**
     * Returns the pixel width of the last item with the most characters, not of the widest item in
     * pixels; 0 for an empty array.
     */
    public static int measureLongest( String[] aItems ) {
        int sz = 0;
        int res = 0;
        int count = aItems.length;
        for ( int i = 0; i < count; ++i )
            sz = Math.max( aItems[i].length(), sz );

        for ( int i = 0; i < count; ++i ) {
            if ( aItems[i].length() == sz )
                res = measureString( aItems[i] );
        }

        return res;
    }

    /**
     * Flattens favorites into "day|channel|minute|" groups, three values per favorite; favorites
     * must not be null, which saveSettings(3) checks.
     */
    private String joinFavorites() {
        String result = "";

        for ( int i = 0, ps = favorites.length; i < ps; ++i )
            result += joinInts( favorites[i], '|' );

        return result;
    }

    /**
     * Writes one record per mode: 1 settings, 2 channel table, 3 favorites, 4 search history, 5
     * key codes. Modes 3 and 4 delete their record instead when there is nothing to store.
     */
    private void saveSettings( int aMode ) {
        switch ( aMode ) {
            case 1:
                // Fields of the settings record: 0 is the channel to open at start, 3 the last news
                // id, 4 total bytes, 5 filter, 8 full screen, 9 keyboard, 10 clock panel, 11 date
                // format.
                // Indexes 1, 2, 6, 7 and 12 are set elsewhere.
                this.settings[0] = String.valueOf( this.pendingChannel < 0 ? 0 : this.pendingChannel );
                this.settings[3] = String.valueOf( this.lastNewsId );
                this.settings[4] = String.valueOf( this.storeBytes + this.dataBytes );
                this.settings[5] = String.valueOf( this.filterMode );
                this.settings[8] = this.fullScreen ? "1" : "0";
                this.settings[9] = String.valueOf( this.phoneIndex );
                this.settings[10] = this.showClock ? "1" : "0";
                this.settings[11] = String.valueOf( this.dateFormatIndex );
                saveStringRecord( "tv_option_0.5", joinStrings( this.settings, '|' ) );
                return;
            case 2: {
                // Three fields per channel in channel order: date, state and offset, each followed
                // by '|'.
                String data = "";
                for ( int i = 0; i < channelCount; ++i ) {
                    data = data + this.channelDates[i];
                    data = data + '|';
                    data = data + String.valueOf( this.channelStates[i] );
                    data = data + '|';
                    data = data + String.valueOf( this.channelOffsets[i] );
                    data = data + '|';
                }
                saveStringRecord( "tv_chan_0.5", data );
                return;
            }
            case 3:
                if ( this.favorites != null ) {
                    saveStringRecord( "tv_favorite_0.5", joinFavorites() );
                    return;
                }
                RecordStorage.delete( "tv_favorite_0.5" );
                return;
            case 4:
                if ( searchHistory != null ) {
                    saveStringRecord( "tv_searh_0.5", joinStrings( searchHistory, '|' ) );
                    return;
                }
                RecordStorage.delete( "tv_searh_0.5" );
                return;
            case 5:
                saveStringRecord( "tv_key_0.5", joinInts( keyCodes, '|' ) );
                break;
            default:
                break;
        }
    }

    private void saveStringRecord( String aName, String aStr ) {
        writeRecord( aName, encoder.encode( aStr ) );
    }

    /**
     * Deletes the store first so the record goes into a fresh store. setRecord on id 1 is tried
     * first, and when that id does not exist the InvalidRecordIDException path adds the record;
     * other store errors are dropped, and nothing is written when the store could not be opened.
     */
    public final void writeRecord( String aName, byte[] aRecord ) {
        RecordStorage.delete( aName );
        RecordStorage rs = new RecordStorage( aName );
        if ( rs.store != null ) {
            try {
                rs.store.setRecord( 1, aRecord, 0, aRecord.length );
            } catch ( InvalidRecordIDException e ) {
                try {
                    rs.store.addRecord( aRecord, 0, aRecord.length );
                } catch ( RecordStoreException e1 ) {
                }
            } catch ( RecordStoreException e ) {
            }
        }
        rs.close();
    }

    /**
     * new String(byte[]) decodes with the platform's default charset, not with encoder.
     */
    public final String readString( String aName ) {
        byte[] data = readRecord( aName );
        if ( data == null )
            return null;

        return new String( data );
    }

    /**
     * Callers treat a null result as a missing record.
     */
    public final byte[] readRecord( String aName ) {
        RecordStorage rs = new RecordStorage( aName );
        byte[] result = rs.readRecord();
        rs.close();
        return result;
    }

    /**
     * visibleChannels lists the channel indexes with a state above 0 in ascending order, or is
     * null when there are none; callers test for null, not for length 0.
     */
    private void rebuildChannelList() {
        ObjectList list = new ObjectList( channelCount );
        for ( int i = 0; i < channelCount; ++i ) {
            if ( channelStates[i] > 0 )
                list.add( new Integer( i ) );
        }
        int count = list.size();
        if ( count > 0 ) {
            visibleChannels = new int[count];
            for ( int i = 0; i < count; ++i )
                visibleChannels[i] = ( (Integer)list.get( i ) ).intValue();
        } else {
            visibleChannels = null;
        }
    }

    /**
     * Formats minutes as sign, two-digit hours and two-digit minutes: -90 gives "-0130" and 330
     * gives "+0530".
     */
    private String formatOffset( int offset ) {
        String s = offset >= 0 ? "+" : "-";
        offset = Math.abs( offset );
        int ofsHours = offset / 60;
        int ofsMins = offset - ofsHours * 60;
        String hStr = ofsHours < 10 ? "0" + String.valueOf( ofsHours ) : String.valueOf( ofsHours );
        String mStr = ofsMins < 10 ? "0" + String.valueOf( ofsMins ) : String.valueOf( ofsMins );
        return s + hStr + mStr;
    }

    private static int countBars( char[] data ) {
        int len = data.length;
        int dcnt = 0;
        for ( int i = 0; i < len; ++i ) {
            if ( data[i] == '|' )
                dcnt += 1;
        }
        return dcnt;
    }

    public final int countDelimiters( String value ) {
        return countBars( value.toCharArray() );
    }

    /**
     * Splits on '|' into as many items as there are bars, so every item must end with a bar, as in
     * mainMenuText. Example: "a|b|" gives {"a", "b"} and "a||" gives {"a", ""}.
     */
    public static String[] splitPipe( String aString ) {
        int len,
            pos;
        char[] source = aString.toCharArray();
        len = countBars( source );
        pos = 0;
        String[] result = new String[len];
        len = source.length;

        for ( int i = 0; i < len; ++i ) {
            if ( result[pos] == null )
                result[pos] = "";

            switch ( source[i] ) {
                case 124:
                    pos += 1;
                    break;
                default:
                    result[pos] += source[i];
                    break;
            }
        }

        return result;
    }

    /**
     * An item that is not an integer makes Integer.parseInt throw NumberFormatException out of
     * this method.
     */
    public final int[] parseInts( String[] aArray ) {
        int len;
        int[] result = new int[len = aArray.length];
        for ( int i = 0; i < len; ++i )
            result[i] = Integer.parseInt( aArray[i] );

        return result;
    }

    /**
     * Each item is followed by '|', the last one included, which is the form splitPipe reads back.
     */
    private String joinStrings( String[] aArray, char aDelim ) {
        String result = "";
        for ( int j = 0, length = aArray.length; j < length; ++j ) {
            result = result + aArray[j];
            result = result + '|';
        }

        return result;
    }

    private String joinInts( int[] aArray, char aDelim ) {
        String result = "";
        for ( int len = aArray.length, i = 0; i < len; ++i ) {
            result = result + String.valueOf( aArray[i] );
            result = result + '|';
        }

        return result;
    }

    /**
     * Default bindings; 53, 42, 48, 35, 51, 49, 55 and 57 are the MIDP codes of keys 5, star, 0,
     * pound, 3, 1, 7 and 9. keyCodes is rebuilt so the key screen shows them.
     */
    public final void setDefaultKeys() {
        keyMainMenu = 8;
        keyChannelMenu = 53;
        keySelect = 8;
        keyCancel = 42;
        keyClock = 48;

        keyErase = 42;
        keyExit = 35;
        keyLatch = 51;
        keyPageMode = 49;
        keyHome = 55;
        keyEnd = 57;
        keyEditFavorites = 42;
        buildKeyArray();
    }

    /**
     * The order must match menuLabels. The ints are copied by value, so later changes to the
     * fields reach keyCodes only when this runs again.
     */
    public final void buildKeyArray() {
        keyCodes = new int[] {
            keyMainMenu, keyChannelMenu, keySelect, keyCancel, keyClock, keyErase, keyExit, keyLatch, keyPageMode,
            keyHome, keyEnd, keyEditFavorites
        };
    }

    /**
     * The repaint thread is started only once per canvas. Later calls only set clockRunning.
     */
    private void startClockThread() {
        clockRunning = true;
        if ( this.clockThread == null ) {
            this.clockThread = new RepaintThread( this );
            this.clockThread.setPriority( Thread.MIN_PRIORITY );
            this.clockThread.start();
        }
    }

    /**
     * Sets inputBlocked and returns the new value; keyPressed and keyRepeated ignore keys while it
     * is true.
     */
    static boolean setInputBlocked( TvCanvas aContainer, boolean aValue ) {
        return aContainer.inputBlocked = aValue;
    }

    /**
     * While canSave is false, setStatus does nothing.
     */
    static boolean setCanSave( TvCanvas aContainer, boolean aValue ) {
        return aContainer.canSave = aValue;
    }

    static int getNextAction( TvCanvas aContainer ) {
        return aContainer.nextAction;
    }

    static void setStatusText( TvCanvas aContainer, String aStr ) {
        aContainer.setStatus( aStr );
    }

    /**
     * Always sets dayIndex to 0; the argument is not read.
     */
    static int resetDayIndex( TvCanvas aContainer, int aValue ) {
        aContainer.dayIndex = 0;
        return 0;
    }

    /**
     * Sets dayCount to -1, meaning no day stored yet; nextDay counts up from there.
     */
    static int resetDayCount( TvCanvas aContainer, int aValue ) {
        aContainer.dayCount = -1;
        return -1;
    }

    static byte[] getLoadedData( TvCanvas aContainer ) {
        return aContainer.loadedData;
    }

    // parses a '|'-separated schedule: start time (hex seconds), day count, then HHMM-prefixed entries
    static void parseSchedule( TvCanvas aCanvas, byte[] data, boolean once ) {
        // Offset of the channel being loaded, added in minutes to each start time.
        int adjust = aCanvas.channelOffsets[aCanvas.loadIndex];
        int skew = dateHelper.getSkewMinutes();
        int daysPassed = 0;
        long baseTime = dateHelper.futureMillis( skew );
        ObjectList pbuf = new ObjectList();
        long dayBase = 0L;
        int phase = 1;
        int lastIndex = 0;
        int segnum = 0;
        int lastMark = 0;
        int storedDays = 0;
        int feedDay = 0;
        int daysInFeed = 0;
        int length = data.length;

        for ( int i = 0; i < length; ++i ) {
            if ( data[i] == '|' ) {
                int segLen = i - lastIndex;
                byte[] seg = new byte[segLen];
                System.arraycopy( data, lastIndex, seg, 0, segLen );
                if ( segnum < 3 ) {
                    switch ( segnum ) {

                    case 0:
                        // First segment: feed start as hexadecimal seconds, kept in milliseconds.
                        dayBase = Long.parseLong( new String( seg ), 16 ) * 1000L;
                        break;

                    case 1:
                        // daysPassed is the number of whole days from the feed start to the
                        // current time plus the skew.
                        daysPassed = (int)( ( baseTime - dayBase ) / 86400000L );
                        // Second segment: a two-digit day count less the days already passed, e.g.
                        // "07" with daysPassed 2 leaves 5. With once set only one day is kept;
                        // with none left no arrays are made, no day is stored, and the end of the
                        // method shows the splash.
                        daysInFeed = ( seg[0] - 48 ) * 10 + ( seg[1] - 48 - daysPassed );
                        if ( once ) {
                            daysInFeed = 1;
                        } else if ( daysInFeed <= 0 ) {
                            break;
                        }
                        if ( aCanvas.nextAction == 0 ) {
                            aCanvas.dayPrograms = new byte[daysInFeed][][];
                            aCanvas.dayStamps = new int[daysInFeed];
                        } else {
                            aCanvas.otherDayPrograms = new byte[daysInFeed][][];
                            aCanvas.otherDayStamps = new int[daysInFeed];
                        }
                        aCanvas.setStatus( "Обработка.." );
                        break;

                    default:
                        break;
                    }
                } else {
                    // Program segments start with four digits HHMM; adding the channel offset and
                    // wrapping by 1440 keeps the time in 0 to 1439. Example: "2350" with offset
                    // +30 gives 1460, wrapped to 20 and written as "00:20".
                    int pos = ( seg[0] - 48 ) * 600 + ( seg[1] - 48 ) * 60 + ( seg[2] - 48 ) * 10 + seg[3] - 48 + adjust;

                    if ( pos < 0 )
                        pos += 1440;
                    else if ( pos > 1439 )
                        pos -= 1440;

                    // The entry is one byte longer than the segment because "HHMM" becomes
                    // "HH:MM"; the rest of the segment follows from index 5.
                    int entryLen = segLen + 1;
                    byte[] prog = new byte[entryLen];
                    prog[2] = (byte)58;
                    int h = pos / 60;
                    int m = pos - h * 60;
                    if ( h > 23 )
                        h -= 24;
                    if ( h < 10 ) {
                        prog[0] = (byte)48;
                        prog[1] = (byte)( h + 48 );
                    } else {
                        prog[0] = (byte)( h / 10 + 48 );
                        prog[1] = (byte)( h % 10 + 48 );
                    }

                    if ( m < 10 ) {
                        prog[3] = (byte)48;
                        prog[4] = (byte)( m + 48 );
                    } else {
                        prog[3] = (byte)( m / 10 + 48 );
                        prog[4] = (byte)( m % 10 + 48 );
                    }
                    System.arraycopy( seg, 4, prog, 5, entryLen - 5 );
                    // phase decides whether the first block counts as a day. It starts at 1 and
                    // becomes 0 when a negative offset moves one of the first two programs before
                    // 06:00, or 2 otherwise. A block flushed at phase 0 is written into the
                    // current slot without counting, so the next day overwrites it, and that flush
                    // moves phase to 2.
                    if ( phase == 1 && pos < 360 && segnum < 5 && adjust < 0 )
                        phase = 0;
                    else if ( phase == 1 && adjust >= 0 )
                        phase = 2;
                    else if ( phase == 1 && segnum < 5 )
                        phase = 2;

                    // a TV day starts at 06:00
                    int shifted = pos < 360 ? pos + 1080 : pos - 360;
                    // A new day begins when a start time lies before the previous one in TV-day
                    // minutes, e.g. 23:30 (1050) followed by 06:10 (10); a '|' that is the last
                    // byte of the data also flushes. The entry that triggered the flush goes into
                    // the new buffer after clear.
                    if ( ( lastMark > shifted || i == length - 1 ) && storedDays < daysInFeed ) {
                        // Days before daysPassed are skipped but still advance feedDay, so the
                        // stored days start at the current day.
                        if ( feedDay >= daysPassed ) {
                            if ( aCanvas.nextAction == 0 ) {
                                // The stamp is the feed day's day number minus 13560, the form
                                // dayStamps uses everywhere.
                                aCanvas.dayStamps[storedDays] = (int)( ( dayBase + 86400000L * feedDay ) / 86400000L - 13560L );
                                aCanvas.dayPrograms[storedDays] = new byte[pbuf.size()][];
                                pbuf.copyTo( aCanvas.dayPrograms[storedDays] );
                            } else {
                                aCanvas.otherDayStamps[storedDays] = (int)( ( dayBase + 86400000L * feedDay ) / 86400000L - 13560L );
                                aCanvas.otherDayPrograms[storedDays] = new byte[pbuf.size()][];
                                pbuf.copyTo( aCanvas.otherDayPrograms[storedDays] );
                            }

                            // dayCount gets the index of the last stored day, the upper bound for
                            // the day arrows.
                            if ( aCanvas.nextAction == 0 )
                                aCanvas.dayCount = storedDays;

                            // Once the viewed day is stored the schedule is shown and canSave is
                            // cleared so later status text does not cover it; when the stored day
                            // is the one after the viewed day, only the header bar is repainted so
                            // its arrows update.
                            if ( aCanvas.nextAction == 0 && aCanvas.dayCount >= aCanvas.dayIndex ) {
                                aCanvas.setStatus( "Обработка..." );
                                aCanvas.canSave = false;
                                if ( aCanvas.screen != null )
                                    aCanvas.screen.setDays( aCanvas.dayCount, aCanvas.dayIndex );

                                aCanvas.noDataYet = false;
                                aCanvas.screenMode = 4;
                                if ( aCanvas.dayCount == aCanvas.dayIndex ) {
                                    aCanvas.repaintScreen();
                                } else if ( aCanvas.dayCount == aCanvas.dayIndex + 1 ) {
                                    if ( fullCanvas != null ) {
                                        fullCanvas.repaint( 0, 0, screenWidth, barHeight );
                                    } else {
                                        aCanvas.repaint( 0, 0, screenWidth, barHeight );
                                    }
                                }
                            }

                            if ( phase > 1 )
                                storedDays += 1;

                            // With once set, parsing stops after the current day is stored.
                            if ( once && feedDay == daysPassed )
                                break;
                        }

                        if ( phase > 1 )
                            feedDay += 1;
                        else
                            phase = 2;

                        pbuf.clear();
                    }
                    lastMark = shifted;
                    pbuf.add( prog );
                }
                segnum += 1;
                lastIndex = i + 1;
            }
        }
        // No days left for the viewed channel: the splash is shown, marked as outdated when the
        // channel is loaded.
        if ( daysInFeed <= 0 && aCanvas.nextAction == 0 ) {
            aCanvas.noDataYet = true;
            aCanvas.previousState = 1;
            aCanvas.screenMode = 1;
            aCanvas.repaintScreen();
        }
    }

    static byte[] clearLoadedData( TvCanvas aContainer, byte[] aValue ) {
        aContainer.loadedData = null;
        return null;
    }

    static ObjectList setRecordCollector( TvCanvas aContainer, ObjectList aCollector ) {
        return aContainer.recordCollector = aCollector;
    }

    /**
     * Current time in minutes from dateHelper after a refresh.
     */
    static int getNowMinutes( TvCanvas aContainer ) {
        dateHelper.refresh();
        return dateHelper.getMinutesAdjusted();
    }

    static boolean isRunning( TvCanvas aContainer ) {
        return aContainer.running;
    }

    static void loadProgramAction( TvCanvas aContainer, int aChannelId ) {
        aContainer.loadProgram( aChannelId );
    }

    /**
     * Returns the index in day 0 of the last program starting at or before aTimeVal, in TV-day
     * minutes where times before 06:00 count from 1440. Example: starts 360, 450, 540 and aTimeVal
     * 500 return 1; aTimeVal 300 gives -1, clamped to 0; a time after every start returns the last
     * index. aSource 1 reads otherDayPrograms.
     */
    static int findProgramIndex( TvCanvas aCanvas, int aTimeVal, int aSource ) {
        int count = aSource == 1 ? aCanvas.otherDayPrograms[0].length : aCanvas.dayPrograms[0].length;
        int r = count - 1;
        for ( int i = 0; i < count; ++i ) {
            byte[] prog = aSource == 1 ? aCanvas.otherDayPrograms[0][i] : aCanvas.dayPrograms[0][i];
            int curTime = ( ( prog[0] - 48 ) * 10 + ( prog[1] - 48 ) ) * 60 + ( prog[3] - 48 ) * 10 + ( prog[4] - 48 );
            if ( curTime < 360 )
                curTime += 1440;

            if ( curTime > aTimeVal ) {
                r = i - 1;
                break;
            }
        }
        return r > 0 ? r : 0;
    }

    static ObjectList getRecordCollector( TvCanvas aContainer ) {
        return aContainer.recordCollector;
    }

    /**
     * Number of programs in day 0 of the chosen source; aMode 1 means otherDayPrograms.
     */
    static int dayProgramCount( TvCanvas aContainer, int aMode ) {
        if ( aMode == 1 )
            return aContainer.otherDayPrograms[0].length;

        return aContainer.dayPrograms[0].length;
    }

    static byte[][] setProgramBytes( TvCanvas aContainer, byte[][] aValue ) {
        return aContainer.programBytes = aValue;
    }

    static byte[][] getProgramBytes( TvCanvas aContainer ) {
        return aContainer.programBytes;
    }

    static void saveScrollPosAction( TvCanvas aContainer ) {
        aContainer.saveScrollPos();
    }

    /**
     * Drops the list without calling dispose, unlike closeScreen.
     */
    static ItemList clearScreen( TvCanvas aContainer, ItemList aValue ) {
        aContainer.screen = null;
        return null;
    }

    static int setScreenMode( TvCanvas aContainer, int aValue ) {
        return aContainer.screenMode = aValue;
    }

    static boolean clearSearchReady( TvCanvas aContainer, boolean aValue ) {
        aContainer.searchResultsReady = false;
        return false;
    }

    static int getSearchMode( TvCanvas aContainer ) {
        return aContainer.searchMode;
    }

    static boolean isSearchTodayOnly( TvCanvas aContainer ) {
        return aContainer.searchTodayOnly;
    }

    /**
     * Scans each day for entries whose text contains the query after both are passed through
     * toUpperCase. The first match of a day is preceded by a '|' header with the channel name
     * and date. After every day that has matches, the results screen (64) is shown so it fills in
     * while the scan continues. Clearing running stops the scan.
     */
    static void runSearch( TvCanvas self, int aDayCount, int aSource, int aChannel ) {
        for ( int currentDayIndex = 0; self.running && currentDayIndex < aDayCount; ++currentDayIndex ) {
            boolean mark = true;
            byte[][] day = aSource == 1 ? self.otherDayPrograms[currentDayIndex] : self.dayPrograms[currentDayIndex];
            int dayPrograms = day.length;

            for ( int programIndex = 0; self.running && programIndex < dayPrograms; ++programIndex ) {
                byte[] record = day[programIndex];
                String p = self.toUpperCase( self.searchQuery.trim() );
                String s = self.toUpperCase( encoder.decode( record ).trim() );

                if ( s.indexOf( p ) > -1 ) {
                    if ( mark ) {
                        dateHelper.setLocalTime( ( ( aSource == 1 ? self.otherDayStamps[currentDayIndex] : self.dayStamps[currentDayIndex] ) +
                            13560 ) * 86400000L );

                        // Header rows start with '|', which drawProgramList turns into a gradient
                        // bar; the date uses dateHelper format 12.
                        self.recordCollector.add( encoder.encode( "|" + channelNames[aChannel] + " " +
                            dateHelper.format( 12 ) ) );
                        mark = false;
                    }
                    self.recordCollector.add( day[programIndex] );
                }
            }
            self.setStatus( "Поиск..." );
            // recordCollector holds every match so far, so programBytes is replaced by the full
            // list after each day with matches and the list is rebuilt; canSave is cleared so
            // later status text does not cover it.
            int progCount = self.recordCollector.size();
            if ( progCount > 0 ) {
                self.searchResultsReady = true;
                self.programBytes = new byte[progCount][];
                self.recordCollector.copyTo( self.programBytes );
                self.canSave = false;
                self.saveScrollPos();
                self.screen = null;
                self.screenMode = 64;
                self.repaintScreen();
            }
        }
    }

    static boolean isSearchReady( TvCanvas aContainer ) {
        return aContainer.searchResultsReady;
    }

    /**
     * Always sets notFound, shown as a nothing-found message until the next key; the argument is
     * not read.
     */
    static boolean setNotFound( TvCanvas aContainer, boolean aValue ) {
        aContainer.notFound = true;
        return true;
    }

    /**
     * Distinct day stamps of all favorites; aIndex is not read.
     */
    static int[] getFavoriteDays( TvCanvas aContainer, int aIndex ) {
        return aContainer.collectFavoriteValues( 0 );
    }

    static int[] getFavoriteChannels( TvCanvas aContainer ) {
        return aContainer.favoriteChannels;
    }

    // returns the values of wanted that also occur in available
    static int[] intersectIds( TvCanvas aContainer, int[] available, int[] wanted ) {
        ObjectList current = new ObjectList();

        for ( int cnt = 0, wantedCount = wanted.length; cnt < wantedCount; ++cnt ) {
            int item = wanted[cnt];
            boolean found = false;
            for ( int v = 0, availableCount = available.length; v < availableCount; ++v ) {
                if ( available[v] == item ) {
                    found = true;
                    break;
                }
            }
            // Order and duplicates of wanted are kept; values pass through String only to sit in
            // the ObjectList. Example: available {1, 4, 7} and wanted {7, 2, 4} give {7, 4}.
            if ( found )
                current.add( String.valueOf( item ) );
        }
        int[] result = new int[current.size()];
        for ( int i = 0, j = result.length; i < j; ++i )
            result[i] = Integer.parseInt( (String)current.get( i ) );

        return result;
    }

    /**
     * Position of the first match, or -1 when there is none.
     */
    static int indexOfId( TvCanvas aContainer, int aSearchValue, int[] aArray ) {
        int pos = -1;
        for ( int i = 0, len = aArray.length; i < len; ++i ) {
            if ( aArray[i] == aSearchValue ) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Returns dayCount and then increments it, so after resetDayCount the first call returns -1
     * and leaves 0.
     */
    static int nextDay( TvCanvas aContainer ) {
        return aContainer.dayCount++;
    }

    static int getDayCount( TvCanvas aContainer ) {
        return aContainer.dayCount;
    }

    /**
     * Lets drawFavorites build its list; the argument is not read.
     */
    static boolean setFavoritesLoaded( TvCanvas aContainer, boolean aValue ) {
        aContainer.favoritesLoaded = true;
        return true;
    }

    static int getPreviousState( TvCanvas aContainer ) {
        return aContainer.previousState;
    }

    /**
     * Shows the outdated-favorites message until the next key; the argument is not read.
     */
    static boolean setFavoriteOutdated( TvCanvas aContainer, boolean aValue ) {
        aContainer.favoriteOutdated = true;
        return true;
    }

    static int setProgressValue( TvCanvas aContainer, int aValue ) {
        return aContainer.progressValue = aValue;
    }

    static int getProgressValue( TvCanvas aContainer ) {
        return aContainer.progressValue;
    }

    /**
     * Marks the channel loaded with aStatus as its date. It drops the channel's favorites (their
     * second value is aChannelNo), then hands the data to a RecordWriter and waits until the record
     * is written.
     */
    static void saveChannelData( TvCanvas self, byte[] aData, String aName, int aChannelNo, String aStatus ) throws InterruptedException {
        self.channelName = aName;
        self.channelData = aData;
        // State 2 marks the channel as loaded, so openChannel loads its record and the splash no
        // longer reports it as not loaded.
        self.channelStates[aChannelNo] = 2;
        self.channelDates[aChannelNo] = aStatus;
        ObjectList kept = new ObjectList();

        if ( self.favorites != null ) {
            int len = self.favorites.length;

            for ( int i = 0; i < len; ++i ) {
                int[] item = self.favorites[i];
                if ( item[1] != aChannelNo )
                    kept.add( item );
            }
        }
        int len = kept.size();
        if ( len > 0 ) {
            self.favorites = new int[len][];
            kept.copyTo( self.favorites );
        } else {
            self.favorites = null;
        }
        new RecordWriter( self ).join();
    }

    /**
     * Splits aData at '|' bytes, skipping the first byte; the last segment runs to the end of the
     * data, and there are as many segments as bars. Example: "|A|B|C" gives A, B and C.
     */
    static void parseNews( TvCanvas aContainer, byte[] aData ) {
        byte delim = 124;
        int segCount = 0;
        for ( int i = 0; i < aData.length; ++i ) {
            if ( aData[i] == delim )
                segCount += 1;
        }
        int j = aData.length;
        int k = 1;
        int l = 0;
        byte[][] segments = new byte[segCount][];
        for ( int i = 1; i < j; ++i ) {
            if ( aData[i] == delim || i == j - 1 ) {
                int size = i - k + ( i == j - 1 ? 1 : 0 );
                segments[l] = new byte[size];
                System.arraycopy( aData, k, segments[l], 0, size );
                l += 1;
                k = i + 1;
            }
        }

        aContainer.newsItems = segments;
    }

    /**
     * Resets the start channel to the first visible one and saves the channel table and settings.
     * When settings[1] is 1 a sound plays: on profiles 4 and 2 a soundUrl ending in wav or mid
     * goes to the player for that profile, and every other case uses the INFO alert sound.
     */
    static void applySettingsAndPlay( TvCanvas aContainer ) {
        aContainer.pendingChannel = 0;

        aContainer.saveSettings( 2 );
        aContainer.saveSettings( 1 );
        if ( Integer.parseInt( aContainer.settings[1] ) == 1 ) {
            if ( ( aContainer.profile == 4 || aContainer.profile == 2 ) &&
                ( aContainer.soundUrl != null ) ) {
                String url = aContainer.soundUrl;

                String type = null;
                if ( url.endsWith( "wav" ) )
                    type = "audio/x-wav";
                else if ( url.endsWith( "mid" ) )
                    type = "audio/midi";

                if ( ( type != null ) && ( aContainer.profile == 4 ) )
                    new SoundPlayer( url, type ).play();
                else if ( ( type != null ) && ( aContainer.profile == 2 ) )
                    new SiemensSoundPlayer( url ).play();
                else
                    aContainer.playAlertSound();

            } else {
                aContainer.playAlertSound();
            }
        }
    }

    /**
     * Always sets previousState to 4, the schedule; the argument is not read.
     */
    static int setPreviousStateValue( TvCanvas aContainer, int aValue ) {
        aContainer.previousState = 4;
        return 4;
    }

    static void closeScreenAction( TvCanvas aContainer ) {
        aContainer.closeScreen();
    }

    /**
     * Sets lastIndex to 0, the first visible channel row; the argument is not read.
     */
    static int resetLastIndex( TvCanvas aContainer, int aValue ) {
        aContainer.lastIndex = 0;
        return 0;
    }

    static void openChannelAction( TvCanvas aContainer, int aIndex ) {
        aContainer.openChannel( aIndex );
    }

    /**
     * Returns the name kept by saveChannelData; getPendingBytes returns its data.
     */
    static String getPendingName( TvCanvas aContainer ) {
        return aContainer.channelName;
    }

    static byte[] getPendingBytes( TvCanvas aContainer ) {
        return aContainer.channelData;
    }

    static byte[] clearPendingBytes( TvCanvas aContainer, byte[] aValue ) {
        aContainer.channelData = null;
        return null;
    }

    static String clearPendingName( TvCanvas aContainer, String aValue ) {
        aContainer.channelName = null;
        return null;
    }

    static int getScreenMode( TvCanvas aContainer ) {
        return aContainer.screenMode;
    }

    static ItemList getScreen( TvCanvas aContainer ) {
        return aContainer.screen;
    }

    /**
     * null when the class named d could not be created in initCanvas.
     */
    static Canvas getFullCanvas() {
        return fullCanvas;
    }
}
