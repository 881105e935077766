package savegame;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import utility.AppUtils;

class GameFileWriter {

    /**
     * Writes the provided data (as its toString()) to a file in app storage; does nothing for null.
     * The file is chosen by the isScoreDetails flag.
     * @param context    Android context
     * @param jsonData   Object whose toString() is written
     * @param isScoreDetails True for the file holding GameState.rounds, false for the game state file
     * @return false when the write failed
     */
    boolean writeJson(Context context, Object jsonData, boolean isScoreDetails) {
        // null writes nothing and leaves any earlier file in place.
        if (jsonData != null) {
            try {
                File file = new File(context.getFilesDir(),
                        isScoreDetails
                                ? AppUtils.scoreDetailsFileName + ".json"
                                : AppUtils.dataFileName + ".json");

                // FileWriter replaces the existing file. If the write fails after this point, the
                // file may be left partly written.
                Writer writer = new BufferedWriter(new FileWriter(file));
                try {
                    writer.write(jsonData.toString());
                } finally {
                    writer.close();
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
}
