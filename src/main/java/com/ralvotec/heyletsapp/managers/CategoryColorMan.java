package com.ralvotec.heyletsapp.managers;

import android.content.Context;

import com.android.volley.Request;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.NetworkMan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/**
 * Manager for accessing the colors for categories. This class maintains a json file
 * with color information for categories.
 */
public class CategoryColorMan {

    private static volatile CategoryColorMan instance = null;
    private HashMap<Long, Integer> categoryColors = new HashMap<>();
    private final static String JSON_FILE_NAME = "category_color.json";

    private int[] colors;

    /**
     * Lazily creates the single shared instance with a double null check.
     */
    public static CategoryColorMan getInstance() {
        if (instance == null) {
            synchronized (CategoryColorMan.class) {
                if (instance == null) {
                    instance = new CategoryColorMan();
                }
            }
        }

        return instance;
    }

    /**
     * Initializes the manager by loading the style colors and the
     * json file containing colors for each style
     */
    public void init() {
        // The array index is the style number used as the JSON field name, so the order elegant,
        // stylish, classic, hip, edgy must match the file's keys 0 to 4.
        colors = new int[] {
                ColorMan.getInstance().getColorByKey(ColorMan.COLOR_MAN_COLORS.CMC_STYLE_ELEGANT),
                ColorMan.getInstance().getColorByKey(ColorMan.COLOR_MAN_COLORS.CMC_STYLE_STYLISH),
                ColorMan.getInstance().getColorByKey(ColorMan.COLOR_MAN_COLORS.CMC_STYLE_CLASSIC),
                ColorMan.getInstance().getColorByKey(ColorMan.COLOR_MAN_COLORS.CMC_STYLE_HIP),
                ColorMan.getInstance().getColorByKey(ColorMan.COLOR_MAN_COLORS.CMC_STYLE_EDGY),
        };

        // The copy in the files folder is preferred over the bundled asset, so a downloaded file
        // survives restarts.
        File jsonFile = new File(MainApplication.getContext().getFilesDir(), JSON_FILE_NAME);

        if (!jsonFile.exists()) {
            copyJsonFileToDataFolder();
        }

        // Must run after colors is filled, because the map stores entries from that array.
        convertJsonToColorMap();

        // Runs last so a download can overwrite the local file only after the local colors are
        // loaded.
        refreshJson();
    }

    /**
     * Returns the color to use for a specific category
     * @param categoryId the category Id to search for the color
     * @return the color to use for the category with the provided category id
     */
    public int getColor(long categoryId) {
        // Without this check, unboxing a missing entry from get would throw.
        if (categoryColors.containsKey(categoryId)) {
            return categoryColors.get(categoryId);
        }

        // nextInt(length) gives 0 to 4, so any of the five style colors can be picked.
        return colors[(new Random()).nextInt(colors.length)];
    }

    /**
     * Seeds the files folder with the bundled default JSON from assets on first run.
     */
    private void copyJsonFileToDataFolder() {
        try {
            InputStream in = MainApplication.getContext().getAssets().open("configuration/" + JSON_FILE_NAME);
            OutputStream out = new FileOutputStream(new File(MainApplication.getContext().getFilesDir(), JSON_FILE_NAME));

            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            // If this occurs, convertJsonToColorMap() fails too and random colors are used, so just do nothing
        }
    }

    private void convertJsonToColorMap() {
        try {
            StringBuilder text = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(new File(MainApplication.getContext().getFilesDir(), JSON_FILE_NAME)));

            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();

            // Cleared only after the file has been read, so a missing file leaves the current map
            // unchanged.
            categoryColors.clear();

            JsonNode rootNode = new ObjectMapper().readTree(text.toString());
            JsonNode categoryBlock = rootNode.get("category");
            Iterator<String> nodeIterator = categoryBlock.fieldNames();

            while(nodeIterator.hasNext()) {
                String element = nodeIterator.next();
                // Each field holds an array whose first element is a comma-separated list of
                // category ids, for example "12,40" gives ids 12 and 40.
                String[] items = categoryBlock.get(element).get(0).toString().replace("\"", "").split(",");

                for (int i = 0; i < items.length; i++) {
                    // A field name outside 0 to 4 or a non-numeric id throws and stops the loop,
                    // leaving a partly filled map.
                    categoryColors.put(Long.valueOf(items[i]), colors[Integer.valueOf(element)]);
                }
            }
        } catch (Exception ignored) {
            // If this occurs, it would just fall back to choosing a random color, so do nothing
        }
    }

    private void refreshJson() {
        // If we haven't updated the json in a week, get one online
        final long now = new Date().getTime();
        // 604,800,000 ms, which still fits in an int.
        long cacheTimeInMillis = 1000 * 60 * 60 * 24 * 7;
        // A missing preference defaults to 0, so the first run always fetches.
        if (now - PreferencesMan.getInstance().getSetting("PREF_LAST_CATEGORY_COLOR_UPDATE_DATE", (long) 0) > cacheTimeInMillis) {
            Request request = NetworkMan.getRequestToPathWithParams("EN/100/SYD/configCategoryForStyle", null, null, new Callback() {
                @Override
                public void onResponse(String response) {
                    try {
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(MainApplication.getContext().openFileOutput(JSON_FILE_NAME, Context.MODE_MULTI_PROCESS));
                        outputStreamWriter.write(response);
                        outputStreamWriter.close();
                        convertJsonToColorMap();
                        // The timestamp is saved only after a successful write and parse, so a
                        // failure is retried on the next init.
                        PreferencesMan.getInstance().setSetting("PREF_LAST_CATEGORY_COLOR_UPDATE_DATE", now);
                    }
                    catch (Exception e) {
                        // If this occurs, it would just keep the current JSON and keep the same colors, so do nothing
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // No error handling necessary, the local json file acts as a fallback
                }
            });

            NetworkMan.getInstance().executeRequest(request);
        }
    }
}
