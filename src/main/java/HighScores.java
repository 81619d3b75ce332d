/*
 * Keeps a ten-entry high-score table in static arrays, sorted from the highest score down,
 * together with the last entered player name. It stores them as record 1 of the "scores" record
 * store. load reads the table, or fills it with zero scores and the placeholder name when the
 * store is empty, and save writes it back. addScore places a score that beats the tenth entry,
 * after promptName shows a text box whose OK command sets playerName and releases promptName's
 * waiting loop.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class HighScores {

    /**
     * Placeholder name for empty slots. handleCommand appends a space to a typed name equal to it,
     * so a real entry never matches it.
     */
    final static String EMPTY_NAME="zQ";
    
    final static byte MAX_SCORES = 10;
    static int[] scores = new int[MAX_SCORES];
    static String names[] = new String[MAX_SCORES];

    
    private static RecordStore store;
    private static boolean loaded = false;

    public static String playerName = "";

    /**
     * Written by handleCommand from the UI callback and polled by promptName; volatile makes that
     * write visible to the polling thread.
     */
    private static volatile boolean done = false;

    public static Command okCommand;
        
    private HighScores() {
    	//Don't instance me.
    }

    static void load() {

        try {

            store = RecordStore.openRecordStore("scores", true);
            // With a fresh store every slot scores 0, so any positive score passes the check in
            // addScore.
            if (store.getNumRecords() == 0) {
                for (int i = 0; i < MAX_SCORES; i++) {
                    scores[i] = 0;
                    names[i]=EMPTY_NAME;
                }
                store.closeRecordStore();
                return;
            }

            // Open an input stream and load the scores
            byte[] recData = store.getRecord(1);
            // Record layout is ten pairs of an int score and a UTF name, followed by the UTF
            // player name; save writes the same order.
            ByteArrayInputStream bais = new ByteArrayInputStream(recData);
            DataInputStream dis = new DataInputStream(bais);
            for (int i = 0; i < MAX_SCORES; i++) {
                scores[i] = dis.readInt();
                names[i] = dis.readUTF();
            }
            playerName = dis.readUTF();
            dis.close();
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    static void save() {
        try {
            // Open the record store and create an output stream
            store = RecordStore.openRecordStore("scores", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < MAX_SCORES; i++) {
                dos.writeInt(scores[i]);
                dos.writeUTF(names[i]);
            }
            dos.writeUTF(playerName);
            byte[] scorebuf = baos.toByteArray();
            dos.close();
            // The first save adds the record, and later saves overwrite record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(scorebuf, 0, scorebuf.length);
            } else {
                store.setRecord(1, scorebuf, 0, scorebuf.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    static int addScore(int value) {
        // A score not above the tenth entry, ties included, returns -1 without prompting.
        if (value <= scores[MAX_SCORES - 1]) {
            return -1;
        }

        promptName();

        int i = 0;
        // Finds the first entry strictly below value, so an equal older score stays above it.
        // Example: with 50, 40, 30 at the top, value 40 gives i = 2.
        for (; i < MAX_SCORES; i++) {
            if (value > scores[i]) {
                break;
            }
        }

        // Shifts entries i through 8 down one place, dropping the old tenth entry.
        for (int j = MAX_SCORES - 2; j >= i; j--) {
            scores[j + 1] = scores[j];
            names[j + 1] = names[j];
        }

        scores[i] = value;
        names[i]=playerName;
        save();
        // The 0-based rank, which PlayerController uses to scroll the hall of fame.
        return i;
    }

    public static void handleCommand(Command c, Displayable s) {
        if (c == okCommand) {
            playerName = ((TextBox) s).getString();
            if (playerName.equals(EMPTY_NAME)) {
                playerName += " ";
            }
            done = true;
            Display.getDisplay(Game.midlet).setCurrent(Game.canvas);
        }
    }

    public static void promptName() {
        // Clearing the key before and after the prompt keeps a press made around the text box from
        // acting on the game.
        Game.pressedKey=-1;
        // Get a name from the player
        done = false;
        // Starts with the previous name and allows at most 8 characters.
        final TextBox box = new TextBox(Game.enterNameLabel, playerName, 8, TextField.ANY);
        if (okCommand == null) {
            okCommand = new Command(Game.okLabel, Command.OK, 1);
        }

        box.addCommand(okCommand);

        box.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable s) {
                handleCommand(c, s);
            }
        });
        Display.getDisplay(Game.midlet).setCurrent(box);
        // Blocks the calling thread until the OK command sets done.
        while (!done) {
        }
        Game.pressedKey=-1;
    }

}
