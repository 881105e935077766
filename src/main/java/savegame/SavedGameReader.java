package savegame;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.game.PairList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import utility.AppUtils;

/**
 * Loads the two files that GameFileWriter writes. Both build the file name as the AppUtils name
 * plus ".json", so a change to the naming must be made in both classes.
 */
public class SavedGameReader {

    /**
     * Reads one of the two save files from the app's file directory.
     * @param context App context
     * @param isScoreDetails True to read the file holding GameState.rounds, false for the game state file
     * @return Contents of the file, or an empty string if it cannot be opened; on a read error, what was read so far
     */
    private String readFile(Context context, boolean isScoreDetails) {
        File file = new File(context.getFilesDir(), isScoreDetails
                ? AppUtils.scoreDetailsFileName + ".json"
                : AppUtils.dataFileName + ".json");
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline. JSON parsing ignores this whitespace.
                sb.append(line).append('\n');
            }
            reader.close();
        } catch (IOException ignored) {
        }
        return sb.toString();
    }

    /**
     * Loads saved game JSON from file.
     * @param context App context
     * @return Parsed JSONObject or null if error
     */
    public JSONObject loadGameJson(Context context) {
        JSONObject jobj = null;
        try {
            // A missing file gives an empty string, which JSONObject rejects, so null is returned.
            jobj = new JSONObject(readFile(context, false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("DataFromFile", "" + (jobj != null ? jobj.toString() : null));
        return jobj;
    }

    /**
     * Loads the list that was saved from GameState.rounds.
     * @param context App context
     * @return List of PairList objects
     */
    public ArrayList<PairList> loadMelds(Context context) {
        // This is the file written from GameState.rounds at the end of saveState. restoreState
        // does not read it.
        String data = readFile(context, true);
        return (ArrayList<PairList>) new Gson().fromJson(data, new TypeToken<List<PairList>>() {
        }.getType());
    }
}
